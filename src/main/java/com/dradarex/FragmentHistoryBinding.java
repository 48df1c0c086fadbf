/*
 * Data-binding class for the history fragment layout, holding its views as final fields. These are
 * an empty-state container and its text, a content frame with the history list, a progress frame,
 * a toolbar and a header bar. The inflate methods inflate the fragment_history layout from the
 * history module's resources and cast the result to this type.
 */
package com.dradarex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentHistoryBinding extends ViewDataBinding {
  public final LinearLayout emptyContainer;

  public final FrameLayout contentFrame;

  public final RecyclerView historyList;

  public final TextView emptyText;

  public final FrameLayout progressFrame;

  public final Toolbar toolbar;

  public final LinearLayout headerBar;

  /**
   * The binding component, root view and local field count go to ViewDataBinding unchanged; the
   * remaining arguments fill the view fields.
   */
  protected FragmentHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout emptyContainer, FrameLayout contentFrame, RecyclerView historyList,
      TextView emptyText, FrameLayout progressFrame, Toolbar toolbar, LinearLayout headerBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyContainer = emptyContainer;
    this.contentFrame = contentFrame;
    this.historyList = historyList;
    this.emptyText = emptyText;
    this.progressFrame = progressFrame;
    this.toolbar = toolbar;
    this.headerBar = headerBar;
  }

  public static FragmentHistoryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHistoryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The returned binding is cast to this class, so the layout id must stay the one this binding
    // describes. attachToRoot decides whether the inflated view is added to root.
    return (FragmentHistoryBinding) ViewDataBinding.inflateInternal(inflater,
        com.garlabex.genera_history.R.layout.fragment_history, root, attachToRoot, component);
  }
}
