/*
 * Base activity that forwards window focus changes to its attached BaseFragment instances and
 * offers helpers that hide the current fragment before adding or showing another. On back press it
 * gives visible BaseFragments the first chance to consume the press. After that, subclasses can
 * veto the default handling through isBackPressAllowed. A resumed flag is true between onResume
 * and onPause.
 */
package com.garlabex.genera_base.base;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    private boolean resumed;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Iterable<Fragment> iterable = fragmentManager.getFragments();
        for (Object obj : iterable) {
            if (obj instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) obj;
                // Only added fragments get the call, and each BaseFragment passes it on down
                // through its own child fragments.
                if (fragment.isAdded()) {
                    fragment.dispatchWindowFocusChanged(hasFocus);
                }
            }
        }
    }

    protected boolean isBackPressAllowed() {
        return true;
    }

    /**
     * current may be null, and then the hide step is skipped. switchFragment treats it the
     * same way.
     */
    protected final void replaceFragment(int containerId, Fragment fragment, String tag, Fragment current) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (current != null) {
            fragmentTransaction.hide(current);
        }
        // Using add rather than replace leaves the hidden fragment in the manager, where a later
        // switchFragment call can show it again.
        fragmentTransaction.add(containerId, fragment, tag);
        // commit schedules the transaction instead of running it at once, and it throws if called
        // after the activity has saved its state.
        fragmentTransaction.commit();
    }

    protected final void switchFragment(Fragment fragment, Fragment current) {
        FragmentManager fragmentFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentFragmentManager.beginTransaction();
        if (current != null) {
            fragmentTransaction.hide(current);
        }
        // The fragment shown here must already be added to this manager, for instance through
        // replaceFragment.
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentFragmentManager = getSupportFragmentManager();
        List<Fragment> list = fragmentFragmentManager.getFragments();
        int i = 0;
        int size = list.size();
        while (i < size) {
            Fragment fragment = list.get(i);
            // The loop stops at the first fragment that is a BaseFragment, added, visible and
            // returning true from interceptsBackPress; that fragment consumes the press and
            // nothing else runs.
            if (!(fragment instanceof BaseFragment) || !fragment.isAdded() || !fragment.isVisible() || !((BaseFragment) fragment).interceptsBackPress()) {
                i++;
            } else {
                return;
            }
        }
        // With no fragment intercepting, the default back behavior runs only if the subclass
        // allows it.
        if (isBackPressAllowed()) {
            super.onBackPressed();
        }
    }

    protected final Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }
}
