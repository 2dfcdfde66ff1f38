/*
 * Runs the app under Robolectric as a single test. It starts the local backend at the app's
 * api_root, launches NewMainActivity and waits until the first post's image has loaded. It then
 * prints the tab buttons, the drawer rows and the on-screen rows, and saves a PNG of the whole
 * window. runUntil is shared with the tests: it advances the main looper in 50 ms steps while
 * background threads get real time to answer.
 */
package com.peltetia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetia.backend.Backend;
import com.peltetia.model.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric is the app's host here. This launches NewMainActivity against the backend
 * stand-in, lets the first page arrive, prints what the screen shows and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time, not looper time, so slow network threads count
        // against it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the paused main looper's clock 50 ms forward and runs what is due, so posted
            // callbacks and delays make progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real sleep gives background threads, such as network responses, time to post back
            // to the looper.
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication().getString(R.string.api_root));
        try {
            // setup drives create, start and resume, so the New tab's fragment is already
            // attached.
            NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            final RecyclerView posts = activity.findViewById(R.id.itemsRecyclerView);
            // row 0 is the native ad; the first post follows it
            runUntil(() -> posts.getChildCount() > 1 && ((ImageView) posts.getChildAt(1).findViewById(R.id.img)).getDrawable() != null);

            for (int id : activity.tabs) {
                Button tab = activity.findViewById(id);
                System.out.println("tab: " + tab.getText() + (tab.isEnabled() ? "" : " (shown)"));
            }
            ListView drawer = activity.findViewById(R.id.drawer_list);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                DrawerItem row = (DrawerItem) drawer.getAdapter().getItem(i);
                // A heading row prints as "----", giving favourites, ----, then one line per
                // category.
                System.out.println("menu: " + (row.isHeading() ? "----" : row.getName()));
            }
            System.out.println(posts.getAdapter().getItemCount() + " rows (the ad and the first page); on screen:");
            for (int i = 0; i < posts.getChildCount(); i++) {
                View row = posts.getChildAt(i);
                TextView ad = row.findViewById(R.id.tv_title);
                // A row that holds tv_title counts as the ad row; every other row is printed as a
                // post with its title and share count.
                System.out.println(ad != null ? "ad: " + ad.getText() : "post: " + ((TextView) row.findViewById(R.id.title_tv)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.sharecount_tv)).getText());
            }

            // let the images' fade-in end
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path is relative to the working directory; the target folder must already exist,
            // or the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            // Runs even when a wait times out, so the backend is not left running after a failure.
            Backend.stop();
        }
    }
}
