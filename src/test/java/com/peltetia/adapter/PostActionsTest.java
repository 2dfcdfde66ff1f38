/*
 * Tests the post rows' actions end to end on the launcher, favourites and search screens. It
 * covers favouriting, sharing through the chooser, the com.whatsapp shortcut, the share counter's
 * store link and ads, search and refresh, and the native ad row. Helpers wait for rows and their
 * images through runUntil, read the heart's drawable resource through Robolectric shadows, and
 * register a package so that the com.whatsapp path is taken. Results are checked in the UI and in
 * stored state: the favourites database, the preference counter and the backend's share count.
 */
package com.peltetia.adapter;

import static com.peltetia.StartApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;
import com.peltetia.AppTest;
import com.peltetia.FavouritesActivity;
import com.peltetia.NewMainActivity;
import com.peltetia.R;
import com.peltetia.SearchActivity;
import com.peltetia.backend.Backend;
import com.peltetia.database.FavPostsDatabase;
import com.peltetia.fragments.FavouritesFragment;
import com.peltetia.fragments.SearchFragment;
import com.peltetia.model.Post;
import com.peltetia.utils.Utils;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

public class PostActionsTest extends AppTest {

    /** The row at that adapter position, scrolled into view, once its image has arrived. */
    static View row(final RecyclerView list, final int position) throws InterruptedException {
        // Scrolling first gives the row a view holder; the wait also covers the image, so each
        // test starts from a row whose picture has arrived.
        list.scrollToPosition(position);
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img)).getDrawable() != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int heart(View row) {
        // The drawable's shadow records the resource id it was created from, so the heart can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.favourite_iv)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and waits for the share chooser, while memory is collected; returns the intent it offers. */
    static Intent chooserAfter(final Activity activity, View button) throws InterruptedException {
        button.performClick();
        // Requests a garbage collection while the share is still pending, so a pending image load
        // that nothing else references could be lost, and the wait below would time out.
        System.gc();
        // peek leaves the intent queued, so the next line can take it.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void installWhatsApp(NewMainActivity activity) {
        // Registers com.whatsapp with the shadow package manager, so a check for that installed
        // package succeeds.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
    }

    @Test
    public void favouriteTogglesAndRequestsFullScreenAd() throws Exception {
        NewMainActivity activity = launch();
        // Position 1, because position 0 is the native ad row; this post has id 50 and the title
        // "frases #50".
        View row = row((RecyclerView) activity.findViewById(R.id.itemsRecyclerView), 1);
        FavPostsDatabase db = new FavPostsDatabase(activity);
        row.findViewById(R.id.favourite_iv).performClick();
        assertTrue(db.isLikeByPostID("50"));
        assertEquals(R.drawable.ic_favourite_new_clicked, heart(row));
        // Favouriting also shows the full-screen ad, whose text contains the unit id from
        // R.string.fullscreenad.
        assertEquals("Ad\n" + activity.getString(R.string.fullscreenad), shownAd());
        // A second click on the same row removes the favourite and resets the heart.
        row.findViewById(R.id.favourite_iv).performClick();
        assertFalse(db.isLikeByPostID("50"));
        assertEquals(R.drawable.ic_favourite_new, heart(row));
    }

    @Test
    public void favouritesScreenListsSavedPostsAndUnfavourites() throws Exception {
        NewMainActivity activity = launch();
        row((RecyclerView) activity.findViewById(R.id.itemsRecyclerView), 1).findViewById(R.id.favourite_iv).performClick();
        // Drawer row 0 is the favourites entry, which starts FavouritesActivity instead of
        // changing the tab.
        shadowOf((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavouritesActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the captured intent, because Robolectric records started activities but does
        // not launch them.
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class, opened).setup().get();
        // Child 0 here is the saved post, while on the launcher list child 0 is the ad.
        View row = shown(favourites, FavouritesFragment.class).getChildAt(0);
        assertEquals("frases #50", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(R.drawable.ic_favourite_new_clicked, heart(row));
        // Registered after the favourites screen is open; the share only needs the package at
        // click time.
        installWhatsApp(activity);
        // The image travels as a file: URI, pointing at a file on disk rather than a content URI.
        assertEquals("file", ((Uri) chooserAfter(favourites, row.findViewById(R.id.whatsapp)).getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        row.findViewById(R.id.favourite_iv).performClick();
        // A new database helper on the favourites activity reads the same stored state that the
        // click changed.
        assertFalse(new FavPostsDatabase(favourites).isLikeByPostID("50"));
        assertEquals(R.drawable.ic_favourite_new, heart(row));
    }

    static SearchActivity search(NewMainActivity activity, String query) {
        // The search field lives in the launcher's options menu, which is read through the shadow.
        SearchView field = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // submit = true fires onQueryTextSubmit, which starts SearchActivity with the query extra.
        field.setQuery(query, true);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
    }

    static String titles(RecyclerView list) {
        ArrayList<String> titles = new ArrayList<String>();
        // Reads the adapter's items instead of the views, so rows off screen count too.
        for (Post post : ((ItemAdapterSearch) list.getAdapter()).items) {
            titles.add(post.getPost_title());
        }
        return titles.toString();
    }

    @Test
    public void searchShowsMatchingPostsAndRefreshRepeatsIt() throws Exception {
        SearchActivity search = search(launch(), "amor");
        // Matching ignores case: the query "amor" finds the "de Amor" posts.
        assertEquals("[de Amor #41, de Amor #23, de Amor #5]", titles(shown(search, SearchFragment.class)));
        refresh(search);
        // Waits for rows again; the same three titles show that a refresh repeats the query
        // instead of paging.
        final RecyclerView list = shown(search, SearchFragment.class);
        assertEquals("[de Amor #41, de Amor #23, de Amor #5]", titles(list));
        // an answer that comes before the spinner's delay leaves no spinner behind
        refresh(search);
        answerAtOnce(search);
        assertFalse(refreshing(search));
        // a second refresh before the first answer: both answers are appended and all rows show
        refresh(search);
        refresh(search);
        // Six is 3 + 3, and position 5 is the last row, so the scrolling must reach it.
        runUntil(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 6 && lastShown(list) == 5;
        });
        // With the backend stopped, the next refresh fails, and that failure must still clear the
        // spinner.
        Backend.stop();
        refresh(search);
        failedLoadStopsTheSpinner(search);
    }

    @Test
    public void searchResultsShareTheImage() throws Exception {
        NewMainActivity activity = launch();
        installWhatsApp(activity);
        SearchActivity search = search(activity, "amor");
        RecyclerView list = shown(search, SearchFragment.class);
        // Both the com.whatsapp button and the plain share button must attach the image.
        for (int button : new int[]{R.id.whatsapp, R.id.share_iv}) {
            // Fetched on each pass, so the row is on screen with its image before the click.
            View row = row(list, 0);
            // fetched anew, the image comes after the click
            Picasso.with(search).invalidate(((ItemAdapterSearch) list.getAdapter()).items.get(0).getPostImageURL());
            Intent send = chooserAfter(search, row.findViewById(button));
            assertEquals("file", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
    }

    @Test
    public void searchWithoutMatchShowsNoResult() throws Exception {
        final SearchActivity search = search(launch(), "nada disso");
        // Waits on the result view rather than through shown, which would wait for rows that never
        // come.
        runUntil(() -> search.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.itemsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void whatsAppShareSendsTheImageAndRaisesTheShareCount() throws Exception {
        NewMainActivity activity = launch();
        installWhatsApp(activity);
        // Read from the backend before the share, so the raised count can be compared afterwards.
        int before = shareCount("#49");
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        // Position 2 is post #49: the ad sits at 0 and #50 at 1.
        View row = row(list, 2);
        // fetched anew, the image comes after the click
        Picasso.with(activity).invalidate(((ItemAdapter) list.getAdapter()).items.get(2).getPostImageURL());
        Intent send = chooserAfter(activity, row.findViewById(R.id.whatsapp));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is aimed at the com.whatsapp package directly, and the chooser still
        // wraps it.
        assertEquals("com.whatsapp", send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        // The URI's path must name a real file on disk, written before the chooser opened.
        assertTrue(new File(image.getPath()).isFile());
        // the first share (counter 1) brings neither the store link nor an ad
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shownAd());
        // Read with the default "1"; after this first share the stored counter is "2", one step
        // per share.
        assertEquals("2", Utils.getPrefValue(activity, "adcounter_share", "1"));
        // The count is raised by a request that may finish after the chooser opens, so the backend
        // is polled until it shows before + 1.
        runUntil(() -> {
            try {
                return shareCount("#49") == before + 1;
            } catch (Exception e) {
                // The condition cannot throw checked exceptions, so network errors are rethrown as
                // test failures.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void whatsAppMissingShowsAnAlert() throws Exception {
        NewMainActivity activity = launch();
        // No package was registered in this test, so the button finds no com.whatsapp installed.
        row((RecyclerView) activity.findViewById(R.id.itemsRecyclerView), 1).findViewById(R.id.whatsapp).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("WhatsApp  isn't Installed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Nothing was started; the alert takes the place of the share.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareAddsTheStoreLinkEveryThirdAndAnAdEverySecondShare() throws Exception {
        NewMainActivity activity = launch();
        View share = row((RecyclerView) activity.findViewById(R.id.itemsRecyclerView), 2).findViewById(R.id.share_iv);
        // Counter 3 is a multiple of three and odd, so this share gets the store link and no ad.
        // The next share, at counter 4, is even and not a multiple of three, so it gets the ad and
        // no link.
        Utils.savePrefs(activity, "adcounter_share", "3");
        Intent send = chooserAfter(activity, share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
        assertEquals(activity.getString(R.string.share_appname) + " - http://play.google.com/store/apps/details?id=com.peltetia",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shownAd());

        send = chooserAfter(activity, share);
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Ad\n" + activity.getString(R.string.fullscreenad), shownAd());
    }

    @Test
    public void newTabLeadsWithTheNativeAdRow() throws Exception {
        NewMainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.itemsRecyclerView);
        View ad = list.getChildAt(0);
        assertEquals("Sponsored ad", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Download now", ((TextView) ad.findViewById(R.id.tv_ad)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.b_cta)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.icon)).getDrawable());
        // the stand-in's ad has rating 0, no age restriction and no main image
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.rb_rating).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.tv_age_restriction).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.mainimage).getVisibility());
        assertEquals("frases #50", ((TextView) row(list, 1).findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void nativeAdRowShowsRatingAgeRestrictionAndMainImage() throws Exception {
        NewMainActivity activity = launch();
        // A post built by hand with every ad field set, to reach the parts of the ad row that the
        // launcher's ad leaves hidden.
        Post full = new Post();
        full.setIsAd(true);
        // The arguments as the assertions below read them: title, description, rating 4.5, age
        // text "18+" and a main image URL on the backend.
        full.setNativeAds(new NativeAd("Title", "Description", 4.5f, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "18+", root() + "/images/red.png"));
        ArrayList<Post> posts = new ArrayList<Post>();
        posts.add(full);
        ItemAdapter adapter = new ItemAdapter(activity, posts, false);
        // Created and bound by hand with a FrameLayout as parent, so no list or layout pass is
        // needed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        View ad = holder.itemView;
        assertEquals("Title", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Description", ((TextView) ad.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.rb_rating).getVisibility());
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.rb_rating)).getRating(), 0.01f);
        assertEquals("18+", ((TextView) ad.findViewById(R.id.tv_age_restriction)).getText().toString());
        // A main image URL makes the image view visible, unlike the launcher's ad, which has none.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.mainimage).getVisibility());
    }
}
