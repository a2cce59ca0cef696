package app.ads

import e.f.b.d.a.l_2

/**
 * Ad callback that ignores both events.
 */
internal class EmptyAdListener : l_2() {
    /**
     * Empty bodies, so attaching this listener has no effect on either event.
     */
    override fun a() {}
    override fun b() {}
}
