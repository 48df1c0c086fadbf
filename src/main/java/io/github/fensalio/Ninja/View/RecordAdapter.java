/*
 * Binds each Record of the given list to a row inflated from the layout resource passed in,
 * setting its title and URL text views. A recycled row view is filled again in place, so inflation
 * happens only for new rows.
 */
package io.github.fensalio.Ninja.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.R;
import com.app.Record;

import java.util.List;

/**
 * Rows of the bookmarks and history lists, over the caller's own list.
 */
public class RecordAdapter extends ArrayAdapter<Record> {
    private final int layoutResId;

    public RecordAdapter(Activity activity, int layoutResId, List<Record> list) {
        super(activity, layoutResId, list);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        Record record = getItem(position);
        ((TextView) view.findViewById(R.id.record_item_title)).setText(record.getTitle());
        ((TextView) view.findViewById(R.id.record_item_url)).setText(record.getUrl());
        return view;
    }
}
