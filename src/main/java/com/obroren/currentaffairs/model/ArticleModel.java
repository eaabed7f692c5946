package com.obroren.currentaffairs.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post or page of the content server. It is stored through Gson (bookmarks, the page cache,
 * current_postlist), so it keeps only plain fields.
 */
public class ArticleModel {
    private Integer id;
    private String title;
    private String content;
    private Date date;
    private String imageUrl = "";

    /**
     * Reads id, title.rendered, content.rendered, date_gmt (GMT, absent on pages) and, when the
     * post was fetched with _embed=wp:featuredmedia and has an image, its source_url.
     */
    public ArticleModel(JSONObject post) throws JSONException {
        id = post.getInt("id");
        title = post.getJSONObject("title").getString("rendered");
        content = post.getJSONObject("content").getString("rendered");
        if (post.has("date_gmt")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                date = format.parse(post.getString("date_gmt"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        JSONObject embedded = post.optJSONObject("_embedded");
        JSONArray media = embedded == null ? null : embedded.optJSONArray("wp:featuredmedia");
        if (media != null && media.length() > 0) {
            imageUrl = media.getJSONObject(0).optString("source_url");
        }
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    /**
     * An empty string when the post has no image.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
