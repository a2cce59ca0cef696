package app.ads

import com.snail.main.AdManager
import e.f.b.d.a.l_2

/**
 * Reports a click for the captured ad type through [AdManager.adClicked].
 */
class AdClickAction(
    private val adType: Int,
) : l_2() {

    override fun a() {
        // The ad type is fixed at construction and reported on every call.
        AdManager.adClicked(adType)
    }
}
