/*
 * Drives the news side of the app end to end under Robolectric. Each test writes the JSON the
 * server answers with, starts a screen and then waits on the main looper until lists, tabs or
 * dialogs reach the expected state. Splash, main, detail and drawer screens are checked through
 * views found by id. The last two tests call the bookmark helpers and the page cache directly.
 * Settings such as language, current_frag and bookmarks are read and written through Utils, so
 * tests for a returning user call launchedBefore first. Several tests start a second MainActivity
 * to see what the first one left behind.
 */
package com.obroren.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.ApiTask;
import com.obroren.currentaffairs.util.DataCache;
import com.obroren.currentaffairs.util.Utils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestCase {

    /**
     * Finds the post list on the page at the given tab index, so tests can read its rows in
     * display order.
     */
    private static RecyclerView list(MainActivity main, int tab) {
        return page(main, tab).findViewById(R.id.rv_post_list);
    }

    /**
     * With no language saved, the splash shows its selector. Picking Hindi must store the setting,
     * open MainActivity with Hindi month tabs, and fill tab 0 from hindi_ca.json.
     */
    @Test
    public void firstLaunchAsksForTheLanguageAndOpensItsNews() throws Exception {
        write("menuItems.json", menu());
        write("hindi_ca.json", new JSONArray().put(post(1, 0, 3, "हिंदी समाचार", "hca_catgeory", 21)));
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lang_selector).getVisibility());

        splash.findViewById(R.id.tv_hindi).performClick();
        assertEquals("Hindi", Utils.getSetting("language", context));
        MainActivity main = next(splash, MainActivity.class);
        // The first tab label must equal entry 0 of Utils.getMonths for Hindi, so tab names follow
        // the chosen language.
        assertEquals(Utils.getMonths("Hindi").getJSONObject(0).getString("name"), tabs(main).get(0));
        // waitFor is used because the rows appear only once the fetch has answered, not when the
        // activity starts.
        waitFor(() -> rows(list(main, 0), R.id.tv_title).equals(Arrays.asList("हिंदी समाचार")));
    }

    /**
     * A saved language hides the selector, and the splash loads the menu data before it hands over
     * to MainActivity.
     */
    @Test
    public void laterLaunchFetchesTheNavigationDataThenOpensMain() throws Exception {
        write("menuItems.json", menu());
        Utils.saveSetting(context, "language", "English");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(View.GONE, splash.findViewById(R.id.lang_selector).getVisibility());

        // The splash starts MainActivity only after the menu fetch, so the test waits for the
        // started intent before reading the stored categories.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The categories setting must hold the menu's ca-category array, which has two entries
        // here.
        assertEquals(2, new JSONObject(Utils.getSetting("categories", context)).getJSONArray("ca-category").length());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // A normal launch passes empty post_id and quiz_type extras rather than leaving them out,
        // because getStringExtra would return null for a missing key.
        assertEquals("", intent.getStringExtra("post_id"));
        assertEquals("", intent.getStringExtra("quiz_type"));
    }

    @Test
    public void monthlyNewsListsEachMonthsPostsNewestFirst() throws Exception {
        launchedBefore("English");
        write("current-affairs.json", new JSONArray()
                .put(post(1, 0, 1, "First of this month", "ca-category", 11))
                .put(post(2, 0, 5, "Fifth of this month", "ca-category", 12))
                .put(post(3, 1, 31, "Last day of last month", "ca-category", 11)));
        MainActivity main = start(MainActivity.class, new Intent());
        // Monthly news has twelve tabs. Tab 0 is this month and tab 1 the month before, both named
        // from Utils.getMonths.
        assertEquals(12, tabs(main).size());
        assertEquals(Utils.getMonths("English").getJSONObject(1).getString("name"), tabs(main).get(1));

        // Both posts of this month land on tab 0 with the fifth above the first, so newer posts
        // are listed first.
        waitFor(() -> rows(list(main, 0), R.id.tv_title).equals(Arrays.asList("Fifth of this month", "First of this month")));
        waitFor(() -> rows(list(main, 1), R.id.tv_title).equals(Arrays.asList("Last day of last month")));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View emptyMonth = page(main, 2);
        // No post falls in tab 2's month, so its page must switch to the error layout and show the
        // empty-list text.
        waitFor(() -> emptyMonth.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("No posts found", ((TextView) emptyMonth.findViewById(R.id.error_txt)).getText().toString());

        // A month of fewer than 31 days ends on its own last day, not on the next month's first.
        int tab = 1;
        Calendar month = Calendar.getInstance();
        // Steps back from last month while each month has 31 days, counting tabs. Run in August,
        // the loop passes July (31 days, tab becomes 2) and stops at June, so shortMonth is 2.
        for (month.add(Calendar.MONTH, -1); month.getActualMaximum(Calendar.DAY_OF_MONTH) == 31; month.add(Calendar.MONTH, -1)) {
            tab++;
        }
        final int shortMonth = tab;
        // Post 4 belongs to the tab after the short month and is dated its first day. If the short
        // month's range ran to that day, post 4 would show up beside post 5.
        write("current-affairs.json", new JSONArray()
                .put(post(4, shortMonth - 1, 1, "First day after a short month", "ca-category", 11))
                .put(post(5, shortMonth, 28, "In a short month", "ca-category", 11)));
        // A fresh MainActivity is needed so the rewritten file is fetched again.
        MainActivity again = start(MainActivity.class, new Intent());
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(shortMonth);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> rows(list(again, shortMonth), R.id.tv_title).equals(Arrays.asList("In a short month")));
    }

    /**
     * Covers three cases: cached rows shown while the server fails, then replaced by page 1, and
     * kept when page 1 comes back empty.
     */
    @Test
    public void aListSeenBeforeShowsFromTheCacheBeforeTheNetworkAnswers() throws Exception {
        launchedBefore("English");
        write("current-affairs.json", new JSONArray().put(post(1, 0, 2, "Cached post", "ca-category", 11)));
        // This first run saves tab 0's posts in the cache that the next activities read.
        MainActivity first = start(MainActivity.class, new Intent());
        waitFor(() -> rows(list(first, 0), R.id.tv_title).equals(Arrays.asList("Cached post")));

        // The server fails until it holds a new post, so only the cache can show.
        write("current-affairs.json", "not json");
        MainActivity again = start(MainActivity.class, new Intent());
        // One idle pass is enough: the cached row is already listed even though the server's
        // answer cannot be parsed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Cached post"), rows(list(again, 0), R.id.tv_title));
        // Page 1 then replaces the cached posts.
        write("current-affairs.json", new JSONArray()
                .put(post(2, 0, 3, "New post", "ca-category", 11)).put(post(1, 0, 2, "Cached post", "ca-category", 11)));
        // The same activity keeps asking, so once the file holds two posts, both are shown with
        // the newer one first.
        waitFor(() -> rows(list(again, 0), R.id.tv_title).equals(Arrays.asList("New post", "Cached post")));

        // An empty first page keeps what is shown.
        write("current-affairs.json", new JSONArray());
        MainActivity offline = start(MainActivity.class, new Intent());
        // Waiting until refreshing stops proves the empty answer was handled before the rows are
        // compared.
        waitFor(() -> !((SwipeRefreshLayout) page(offline, 0).findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(Arrays.asList("New post", "Cached post"), rows(list(offline, 0), R.id.tv_title));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAndAFailedAnswerIsRetried() throws Exception {
        launchedBefore("English");
        // The first answers fail, so the list starts in its retry path before any posts exist.
        write("current-affairs.json", "not json");
        JSONArray posts = new JSONArray();
        // 101 posts fill one page of 100 plus a single post on the next page. 1 + i % 10 keeps
        // each day between 1 and 10; post 7 lands on day 8 and post 10 on day 1.
        for (int i = 1; i <= 101; i++) {
            posts.put(post(i, 0, 1 + i % 10, "Post " + i, "ca-category", 11));
        }
        MainActivity main = start(MainActivity.class, new Intent());
        // Two seconds of looper time let failing requests happen before the good data is written.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        write("current-affairs.json", posts);

        RecyclerView list = list(main, 0);
        // The first page must stop at exactly 100 rows, which fixes the page size.
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        // Scrolling to the last row must ask for the next page, which adds the 101st post.
        list.scrollToPosition(99);
        waitFor(() -> list.getAdapter().getItemCount() == 101);
    }

    @Test
    public void hindiMonthlyNewsFromTheDrawer() throws Exception {
        launchedBefore("English");
        write("hindi_ca.json", new JSONArray().put(post(1, 0, 4, "हिंदी समाचार", "hca_catgeory", 21)));
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_hindi_monthly_news);

        // The first tab's first word must be this month's name in the default locale's MMMM form,
        // mapped through Utils.hindiMonthNames.
        assertEquals(Utils.hindiMonthNames(new java.text.SimpleDateFormat("MMMM").format(new java.util.Date())),
                tabs(main).get(0).split(" ")[0]);
        waitFor(() -> rows(list(main, 0), R.id.tv_title).equals(Arrays.asList("हिंदी समाचार")));
    }

    @Test
    public void categoryNewsInBothLanguagesListsEachCategorysPosts() throws Exception {
        launchedBefore("English");
        write("current-affairs.json", new JSONArray()
                .put(post(1, 0, 2, "Economy post", "ca-category", 11))
                .put(post(2, 3, 2, "Polity post", "ca-category", 12)));
        write("hindi_ca.json", new JSONArray()
                .put(post(3, 0, 2, "अर्थव्यवस्था समाचार", "hca_catgeory", 21))
                .put(post(4, 0, 3, "राजव्यवस्था समाचार", "hca_catgeory", 22)));
        MainActivity main = start(MainActivity.class, new Intent());

        drawer(main, R.id.nav_cat_news);
        // The category screen shows one tab per category name, in this order.
        assertEquals(Arrays.asList("Economy", "Polity"), tabs(main));
        // Posts given 11 and 12 as their last argument appear only on Economy and Polity
        // respectively, whatever their month.
        waitFor(() -> rows(list(main, 0), R.id.tv_title).equals(Arrays.asList("Economy post")));
        waitFor(() -> rows(list(main, 1), R.id.tv_title).equals(Arrays.asList("Polity post")));

        drawer(main, R.id.nav_hindi_cat_news);
        // The Hindi category screen switches the tabs to Hindi names and reads hindi_ca.json,
        // where 22 is listed under the second tab.
        assertEquals(Arrays.asList("अर्थव्यवस्था", "राजव्यवस्था"), tabs(main));
        waitFor(() -> rows(list(main, 1), R.id.tv_title).equals(Arrays.asList("राजव्यवस्था समाचार")));
    }

    /** Opens the second row of this month's list in DetailActivity. */
    private DetailActivity openSecondPost() throws Exception {
        launchedBefore("English");
        // Only the second post carries an _embedded featured-media entry with a source_url, so
        // only its page is expected to show an image.
        JSONObject withImage = post(2, 0, 1, "Older post", "ca-category", 11).put("_embedded", new JSONObject()
                .put("wp:featuredmedia", new JSONArray().put(new JSONObject().put("source_url", "http://content.example/a.png"))));
        write("current-affairs.json", new JSONArray().put(post(1, 0, 2, "Newer post", "ca-category", 11)).put(withImage));
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView list = list(main, 0);
        // Both rows must be bound before the click, or getChildAt(1) would have no view.
        waitFor(() -> rows(list, R.id.tv_title).size() == 2);
        list.getChildAt(1).performClick();
        return next(main, DetailActivity.class);
    }

    /**
     * Returns the view of the page the detail pager currently shows.
     */
    private static View currentPost(DetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.vp_detailed);
        return page(pager, pager.getCurrentItem());
    }

    @Test
    public void tappingARowOpensThatArticleInsideItsList() throws Exception {
        DetailActivity detail = openSecondPost();
        ViewPager pager = detail.findViewById(R.id.vp_detailed);
        // The detail pager holds the whole list, two posts here, and opens on index 1, the row
        // that was tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View post = currentPost(detail);
        assertEquals("Older post", ((TextView) post.findViewById(R.id.tv_title)).getText().toString());
        // The content is compared after trimming, so only the body text is checked.
        assertEquals("Body of Older post", ((TextView) post.findViewById(R.id.tv_content)).getText().toString().trim());
        assertEquals(View.VISIBLE, post.findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void anArticleIsBookmarkedFromItsPageAndListedUnderBookmarks() throws Exception {
        DetailActivity detail = openSecondPost();
        // This button belongs to Older post's page; its label switches between Bookmark and
        // Bookmarked.
        TextView bookmark = currentPost(detail).findViewById(R.id.btn_bookmark);
        assertEquals("Bookmark", bookmark.getText().toString());
        bookmark.performClick();
        assertEquals("Bookmarked", bookmark.getText().toString());
        ((ViewPager) detail.findViewById(R.id.vp_detailed)).setCurrentItem(0);
        currentPost(detail).findViewById(R.id.btn_bookmark).performClick();

        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_bookmarks);
        assertEquals(Collections.singletonList("Bookmarks"), tabs(main));
        // Older post, bookmarked first, is listed first.
        waitFor(() -> rows(list(main, 0), R.id.tv_title).equals(Arrays.asList("Older post", "Newer post")));

        // The held button still belongs to Older post's page in DetailActivity, so tapping it
        // again removes that bookmark and restores the label.
        bookmark.performClick();
        assertEquals("Bookmark", bookmark.getText().toString());
        // Opening bookmarks from the drawer again reloads the list, so the removal shows up.
        drawer(main, R.id.nav_bookmarks);
        waitFor(() -> !((SwipeRefreshLayout) page(main, 0).findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(Arrays.asList("Newer post"), rows(list(main, 0), R.id.tv_title));

        currentPost(detail).findViewById(R.id.btn_bookmark).performClick();
        // The current page is Newer post. Tapping its button removes it from the bookmarks setting
        // itself, not only from the screen.
        assertFalse(Utils.getSetting("bookmarks", context).contains("Newer post"));
        drawer(main, R.id.nav_bookmarks);
        waitFor(() -> !((SwipeRefreshLayout) page(main, 0).findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(Collections.emptyList(), rows(list(main, 0), R.id.tv_title));
        // With no bookmarks left, the page shows the same empty-list text that monthly news uses.
        assertEquals("No posts found", ((TextView) page(main, 0).findViewById(R.id.error_txt)).getText().toString());
    }

    @Test
    public void sharingAnArticleSendsItsPictureThroughTheFileProvider() throws Exception {
        DetailActivity detail = openSecondPost();
        View post = currentPost(detail);
        // Sharing sends a picture of the page, so the view must be laid out with a width before
        // the tap.
        waitFor(() -> post.getWidth() > 0);
        post.findViewById(R.id.btn_share).performClick();

        // The share goes through a chooser titled "Share news using" that wraps the actual send
        // intent.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share news using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture's URI must come from the app's FileProvider authority so the receiving app
        // can read it.
        assertEquals("com.obroren.currentaffairs.provider", picture.getAuthority());
    }

    @Test
    public void aNotificationsPostOpensAloneEvenAfterAListWasSeen() throws Exception {
        launchedBefore("English");
        write("current-affairs.json", new JSONArray().put(post(7, 2, 3, "Notified post", "ca-category", 11)));
        // A list saved earlier under current_postlist must not be used. The detail pager has to
        // hold only the post named in the notification.
        Utils.saveSetting(context, "current_postlist", "[{\"id\":1,\"title\":\"Old list\",\"content\":\"\",\"imageUrl\":\"\"}]");
        Intent notification = new Intent().putExtra("post_id", "7").putExtra("language", "English");
        SplashActivity splash = start(SplashActivity.class, notification);
        // A post_id extra carries the user from Splash through Main to Detail without any tap.
        MainActivity main = next(splash, MainActivity.class);

        DetailActivity detail = next(main, DetailActivity.class);
        waitFor(() -> ((ViewPager) detail.findViewById(R.id.vp_detailed)).getAdapter() != null);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_detailed)).getAdapter().getCount());
        assertEquals("Notified post", ((TextView) currentPost(detail).findViewById(R.id.tv_title)).getText().toString());

        // A post id that is not a number opens the news alone.
        Intent unreadable = new Intent().putExtra("post_id", "latest").putExtra("language", "English");
        MainActivity news = next(start(SplashActivity.class, unreadable), MainActivity.class);
        // Only the news screen opens: no detail activity is started, and the twelve month tabs are
        // shown.
        assertEquals(null, shadowOf(news).getNextStartedActivity());
        assertEquals(12, tabs(news).size());
    }

    @Test
    public void aServerThatNeverAnswersEndsTheLoadingWithTheErrorView() throws Exception {
        launchedBefore("English");
        // The proxy port is saved so the finally block can put it back, since System properties
        // outlive this test.
        String port = System.getProperty("http.proxyPort");
        // ServerSocket(0) binds a free port. Nothing reads or answers on it, so requests sent
        // through the proxy set to that port get no reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
            // Connections kept open to the content server would still answer.
            Field client = ApiTask.class.getDeclaredField("client");
            client.setAccessible(true);
            ((OkHttpClient) client.get(null)).connectionPool().evictAll();
            MainActivity main = start(MainActivity.class, new Intent());
            View month = page(main, 0);
            // Three refreshes of about 21 checks each, then the list gives up.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(70));
            // After the retries, the list must stop refreshing, hide its loading frame and show
            // the error layout.
            assertFalse(((SwipeRefreshLayout) month.findViewById(R.id.swipe_container)).isRefreshing());
            assertEquals(View.GONE, month.findViewById(R.id.loading_frame).getVisibility());
            assertEquals(View.VISIBLE, month.findViewById(R.id.layout_error).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void backReturnsToMonthlyNewsThenExitsOnASecondPress() throws Exception {
        launchedBefore("English");
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_bookmarks);
        // Opening bookmarks records bookmarks as the current_frag setting.
        assertEquals("bookmarks", Utils.getSetting("current_frag", context));

        // The first back press from another screen returns to the home monthly news with its
        // twelve tabs instead of leaving the app.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home", Utils.getSetting("current_frag", context));
        assertEquals(12, tabs(main).size());

        // On the home screen, the first back press only shows a toast. A second press finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookmarksSurviveGsonAndAreRemovedById() throws Exception {
        ArticleModel first = new ArticleModel(post(1, 0, 2, "First", "ca-category", 11));
        ArticleModel second = new ArticleModel(post(2, 0, 3, "Second", "ca-category", 11));
        Utils.bookmarkItem(first, context);
        Utils.bookmarkItem(second, context);
        assertTrue(Utils.isBookmarked(second, context));

        // Bookmarks are stored as a JSON array of strings, each a Gson form of ArticleModel.
        // Reading the first back must keep its date and title and give an empty image URL for a
        // post with no image.
        ArticleModel stored = new com.google.gson.Gson().fromJson(Utils.getBookmarkedItems(context).getString(0), ArticleModel.class);
        assertEquals(first.getDate(), stored.getDate());
        assertEquals("First", stored.getTitle());
        assertEquals("", stored.getImageUrl());

        // Removing the first bookmark must leave the second, so removal matches one article only.
        Utils.unBookmarkItem(first, context);
        assertFalse(Utils.isBookmarked(first, context));
        assertTrue(Utils.isBookmarked(second, context));
    }

    @Test
    public void theCacheKeepsEachPageUnderItsOwnKeyDroppingTheOldestPastTwenty() throws Exception {
        DataCache cache = new DataCache(context);
        ArticleModel article = new ArticleModel(post(1, 0, 2, "Cached", "ca-category", 11));
        // Saves 25 pages under the keys months_ago 0 to 24, each holding the same article.
        for (int i = 0; i < 25; i++) {
            cache.savePagePosts("months{\"months_ago\":" + i + "}", Collections.singletonList(article));
        }
        // Only 20 pages are kept, so keys 0 to 4, the oldest, were dropped.
        assertEquals(20, cache.getPages().length());
        assertEquals("Cached", cache.getCachedPosts("months{\"months_ago\":24}").get(0).getTitle());
        assertTrue(cache.getCachedPosts("months{\"months_ago\":4}").isEmpty());
        // A key that was never saved gives an empty list rather than null.
        assertTrue(cache.getCachedPosts("category{\"term_id\":11}").isEmpty());

        // Saving an empty list under a kept key empties that page without adding a new one, so the
        // count stays 20.
        cache.savePagePosts("months{\"months_ago\":24}", new java.util.ArrayList<>());
        assertTrue(cache.getCachedPosts("months{\"months_ago\":24}").isEmpty());
        assertEquals(20, cache.getPages().length());
    }
}
