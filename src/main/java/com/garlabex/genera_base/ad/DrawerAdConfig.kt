package com.garlabex.genera_base.ad

import com.google.gson.annotations.SerializedName

/** One entry of the remote "ad_drawer_config" JSON array. */
class DrawerAdConfig(
        val title: String,
        /** A resource reference such as "R.drawable.drawer_fb". */
        @SerializedName("icon") val iconName: String,
        /** The package the entry opens. */
        @SerializedName("packageName") val target: String)
