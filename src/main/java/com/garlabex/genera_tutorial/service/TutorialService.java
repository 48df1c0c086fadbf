/*
 * Declares an ARouter-discoverable provider contract that reports whether a tutorial is enabled
 * and its type, and builds tutorial views for a parent.
 */
package com.garlabex.genera_tutorial.service;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface TutorialService extends IProvider {
    boolean isTutorialEnabled();
    View createTutorialView(ViewGroup parent);
    View createTutorialOverlay(ViewGroup parent);
    int getTutorialType();
}
