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
     * @return the service name
     */
    String getServiceName();

    /**
     * a generic data bag
     */
    Map<String, Object> getParams();

    /**
     * add fragment by tag
     */
    boolean addFragment(Fragment fragment, String tag);

    /**
     * show fragment by tag
     */
    boolean showFragment(String tag, FragmentActivity fragmentManager);

    /**
     * check if a feature is enabled
     */
    boolean isFeatureEnabled(String featureName);

    /**
     * check if a page is available
     */
    boolean isPageAvailable(String pageName);

    /**
     * handle deep link
     * @param fromPageName 打开deep link的来源页面
     */
    boolean handleDeepLink(final String url, final String fromPageName);
}
