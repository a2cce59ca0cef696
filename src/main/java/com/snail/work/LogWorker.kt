package com.snail.work

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.LinkedList

class LogWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    var appContext = context
    var list = LinkedList<String>()

    override fun doWork(): Result {
        // A null externalCacheDir makes this "null/temp.log", because a nullable is concatenated.
        val path = appContext.externalCacheDir?.absolutePath + "/temp.log"
        val command = arrayOf("logcat", "-b", "all")
        Log.e("LogWorker", "path:$path")
        // If exec throws, doWork ends with the exception and the success result is not returned.
        var process: Process = Runtime.getRuntime().exec(command)
        // the logcat output is not read; the reader is only opened and closed
        BufferedReader(InputStreamReader(process.inputStream)).use {
        }
        Log.e("LogWorker", "日志结束")

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
