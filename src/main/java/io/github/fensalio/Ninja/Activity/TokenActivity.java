/*
 * Reads the whitelist domains from a Navigator, closing it before the UI is built, and shows them
 * one per row in a ListView. The empty view is displayed when there are none.
 */
package io.github.fensalio.Ninja.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.R;
import com.dradarex.Navigator;

import java.util.List;

/**
 * Lists the domains of the browser's whitelist (filled by its import).
 */
public class TokenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);
        Navigator navigator = new Navigator(this);
        navigator.open(false);
        List<String> domains = navigator.listDomains();
        navigator.close();
        ListView listView = findViewById(R.id.token_list);
        // The empty view stands in for the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.token_list_empty));
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.dialog_text_item, domains));
    }
}
