/*
 * Turns an inflated view and its layout resource id into a generated binding for the two layouts
 * registered in layoutIds. Each lookup first translates the resource id to a local constant. It
 * then checks the root view's tag against the expected tag before building the binding. An unknown
 * layout yields null rather than an error.
 */
package com.garlabex.genera_history;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import com.dradarex.DependencyDataBinderMapper;
import com.dradarex.FragmentDownloadBindingImpl;
import com.dradarex.FragmentHistoryBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps this module's two layouts to their binding classes. collectDependencies lists
 * DependencyDataBinderMapper as the only other mapper.
 */
public class HistoryDataBinderMapper extends DataBinderMapper {

    private static final int LAYOUT_FRAGMENTDOWNLOAD = 1;

    private static final int LAYOUT_FRAGMENTHISTORY = 2;

    /**
     * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0
     * means an unregistered layout.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(LayoutIds.fragment_download, LAYOUT_FRAGMENTDOWNLOAD);
        layoutIds.put(LayoutIds.fragment_history, LAYOUT_FRAGMENTHISTORY);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new DependencyDataBinderMapper());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // For a layout that is not one of the two, the lookup gives 0 and the method falls through
        // to return null.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTDOWNLOAD: {
                    // Only this exact tag string matches; a different tag on a known layout throws
                    // instead of returning null.
                    if("layout/fragment_download_0".equals(tag)) {
                        return new FragmentDownloadBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_download is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHISTORY: {
                    if("layout/fragment_history_0".equals(tag)) {
                        return new FragmentHistoryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before the lookup, so views[0] below is always in
        // bounds.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Even for a registered layout with a tagged first view, this overload builds no binding
        // and returns null.
        return null;
    }
}
