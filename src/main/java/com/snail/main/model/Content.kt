/*
 * Groups the ad settings for each app placement, such as app open, connect, disconnect, result and
 * home screens, mapped from JSON keys by Gson; every slot is nullable, so a key missing from the
 * JSON leaves that slot null.
 */
package com.snail.main.model

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("open_ad")
    var open_ad: ADInfo?,
    @SerializedName("connect_ad")
    var connect_ad: ADInfo?,
    @SerializedName("disconnect_ad")
    var disconnect_ad: ADInfo?,
    @SerializedName("result_ads")
    var result_ads: ADInfo?,
    @SerializedName("tspeed_native_ads")
    var tspeed_native_ads: ADInfo?,
    @SerializedName("tspeed_rehome_ads")
    var tspeed_rehome_ads: ADInfo?,
    @SerializedName("rehome_ads")
    var rehome_ads: ADInfo?,
    @SerializedName("home_native_ad")
    var home_native_ad: ADInfo?
) {
    /**
     * Builds a multi-line log string with one placement per line; some labels are shortened, for
     * example conn_ad for connect_ad.
     */
    override fun toString(): String {
        return "open_ad->${open_ad} \n conn_ad->${connect_ad} \n disconn_ad->${disconnect_ad}" +
                " \n result_ads->${result_ads}\n tspeed_native_ads->${tspeed_native_ads}" +
                "\n tspeed_rehome_ads->${tspeed_rehome_ads}\n rehome_ads->${rehome_ads}\n home_native_ad->" +
                "${home_native_ad}"
    }
}
