/*
 * Drives the main activity under Robolectric and checks the three post tabs (new, popular and
 * random): which posts each shows and in what order, paging with the load-more button,
 * pull-to-refresh, failed loads, the list/grid switch, choosing a category from the drawer, and
 * analytics logging. Each test starts from launch() and reads the shown fragment through
 * activity.delegate. It turns that fragment's postlist into ids with ids() and compares them with
 * runs built by idsFrom(). Backend.stop() is called in one test, so the tabs load from the backend
 * stub and the expected ids come from its seeded rows.
 */
package com.peltetia.fragments;

import static com.peltetia.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetia.AppTest;
import com.peltetia.NewMainActivity;
import com.peltetia.R;
import com.peltetia.backend.Backend;
import com.peltetia.model.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BrowseTest extends AppTest {

    /**
     * Keeps only the ids of non-ad posts, in list order, so expectations need not know where ads
     * are mixed in; a list that holds only ads gives an empty list.
     */
    static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Post post : posts) {
            if (!post.isAd()) {
                ids.add(Integer.valueOf(post.getID()));
            }
        }
        return ids;
    }

    /**
     * Counts down from first to last with both ends included: idsFrom(50, 35) gives the 16 ids 50,
     * 49 … 35. When first is below last, the list is empty.
     */
    static List<Integer> idsFrom(int first, int last) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id = first; id >= last; id--) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void newTabShowsNewestImagePostsOfTheDeviceLanguage() throws Exception {
        NewMainActivity activity = launch();
        // the seed's newest rows are 57..54 (video, .mp4, no image) and 53..51 (another language)
        assertEquals(idsFrom(50, 35), ids(((NewFragment) activity.delegate).postlist));
        // row 0 is the native ad
        View row = ((RecyclerView) activity.findViewById(R.id.itemsRecyclerView)).getChildAt(1);
        // Row 1 must be post 50, the first id expected above, with its title and share count as
        // the row shows them.
        assertEquals("frases #50", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("24 shares", ((TextView) row.findViewById(R.id.sharecount_tv)).getText().toString());
        // The Robolectric shadow reports which drawable resource the favourite icon was created
        // from, so the icon state is checked without comparing bitmaps.
        assertEquals(R.drawable.ic_favourite_new,
                shadowOf(((ImageView) row.findViewById(R.id.favourite_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void popularTabIsMostSharedFirstAndStopsAfterAShortPage() throws Exception {
        NewMainActivity activity = launch();
        activity.findViewById(R.id.tab_popular).performClick();
        shown(activity, PopularFragment.class);
        PopularFragment popular = (PopularFragment) activity.delegate;
        // The first page alone fills 20 rows.
        assertEquals(20, popular.postlist.size());
        loadMore(activity);
        loadMore(activity);
        // Starting at the largest int lets the first post pass. The <= allows ties in share count,
        // which the stub backend orders by ID, highest first.
        int last = Integer.MAX_VALUE;
        for (Post post : popular.postlist) {
            assertTrue(post.getShare_count() <= last);
            last = post.getShare_count();
        }
        // 54 rows of the language: the third page holds 14, so no button comes again
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        // Each round scrolls up a little and then far down, so the list reaches its end again, and
        // idling the main looper runs whatever the scroll posted. Five rounds give the tab every
        // chance to bring the button back.
        for (int i = 0; i < 5; i++) {
            list.scrollBy(0, -200);
            list.scrollBy(0, 5000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.loadmore).getVisibility());
    }

    @Test
    public void randomTabNeverShowsAPostTwice() throws Exception {
        NewMainActivity activity = launch();
        activity.findViewById(R.id.tab_random).performClick();
        shown(activity, RandomFragment.class);
        loadMore(activity);
        loadMore(activity);
        List<Integer> ids = ids(((RandomFragment) activity.delegate).postlist);
        // A set drops duplicates, so equal sizes mean every id is distinct.
        assertEquals(ids.size(), new HashSet<Integer>(ids).size());
        // The list must differ from the same number of ids counted down from 50, the New tab's
        // order, so it is not simply newest first.
        assertNotEquals(idsFrom(50, 50 - ids.size() + 1), ids);
    }

    @Test
    public void loadMoreAppendsTheNextPageAndShowsAnAd() throws Exception {
        NewMainActivity activity = launch();
        loadMore(activity);
        // 36 ids: the first page's 16 (50 down to 35) plus 20 from the next page (34 down to 15).
        List<Integer> expected = idsFrom(50, 15);
        assertEquals(expected, ids(((NewFragment) activity.delegate).postlist));
        // The expected text is what the FullScreenAd stub puts on its dialog: "Ad", a newline and
        // the unit id.
        assertEquals("Ad\nca-app-pub-0000000000000000/0000000000", shownAd());
    }

    @Test
    public void loadMoreInTheGridShowsTheNextPage() throws Exception {
        NewMainActivity activity = launch();
        activity.findViewById(R.id.tab_popular).performClick();
        shown(activity, PopularFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_layout);
        // In the grid layout, one load-more adds a second page of 20 to the first 20.
        loadMore(activity);
        assertEquals(40, ((PopularFragment) activity.delegate).postlist.size());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        NewMainActivity activity = launch();
        // The Volley thread count is taken before the extra fetches, so the later wait can tell
        // when their request queues have shut down again.
        final int threads = volleyThreads();
        loadMore(activity);
        refresh(activity);
        shown(activity, NewFragment.class);
        assertEquals(idsFrom(50, 35), ids(((NewFragment) activity.delegate).postlist));
        // each fetch's request queue stops once it has answered
        runUntil(() -> volleyThreads() <= threads);
        // a page that arrives before the spinner's delay leaves no spinner behind
        refresh(activity);
        // With the reply delivered at once, the spinner must already be off.
        answerAtOnce(activity);
        assertFalse(refreshing(activity));
    }

    @Test
    public void aLoadThatFailsStopsTheSpinner() throws Exception {
        NewMainActivity activity = launch();
        // With the backend stopped, every request fails, so each load below ends in an error.
        Backend.stop();
        refresh(activity);
        failedLoadStopsTheSpinner(activity);
        activity.findViewById(R.id.tab_popular).performClick();
        failedLoadStopsTheSpinner(activity);
        // A failed load must not keep the tab from switching.
        assertTrue(activity.delegate instanceof PopularFragment);
        activity.findViewById(R.id.tab_random).performClick();
        failedLoadStopsTheSpinner(activity);
        assertTrue(activity.delegate instanceof RandomFragment);
    }

    @Test
    public void listGridActionSwitchesTheShownFragment() throws Exception {
        NewMainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        shadowOf(activity).clickMenuItem(R.id.action_layout);
        // The layout choice is kept in a static field of the activity, which reads "grid" after
        // one click, and the list gets a two-column staggered grid.
        assertEquals("grid", NewMainActivity.layout);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // A second click toggles back to a linear list.
        shadowOf(activity).clickMenuItem(R.id.action_layout);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
    }

    @Test
    public void choosingACategoryReloadsTheTabWithItsPosts() throws Exception {
        NewMainActivity activity = launch();
        ListView menu = activity.findViewById(R.id.drawer_list);
        // rows: Favourites, the heading, then the categories; "Engraçadas" comes first
        shadowOf(menu).performItemClick(2);
        // The chosen category is stored as its SQL condition, Uri-encoded for the request; the
        // backend stub appends that condition to its query as given.
        assertEquals(Uri.encode("AND (wp_terms.name = 'Engraçadas' OR  wp_terms.name = 'engraçadas')"), NewMainActivity.category);
        final NewFragment fragment = (NewFragment) activity.delegate;
        // The reload is asynchronous and the adapter is set when the reply arrives, so the test
        // waits for it before reading postlist.
        runUntil(() -> fragment.mRecyclerView.getAdapter() != null);
        List<Integer> expected = new ArrayList<Integer>();
        expected.add(36);
        expected.add(18);
        // Only posts 36 and 18 are expected for this category, newest first.
        assertEquals(expected, ids(fragment.postlist));
    }

    @Test
    public void screensAndClicksAreLogged() throws Exception {
        NewMainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_layout);
        List<String> logged = new ArrayList<String>();
        // Robolectric's ShadowLog keeps what the app logged; only messages under the tag
        // "Analytics" are collected.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("screen=New Posts Screen"));
        // The layout click logs the new layout, "grid", as its label, together with the screen it
        // came from.
        assertTrue(logged.contains("category=Topbar action=click label=grid screen=New Posts Screen"));
    }
}
