/*
 * Base for the app's screens. A subclass sets a content view that holds R.id.container and calls
 * show to place a fragment there. That fragment registers itself in delegate, and from then on the
 * top bar's layout item flips the subclass's own setting through switchLayout and passes the new
 * value to delegate.changeLayout. The analytics methods only write to the log, and the full-screen
 * ad is shown through the ad library with the unit id the caller passes.
 */
package com.peltetia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.appodeal.ads.FullScreenAd;
import com.peltetia.utils.FragmentResponse;

/**
 * What the three screens share: the fragment on screen as delegate, analytics, the full-screen ad
 * and the list/grid action of the top bar.
 */
public abstract class HostActivity extends FragmentActivity {

    /**
     * The fragment on screen; each fragment sets itself here in onCreateView.
     */
    public FragmentResponse delegate;

    /**
     * No analytics SDK is named, so events go to the log.
     */
    public static void sendScreenAnalytics(String screen) {
        Log.i("Analytics", "screen=" + screen);
    }

    public static void analyticsSend(String category, String action, String label, String screen) {
        Log.i("Analytics", "category=" + category + " action=" + action + " label=" + label + " screen=" + screen);
    }

    public void initFullScreenAd(String adUnitId) {
        FullScreenAd.show(this, adUnitId);
    }

    /**
     * Flips the screen's own "list"/"grid" setting and returns the new value.
     */
    abstract String switchLayout();

    void show(Fragment fragment) {
        // replace removes whatever fragment the container held, so only the new fragment stays in
        // it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_layout) {
            // switchLayout runs first, so the fragment receives the already flipped value: with
            // "list" stored, changeLayout gets "grid".
            delegate.changeLayout(switchLayout());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
