package com.garlabex.genera_base.router;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * Extends the ARouter IProvider, so implementations of this interface can be obtained through
 * ARouter's service lookup.
 */
public interface DiffBusinessServiceBase extends IProvider {
    /**
     * @return the drawer ads, a JSON array of DrawerAdConfig, or null for none
     */
    String getAdDrawerConfig();

    /**
     * a generic data bag
     */
    Map<String, Object> getRemoteConfigDefaults();

    /**
     * handle the download button's tap for the url through the browser fragment
     */
    boolean handleWithFragment(Fragment parent, String originUrl);

    /**
     * handle the download button's tap for the url through the activity
     */
    boolean handleWithActivity(String url, FragmentActivity activity);

    /**
     * check if a feature is enabled
     */
    boolean isFeatureEnabled(String featureName);

    /**
     * check if a url is supported
     */
    boolean isSupportedUrl(String url);

    /**
     * handle deep link
     * @param webUrl 打开deep link的来源页面
     */
    boolean handleDeepLink(final String webUrl, final String url);
}
