package io.github.fensalio.Ninja.View;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The options of the browser's list dialogs; each row is a TextView layout.
 */
public class DialogAdapter extends ArrayAdapter<String> {
    public DialogAdapter(Activity activity, int layoutResId, List<String> list) {
        super(activity, layoutResId, list);
    }
}
