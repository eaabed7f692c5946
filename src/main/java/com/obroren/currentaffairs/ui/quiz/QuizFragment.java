/*
 * Restores its arguments in onCreate: the type, the filter slug, the quiz number and the pages
 * list. The list travels as a JSON string because a Bundle cannot hold a JSONArray. onCreateView
 * hands the list to a QuizSlidePagerAdapter with one page per entry and links the pager to the tab
 * strip. It then selects the entry whose slug equals the filter. A quiz number above 0 then opens
 * that quiz through Utils.toQuiz, but only when the fragment is created fresh.
 */
package com.obroren.currentaffairs.ui.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.adapter.QuizSlidePagerAdapter;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One tab of quizzes per entry in pages (a stored question_* list). It opens the tab whose slug is
 * filter, and with a quiz number above 0 it opens that quiz too.
 */
public class QuizFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_PAGES = "pages";
    private static final String ARG_FILTER = "filter";
    private static final String ARG_QUIZ_NUMBER = "quiz_number";
    private String type;
    private String filter;
    private int quizNumber;
    /**
     * This starts as an empty array, so a pages string that fails to parse leaves the pager with
     * zero pages instead of a null list.
     */
    private JSONArray pages = new JSONArray();

    public static QuizFragment newInstance(String type, JSONArray pages, String filter, int quiz_number) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_PAGES, pages.toString());
        args.putString(ARG_FILTER, filter);
        args.putInt(ARG_QUIZ_NUMBER, quiz_number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString(ARG_TYPE);
        filter = getArguments().getString(ARG_FILTER);
        quizNumber = getArguments().getInt(ARG_QUIZ_NUMBER);
        try {
            pages = new JSONArray(getArguments().getString(ARG_PAGES));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager pager = root.findViewById(R.id.pager);
        QuizSlidePagerAdapter adapter = new QuizSlidePagerAdapter(getChildFragmentManager(), type, pages);
        adapter.setNumPages(pages.length());
        pager.setAdapter(adapter);
        // The loop does not stop at a match, so with duplicate slugs the last match is selected.
        // No match leaves the pager on page 0.
        for (int i = 0; i < pages.length(); i++) {
            if (pages.optJSONObject(i).optString("slug").equals(filter)) {
                pager.setCurrentItem(i);
            }
        }
        ((TabLayout) root.findViewById(R.id.tabs)).setupWithViewPager(pager);

        // After a restore, savedInstanceState is non-null, so the quiz screen is not started a
        // second time on top of the one already open.
        if (quizNumber > 0 && savedInstanceState == null) {
            Utils.toQuiz(getActivity(), type, filter, null, quizNumber);
        }
        return root;
    }
}
