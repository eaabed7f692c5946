/*
 * Drives the navigation drawer of MainActivity under the AppTestCase set-up. Each test first
 * stores an English launch with launchedBefore and starts the main screen. It then taps a drawer
 * item through drawer() and uses next() to start the activity the tap launched. The tests cover
 * the fetched About Us and Announcements pages, the language switch through SplashActivity, the
 * two store links, and the notifications switch of SettingsActivity.
 */
package com.obroren.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obroren.currentaffairs.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DrawerTest extends AppTestCase {

    @Test
    public void aboutUsAndAnnouncementsShowTheirFetchedPages() throws Exception {
        launchedBefore("English");
        // The server's pages.json holds both pages. Their HTML content must reach the screen as
        // plain text, which the waits below check.
        write("pages.json", new JSONArray()
                .put(new JSONObject().put("id", 323774).put("title", new JSONObject().put("rendered", "About Us"))
                        .put("content", new JSONObject().put("rendered", "<p>Who <b>we</b> are</p>")))
                .put(new JSONObject().put("id", 323778).put("title", new JSONObject().put("rendered", "Announcements"))
                        .put("content", new JSONObject().put("rendered", "<p>New quizzes</p>"))));
        MainActivity main = start(MainActivity.class, new Intent());

        drawer(main, R.id.nav_about);
        DataPageActivity about = next(main, DataPageActivity.class);
        assertEquals("About Us", about.getSupportActionBar().getTitle().toString());
        TextView content = about.findViewById(R.id.tv_about_us);
        // The page arrives from the network on another thread, so the test polls. The bold tag
        // disappears when rendered, leaving "Who we are".
        waitFor(() -> content.getText().toString().trim().equals("Who we are"));
        assertEquals("Ad", ((TextView) about.findViewById(R.id.adView)).getText().toString());

        drawer(main, R.id.nav_announcements);
        DataPageActivity announcements = next(main, DataPageActivity.class);
        TextView news = announcements.findViewById(R.id.tv_about_us);
        waitFor(() -> news.getText().toString().trim().equals("New quizzes"));

        // A page that the server doesn't hold leaves the screen open.
        write("pages.json", new JSONArray());
        drawer(main, R.id.nav_about);
        DataPageActivity missing = next(main, DataPageActivity.class);
        // The real sleep gives the empty answer time to come back from the network. Idling the
        // main looper for two seconds then runs whatever that answer posted, after which the
        // screen must still be open.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(missing.isFinishing());
    }

    @Test
    public void switchingLanguageRestartsInTheOtherLanguageAndBack() throws Exception {
        launchedBefore("English");
        MainActivity english = start(MainActivity.class, new Intent());
        drawer(english, R.id.nav_switch_lang);
        // The switch finishes the English screen at once and has already saved Hindi before any
        // restart.
        assertTrue(english.isFinishing());
        assertEquals("Hindi", Utils.getSetting("language", context));

        // The restart goes through SplashActivity to a new MainActivity. That screen opens the
        // hindi_months fragment, with the first Hindi month as its first tab.
        MainActivity hindi = next(next(english, SplashActivity.class), MainActivity.class);
        assertEquals("hindi_months", Utils.getSetting("current_frag", context));
        assertEquals(Utils.getMonths("Hindi").getJSONObject(0).getString("name"), tabs(hindi).get(0));

        drawer(hindi, R.id.nav_switch_lang);
        // Switching back stores English again and returns current_frag to home.
        next(next(hindi, SplashActivity.class), MainActivity.class);
        assertEquals("English", Utils.getSetting("language", context));
        assertEquals("home", Utils.getSetting("current_frag", context));
    }

    @Test
    public void rateAndOtherAppsOpenTheirStorePages() throws Exception {
        launchedBefore("English");
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link carries the app's package as its id query, and the second link opens the
        // developer page path.
        assertEquals("id=com.obroren.currentaffairs", rate.getData().getQuery());

        drawer(main, R.id.nav_other_apps);
        Intent others = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, others.getAction());
        assertEquals("/store/apps/developer", others.getData().getPath());
    }

    @Test
    public void theNotificationsSettingKeepsItsState() throws Exception {
        launchedBefore("English");
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        SwitchCompat notifications = settings.findViewById(R.id.sw_notifications);
        // launchedBefore stores no notifications setting, and the switch shows on unless the
        // setting reads "off".
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertEquals("off", Utils.getSetting("notifications", context));
        // A second SettingsActivity reads the saved "off" and starts unchecked. Clicking it again
        // stores "on".
        SwitchCompat reopened = start(SettingsActivity.class, new Intent()).findViewById(R.id.sw_notifications);
        assertFalse(reopened.isChecked());
        reopened.performClick();
        assertEquals("on", Utils.getSetting("notifications", context));
    }
}
