/*
 * Launch screen that picks where the app opens. It forces light mode, calls Utils.resetReadCount
 * and Utils.initializeNotifs, and copies any post or quiz deep-link extras from the launching
 * intent into fields. If a language is stored, it opens MainActivity with those extras. When no
 * categories are stored yet, it first starts News.getNavData and polls news.nav_complete on the
 * shared handler until it is true. With no stored language it shows a Hindi/English picker, saves
 * the choice and opens MainActivity. onDestroy clears the handler so a pending poll cannot fire
 * after the activity is gone.
 */
package com.obroren.currentaffairs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Utils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only by the picker listeners, which start MainActivity without the deep-link extras.
     */
    Intent intent;
    /**
     * Shared by the polling Runnable and onDestroy; it is created before any branch, so onDestroy
     * never sees it null.
     */
    Handler handler;
    String post_id = "";
    String quiz_type = "";
    String quiz_filter = "";
    String quiz_num = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies light mode regardless of the system setting, ahead of inflating the splash
        // layout.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.splash_activity);

        Utils.resetReadCount(this);
        Utils.initializeNotifs(this);

        if(getIntent().getExtras()!=null && getIntent().getStringExtra("post_id")!=null) {
            post_id = getIntent().getStringExtra("post_id");
            String lang = getIntent().getStringExtra("language");
            if(lang!=null){
                Utils.saveSetting(this, "language", lang);
            }
        }

        // Quiz deep link; it is checked on its own, so a launch carrying both post_id and
        // quiz_type fills all four fields.
        if(getIntent().getExtras()!=null && getIntent().getStringExtra("quiz_type")!=null) {
            String lang = getIntent().getStringExtra("language");
            if(lang!=null){
                Utils.saveSetting(this, "language", lang);
            }
            quiz_type = getIntent().getStringExtra("quiz_type");
            quiz_filter = getIntent().getStringExtra("quiz_filter");
            quiz_num = getIntent().getStringExtra("quiz_num");
        }

        String language = Utils.getSetting("language", this);

        handler = new Handler();
        // An empty stored language means first run, which falls through to the picker.
        if (!language.equals(""))  {
            String categories = Utils.getSetting("categories", this);

            // Categories not stored yet: navigation data is fetched first, and MainActivity opens
            // only after news.nav_complete turns true.
            if(categories.equals("")) {
                News news = new News();
                news.getNavData(language, this);

                // Poll until the navigation data has been loaded
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // First check after 100 ms, then every 500 ms. If the data is ready at 1.2
                        // s, the checks run near 0.1, 0.6, 1.1 and 1.6 s, and the forward happens
                        // on the fourth.
                        if (news.nav_complete) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("post_id", post_id);
                            intent.putExtra("quiz_type", quiz_type);
                            intent.putExtra("quiz_filter", quiz_filter);
                            intent.putExtra("quiz_num", quiz_num);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            // Reposts this same Runnable; the loop has no limit and ends only on
                            // completion or through onDestroy.
                            handler.postDelayed(this, 500);
                        }
                    }
                },100);
            } else {
                // Categories already stored: forwards at once with the same four extras as the
                // polling path.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("post_id", post_id);
                intent.putExtra("quiz_type", quiz_type);
                intent.putExtra("quiz_filter", quiz_filter);
                intent.putExtra("quiz_num", quiz_num);
                startActivity(intent);
                finish();
            }

        } else {
            // First run: reveals the picker and wires both language labels to the loading bar.
            findViewById(R.id.lang_selector).setVisibility(View.VISIBLE);
            TextView tvHindi = findViewById(R.id.tv_hindi);
            TextView tvEnglish = findViewById(R.id.tv_english);
            ProgressBar pb = findViewById(R.id.loadbar);

            tvHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pb.setVisibility(View.VISIBLE);
                    // Removing both listeners before anything else makes a second tap on either
                    // label do nothing, so MainActivity starts once and only one language is
                    // saved.
                    tvEnglish.setOnClickListener(null);
                    tvHindi.setOnClickListener(null);
                    // Highlights the tapped label and shows the progress bar while MainActivity
                    // starts.
                    v.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.colorPrimary));
                    tvHindi.setTextColor(ContextCompat.getColor(SplashActivity.this, R.color.white));

                    // Stored before MainActivity starts; the log line reads the value back.
                    Utils.saveSetting(SplashActivity.this, "language", "Hindi");

                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    Log.d("Splash", "Language: " + Utils.getSetting("language", SplashActivity.this));
                    startActivity(intent);
                    finish();
                }
            });

            tvEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pb.setVisibility(View.VISIBLE);
                    tvEnglish.setOnClickListener(null);
                    tvHindi.setOnClickListener(null);
                    v.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.colorPrimary));
                    tvEnglish.setTextColor(ContextCompat.getColor(SplashActivity.this, R.color.white));

                    // Same sequence as the Hindi listener, with "English" as the stored language.
                    Utils.saveSetting(SplashActivity.this, "language", "English");

                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    Log.d("Splash", "Language: " + Utils.getSetting("language", SplashActivity.this));
                    startActivity(intent);
                    finish();
                }
            });
        }

    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message on the handler, including the
     * next scheduled poll.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the navigation data came must not open MainActivity later.
        handler.removeCallbacksAndMessages(null);
    }

}
