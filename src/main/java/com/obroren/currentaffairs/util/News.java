/*
 * Loads current-affairs content from a WordPress REST API into public fields: article lists by
 * category or month (or bookmarks read from local storage), single articles by id, free-form
 * pages, and the navigation menu, which is saved as a setting. Each network method builds a URL
 * and hands it to ApiTask with an OkHttp callback. It reports completion only by setting
 * fetch_complete, nav_complete or page_complete to true and filling articles, article, page or the
 * stored setting. Failed or unsuccessful requests retry by calling the same method again, either
 * at once or after a randomized delay posted on a Handler. fetchArticles, fetchArticle and
 * getNavData share one retries counter, and fetchArticles and fetchArticle share fetch_complete,
 * so overlapping calls on one instance affect each other's retry budget and completion flag.
 */
package com.obroren.currentaffairs.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obroren.currentaffairs.model.ArticleModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {
    ApiTask api = new ApiTask();
    /**
     * Holds the last parsed list response; the fetchArticles callback reassigns it on each
     * successful reply.
     */
    JSONArray result = new JSONArray();
    public List<ArticleModel> articles;
    public JSONObject navItems = new JSONObject();
    public ArticleModel article;
    public ArticleModel page;
    private String TAG = "News Util";
    DataCache cache;
    /**
     * Set false when fetchArticles or fetchArticle starts and true once it finishes, whether data
     * arrived, parsing failed or retries ran out.
     */
    public boolean fetch_complete = false;
    public boolean nav_complete = false;
    public boolean page_complete = false;

    /**
     * Retry count shared by fetchArticles, fetchArticle and getNavData; the first two reset it to
     * 0 on success or when they give up.
     */
    private int retries = 0;
    /**
     * Retry count for fetchPage alone; it is only incremented, so its limit of 10 covers all
     * fetchPage calls on this object together.
     */
    private int page_retries = 0;

    Random random = new Random();
    /**
     * Built with the no-argument constructor, so retries are posted to the Looper of the thread
     * that constructs News.
     */
    Handler handler = new Handler();

    /**
     * Fills articles with one page of results. Type "bookmarks" is served synchronously from local
     * storage; any other type queries the API and completes in the callback. For "months", detail
     * must hold months_ago; otherwise it must hold term_id.
     */
    public void fetchArticles(final Context context, final String type, final JSONObject detail, final int page, final int per_page, final String language) {
        cache = new DataCache(context);
        // A fresh list on every call, including each retry, so results from an earlier call on
        // this object are dropped.
        articles = new ArrayList<ArticleModel>();
        fetch_complete = false;

        if (type.equals("bookmarks")) {
            Gson gson = new Gson();
            articles = new ArrayList<ArticleModel>();
            // Bookmarks are not paged: page 1 or lower returns all of them and any later page
            // returns an empty list.
            if (page <= 1) {
                JSONArray result = Utils.getBookmarkedItems(context);
                try {
                    for (int i = 0; i < result.length(); i++) {
                        // Each bookmark is stored as a JSON string; one that fails to parse stops
                        // the loop but keeps the entries added before it.
                        articles.add(gson.fromJson(result.getString(i), ArticleModel.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fetch_complete = true;
            return;
        }

        String url = "http://content.example/wp-json/wp/v2/";
        try {
            url = "http://content.example/wp-json/wp/v2/";
            // A language ending in "Hindi" selects the hindi_ca endpoint; any other selects
            // current-affairs.
            url += language.endsWith("Hindi") ? "hindi_ca?" : "current-affairs?";
            if (type.equals("months")) {
                SimpleDateFormat month_format = new SimpleDateFormat("yyyy-MM-01 00:00:00");
                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
                Calendar date = Calendar.getInstance();
                date.setTime(new Date());
                // Moves back months_ago months and then to that month's last day, so the range
                // covers the whole month: with months_ago 2 and a 30-day target month, before is
                // the 30th at 23:59:59 and after is the 1st at 00:00:00.
                date.add(Calendar.MONTH, -detail.getInt("months_ago"));
                date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
                String after = month_format.format(date.getTime());
                url += "before=" + date_format.format(date.getTime()) + "&after=" + after;
            } else {
                url += language.equals("Hindi") ?
                    "hca_catgeory=" + detail.getString("term_id") :
                    "ca-category=" + detail.getString("term_id");
            }
        } catch (JSONException e) {
            // If detail lacks the needed key, the filter is left off and the request goes ahead
            // with only the embed and paging parameters.
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }

        // Asks the API to embed each post's featured media in the same response.
        url += "&_embed=wp:featuredmedia";
        url += "&page=" + page;
        url += "&per_page=" + per_page;
        Log.d(TAG, url);
        try {
            api.doGetRequest(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        try {
                            result = new JSONArray(jsonString);
                            for (int i = 0; i < result.length(); i++) {
                                // Entries without an id are skipped; a parse error stops the loop
                                // but keeps the articles already added, and the fetch still counts
                                // as complete.
                                if (result.getJSONObject(i).has("id")) {
                                    articles.add(new ArticleModel(result.getJSONObject(i)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, e.getMessage());
                        }
                        fetch_complete = true;
                        retries = 0;
                    } else {
                        Log.d(TAG, response.toString());
                        // Closes the unsuccessful response before retrying so its connection is
                        // released.
                        response.close();
                        // Up to 10 retries. The counter is incremented before the delay is
                        // computed, so the wait is 1000*retries plus 0–3999 ms: 1000–4999 ms for
                        // the first retry and 10000–13999 ms for the tenth.
                        if (retries < 10) {
                            Log.d("News", "(Unsuccessful) Retry number:: " + retries + response.toString());
                            retries += 1;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchArticles(context, type, detail, page, per_page, language);
                                }
                            }, 1000*retries+random.nextInt(4000));
                        } else {
                            // Once the retries run out, completion is still reported with whatever
                            // articles holds, and the counter is cleared for the next call.
                            fetch_complete = true;
                            retries = 0;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.w(TAG, e.getMessage());
                    // Transport failures wait only a random 0–3999 ms, without the growing term
                    // used for unsuccessful responses.
                    if (retries < 10) {
                        Log.d("News", "(Failed) Retry number :: " + retries + " :: " + e.getMessage());
                        retries += 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchArticles(context, type, detail, page, per_page, language);
                            }
                        }, random.nextInt(4000));
                    } else {
                        fetch_complete = true;
                        retries = 0;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one post by id into article, retrying up to 20 times after a random 0–3999 ms delay.
     * The return value is whatever article holds when doGetRequest returns; the callback sets
     * article when the response is handled, and fetch_complete marks that point.
     */
    public ArticleModel fetchArticle(final int post_id, final String language) {
        fetch_complete = false;
        String url = "http://content.example/wp-json/wp/v2/";
        String endpoint = language.equals("Hindi") ? "hindi_ca" : "current-affairs";
        url += endpoint + "/" + post_id + "?_embed=wp:featuredmedia";
        try {
            api.doGetRequest(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        Log.d("News", jsonString);
                        try {
                            JSONObject result = new JSONObject(jsonString);
                            // On a parse error article keeps its previous value, but
                            // fetch_complete is still set.
                            article = new ArticleModel(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fetch_complete = true;
                        retries = 0;
                    } else {
                        response.close();
                        // The limit here is 20, not 10, but it is checked against the same counter
                        // that fetchArticles and getNavData advance.
                        if (retries < 20) {
                            retries += 1;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchArticle(post_id, language);
                                }
                            }, random.nextInt(4000));
                        } else {
                            fetch_complete = true;
                            retries = 0;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (retries < 20) {
                        Log.d("News", "Retry number " + retries);
                        retries += 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchArticle(post_id, language);
                            }
                        }, random.nextInt(4000));
                    } else {
                        fetch_complete = true;
                        retries = 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.article;
    }

    /**
     * Fetches the menu for the lowercased language and stores the raw JSON string under the
     * setting "categories" without parsing it.
     */
    public void getNavData(final String language, final Context context) {
        nav_complete = false;
        String url = "http://content.example/wp-json/wp/v2/" + "menuItems?lang=" + language.toLowerCase();
        try {
            api.doGetRequest(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        try {
                            Utils.saveSetting(context, "categories", jsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        nav_complete = true;
                    } else {
                        response.close();
                        // Retries at once with no delay, up to 10 times on the shared counter;
                        // when the retries run out nav_complete is still set, so completion is
                        // reported.
                        if (retries < 10) {
                            retries += 1;
                            getNavData(language, context);
                        } else {
                            nav_complete = true;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (retries < 10) {
                        retries += 1;
                        getNavData(language, context);
                    } else {
                        nav_complete = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches any path under the API root, given as suffix, into page; as with fetchArticle, the
     * return value is whatever page holds when doGetRequest returns.
     */
    public ArticleModel fetchPage(final String suffix) {
        page_complete = false;
        String url = "http://content.example/wp-json/wp/v2/" + suffix;
        try {
            api.doGetRequest(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        try {
                            JSONObject result = new JSONObject(jsonString);
                            // On a parse error page keeps its previous value, but page_complete is
                            // still set.
                            page = new ArticleModel(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        page_complete = true;
                    } else {
                        response.close();
                        // Retries at once, with no delay between attempts.
                        if (page_retries < 10) {
                            page_retries += 1;
                            fetchPage(suffix);
                        } else {
                            page_complete = true;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (page_retries < 10) {
                        Log.d("News", "Retry number " + retries);
                        page_retries += 1;
                        fetchPage(suffix);
                    } else {
                        page_complete = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.page;
    }
}
