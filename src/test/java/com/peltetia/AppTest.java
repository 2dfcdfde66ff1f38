/*
 * Base for the app's Robolectric tests. Before each test it starts the local backend at the
 * api_root string. Its helpers drive the UI the way a user would and wait on the main looper
 * through runUntil. Most helpers reach the screen through HostActivity.delegate, so they work only
 * after a fragment has registered itself there. shareCount reads the backend over HTTP to check
 * effects that the UI does not show.
 */
package com.peltetia;

import static android.os.Looper.getMainLooper;
import static com.peltetia.StartApp.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltetia.backend.Backend;
import com.peltetia.fragments.NewFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Runs the app in Robolectric against the backend stand-in, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static String root() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_root);
    }

    @Before
    public void startBackend() throws Exception {
        Backend.start(root());
    }

    /** Launches the launcher screen and waits for the New tab's first page. */
    protected static NewMainActivity launch() throws InterruptedException {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        shown(activity, NewFragment.class);
        return activity;
    }

    protected static View view(HostActivity activity, int id) {
        // Searches only inside the delegate fragment's own view, so an id that appears on several
        // screens resolves to the current fragment.
        return ((Fragment) activity.delegate).getView().findViewById(id);
    }

    /** Waits until a fragment of that class is on screen with rows shown; returns its list. */
    protected static RecyclerView shown(final HostActivity activity, final Class<?> fragment) throws InterruptedException {
        // All three checks are needed, in this order. The delegate may be null or another
        // fragment, its view may not exist yet, and an empty list means the page has not arrived.
        runUntil(() -> fragment.isInstance(activity.delegate) && ((Fragment) activity.delegate).getView() != null
                && ((RecyclerView) view(activity, R.id.itemsRecyclerView)).getChildCount() > 0);
        return (RecyclerView) view(activity, R.id.itemsRecyclerView);
    }

    /** Pulls to refresh: the swipe gesture ends in the listener the fragment set. */
    protected static void refresh(HostActivity activity) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field and the call skips the gesture itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(activity, R.id.swipeRefreshLayout))).onRefresh();
    }

    protected static boolean refreshing(HostActivity activity) {
        return ((SwipeRefreshLayout) view(activity, R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** After a reload: lets its answer in while the clock stands still, before the spinner's delay, then lets a second pass. */
    protected static void answerAtOnce(HostActivity activity) throws InterruptedException {
        final RecyclerView list = (RecyclerView) view(activity, R.id.itemsRecyclerView);
        long end = System.currentTimeMillis() + 10000;
        // idle runs only the tasks already due and leaves the clock where it is, so a delayed
        // spinner task stays pending while the answer is delivered; the loop ends once the adapter
        // is set.
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Then moves the clock 1 s forward, so the delayed tasks queued during the reload run
        // after the answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** After a reload on a stopped backend: lets the spinner's delay pass, then waits for the error to stop it. */
    protected static void failedLoadStopsTheSpinner(final HostActivity activity) throws InterruptedException {
        // Moves past the spinner's delay first, so the spinner is up before the wait checks that
        // the failure hides it; otherwise the wait could pass at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        runUntil(() -> !refreshing(activity));
    }

    /** Live threads of Volley's request queues. */
    protected static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class name prefix, so every Thread subclass from com.android.volley
            // counts, such as its cache and network dispatchers.
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley")) {
                count++;
            }
        }
        return count;
    }

    /** Adapter position of the last row laid out on screen. */
    protected static int lastShown(RecyclerView list) {
        // Stays -1 when no row is laid out; taking the maximum does not rely on the order of the
        // children.
        int last = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            last = Math.max(last, list.getChildAdapterPosition(list.getChildAt(i)));
        }
        return last;
    }

    /** Scrolls to the end as a user would, presses "load more" and waits until the new page is on screen. */
    protected static void loadMore(HostActivity activity) throws InterruptedException {
        final RecyclerView list = (RecyclerView) view(activity, R.id.itemsRecyclerView);
        final View more = view(activity, R.id.loadmore);
        final int before = list.getAdapter().getItemCount();
        runUntil(() -> {
            // Scrolling inside the condition repeats on every pass, so rows that arrive in the
            // meantime do not leave the list short of its end.
            list.scrollBy(0, 5000);
            return more.getVisibility() == View.VISIBLE;
        });
        more.performClick();
        runUntil(() -> {
            list.scrollBy(0, 5000);
            // The count proves that the page arrived, and lastShown proves the list reached its
            // new end: 11 rows before and 21 after means position 20 must be laid out.
            return list.getAdapter().getItemCount() > before && lastShown(list) == list.getAdapter().getItemCount() - 1;
        });
    }

    /** The text of the full-screen ad on screen, or null when none shows. */
    protected static String shownAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog's first content child is read as its text view; a dismissed or missing dialog
        // gives null.
        return ad == null || !ad.isShowing() ? null
                : ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** The share count the backend holds for the post with that title. */
    protected static int shareCount(String title) throws Exception {
        // Only spaces and '#' are escaped by hand; '#' must be escaped, or "#49" would become a
        // URL fragment, so it is sent as "%2349". The count of the first result is returned.
        URL url = new URL(root() + "/api/v4/searchposts.php?query=" + title.replace(" ", "%20").replace("#", "%23") + "&language=en");
        try (InputStream in = url.openStream()) {
            JSONArray posts = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return posts.getJSONObject(0).getInt("share_count");
        }
    }
}
