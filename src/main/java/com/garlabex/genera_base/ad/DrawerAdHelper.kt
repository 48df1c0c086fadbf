/*
 * Builds drawer menu rows from a JSON ad configuration. addDrawerAds looks up a
 * DiffBusinessServiceBase through ARouter, parses its adDrawerConfig into DrawerAdConfig items,
 * and inflates one row per item. Each row gets a title and a start icon, and launches that item's
 * target when tapped.
 */
package com.garlabex.genera_base.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradarex.AppHolder
import com.dradarex.AppLauncher
import com.dradarex.AppSettings
import com.dradarex.LayoutIds
import com.dradarex.ViewIds
import com.garlabex.genera_base.router.DiffBusinessServiceBase
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DrawerAdHelper {
    // Resolves a "<prefix>.<type>.<name>" resource reference to its id
    private fun getResourceId(description: String): Int {
        // The description needs at least three dot-separated parts, or the indexing fails. For
        // example, "x.drawable.ic_ad" looks up the name "ic_ad" with the type "drawable".
        val parts = description.split(".")
        return AppHolder.application.resources.getIdentifier(parts[2], parts[1], AppSettings.getPackageName())
    }

    fun onItemUnselected(position: Int) {
    }

    fun onItemSelected(position: Int) {}

    fun addDrawerAds(inflater: LayoutInflater, parent: ViewGroup) {
        // The service is looked up again on every call and is never cached.
        val service = ARouter.getInstance().build("/home/business_supported").navigation() as DiffBusinessServiceBase
        // adDrawerConfig is parsed as a JSON array of DrawerAdConfig. When it is null, no drawer
        // items are added.
        if (service.adDrawerConfig != null) {
            val type = object : TypeToken<List<DrawerAdConfig>>() {}.type
            val adConfigs = Gson().fromJson<List<DrawerAdConfig>>(service.adDrawerConfig, type)

            for (config in adConfigs) {
                // attachToRoot is false, so each row can get its listener and text before addView
                // attaches it. Rows are appended in config order.
                val itemView = inflater.inflate(LayoutIds.layout_ad_drawer_item, parent, false)
                itemView.setOnClickListener(DrawerItemClickListener(config, service, inflater, parent))

                val titleView = itemView.findViewById<View>(ViewIds.title) as TextView
                titleView.text = config.title
                // If getIdentifier finds no match it returns 0, and an id of 0 leaves the row
                // without a start icon.
                titleView.setCompoundDrawablesWithIntrinsicBounds(getResourceId(config.iconName), 0, 0, 0)

                parent.addView(itemView)
            }
        }
    }

    internal class DrawerItemClickListener(private val config: DrawerAdConfig, private val base: DiffBusinessServiceBase, private val inflater: LayoutInflater, private val group: ViewGroup) : View.OnClickListener {
        override fun onClick(view: View) {
            AppLauncher.launch(config.target)
        }
    }
}
