/*
 * Shows one text page fetched by a suffix, with a banner ad below it. onCreate reads the "suffix"
 * and "title" extras and starts News.fetchPage. It then polls News.page_complete from a Handler
 * until the page arrives or the retry limit is reached. The page's HTML content is converted and
 * put into tvAboutUs.
 */
package com.obroren.currentaffairs;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obroren.currentaffairs.model.ArticleModel;
import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class DataPageActivity extends AppCompatActivity {

    AdView mAdView;
    TextView tvAboutUs;
    News news = new News();
    Handler handler = new Handler();

    /**
     * Both stay empty unless the "suffix" extra is given; title is then read from the "title"
     * extra.
     */
    String suffix = "";
    String title = "";
    int retries = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datapage);
        if(getIntent().getExtras()!=null){
            if(getIntent().getStringExtra("suffix")!=null){
                suffix = getIntent().getStringExtra("suffix");
                title = getIntent().getStringExtra("title");

            }
        }
        Utils.getSetting("language",this);
        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(title);
        tvAboutUs = findViewById(R.id.tv_about_us);
        news.fetchPage(suffix);

        // Poll once a second until the page has been fetched, up to a retry limit
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(news.page_complete){
                    ArticleModel page = news.page;
                    // A fetch that gave up completes with no page, and the layout text stays.
                    if(page == null){
                        return;
                    }
                    Log.d("Pages",page.getTitle());
                    // Page content is HTML and goes through Utils.fromHtml before display.
                    tvAboutUs.setText(Utils.fromHtml(page.getContent()));
                }else {
                    // Twenty retries after the first check give at most 21 checks, about 1 s to 21
                    // s after onCreate; after that polling stops and the view is left unchanged.
                    if(retries<20) {
                        retries++;
                        handler.postDelayed(this,1000);
                    }
                }
            }
        },1000);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all selections count as handled here, and only the home
        // item closes the screen.
        return true;
    }
}
