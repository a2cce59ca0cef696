package com.snail.web

/**
 * Calls a page can make back into the app; TBWebView exposes the implementation to page script
 * under the name "android".
 */
interface JsInterfaceListener {

    fun onHideTitleBar()

    fun fullScreen()

    fun jumpPage()

    fun closePage()

    fun purchaseSuccess()

    fun registerSuccess(email: String)

    fun queryProduct(productID: String, isSub: Int)

    fun test()

}
