package com.snail.main.model

import e.f.e.i0.c_2

data class AdSource(
	@c_2("ID")
	var ID: String,

	@c_2("ON")
	var ON: Boolean,

	@c_2("expiretime")
	var expiretime: Int,

	@c_2("platform")
	var platform: String,

	@c_2("rank")
	var rank: Int,

	@c_2("type")
	var type: Int,

	@c_2("more_settings")
	var more_settings: ADSetting
) {
	/**
	 * Ad type codes 1 to 5; nothing here checks the type field against them.
	 */
	companion object {
		const val ADTYPE_IN = 1
		const val ADTYPE_OPEN = 2
		const val ADTYPE_N_A = 3
		const val ADTYPE_N_B = 4
		const val ADTYPE_NA = 5
	}

	/**
	 * Every setting has a default: all elements enabled, skip_ads off, skiptime 5.
	 */
	data class ADSetting(
		@c_2("icon_enable")
		var icon_enable: Boolean=true,
		@c_2("title_enable")
		var title_enable: Boolean=true,
		@c_2("desc_enable")
		var desc_enable: Boolean=true,
		@c_2("img_enable")
		var img_enable: Boolean=true,
		@c_2("cta_enable")
		var cta_enable: Boolean=true,
		@c_2("skip_ads")
		var skip_ads: Boolean=false,
		@c_2("skiptime")
		val skiptime: Int = 5

	){
		/**
		 * Leaves out skip_ads and skiptime.
		 */
		override fun toString(): String {
			return "icon_enable:${icon_enable} title_enable:${title_enable} desc_enable:${desc_enable} " +
					"img_enable:${img_enable} cta_enable:${cta_enable} "
		}
	}

	/**
	 * Leaves out expiretime and platform; more_settings prints through its own toString.
	 */
	override fun toString(): String {
		return "ID->${ID} ON->${ON} Rank->${rank} type->${type} ${more_settings}"
	}
}
