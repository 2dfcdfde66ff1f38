/*
 * Checks the model and helper classes under Robolectric without any UI: building API URLs, the
 * liked-videos database, the static video store AllItems, the sub-category list AllChild, the two
 * video comparators, reading links from post content, and the category list. The helpers video()
 * and ids() build VideoItems with only the fields a test needs and read their post ids back in
 * order. Most assertions therefore compare lists of ids.
 */
package com.peltetia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltetia.database.VideoLikeDatabase;
import com.peltetia.holder.AllChild;
import com.peltetia.holder.AllItems;
import com.zenbetra.utils.AllURL;
import com.zenbetra.utils.SortByDates;
import com.zenbetra.utils.SortByViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * Date and views go to the constructor's first and third arguments, and the second and fourth
     * are left empty; id, title and category are set afterwards.
     */
    static VideoItem video(String id, String title, String category, String date, String views) {
        VideoItem item = new VideoItem(date, "", views, "");
        item.setPostID(id);
        item.setPostTitle(title);
        item.setPostCategory(category);
        return item;
    }

    static List<String> ids(List<VideoItem> items) {
        List<String> ids = new ArrayList<String>();
        for (VideoItem item : items) {
            ids.add(item.getPostID());
        }
        return ids;
    }

    @Test
    public void allUrlJoinsAndEncodesTheParameters() {
        // The category is trimmed before encoding. Then ç becomes %C3%A7, each space %20 and the
        // apostrophe %27, and the page number and limit follow as given.
        assertEquals("http://app-backend.example/api/v3/allpost.php?category=Engra%C3%A7adas%20de%20hoje&tag=it%27s&pageNumber=2&limit=20",
                AllURL.getAllPost(" Engraçadas de hoje ", "it's", 2, 20));
        assertEquals("http://app-backend.example/api/v3/allcategory.php", AllURL.getAllCategory());
    }

    @Test
    public void likedVideosAreStoredFoundListedRemovedAndCleared() {
        VideoLikeDatabase db = new VideoLikeDatabase(RuntimeEnvironment.getApplication());
        db.addLike(video("7", "Primeiro", "", "", "12"));
        db.addLike(video("8", "Segundo", "", "", "3"));
        // A second like with id 7 must neither replace nor duplicate the first: the listing keeps
        // "Primeiro" with 12 views.
        db.addLike(video("7", "Repetido", "", "", "1"));
        assertTrue(db.isLikeByPostID("7"));
        Vector<VideoItem> all = db.getAllLikeVideo();
        // Rows come back in the order they were liked.
        assertEquals(Arrays.asList("7", "8"), ids(all));
        assertEquals("Primeiro", all.get(0).getPostTitle());
        assertEquals("12", all.get(0).getTotalView());
        // The id is passed with spaces around it and still removes post 7, so that padding is
        // ignored.
        db.removeFromLikeByPostID(" 7 ");
        assertFalse(db.isLikeByPostID("7"));
        db.deleteAll();
        assertEquals(0, db.getAllLikeVideo().size());
    }

    @Test
    public void videoStoreGroupsFiltersAndEmpties() {
        AllItems.removeAll();
        AllItems.addItem(video("1", "Bom dia lindo", "de Amor", "", ""));
        AllItems.addItem(video("2", "Boa noite", "Status", "", ""));
        AllItems.addItem(video("3", "BOM DIA", "de Amor", "", ""));
        // Categories come in first-seen order, and the repeated "de Amor" is listed once.
        assertEquals(Arrays.asList("de Amor", "Status"), AllItems.getAllUniqueCategories());
        // Asking for "Amor" finds both "de Amor" posts, so a category matches on part of its name.
        assertEquals(Arrays.asList("1", "3"), ids(AllItems.getAllVideosByCategory("Amor")));
        // Search ignores case: "bom dia" matches "Bom dia lindo" and "BOM DIA" but not "Boa
        // noite".
        assertEquals(Arrays.asList("1", "3"), ids(AllItems.getAllVideosBySearch("bom dia")));
        Vector<VideoItem> before = AllItems.getAllItems();
        AllItems.removeAll();
        // The vector taken before removeAll() is empty afterwards, so getAllItems() hands out the
        // store's live vector rather than a copy.
        assertEquals(0, before.size());
    }

    @Test
    public void subCategoriesHaveDefaultsAndAreFoundByVisibleName() {
        // AllChild starts with 18 entries without any being added.
        assertEquals(18, AllChild.getAllChilds().size());
        // The real name is matched regardless of case, and the visible name comes back.
        assertEquals("Status para Whatsapp", AllChild.getChildByRealname("STATUS PARA WHATSAPP").getVisibleName());
        // An unknown name or a null name gives null rather than throwing.
        assertNull(AllChild.getChildByRealname("Imagens de nada"));
        assertNull(AllChild.getChildByRealname(null));
    }

    @Test
    public void videosSortAscendingByDateAndByViews() {
        List<VideoItem> items = new ArrayList<VideoItem>(Arrays.asList(
                video("a", "", "", "2026-03-01 10:00:00", "30"),
                video("b", "", "", "2025-12-31 23:59:59", "null"),
                video("c", "", "", "2026-01-15 08:00:00", "5")));
        Collections.sort(items, new SortByDates());
        // Sorted oldest first by the date strings: b, then c, then a.
        assertEquals(Arrays.asList("b", "c", "a"), ids(items));
        // a video without a date sorts before the dated ones
        items.add(video("e", "", "", "", "1"));
        Collections.sort(items, new SortByDates());
        // The undated video e goes to the front.
        assertEquals(Arrays.asList("e", "b", "c", "a"), ids(items));
        items.remove(0);
        Collections.sort(items, new SortByViews());
        // By views, b, whose count is the text "null", comes before c with 5 and a with 30.
        assertEquals(Arrays.asList("b", "c", "a"), ids(items));
        // A count that is not a number, "many", compares equal to a's 30.
        assertEquals(0, new SortByViews().compare(video("d", "", "", "", "many"), items.get(2)));
    }

    @Test
    public void linksAreReadFromTheContent() {
        Post post = new Post();
        post.setPost_content("<p><img src=\"http://img.test/a.png\" alt=\"a\" /></p>");
        // The src attribute is found whether it comes before or after alt, and with or without the
        // self-closing slash.
        assertEquals("http://img.test/a.png", post.getPostImageURL());
        post.setPost_content("<p><img alt=\"a\" src=\"http://img.test/a.png\"></p>");
        assertEquals("http://img.test/a.png", post.getPostImageURL());
        post.setPost_content("http://img.test/b.png");
        // Content that is only a URL gives that URL itself.
        assertEquals("http://img.test/b.png", post.getPostImageURL());
        post.setPost_content("<iframe src=\"https://www.youtube.com/watch?v=abcdefghijk\"></iframe>");
        // A watch link inside an iframe becomes an http embed URL with the same 11-character video
        // id, and the thumbnail URL is built from that same id.
        assertEquals("http://www.youtube.com/embed/abcdefghijk", post.getYoutubeVideoURL());
        assertEquals("http://img.youtube.com/vi/abcdefghijk/hqdefault.jpg", post.getYoutubeImageURL());

        VideoItem video = new VideoItem();
        // All three link forms, the embed path and the watch link over http or https, lead to the
        // same embed and thumbnail URLs.
        for (String link : new String[]{"http://www.youtube.com/embed/", "https://www.youtube.com/watch?v=", "http://www.youtube.com/watch?v="}) {
            video.setPostContent("<p>" + link + "abcdefghijk</p>");
            assertEquals("http://www.youtube.com/embed/abcdefghijk", video.getYoutubeVideoURL());
            assertEquals("http://img.youtube.com/vi/abcdefghijk/hqdefault.jpg", video.getYoutubeImageURL());
        }
        // VideoItem reads an image link in either attribute order, as Post does.
        video.setPostContent("<img src=\"http://img.test/c.png\" alt=\"\" />");
        assertEquals("http://img.test/c.png", video.getPostImageURL());
        video.setPostContent("<img alt=\"\" src=\"http://img.test/c.png\">");
        assertEquals("http://img.test/c.png", video.getPostImageURL());
    }

    @Test
    public void categoriesAreTheTwelveLabelsWithTheirConditions() {
        ArrayList<Category> all = Categories.getAll(RuntimeEnvironment.getApplication());
        assertEquals(12, all.size());
        assertEquals("Engraçadas", all.get(0).getLabel());
        assertEquals("Gospel", all.get(11).getLabel());
        // Each category carries an SQL fragment to append to a query. The one for Status, at index
        // 1, matches the term name with two spaces after AND.
        assertEquals("AND  wp_terms.name = 'Status'", all.get(1).getCondition());
    }
}
