/*
 * Base fragment that relays window focus changes down through its attached BaseFragment children.
 * By default it does not intercept the back press, leaving BaseActivity to handle it. Its view
 * cache map is cleared whenever the view is destroyed.
 */
package com.garlabex.genera_base.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.List;

public class BaseFragment extends Fragment {
    private HashMap cachedViews;

    public void clearViewCache() {
        HashMap hashMap = this.cachedViews;
        // Clearing is skipped while the map is still null.
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void dispatchWindowFocusChanged(boolean hasFocus) {
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment fragment : list) {
            if (fragment instanceof BaseFragment) {
                // Recursion continues through each nested level of added BaseFragments.
                if (fragment.isAdded()) {
                    ((BaseFragment) fragment).dispatchWindowFocusChanged(hasFocus);
                }
            }
        }
    }

    public boolean interceptsBackPress() {
        return false;
    }
}
