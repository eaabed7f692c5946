/*
 * Shows a swipeable set of pages described by a JSON array, with tabs, an action bar title that
 * follows the selected page, and two banner ads. Type, pages and detail arrive as strings in the
 * arguments and are parsed in onCreate. onCreateView builds the pager adapter from them, registers
 * the title listener, jumps to the page whose slug matches the detail, then links the tabs to the
 * pager.
 */
package com.obroren.currentaffairs.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obroren.currentaffairs.MainActivity;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.adapter.ScreenSlidePagerAdapter;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.Utils;
import com.obroren.currentaffairs.util.ZoomOutPageTransformer;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private ViewPager mPager;
    ScreenSlidePagerAdapter pagerAdapter;
    TabLayout tabLayout;
    String LOG_TAG = "HomeFragment";
    Utils utils = new Utils();
    private static final String ARG_TYPE = "type";
    private static final String ARG_DETAIL = "detail";
    private static final String ARG_PAGES = "pages";
    String type = "";
    JSONObject detail = new JSONObject();
    JSONArray pages = new JSONArray();
    View root;
    ActionBar actionBar;


    /**
     * Bundle holds the JSON as text, so detail and pages are stored with toString and parsed again
     * in onCreate.
     */
    public static HomeFragment newInstance(String type, JSONArray pages, JSONObject detail) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_DETAIL, detail.toString());
        args.putString(ARG_PAGES, pages.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            // Pages is parsed after detail in the same try, so a bad detail string leaves pages as
            // the default empty array and the pager shows no pages.
            try {
                detail = new JSONObject(getArguments().getString(ARG_DETAIL));
                pages = new JSONArray(getArguments().getString(ARG_PAGES));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        root = inflater.inflate(R.layout.fragment_home, container, false);
        mPager = root.findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        Utils.getSetting("language", getContext());


        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), type, pages);
        // The page count is the array length, so five entries give five pages.
        pagerAdapter.setNumPages(pages.length());
        mPager.setAdapter(pagerAdapter);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The listener is registered before the slug loop, so a jump made there also sets the
        // title; staying on page 0 fires no selection and leaves the title unchanged.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Takes the "name" of the page at the selected position; a missing name is
                    // logged and the previous title stays.
                    actionBar.setTitle(Utils.fromHtml(pages.getJSONObject(position).getString("name")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Open the page whose slug matches the requested detail
        for (int i = 0; i < pages.length(); i++) {
            try {
                JSONObject page = pages.getJSONObject(i);
                // Without a slug in detail the pager stays on page 0. The loop keeps going after a
                // match, so with slugs a, b, b and detail b the last one, item 2, wins.
                if (detail.has("slug")) {
                    if (page.getString("slug").equals(detail.getString("slug"))) {
                        mPager.setCurrentItem(i);
                    }
                }


            } catch (Exception e) {
                // A page without a slug throws, is logged, and the remaining pages are still
                // checked.
                e.printStackTrace();
            }

        }

        tabLayout = root.findViewById(R.id.tabs);
        // Linked after the current item is set, so the tabs start on the chosen page.
        tabLayout.setupWithViewPager(mPager);

        loadAds();
        return root;
    }

    void loadAds() {
        // Both banners are requested each time the view is created.
        Ads.loadBanner(root.findViewById(R.id.top_ad));
        Ads.loadBanner(root.findViewById(R.id.bottom_ad));
    }
}
