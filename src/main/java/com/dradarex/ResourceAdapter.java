/*
 * Binds each detected resource to a row that shows its name, its size text and a checkbox. The
 * checked state lives in a set held by the adapter rather than in the views, so it survives
 * scrolling and view recycling. The set is read back in list order, and it is trimmed whenever the
 * list is replaced.
 */
package com.dradarex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The detected resources of a page with their sizes, each with a checkbox to pick it for download.
 */
public final class ResourceAdapter extends RecyclerView.Adapter<QualityViewHolder> {
    private List<DetectedResource> resources;
    /**
     * Because this is a HashSet, membership depends on DetectedResource's equals and hashCode.
     */
    private final Set<DetectedResource> selected = new HashSet<>();

    public ResourceAdapter(List<DetectedResource> resources) {
        this.resources = resources;
    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detected_resource, parent, false);
        return new QualityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QualityViewHolder holder, int position) {
        DetectedResource resource = resources.get(position);
        holder.getQualityView().setText(resource.getName());
        // A null size is shown as empty text, so a recycled row does not keep the size of the item
        // it showed before.
        holder.getSizeView().setText(resource.getSizeText() == null ? "" : resource.getSizeText());
        // The old listener is removed first because a recycled holder's listener still points at
        // its previous resource. Without this, setChecked would add that resource to the set or
        // remove it.
        holder.getCheckBox().setOnCheckedChangeListener(null);
        holder.getCheckBox().setChecked(selected.contains(resource));
        holder.getCheckBox().setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(resource);
            } else {
                selected.remove(resource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    /** The checked resources, in list order. */
    public List<DetectedResource> getSelectedItems() {
        // The loop walks the list rather than the set, so the order follows the list. A resource
        // that appears twice in the list is returned twice.
        List<DetectedResource> items = new ArrayList<>();
        for (DetectedResource resource : resources) {
            if (selected.contains(resource)) {
                items.add(resource);
            }
        }
        return items;
    }

    public void updateData(List<DetectedResource> list) {
        resources = list;
        // Any selection that is not in the new list is dropped, so getSelectedItems returns only
        // items that can still be shown.
        selected.retainAll(list);
    }

    /** Shows the sizes fetched since the rows were bound. */
    public void updatePreviewSize() {
        notifyItemRangeChanged(0, getItemCount());
    }
}
