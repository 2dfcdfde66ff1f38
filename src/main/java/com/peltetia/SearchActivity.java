/*
 * Hosts search results. onCreate stores the intent's query and the device language in static
 * fields and copies the launcher's list/grid choice. All of this happens before SearchFragment is
 * created and shown, so the values are already set when the fragment starts.
 */
package com.peltetia;

import android.os.Bundle;

import com.peltetia.fragments.SearchFragment;

import java.util.Locale;

/**
 * Shows the posts matching the query given in the starting intent's "query" extra.
 */
public class SearchActivity extends HostActivity {

    public static String query = "", language = "", screenName = "", layout = "list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holder);
        query = getIntent().getStringExtra("query");
        language = Locale.getDefault().getLanguage();
        layout = NewMainActivity.layout;
        show(new SearchFragment());
    }

    @Override
    String switchLayout() {
        layout = layout.equals("list") ? "grid" : "list";
        return layout;
    }
}
