/*
 * Static and instance helpers shared across the app for settings, bookmarks, dates, sharing,
 * quizzes and notifications. Plain strings and ints are kept in one private SharedPreferences file
 * named "bb_admin" through saveSetting/getSetting and saveIntSetting/getIntSetting. Bookmarks,
 * stored categories, the notification flag and the read counter are built on those calls.
 * Bookmarks are a JSON array of Gson-serialized ArticleModel strings under "bookmarks", and every
 * change reads, edits and rewrites that whole array. Quiz launches go to QuizActivity, optionally
 * behind a rewarded ad, and screenshots are shared through a FileProvider content URI.
 */
package com.obroren.currentaffairs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obroren.currentaffairs.MainActivity;
import com.obroren.currentaffairs.QuizActivity;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.model.ArticleModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    Intent currentQuizIntent;
    Bitmap bitmap;
    Handler handler=new Handler();
    /**
     * Instance holder used by setMenuItems to load navigation data; created with each Utils
     * instance.
     */
    News news = new News();

    /**
     * On Android N and later the FROM_HTML_MODE_LEGACY flag is passed; older versions only have
     * the one-argument overload. Both branches return a Spanned for a TextView.
     */
    public static Spanned fromHtml(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(value);
        }
    }

    /**
     * Formats as two-digit day, short month name and four-digit year, e.g. "05 Mar" plus the year.
     * Any exception during formatting is caught, obj is logged under tag "obj", and an empty
     * string is returned instead.
     */
    public static String getFormattedDate(Date publish_date, String obj) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");
        String d = "";
        try {
            d = dateFormatter.format(publish_date);
        } catch (Exception ex) {
            Log.e("obj", obj);
            ex.printStackTrace();
        }
        return d;
    }

    /**
     * commit() writes synchronously, so a getSetting call right after this returns the new value.
     * Every string setting in this class goes through this file.
     */
    public static void saveSetting(Context ctx, String key, String value) {
        SharedPreferences setting = ctx.getSharedPreferences("bb_admin", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key yields "", which the callers in this class treat as "not set".
     */
    public static String getSetting(String key, Context ctx) {
        SharedPreferences setting = ctx.getSharedPreferences("bb_admin", Context.MODE_PRIVATE);
        return setting.getString(key, "");
    }

    /**
     * Appends without checking for an existing entry, so bookmarking the same article twice stores
     * two entries. unBookmarkItem then removes only the first of them.
     */
    public static void bookmarkItem(ArticleModel item, Context ctx) {
        JSONArray bookmarked = getBookmarkedItems(ctx);
        Gson gson = new Gson();
        bookmarked.put(gson.toJson(item));
        saveSetting(ctx, "bookmarks", bookmarked.toString());
    }

    /**
     * Returns an empty array when nothing is stored or when the stored text does not parse as a
     * JSON array; the parse exception is only printed.
     */
    public static JSONArray getBookmarkedItems(Context ctx) {
        JSONArray bookmarked = new JSONArray();

        String bookmarkedJson = getSetting("bookmarks", ctx);
        if (!bookmarkedJson.equals("")) {
            try {
                bookmarked = new JSONArray(bookmarkedJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bookmarked;
    }

    /**
     * Matches by comparing getId() values with equals. The loop breaks right after remove(i), so
     * later indices never shift under it. Entries that fail to parse are skipped. The setting is
     * rewritten even when no entry matched.
     */
    public static void unBookmarkItem(ArticleModel article, Context ctx) {
        Gson gson = new Gson();
        JSONArray bookmarked = getBookmarkedItems(ctx);
        for (int i = 0; i < bookmarked.length(); i++) {
            try {
                ArticleModel _article = gson.fromJson(bookmarked.getString(i), ArticleModel.class);
                if (_article.getId().equals(article.getId())) {
                    bookmarked.remove(i);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        saveSetting(ctx, "bookmarks", bookmarked.toString());

    }

    /**
     * Same id comparison as unBookmarkItem. It returns true at the first match and false when the
     * list is empty or no entry matches.
     */
    public static boolean isBookmarked(ArticleModel article, Context ctx) {
        JSONArray bookmarked = getBookmarkedItems(ctx);
        Gson gson = new Gson();
        for (int i = 0; i < bookmarked.length(); i++) {
            try {
                ArticleModel _article = gson.fromJson(bookmarked.getString(i), ArticleModel.class);
                Log.d("bookmarks", _article.getId() + "==" + article.getId());
                if (_article.getId().equals(article.getId())) {
                    Log.d("bookmarks", "TRU");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Builds twelve entries, from the current month (months_ago 0) back to eleven months ago. Each
     * entry has months_ago, a display name of month plus year, and a lowercase "month-year" slug.
     * For example, i = 2 gives the month two before the current one, with its year adjusted when
     * that crosses January.
     */
    public static JSONArray getMonths(String language) {
        JSONArray months = new JSONArray();
        DateFormat df = new SimpleDateFormat("MMMM-yyyy");
        DateFormat df_month = new SimpleDateFormat("MMMM");
        DateFormat df_year = new SimpleDateFormat("yyyy");

        for (int i = 0; i < 12; i++) {
            // A fresh Calendar set to now on every pass means each step subtracts i months from
            // today rather than stacking subtractions.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.MONTH, -i);

            JSONObject month = new JSONObject();

            try {
                String formatted_month;
                // Only the exact string "Hindi" switches to translated names; any other language
                // keeps the formatter's month name.
                if (language.equals("Hindi")) {
                    formatted_month = hindiMonthNames(df_month.format(cal.getTime()));
                } else {
                    formatted_month = df_month.format(cal.getTime());
                }


                month.put("months_ago", i);
                month.put("name", formatted_month + " " + df_year.format(cal.getTime()));
                month.put("slug", df.format(cal.getTime()).toLowerCase());

                months.put(month);

                Log.d("utils", "month: " + formatted_month);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return months;

    }

    /**
     * Opens the parsed URI with whatever app handles ACTION_VIEW. If no app can handle it,
     * startActivity's exception is not caught here.
     */
    public static void toURL(String url, Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Sends the app's store link as plain text through a chooser, with a fixed subject line.
     */
    public static void shareAppUrl(Activity ctx) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this is best Current Affairs App");
        String app_url = "https://play.google.com/store/apps/details?id=com.obroren.currentaffairs";
        sendIntent.putExtra(Intent.EXTRA_TEXT, app_url);
        ctx.startActivity(Intent.createChooser(sendIntent, "Share link!"));
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, so it must already be laid out.
     * A zero width or height makes createBitmap throw, and that exception is caught and logged
     * like any other failure. The bitmap is written to a file by getLocalBitmapUri and offered to
     * other apps together with the store link text.
     */
    public static void screenShot(LinearLayout view, Activity ctx) {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(returnedBitmap);
            view.draw(c);
            Uri bmpUri = (Uri) Utils.getLocalBitmapUri(returnedBitmap, ctx);// saving image
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.setType("image/png");
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            String post_share_str = "Check out this is best Current Affairs App :\nhttps://play.google.com/store/apps/details?id=" + ctx.getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, post_share_str);
            // Grants the chosen receiver read access to the FileProvider content URI; without it
            // the receiving app cannot open the image.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(
                    Intent.createChooser(sendIntent, "Share news using"));
        } catch (Exception e) {
            e.getMessage();
            Log.e("Utils", "screenShot: " + e.getMessage());
        }
    }

    /**
     * Writes the bitmap as a PNG into the app-specific external Pictures directory. The file name
     * uses the current millisecond time, so each share creates a new file. The quality value 90
     * has no effect for lossless PNG. The returned content URI uses the authority package name
     * plus ".provider", which must match a FileProvider declared with that authority. Returns null
     * on IOException, and the Object return type means callers cast it.
     */
    public static Object getLocalBitmapUri(Bitmap bitmap, Activity context) {
        Uri uri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Utility", "getLocalBitmapUri: " + e.getMessage());
        }

        return uri;
    }

    /**
     * Parses the JSON map of English month names to Hindi names on every call. A name not among
     * its twelve keys, or a parse failure, returns the input unchanged.
     */
    public static String hindiMonthNames(String month) {
        String hin_months = "{\"January\":\"जनवरी\",\"February\":\"फ़रवरी\",\"March\":\"मार्च\",\"April\":\"अप्रैल\",\"May\":\"मई\",\"June\":\"जून\",\"July\":\"जुलाई\",\"August\":\"अगस्त\",\"September\":\"सितंबर\",\"October\":\"अक्टूबर\",\"November\":\"नवंबर\",\"December\":\"दिसंबर\"}";

        try {
            JSONObject months = new JSONObject(hin_months);
            if (months.has(month)) {
                return months.getString(month);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unknown month name: keep it as given
        return month;
    }

    /**
     * Reads the "categories" setting as a JSON object; returns an empty object when it is missing
     * or does not parse.
     */
    public JSONObject getStoredCategories(final Context ctx) {
        JSONObject storedObject = new JSONObject();

        String storedCategoriesJson = Utils.getSetting("categories", ctx);

        if (!storedCategoriesJson.equals("")) {

            try {
                storedObject = new JSONObject(storedCategoriesJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return storedObject;
    }

    /**
     * Records fragmentId under "current_frag" before swapping the content of
     * R.id.nav_host_fragment. commit() schedules the transaction, so the fragment is not attached
     * yet when this returns.
     */
    public void setFragment(FragmentManager fragmentManager, Fragment fragment, String fragmentId, Context ctx) {
        saveSetting(ctx, "current_frag", fragmentId);
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();

        fragTransaction.replace(R.id.nav_host_fragment, fragment);
        fragTransaction.commit();
    }

    /**
     * Returns the first or last day of the month that is month_ago months before now, as
     * yyyy-MM-dd. getActualMaximum is read after the subtraction, so it reflects that target
     * month. For example, month_ago 0 with last true in a 30-day month ends in "-30", and February
     * of a leap year ends in "-29".
     */
    public static String isoDate(int month_ago, boolean last) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -month_ago);
        Date currentDate = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM");
        int maximumDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        return df.format(currentDate) + "-" + (last ? Integer.toString(maximumDaysInMonth) : "01");
    }

    /**
     * Passes the extras lang, category, position and quiz_number to QuizActivity. This is a
     * different key set from toQuiz, which sends type, filter, lang and quiz_number.
     */
    public void openQuiz(String type, int categoryId, int quizIndex, Context context, int level) {
        Intent int_quiz = new Intent(context, QuizActivity.class);
        Bundle params = new Bundle();
        params.putString("lang", type);
        params.putInt("category", categoryId);
        params.putInt("position", quizIndex);
        params.putInt("quiz_number", level);
        int_quiz.putExtras(params);
        context.startActivity(int_quiz);
    }

    /**
     * ctx must be an Activity whose layout contains R.id.toolbar; otherwise the cast or setTitle
     * on a null toolbar throws. Both the window title and the toolbar title are set.
     */
    public void setAppBarTitle(String title, Context ctx) {
        ((Activity) ctx).setTitle(title);
        Toolbar toolbar = ((Activity) ctx).findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    /**
     * The stored-categories key is chosen from the language setting and type. English with
     * "monthly" reads question_english_month, English with any other type reads
     * question_english_category, and every non-English language reads the Hindi keys. For each
     * parent whose slug equals parent_id, quiz_count entries are generated. For example, a count
     * of 3 gives names ending "[Quiz-1]" to "[Quiz-3]", each carrying the parent object. A missing
     * key or field throws a JSONException that is caught, and whatever was built so far is
     * returned.
     */
    public JSONArray getQuizList(String type, String parent_id, Context ctx) {

        JSONArray quiz_list = new JSONArray();
        JSONObject stored_cats = getStoredCategories(ctx);
        String key;
        String lang = getSetting("language", ctx);
        if (lang.equals("English")) {
            key = type.equals("monthly") ? "question_english_month" : "question_english_category";
        } else {
            key = type.equals("monthly") ? "question_hindi_month" : "question_hindi_category";
        }


        try {
            JSONArray list = stored_cats.getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("slug").equals(parent_id)) {
                    JSONObject parent = list.getJSONObject(i);
                    int quiz_count = parent.getInt("quiz_count");

                    for (int j = 0; j < quiz_count; j++) {
                        JSONObject quiz = new JSONObject();
                        quiz.put("name", parent.getString("name") + " [Quiz-" + (j + 1) + "]");
                        quiz.put("parent", parent);
                        quiz_list.put(quiz);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quiz_list;

    }

    /**
     * Builds the QuizActivity intent with type, filter, the stored language and quizSerial before
     * deciding whether an ad comes first.
     */
    public static void toQuiz(Activity activity, String quiz_type, String quiz_filter, RewardedAd rewardedAd, int quizSerial) {

        String type = Utils.getSetting("language",activity);
        try {
            Intent intent = new Intent(activity, QuizActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", quiz_type);
            bundle.putString("filter", quiz_filter);
            bundle.putString("lang", type);
            bundle.putInt("quiz_number", quizSerial);
            intent.putExtras(bundle);
            // When an ad is loaded, the quiz opens only from onUserEarnedReward. Without a loaded
            // ad, or when it fails to show, it opens directly.
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                Popups.Ads_Dialog(activity, rewardedAd, new RewardedAdCallback() {
                    // Tracks whether a reward was earned, so that closing the ad afterwards does
                    // not show the cancel toast.
                    boolean rewarded = false;

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        rewarded = true;
                        // The quiz opens here, not in onRewardedAdClosed, so closing the ad
                        // without earning the reward leaves the user on the current screen.
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onRewardedAdOpened() {
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        if (!rewarded) {
                            Toast.makeText(activity, "Reward cancelled", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // A failed show still opens the quiz, so ad errors never block access.
                        activity.startActivity(intent);
                    }
                });
            } else {
                Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads navigation data for the given language via news.getNavData, using the navigation
     * view's context.
     */
    public void setMenuItems(NavigationView mNavigationView, String language, MainActivity activity) {
        news.getNavData(language, mNavigationView.getContext());
    }


    /**
     * Subscription runs asynchronously; the listener only logs whether it succeeded, and the
     * caller gets no result.
     */
    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = task.isSuccessful() ? "Subscribed" : "Not subscribed";
                        Log.d("FirebaseMessaging", msg);
                    }
                });
    }

    public static void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = task.isSuccessful() ? "Unsubscribed" : "Not unsubscribed";
                        Log.d("FirebaseMessaging", msg);
                    }
                });
    }

    /**
     * Subscribes to "English_msg" once, guarded by the "notifs_init" setting. "done" is saved
     * immediately without waiting for the subscription result, so a failed first subscription is
     * not retried by later calls.
     */
    public static void initializeNotifs(Context ctx) {
        String isInit = Utils.getSetting("notifs_init", ctx);
        if(!isInit.equals("done")) {
            FirebaseMessaging.getInstance().subscribeToTopic("English_msg");
            saveSetting(ctx, "notifs_init","done");
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the null check comes
     * before isConnected.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Integer counterpart of saveSetting in the same "bb_admin" file, also written synchronously
     * with commit().
     */
    public static void saveIntSetting(Context ctx, String key, int value) {
        SharedPreferences setting = ctx.getSharedPreferences("bb_admin", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key returns 0, so a fresh install starts counters at zero.
     */
    public static int getIntSetting(String key, Context ctx) {
        SharedPreferences setting = ctx.getSharedPreferences("bb_admin", Context.MODE_PRIVATE);
        return setting.getInt(key, 0);
    }

    public static int getReadCount(Context ctx) {
        return getIntSetting("read_count", ctx);
    }

    /**
     * Reads and then writes the counter, e.g. a stored 4 becomes 5; with nothing stored, the first
     * call stores 1.
     */
    public static void incrementReadCount(Context ctx) {
        saveIntSetting(ctx, "read_count", getReadCount(ctx) + 1);
    }

    /**
     * Sets the counter back to 0 rather than removing the key; getReadCount returns 0 either way.
     */
    public static void resetReadCount(Context ctx) {
        saveIntSetting(ctx, "read_count", 0);
    }
}
