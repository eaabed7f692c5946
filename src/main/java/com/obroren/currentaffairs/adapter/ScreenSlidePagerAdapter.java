/*
 * Tabbed pager in which page i is a PostlistFragment built from the type, the index i and the
 * whole JSON object pages[i]. Tab titles are the HTML-decoded "name" of that entry. getCount
 * returns NUM_PAGES, 10 until setNumPages changes it, not the array length. A failed lookup is
 * logged and leaves an empty object or title.
 */
package com.obroren.currentaffairs.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obroren.currentaffairs.ui.PostlistFragment;
import com.obroren.currentaffairs.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match pages.length() for every tab to have real data; extra positions get an empty
     * JSONObject.
     */
    public int NUM_PAGES = 10;
    public String type;
    public JSONArray pages;

    public ScreenSlidePagerAdapter(FragmentManager fm, String type, JSONArray p) {
        super(fm);
        this.type = type;
        this.pages = p;
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject oj = new JSONObject();
        try {
            // On JSONException, oj stays the empty object made above, and the fragment still
            // receives the position.
            oj = this.pages.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return PostlistFragment.newInstance(this.type, position, oj);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject oj = new JSONObject();
        String name = "";

        try {
            oj = this.pages.getJSONObject(position);
            // Titles hold HTML; Utils.fromHtml renders them and toString keeps the plain text, or
            // "" when the lookup fails.
            name = Utils.fromHtml(oj.getString("name")).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;

    }

    /**
     * Callers set this once the pages array is known; getCount returns it directly.
     */
    public void setNumPages(int numPages) {
        NUM_PAGES = numPages;
    }
}
