/*
 * Builds the launcher screen. onCreate resets the shared static layout and category, reads the
 * device language, fills the sliding menu from Categories.getAll, wires the three tab buttons and
 * shows the New tab. Other screens and the fragments read these static fields. For that reason a
 * drawer pick stores the encoded condition in category before it calls the delegate's
 * changeCategory. Submitting a search opens SearchActivity with the text in the "query" extra, and
 * the home button opens the drawer instead of navigating up.
 */
package com.peltetia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.peltetia.adapter.NavDrawerAdapter;
import com.peltetia.fragments.NewFragment;
import com.peltetia.fragments.PopularFragment;
import com.peltetia.fragments.RandomFragment;
import com.peltetia.model.Categories;
import com.peltetia.model.Category;
import com.peltetia.model.DrawerItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher screen: tabs New / Popular / Random, a sliding menu with the favourites entry and
 * the categories, and the list/grid and search actions in the top bar.
 */
public class NewMainActivity extends HostActivity {

    /**
     * category is "" for all posts, else the chosen Category's condition URL-encoded, as the
     * fragments append it to the request URL as it is.
     */
    public static String screenName = "", layout = "list", category = "", language = "";

    /**
     * The order matches the tab buttons; showTab walks this array, and the start run prints the
     * tabs in this order.
     */
    final int[] tabs = {R.id.tab_new, R.id.tab_popular, R.id.tab_random};
    DrawerLayout drawer;
    /**
     * Kept in the same order as the category rows of the drawer, so drawer position p maps to
     * index p - 2.
     */
    ArrayList<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static fields outlive the activity instance, so they are reset here; otherwise a new
        // launch would keep a previous instance's list/grid choice or category.
        layout = "list";
        category = "";
        // The language code of the device locale, such as "en" on an English device.
        language = Locale.getDefault().getLanguage();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        drawer = findViewById(R.id.drawer_layout);
        categories = Categories.getAll(this);
        ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem(getString(R.string.favourites), R.drawable.ic_favourite_new_clicked, false));
        // Icon 0 means no icon; this heading takes position 1, which the click listener ignores.
        items.add(new DrawerItem(getString(R.string.categories), 0, true));
        for (Category c : categories) {
            items.add(new DrawerItem(c.getLabel(), 0, false));
        }
        ListView list = findViewById(R.id.drawer_list);
        list.setAdapter(new NavDrawerAdapter(this, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows: the favourites entry, the heading, then one row per category
                if (position == 0) {
                    startActivity(new Intent(NewMainActivity.this, FavouritesActivity.class));
                } else if (position > 1) {
                    Category c = categories.get(position - 2);
                    // Encoded so that spaces or '=' in the condition survive being appended to a
                    // URL; a condition "a = 1" becomes "a%20%3D%201". It is stored before
                    // changeCategory, so the fragment already sees the new value when it responds.
                    category = Uri.encode(c.getCondition());
                    delegate.changeCategory(c.getLabel());
                }
                // Runs for every row, the heading included, so any tap closes the drawer.
                drawer.closeDrawers();
            }
        });

        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(v.getId());
            }
        };
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(tabClick);
        }
        // Starts on New, which also disables the New button.
        showTab(R.id.tab_new);
    }

    /**
     * Replaces the shown fragment; the tab on screen is the one disabled.
     */
    void showTab(int id) {
        for (int tab : tabs) {
            // A disabled button takes no clicks, so pressing the tab already on screen does not
            // create its fragment again; the start run prints the disabled tab as "(shown)".
            findViewById(tab).setEnabled(tab != id);
        }
        // Any id other than New or Popular falls through to RandomFragment.
        show(id == R.id.tab_new ? new NewFragment() : id == R.id.tab_popular ? new PopularFragment() : new RandomFragment());
    }

    public void initFullScreenAd() {
        // The unit id comes from R.string.fullscreenad; the tests expect the shown ad's text to
        // contain that same string.
        initFullScreenAd(getString(R.string.fullscreenad));
    }

    @Override
    String switchLayout() {
        // Flips only NewMainActivity.layout; the other two screens copy this value when they
        // start.
        layout = layout.equals("list") ? "grid" : "list";
        return layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.search first, then super adds R.menu.main, so both the search field and
        // the layout action appear.
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(NewMainActivity.this, SearchActivity.class).putExtra("query", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the SearchView's default handling; only a submitted query
                // starts a search.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked before super, whose handler only knows the layout action; the up arrow therefore
        // opens the drawer from the start edge.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
