// Stand-in for the VPN engine's profile store (com.github.shadowsocks, no published artifact):
// profiles live in memory for the process.
package com.github.shadowsocks.database

object ProfileManager {
    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    /**
     * Gives the profile the next id and keeps it.
     */
    fun createProfile(profile: Profile): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    fun clear() {
        profiles.clear()
    }

    internal fun getProfile(id: Long): Profile? = profiles[id]
}
