package com.dradarex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Typed view references for the fragment_download layout: the root (the banner goes in), the list, the
 * loading frame and the tutorial shown while the list is empty.
 */
public abstract class FragmentDownloadBinding extends ViewDataBinding {
  public final LinearLayout adContainer;

  public final FrameLayout contentFrame;

  public final RecyclerView historyList;

  public final LinearLayout emptyView;

  protected FragmentDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout adContainer, FrameLayout contentFrame, RecyclerView historyList,
      LinearLayout emptyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.contentFrame = contentFrame;
    this.historyList = historyList;
    this.emptyView = emptyView;
  }

  public static FragmentDownloadBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return (FragmentDownloadBinding) ViewDataBinding.inflateInternal(inflater,
        com.garlabex.genera_history.R.layout.fragment_download, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
