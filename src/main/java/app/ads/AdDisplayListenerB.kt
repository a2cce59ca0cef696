package app.ads

import com.snail.main.AdManager
import e.f.b.d.a.l_2

/**
 * a() reports a click for owner.type2; b() tells the owner the ad is ready.
 */
internal class AdDisplayListenerB(private val owner: AdManager.AdLoader) : l_2() {
    override fun a() {
        AdManager.adClicked(owner.type2)
    }

    override fun b() {
        owner.onAdReady()
    }
}
