/*
 * Builds a quiz category list from the JSON array that Utils.getQuizList returns for the
 * fragment's type and filter, and passes a rewarded ad to the list's adapter. The ad starts
 * loading in onCreate, and the list is read and shown synchronously while the view is inflated, so
 * the progress indicator is hidden in that same pass.
 */
package com.obroren.currentaffairs.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.adapter.QuizListAdapter;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.DataCache;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONArray;

public class QuizListFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_FILTER = "filter";
    String type, filter;
    View root;
    DataCache cache;
    RewardedAd ra;
    Utils utils;
    Ads ads;

    /**
     * Both strings go into the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static QuizListFragment newInstance(String type, String filter) {
        QuizListFragment fragment = new QuizListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    public QuizListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and filter stay null and cache is never created, so getQuizList
        // later receives nulls.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            filter = getArguments().getString(ARG_FILTER);
            cache = new DataCache(getContext());
        }
        ads = new Ads(getActivity());
        // The rewarded ad is requested before any view exists so that one instance can be handed
        // to the adapter; its load callbacks are empty, so the adapter gets the object whether or
        // not loading has finished.
        ra = ads.initRewarded();
        RewardedAdLoadCallback ralc = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
            }
        };
        ra.loadAd(new AdRequest.Builder().build(), ralc);
        utils = new Utils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_quizlist, container, false);
        loadQuizCategories(type, filter, root, 1, root.getContext(), ra);
        return root;
    }

    private void loadQuizCategories(String type, String filter, View root, int sort, Context context, RewardedAd ra) {
        // Runs on the calling thread, so the list is complete before onCreateView returns the
        // root.
        JSONArray data = utils.getQuizList(type, filter, context);
        onDataLoaded(data, context);
    }

    private void onDataLoaded(JSONArray data, Context context) {
        root.findViewById(R.id.quiz_progress).setVisibility(View.GONE);
        // An empty array only hides the progress indicator, leaving no list and no message.
        if (data.length() > 0) {
            // The RecyclerView is created in code and appended to the holder, so each call adds
            // another list; it runs once per freshly inflated root.
            RecyclerView recyclerView = new RecyclerView(context);
            LinearLayout catsholder = root.findViewById(R.id.quiz_cats_holder);
            catsholder.addView(recyclerView);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            QuizListAdapter qa = new QuizListAdapter(type, filter, data, context, ra);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(qa);
            qa.notifyDataSetChanged();
        }
    }

}
