/*
 * Shows articles in a swipeable ViewPager, one page per post, starting at the post the caller
 * asked for. The list comes from the "current_postlist" setting as Gson JSON. When that yields
 * posts, onPostsLoad builds the pager at once. Otherwise fetchPost asks News for the single
 * article by POST_ID and saved language, and checkArticles polls until it arrives. Each page
 * change counts a read, may show the interstitial loaded in onCreate, and near the list's end
 * calls onLoadMore.
 */
package com.obroren.currentaffairs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.obroren.currentaffairs.adapter.PostDetailAdapter;
import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity {
    /**
     * Intent extra keys: POST_ID and POST_POSITION pick the starting article, and POST_CATEGORY
     * supplies the title.
     */
    public static String PARAM = "param";
    public static String TYPE = "type";
    public static String POST_ID = "post_id";
    public static String POST_CATEGORY = "post_category";
    public static String POST_LIST = "post_list";
    public static String LOG_TAG = "DetailActivity";
    public static String POST_POSITION = "post_position";
    List<ArticleModel> postList = new ArrayList<>();
    int postId;
    int type;
    String postListJson = "";
    PostDetailAdapter postDetailAdapter;
    ViewPager viewPager;
    private Handler handler;
    int initialPosition = 0;
    Toolbar toolbar;
    InterstitialAd interstitial_ad;


    boolean isLoading = false;

    String param = "";
    /**
     * Number of whole ten-post blocks in postList, recomputed whenever the pager is built or the
     * data changes.
     */
    int page = 0;
    public static int MONTH_TYPE = 1, CATEGORY_TYPE = 2, GK_TYPE = 3,GK_CATEGORY_TYPE=4;
    boolean isActive = true;
    private News news = new News();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_detail);

        Log.e("className","=== details");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        setSupportActionBar(toolbar);

        // Loaded once here and reused by tryShowInterstitial on every page change.
        interstitial_ad = Ads.loadInterstitial(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams params  = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customNav = getLayoutInflater().inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(customNav,params);

        actionBar.setCustomView(customNav,params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // The category extra may carry HTML, so it is converted before being used as the title.
        if(getIntent().getStringExtra(POST_CATEGORY)!=null)
            getSupportActionBar().setTitle(Utils.fromHtml(getIntent().getExtras().getString(POST_CATEGORY)));
        else
            getSupportActionBar().setTitle("");

        Gson gson = new Gson();

        Type listType = new TypeToken<ArrayList<ArticleModel>>(){}.getType();
        String jsonData = Utils.getSetting("current_postlist",this);
        // An empty setting leaves postList as the empty list and leads to fetchPost; a null result
        // from Gson is caught by the null check below.
        if(!jsonData.equals("")) {

            postList = gson.fromJson(jsonData, listType);
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon goes through onBackPressed rather than finish(), so any back
        // handling applies.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Bundle.getInt gives 0 when POST_ID is absent.
        postId = getIntent().getExtras().getInt(POST_ID);

        // A non-empty stored list is shown right away and skips the network fetch.
        if(postList!=null) {
            if(postList.size()>0) {
                onPostsLoad();
                return;
            }
        }
        fetchPost();

    }
    private void onPostsLoad(){
        LinearLayout loadingLL = findViewById(R.id.loading_ll);
        loadingLL.setVisibility(View.GONE);
        // List.remove(Object) drops the first null entry, if any, before positions are counted.
        postList.remove(null);
        initialPosition = getIntent().getExtras().getInt(POST_POSITION);

        // A post matching postId overrides the POST_POSITION extra: with ids [5, 9, 12] and postId
        // 9 the pager opens at 1; with no match the extra's value is kept.
        for (int i = 0;i<postList.size();i++){
            if(postId==postList.get(i).getId()){
                initialPosition = i;
                break;
            }
        }
        postDetailAdapter = new PostDetailAdapter(getSupportFragmentManager(), postList, type);
        viewPager = findViewById(R.id.vp_detailed);
        // E.g. 25 posts give page 2.
        page = postList.size()/10;
        viewPager.setAdapter(postDetailAdapter);
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Utils.incrementReadCount(DetailActivity.this);
                        Ads.tryShowInterstitial(DetailActivity.this, interstitial_ad);
                        // The strict integer bounds let this fire only at position size-6: with 30
                        // posts, only selecting position 24 triggers onLoadMore.
                        if (position > postList.size() - 7&&position<postList.size()-5) {
                            isLoading = true;
                            onLoadMore();
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }
    /**
     * Fetches one article in the saved language and starts checkArticles one second later.
     */
    public void fetchPost(){
        String lang = Utils.getSetting("language",this);
        news.fetchArticle(postId,lang);
        handler.postDelayed(checkArticles,1000);
    }
    public void onLoadMore(){
    }

    // Polls once a second until the single article fetch has completed
    Runnable checkArticles = new Runnable() {
        @Override
        public void run() {
            if(news.fetch_complete){
                // A completed fetch with no article ends polling and leaves the loading view
                // showing, since only onPostsLoad hides it.
                if(news.article!=null) {
                    postList.add(news.article);
                    onPostsLoad();
                }
            }else {
                // There is no retry limit here, so polling repeats every second until
                // fetch_complete is set.
                handler.postDelayed(this,1000);
            }
        }
    };
    /**
     * Refreshes the pager after postList has grown and recomputes page from the new size.
     */
    public void onDataLoaded(){
        postDetailAdapter.notifyDataSetChanged();
        page = postList.size()/10;
    }
}
