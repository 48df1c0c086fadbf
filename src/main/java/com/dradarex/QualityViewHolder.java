/*
 * RecyclerView holder that looks up the quality text, size text and checkbox once, when the holder
 * is created. Binding code then reuses these views for every row it displays.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class QualityViewHolder extends RecyclerView.ViewHolder {
    /**
     * This field shadows ViewHolder's own itemView, but both refer to the view passed in.
     */
    private final View itemView;
    private final CheckBox checkBox;
    private final TextView qualityView;
    private final TextView sizeView;

    public QualityViewHolder(View v) {
        super(v);
        Intrinsics.checkNotNullParameter(v, "v");
        View view = v;
        this.itemView = view;
        // The first lookup goes through v and the later ones through itemView; both are the same
        // view.
        TextView qualityView = (TextView) v.findViewById(LayoutViewIds.quality);
        if (qualityView == null) {
            // A missing view fails construction with a NullPointerException. The following throw
            // is never reached.
            Intrinsics.throwNpe();
            throw null;
        }
        this.qualityView = qualityView;
        TextView sizeView = (TextView) itemView.findViewById(LayoutViewIds.size);
        if (sizeView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.sizeView = sizeView;
        CheckBox checkBox = (CheckBox) itemView.findViewById(LayoutViewIds.checkbox);
        if (checkBox == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.checkBox = checkBox;
    }

    public final CheckBox getCheckBox() {
        return this.checkBox;
    }

    public final TextView getQualityView() {
        return this.qualityView;
    }

    public final TextView getSizeView() {
        return this.sizeView;
    }
}
