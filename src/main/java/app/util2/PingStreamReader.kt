/*
 * Reads a ping process stream line by line, either on an IO coroutine or, through the companion,
 * on the calling thread. When a line contains "avg", the reader takes the whole-number part of the
 * value after the first slash found at or past index 20. It stores that number in the shared
 * PingEntity's tms and hands the entity to the optional handler. With the debug flag on, the whole
 * output is collected and logged when reading ends. The stream and the reader are closed in every
 * case.
 */
package app.util2

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 读取输出信息类
 */
class PingStreamReader(private val inputStream: InputStream?, private val type: String, private val pingEntity: PingEntity) {
    private var debug = false



    private fun readStream(handleResult:((PingEntity)->Unit)?) {
        var stringBuffer: StringBuffer? = null
        if (debug) {
            stringBuffer = StringBuffer()
            stringBuffer.append("StreamReader ")
            stringBuffer.append(type)
            stringBuffer.append("::\n")
        }

        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                val str = reader.readLine() ?: break
                if (str.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.000 ms", the first slash
                    // at or after index 20 is at 29. The substring from 30 up to the next "." at
                    // 32 is therefore "20", the start of the second value.
                    val index = str.indexOf("/", 20)
                    val avg = str.substring(index + 1, str.indexOf(".", index))
                    // Guards toLong. A slice that is not plain digits is skipped and leaves tms
                    // and the handler untouched.
                    if (TextUtils.isDigitsOnly(avg)) {
                        pingEntity.tms = avg.toLong()
                        // Called once per matching line, on whichever thread runs readStream.
                        if (handleResult!=null){
                            handleResult(pingEntity)
                        }
                    }
                }
                stringBuffer?.append(str)
                stringBuffer?.append("\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (debug && stringBuffer != null) {
                Log.d("testIog", stringBuffer.toString())
            }
            try {
                inputStream?.close()
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Returns at once. The coroutine runs in GlobalScope on Dispatchers.IO and its job is not
     * kept, so callers can neither wait for it nor cancel it. IcmpRunTask polls the process exit
     * instead.
     */
    fun readStreamInBackground(handleResult:((PingEntity)->Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            readStream(handleResult)
        }
    }

    companion object {
        /**
         * Reads the reader's stream to its end on the calling thread.
         */
        fun readStreamSync(reader: PingStreamReader, onLine: (PingEntity) -> Unit) = reader.readStream(onLine)
    }
}
