/*
 * Suggests records for typed text through its Filter. It holds the full record list given at
 * construction and a results list that the rows show; the filter fills results from records for
 * each typed text. Android's Filter runs performFiltering off the UI thread and publishResults on
 * it, so results changes only on the UI thread, followed by notifyDataSetChanged.
 */
package io.github.fensalio.Ninja.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.R;
import com.app.Record;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Omnibox suggestions: the records whose title or URL contains the typed text, one per URL.
 */
public class CompleteAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    private final int layoutResId;
    private final List<Record> records;
    /**
     * What getCount, getItem and getView read; only publishResults changes it.
     */
    private final List<Record> results = new ArrayList<>();
    private final Filter filter = new CompleteFilter();

    public CompleteAdapter(Activity activity, int layoutResId, List<Record> records) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.records = records;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the results do.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and only its two texts are reset.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        }
        Record record = results.get(position);
        ((TextView) view.findViewById(R.id.complete_item_title)).setText(record.getTitle());
        ((TextView) view.findViewById(R.id.complete_item_url)).setText(record.getUrl());
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class CompleteFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            List<Record> matches = new ArrayList<>();
            // Empty or null text matches nothing, so clearing the box empties the list.
            if (prefix != null && prefix.length() > 0) {
                // Matching ignores case, using the root locale: typed News matches a title "news
                // today" or a URL containing NEWS.
                String text = prefix.toString().toLowerCase(Locale.ROOT);
                Set<String> urls = new HashSet<>();
                for (Record record : records) {
                    String title = record.getTitle() == null ? "" : record.getTitle().toLowerCase(Locale.ROOT);
                    // Null titles and URLs count as empty. All records with a null URL share the
                    // empty key, so only the first of them can be listed.
                    String url = record.getUrl() == null ? "" : record.getUrl();
                    // The set holds URLs as given, not lowered, and add fails on a repeat, so
                    // among records sharing a URL only the first in list order is kept.
                    if ((title.contains(text) || url.toLowerCase(Locale.ROOT).contains(text)) && urls.add(url)) {
                        matches.add(record);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = matches;
            filterResults.count = matches.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            results.clear();
            if (filterResults.values != null) {
                results.addAll((List<Record>) filterResults.values);
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((Record) resultValue).getUrl();
        }
    }
}
