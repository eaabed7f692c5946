package com.obroren.currentaffairs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.adapter.PostListAdapter;
import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.DataCache;
import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows one paged list of articles for a type and detail. Cached posts appear first, except for
 * bookmarks, then fetched pages replace or extend them.
 */
public class PostlistFragment extends Fragment {

    private ViewGroup rootView;
    ShimmerFrameLayout shimmerFrameLayout;
    RecyclerView recyclerView;
    RelativeLayout errorLayout;
    private int lastVisibleItem, totalItemCount;
    LinearLayoutManager linearLayoutManager;
    private PostListAdapter postListAdapter;
    private Handler handler = new Handler();
    private List<ArticleModel> articles = new ArrayList<>();
    private int page = 0;
    private String LOG_TAG = "PostListFragment";
    private boolean no_more_pages = false;
    private int retry_count = 0;
    private int check_count = 0;
    private static final String ARG_TYPE = "type";
    private static final String ARG_POS = "position";
    private static final String ARG_DETAIL = "detail";
    private DataCache cache;
    private String type;
    private int position;
    private JSONObject detail;
    private News news;
    String language;
    boolean isLoading = false;
    private int visibleThreshold = 10;

    /**
     * The detail is stored as JSON text because a Bundle cannot hold a JSONObject, and onCreate
     * parses it back. The detail must not be null, because toString is called on it here.
     */
    public static PostlistFragment newInstance(String type, int position, JSONObject detail) {
        PostlistFragment fragment = new PostlistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putInt(ARG_POS, position);
        args.putString(ARG_DETAIL, detail.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public PostlistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = new DataCache(getContext());
        news = new News();
        try {
            language = Utils.getSetting("language", getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            position = getArguments().getInt(ARG_POS);
            // Starts from an empty object, so detail is never null even when the stored text fails
            // to parse. The cache key and every fetch depend on detail.toString().
            detail = new JSONObject();
            try {
                detail = new JSONObject(getArguments().getString(ARG_DETAIL));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.postlist, container, false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shimmerFrameLayout = rootView.findViewById(R.id.loading_frame);
        errorLayout = rootView.findViewById(R.id.layout_error);
        postListAdapter = new PostListAdapter(getActivity(), articles, "", "", "");
        recyclerView = rootView.findViewById(R.id.rv_post_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // isLoading stops a second fetch while a page is in flight. Only onDataLoaded
                // clears it, so an empty page leaves it set; together with no_more_pages this ends
                // paging.
                if (isLoading == false) {
                    // Load the next page when the end of the list comes close
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        fetchArticles();
                        isLoading = true;
                    }
                }
            }
        });
        recyclerView.setAdapter(postListAdapter);
        // The cache is read before fetching starts, so that fetchArticles sets isLoading after the
        // cached posts show, and rootView must already be inflated for the swipe container lookup.
        // Cached posts show at once, then page 1 replaces them when it arrives. Bookmarks are read
        // from the settings, so their empty page 1 is the true answer and no cache is shown.
        if (!type.equals("bookmarks")) {
            loadFromCache();
        }
        fetchArticles();
        prepareRefresh();
        return rootView;
    }

    // Polls every second until the fetch completes; refreshes after 20 tries, gives up after 3 refreshes
    Runnable checkArticles = new Runnable() {
        public void run() {
            // Both the completion flag and a non-null list are needed before News's result is
            // used.
            if (news.fetch_complete && news.articles != null) {
                retry_count = 0;
                check_count = 0;
                List<ArticleModel> posts = news.articles;
                if (posts.size() > 0) {
                    // Page 1 replaces the whole list, cached posts included, and is the only page
                    // written to the cache. Later pages append.
                    if (page == 1) {
                        cache.savePagePosts(type + detail.toString(), posts);
                        articles = posts;
                    } else {
                        articles.addAll(posts);
                    }
                    onDataLoaded();
                } else {
                    // An empty page marks the end of the list. From then on fetchArticles requests
                    // nothing until refresh clears this flag.
                    no_more_pages = true;
                    Log.d(LOG_TAG, "No posts :(");
                    // The error view appears only when nothing is shown at all. Otherwise the
                    // existing list stays.
                    if (articles.size() <= 0) {
                        noPosts();
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                }
                SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout)
                        rootView.findViewById(R.id.swipe_container);
                mySwipeRefreshLayout.setRefreshing(false);
            } else {
                // The refresh branch does not repost this check, because refresh starts a new
                // fetch that posts its own. With check_count over 20, a refresh follows about 21
                // one-second checks. Once retry_count reaches 3, nothing is posted again, loading
                // stops as for an empty page, and only a completed fetch resets it.
                if (retry_count < 3 && check_count > 20) {
                    Log.d(LOG_TAG, "Refreshing...");
                    refresh();
                    check_count = 0;
                    retry_count++;
                } else if (retry_count < 3) {
                    check_count++;
                    Log.d(LOG_TAG, "Try no " + check_count);
                    handler.postDelayed(this, 1000);
                } else {
                    if (rootView != null) {
                        ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setRefreshing(false);
                        if (articles.size() <= 0) {
                            noPosts();
                        }
                    }
                }
            }
        }

    };

    /**
     * Needs rootView to be inflated already. page is incremented before the request, so the first
     * call asks for page 1, with 100 posts per page.
     */
    private void fetchArticles() {
        SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout)
                rootView.findViewById(R.id.swipe_container);
        mySwipeRefreshLayout.setRefreshing(true);
        if (no_more_pages == false) {
            isLoading = true;
            page += 1;
            try {
                news.fetchArticles(getContext(), type, detail, page, 100, language);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check is posted even if the request threw, so a failed call runs into the retry
            // limits of checkArticles.
            handler.postDelayed(checkArticles, 1000);
        }
    }

    /**
     * The key, type plus detail's JSON text, must match the one used by savePagePosts, or cached
     * posts are never found.
     */
    private void loadFromCache() {
        List<ArticleModel> posts = cache.getCachedPosts(type + detail.toString());
        if (posts.size() > 0) {
            articles = posts;
            onDataLoaded();
        }
    }

    public void noPosts() {
        shimmerFrameLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView errorText = rootView.findViewById(R.id.error_txt);
        errorText.setText("No posts found");
    }

    /**
     * The adapter is handed the current list each time, because articles is reassigned on page 1
     * and on refresh.
     */
    private void onDataLoaded() {
        postListAdapter.setmPosts(articles);
        postListAdapter.notifyDataSetChanged();
        Log.d(LOG_TAG, articles.size() + " posts total [" + position + "]");
        shimmerFrameLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Resets paging so the next fetch is page 1, whose check replaces any still pending. The
     * adapter is not updated here; onDataLoaded hands it the new list.
     */
    private void refresh() {
        handler.removeCallbacks(checkArticles);
        no_more_pages = false;
        articles = new ArrayList<>();
        page = 0;
        fetchArticles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(checkArticles);
    }

    private void prepareRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                    refresh();
                }
        );
    }
}
