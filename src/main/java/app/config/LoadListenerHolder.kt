/*
 * Base class holding one optional LoadListener, which the setter replaces or clears when given
 * null.
 */
package app.config

abstract class LoadListenerHolder {

    private var loadListener: LoadListener? = null

    fun getLoadListener(): LoadListener? {
        return loadListener
    }

    fun setLoadListener(loadListener: LoadListener?) {
        this.loadListener = loadListener
    }
}
