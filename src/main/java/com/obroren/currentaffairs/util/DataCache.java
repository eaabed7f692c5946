/*
 * Caches lists of ArticleModel for each page in a single JSON file in the app's cache directory.
 * Each page string is hashed to an MD5 hex key, and its value is the list serialized by Gson as a
 * string. Every save reads the whole file, adds or replaces one entry, drops the first entry once
 * there are more than 20, and writes the file back. Read and parse failures are printed and give
 * an empty object or an empty list instead.
 */
package com.obroren.currentaffairs.util;

import android.content.Context;
import android.util.Log;

import com.obroren.currentaffairs.model.ArticleModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DataCache {

    String filename = "cached_posts.json";
    Context context;
    File file;
    Gson gson = new Gson();
    String TAG = "DataCache";

    public DataCache(Context _context){
        this.context = _context;
        try {
            // Creating the File object does not create the file on disk. Until the first save,
            // getPages cannot open it and returns an empty object.
            file = new File(this.context.getCacheDir(), filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry for this page, or adds one, and then writes all cached pages back. Saving
     * a page that is already cached replaces its value and keeps its key where it was in the
     * order.
     */
    public void savePagePosts(String page, List<ArticleModel> posts){
        JSONObject pages = getPages();
        try {
            pages.put(hashedKey(page), gson.toJson(posts));
            // The limit is checked after the put, so the file stays at 20 entries once full. The
            // first key in the file is the oldest page, and it goes.
            if(pages.length() > 20){
                Log.d(TAG, "Removing item");
                Iterator<String> iter = pages.keys();
                String oldestKey = "";
                if(iter.hasNext()){
                    oldestKey = iter.next();
                }
                Log.d(TAG, "Removing "+oldestKey);
                pages.remove(oldestKey);
            }
            // FileWriter without append overwrites the whole file with the updated object.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(pages.toString());
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file and parses it as one JSON object. A missing file or bad JSON gives an
     * empty object.
     */
    public JSONObject getPages(){
        JSONObject pages = new JSONObject();
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = "";
            while((line = reader.readLine()) != null){
                content.append(line).append('\n');
            }
            reader.close();
            pages = new JSONObject(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }

    public List<ArticleModel> getCachedPosts(String page){
        List<ArticleModel> posts = new ArrayList<ArticleModel>();
        JSONObject pages = getPages();
        if(pages.has(hashedKey(page))){
            try {
                // The stored value is the Gson array text held as a JSON string, so it is parsed a
                // second time into ArticleModel objects.
                String posts_json = pages.getString(hashedKey(page));
                Type listType = new TypeToken<ArrayList<ArticleModel>>() {}.getType();
                posts = gson.fromJson(posts_json, listType);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return posts;
    }

    /**
     * Turns the page string into 32 lowercase hex characters, two for each of the 16 MD5 bytes.
     */
    private String hashedKey(String key){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask maps a signed byte to 0 to 255. For example, byte -1 becomes ff,
                // and byte 10 becomes a, which the loop pads to 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If MD5 is unavailable, the raw page string is used as the key instead.
        return key;
    }
}
