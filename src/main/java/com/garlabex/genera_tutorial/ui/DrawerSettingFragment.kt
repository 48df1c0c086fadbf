/*
 * Fills a navigation drawer after the host activity exists: ads go into the header's ad container,
 * and menu items get a selection listener. Rate asks RateManager to maybe show its prompt, share
 * sends the app's Play Store link through a chooser, and feedback opens FeedBackActivity. After
 * any item is selected, a CloseDrawerEvent is posted.
 */
package com.garlabex.genera_tutorial.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import com.dradarex.CloseDrawerEvent
import com.dradarex.RateManager
import com.garlabex.genera_base.activity.FeedBackActivity
import com.garlabex.genera_base.ad.DrawerAdHelper
import com.garlabex.genera_base.base.BaseFragment
import com.garlabex.genera_tutorial.R
import com.google.android.material.navigation.NavigationView

class DrawerSettingFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment's root view must be a NavigationView with at least one header view;
        // otherwise this cast or header lookup throws.
        val headerView = (view!! as NavigationView).getHeaderView(0)
        DrawerAdHelper.addDrawerAds(layoutInflater, headerView.findViewById<View>(R.id.ad_container) as ViewGroup)
        (view!! as NavigationView).setNavigationItemSelectedListener {menuItem ->
            when (menuItem.itemId) {
                R.id.rate -> RateManager.instance.maybeShowRate(activity as AppCompatActivity, true)
                R.id.share -> {
                    val intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        // The store link is built from the host activity's package name, so it
                        // follows whichever app includes this fragment.
                        putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity!!.packageName)
                        type = "text/plain"
                    }
                    startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
                }
                R.id.feedback -> startActivity(Intent(activity, FeedBackActivity::class.java))
            }

            // This event is posted for every item, including ids not handled above, and returning
            // true marks the item as selected.
            EventBus.getDefault().post(CloseDrawerEvent(true))
            true
        }
    }

    /**
     * The root of fragment_drawer_setting must be the NavigationView, because onActivityCreated
     * casts the fragment's view to it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_drawer_setting, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
