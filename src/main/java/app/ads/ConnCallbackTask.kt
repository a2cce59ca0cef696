package app.ads

import com.snail.main.AdManager

internal class ConnCallbackTask(
    private val owner: AdManager.AdLoader,
    private val dispatcher: AdManager.AdLoader,
) : Runnable {
    override fun run() {
        (ConnCallbackTask@ this).owner.setLoaded(true)
        var callback = (ConnCallbackTask@ this).owner.postCallback
        callback.invoke(false, (ConnCallbackTask@ this).dispatcher)
        AdManager.postConnEvent((ConnCallbackTask@ this).owner.type2, false)
    }
}
