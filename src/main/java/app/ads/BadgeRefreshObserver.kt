package app.ads

/**
 * Marker type for observers registered with [BadgeManager].
 */
interface BadgeRefreshObserver
