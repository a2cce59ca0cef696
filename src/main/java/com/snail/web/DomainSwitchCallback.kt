package com.snail.web

// nothing is done when the web view switches domain
object DomainSwitchCallback: () -> Unit {
    /**
     * Stateless singleton, so one instance serves every web view.
     */
    override fun invoke() {
    }

}
