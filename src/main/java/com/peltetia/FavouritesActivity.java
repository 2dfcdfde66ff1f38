/*
 * Hosts the favourites list in the shared holder layout. On creation it copies the launcher's
 * current list/grid choice, then shows a FavouritesFragment. After that, the top bar's layout
 * action flips only this screen's own layout field, so the launcher keeps its value.
 */
package com.peltetia;

import android.os.Bundle;

import com.peltetia.fragments.FavouritesFragment;

/**
 * Lists the favourite posts kept on the phone.
 */
public class FavouritesActivity extends HostActivity {

    public static String screenName = "", layout = "list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holder);
        layout = NewMainActivity.layout;
        show(new FavouritesFragment());
    }

    @Override
    String switchLayout() {
        layout = layout.equals("list") ? "grid" : "list";
        return layout;
    }
}
