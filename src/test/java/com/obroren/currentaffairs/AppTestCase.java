package com.obroren.currentaffairs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.obroren.currentaffairs.util.Utils;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the content server stand-in, with data that each test
 * writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static File data;
    static ContentServer server;
    protected Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        data = Files.createTempDirectory("content").toFile();
        server = new ContentServer(data).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        // What FirebaseInitProvider does on a device, once per process.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // FileProvider keeps its roots for the life of the process; each test has new folders.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (File file : data.listFiles()) {
            file.delete();
        }
    }

    static void write(String name, Object json) throws IOException {
        Files.write(new File(data, name).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A post of the server dated on that day of the month monthsAgo months back. */
    static JSONObject post(int id, int monthsAgo, int day, String title, String categoryKey, int category) throws JSONException {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -monthsAgo);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        String date = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00", Locale.US).format(cal.getTime());
        return new JSONObject().put("id", id).put("date_gmt", date).put("slug", "post-" + id)
                .put("title", new JSONObject().put("rendered", title))
                .put("content", new JSONObject().put("rendered", "<p>Body of " + title + "</p>"))
                .put("excerpt", new JSONObject().put("rendered", ""))
                .put(categoryKey, new JSONArray().put(category));
    }

    static JSONObject entry(int termId, String name, String slug, int quizCount) throws JSONException {
        return new JSONObject().put("term_id", termId).put("name", name).put("slug", slug).put("quiz_count", quizCount);
    }

    /** The navigation data: two categories a language, one quiz list entry for each key. */
    static JSONObject menu() throws JSONException {
        return new JSONObject()
                .put("ca-category", new JSONArray().put(entry(11, "Economy", "economy", 0)).put(entry(12, "Polity", "polity", 0)))
                .put("hca_catgeory", new JSONArray().put(entry(21, "अर्थव्यवस्था", "h-economy", 0)).put(entry(22, "राजव्यवस्था", "h-polity", 0)))
                .put("question_english_month", new JSONArray().put(entry(31, "December", "december", 2)).put(entry(32, "November", "november", 0)))
                .put("question_english_category", new JSONArray().put(entry(33, "Polity", "polity-quiz", 1)))
                .put("question_hindi_month", new JSONArray().put(entry(41, "दिसंबर", "h-december", 1)))
                .put("question_hindi_category", new JSONArray().put(entry(42, "राजव्यवस्था", "h-polity-quiz", 1)));
    }

    /** Saves a language and the navigation data, as an earlier launch left them; the server holds the same. */
    void launchedBefore(String language) throws JSONException, IOException {
        write("menuItems.json", menu());
        Utils.saveSetting(context, "language", language);
        Utils.saveSetting(context, "categories", menu().toString());
    }

    /** Lets the main looper run, and the network answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** The root view of the page at position of a pager (R.id.pager unless given), once it exists. */
    static View page(Activity activity, int position) {
        return page((ViewPager) activity.findViewById(R.id.pager), position);
    }

    static View page(ViewPager pager, int position) {
        PagerAdapter adapter = pager.getAdapter();
        Object fragment = adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
        return ((androidx.fragment.app.Fragment) fragment).getView();
    }

    /** Taps a drawer item, which calls its MainActivity handler through android:onClick. */
    static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows that a list shows, by the id of their text view. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static List<String> tabs(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            names.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return names;
    }
}
