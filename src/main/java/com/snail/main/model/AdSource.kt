/*
 * Describes one ad placement as read from JSON through Gson, with each property bound to the exact
 * key in its SerializedName; the nested ADSetting holds the per-placement display toggles and skip
 * timing.
 */
package com.snail.main.model

import com.google.gson.annotations.SerializedName

data class AdSource(
	@SerializedName("ID")
	var ID: String,

	@SerializedName("ON")
	var ON: Boolean,

	@SerializedName("expiretime")
	var expiretime: Int,

	@SerializedName("platform")
	var platform: String,

	@SerializedName("rank")
	var rank: Int,

	@SerializedName("type")
	var type: Int,

	@SerializedName("more_settings")
	var more_settings: ADSetting
) {
	/**
	 * Named integer codes for values of the type field.
	 */
	companion object {
		const val ADTYPE_IN = 1
		const val ADTYPE_OPEN = 2
		const val ADTYPE_N_A = 3
		const val ADTYPE_N_B = 4
		const val ADTYPE_NA = 5
	}

	/**
	 * Defaults turn every display part on, leave skipping off and set skiptime to 5.
	 */
	data class ADSetting(
		@SerializedName("icon_enable")
		var icon_enable: Boolean=true,
		@SerializedName("title_enable")
		var title_enable: Boolean=true,
		@SerializedName("desc_enable")
		var desc_enable: Boolean=true,
		@SerializedName("img_enable")
		var img_enable: Boolean=true,
		@SerializedName("cta_enable")
		var cta_enable: Boolean=true,
		@SerializedName("skip_ads")
		var skip_ads: Boolean=false,
		@SerializedName("skiptime")
		val skiptime: Int = 5

	){
		/**
		 * Log text leaves out skip_ads and skiptime.
		 */
		override fun toString(): String {
			return "icon_enable:${icon_enable} title_enable:${title_enable} desc_enable:${desc_enable} " +
					"img_enable:${img_enable} cta_enable:${cta_enable} "
		}
	}

	/**
	 * Log text leaves out platform and expiretime.
	 */
	override fun toString(): String {
		return "ID->${ID} ON->${ON} Rank->${rank} type->${type} ${more_settings}"
	}
}
