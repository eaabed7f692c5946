/*
 * Hosts the app's main screen, which opens on a home list of news by month, choosing the English
 * or Hindi list from the stored language setting. Drawer menu items call the public methods that
 * take a MenuItem; each stores the language it implies and swaps the fragment through
 * utils.setFragment, tagged with a name. News and quiz lists are read from categories stored by
 * Utils, so the tagged fragments only show what was saved there earlier. Intent extras "post_id"
 * or "quiz_type" open a post or a quiz on top of the home list once it is set.
 */
package com.obroren.currentaffairs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.obroren.currentaffairs.ui.home.HomeFragment;
import com.obroren.currentaffairs.ui.quiz.QuizFragment;
import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private AppBarConfiguration mAppBarConfiguration;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept as a field so every navigation method can close the drawer after switching content.
     */
    DrawerLayout drawer;
    Utils utils = new Utils();
    private boolean doubleBackToExitPressedOnce=false;
    FragmentManager fragmentManager;
    /**
     * Holds "English" or "Hindi" in normal use; an empty stored setting is replaced by "English"
     * before anything reads it.
     */
    String language;
    News news = new News();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The registration token arrives asynchronously and is only logged; a failed fetch logs a
        // warning and leaves the screen unaffected.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("LLL_Token", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        // Log
                        Log.d("LLL_Token", token);
                    }
                });
        ActionBar actionBar = getSupportActionBar();
        // Wrap-content width, full height and centre gravity keep the custom bar layout in the
        // middle of the toolbar.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );

        View customNav = getLayoutInflater().inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(customNav, lp);
        actionBar.setCustomView(customNav, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        // The title is hidden so that only the inflated custom view shows in the bar.
        actionBar.setDisplayShowTitleEnabled(false);

        language = Utils.getSetting("language",this);
        news.getNavData(language,this);

        if(language.equals("")){
            language = "English";
        }

        drawer = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's home icon to the drawer; syncState sets the icon to match
        // whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        utils.setMenuItems(navigationView,language,this);
        fragmentManager = getSupportFragmentManager();


        // The home list is set before the intent extras are read, so a post or quiz opened from
        // them sits above it.
        if(language.equals("English")){
            toMonthlyNews();
        }
        else{
            toHindiMonthlyNews();
        }

        //open post
        if (getIntent().getExtras() != null && getIntent().getStringExtra("post_id") != null) {
            String post_id = getIntent().getStringExtra("post_id");
            if(!post_id.equals("")){
                Log.d("ToDetail", post_id);
                openSpecificPost(post_id);
            }
        }
        // quiz_filter may be null here and is passed on unchanged.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("quiz_type") != null) {
            String quiz_type = getIntent().getStringExtra("quiz_type");
            String quiz_filter = getIntent().getStringExtra("quiz_filter");
            String quiz_num = getIntent().getStringExtra("quiz_num");
            if(!quiz_type.equals("")){
                Log.d("ToQuiz", quiz_type);
                // A missing or non-numeric quiz_num opens the quiz list without a quiz.
                int quiz_number = 0;
                try {
                    quiz_number = Integer.parseInt(quiz_num);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                toQuiz(quiz_type,quiz_filter,quiz_number);
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Any stored current_frag other than "home", including an empty one, leads back to the English
     * monthly list rather than closing the app.
     */
    @Override
    public void onBackPressed() {
        String current_fragment = Utils.getSetting("current_frag",this);
        if(!current_fragment.equals("home")){
            toMonthlyNews();
        }
        else{
            tryExit();
        }
    }


    /**
     * A first press only arms the flag and shows a toast; a second press within 2000 ms exits. For
     * example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast
     * twice.
     */
    private void tryExit(){
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating items, so the toolbar has no options menu.
        return true;
    }

    /* Nav view Menu methods*/
    public void switchLang(MenuItem mi){
        if(language.equals("Hindi")){
            Utils.saveSetting(this,"language","English");
            language = getString(R.string.english);
        }
        else{
            Utils.saveSetting(this,"language","Hindi");
            language = getString(R.string.hindi);
        }
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void toMonthlyNews(MenuItem mi){
        toMonthlyNews();
    }
    /**
     * Also reached from onBackPressed; it always stores "English" as the language, so backing out
     * of a Hindi screen lands on the English list.
     */
    public void toMonthlyNews(){
        Utils.saveSetting(this,"language","English");
        JSONArray months = Utils.getMonths("English");
        JSONObject data = new JSONObject();
        utils.setFragment(
                fragmentManager,
                HomeFragment.newInstance("months",months,data),
                "home",
                this
        );
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the news category list only when the stored "ca-category" array has entries, starting
     * with its first entry; otherwise, or on a JSON error, the current content stays and only the
     * drawer closes.
     */
    public void toCatNews(MenuItem mi){
        Utils.saveSetting(this,"language","English");
        try {
            JSONObject categories = utils.getStoredCategories(this);
            if(categories.has("ca-category") && categories.getJSONArray("ca-category").length()>0){
                JSONArray json = categories.getJSONArray("ca-category");
                JSONObject data = json.getJSONObject(0);
                utils.setFragment(
                        fragmentManager,
                        HomeFragment.newInstance("category",json,data),
                        "cat_news",
                        this
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        drawer.closeDrawer(GravityCompat.START);
    }


    public void toHindiMonthlyNews(MenuItem mi){
        toHindiMonthlyNews();
    }
    public void toHindiMonthlyNews(){
        Utils.saveSetting(this,"language","Hindi");
        JSONArray months = Utils.getMonths("Hindi");
        JSONObject data = new JSONObject();
        utils.setFragment(
                fragmentManager,
                HomeFragment.newInstance("months",months,data),
                "hindi_months",
                this
        );
        drawer.closeDrawer(GravityCompat.START);
    }
    /**
     * Same flow as toCatNews, reading the array under "hca_catgeory" instead.
     */
    public void toHindiCatNews(MenuItem mi){
        Utils.saveSetting(this,"language","Hindi");
        try {
            JSONObject categories = utils.getStoredCategories(this);
            if(categories.has("hca_catgeory") && categories.getJSONArray("hca_catgeory").length()>0){
                JSONArray json = categories.getJSONArray("hca_catgeory");
                JSONObject data = json.getJSONObject(0);
                utils.setFragment(
                        fragmentManager,
                        HomeFragment.newInstance("category",json,data),
                        "cat_news",
                        this
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        drawer.closeDrawer(GravityCompat.START);
    }


    public void toCatQuiz(MenuItem mi){
        Utils.saveSetting(this,"language","English");
        toQuiz("category","",0);
    }
    public void toMonthlyQuiz(MenuItem mi){
        Utils.saveSetting(this,"language","English");
        toQuiz("monthly","",0);
    }

    public void toHindiCatQuiz(MenuItem mi){
        Utils.saveSetting(this,"language","Hindi");
        toQuiz("category","",0);
    }
    public void toHindiMonthlyQuiz(MenuItem mi){
        Utils.saveSetting(this,"language","Hindi");
        toQuiz("monthly","",0);
    }

    /**
     * Reads the language from settings, not from the field, so callers save it first. Any language
     * but "English" picks the Hindi keys, and any type but "monthly" picks the category keys; for
     * example ("category", "", 0) with "Hindi" stored reads "question_hindi_category". A missing
     * key throws inside the try, so no fragment is set, though the drawer still closes.
     */
    public void toQuiz(String type, String filter,int quiz_number){
        JSONObject data = utils.getStoredCategories(this);
        String language = Utils.getSetting("language",this);
        String quiz_key;
        if(language.equals("English")){
            if(type.equals("monthly")){
                quiz_key = "question_english_month";
            }
            else{
                quiz_key = "question_english_category";
            }
        }
        else{
            if(type.equals("monthly")){
                quiz_key = "question_hindi_month";
            }
            else{
                quiz_key = "question_hindi_category";
            }
        }
        try {
            JSONArray json = data.getJSONArray(quiz_key);
            utils.setFragment(
                    fragmentManager,
                    QuizFragment.newInstance(type,json,filter,quiz_number),
                    "quiz_"+type,
                    this
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        drawer.closeDrawer(GravityCompat.START);
    }

    public void toBookmarks(MenuItem mi){
        try {
            // The single item {"name":"Bookmarks"} serves both as the one-entry list and as the
            // fragment's initial data.
            JSONArray data1 = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("name","Bookmarks");
            data1.put(item);
            utils.setFragment(
                    fragmentManager,
                    HomeFragment.newInstance("bookmarks",data1,item),
                    "bookmarks",
                    this
            );
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSpecificPost(String post_id){
        Intent intent = new Intent(this, DetailActivity.class);
        // A post_id that is not an int opens nothing. The detail screen opens with an empty post
        // list at position 0.
        try {
            intent.putExtra(DetailActivity.POST_ID, Integer.parseInt(post_id));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra(DetailActivity.POST_POSITION, 0);
        intent.putExtra(DetailActivity.POST_CATEGORY, "");
        // Replaces any stored current_postlist with an empty JSON array before the detail screen
        // starts.
        Utils.saveSetting(this, "current_postlist", "[]");
        this.startActivity(intent);
    }

    public void toRate(MenuItem mi){
        // Opens the app's store listing through Utils.toURL.
        Utils.toURL("https://play.google.com/store/apps/details?id=com.obroren.currentaffairs",this);
    }

    public void toOtherApps(MenuItem mi){
        Utils.toURL("https://play.google.com/store/apps/developer?id=Sample+Developer",this);
    }

    public void toAbout(MenuItem mi){
        // DataPageActivity gets its heading from "title" and the path of the page to show from
        // "suffix".
        Intent i = new Intent(this, DataPageActivity.class);
        i.putExtra("title", "About Us");
        i.putExtra("suffix", "pages/323774");
        startActivity(i);
    }

    public void toAnnouncemenets(MenuItem mi){
        Intent i = new Intent(this, DataPageActivity.class);
        i.putExtra("suffix", "pages/323778");
        i.putExtra("title", "Announcements");
        startActivity(i);
    }



    public void toSettings(MenuItem mi){
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }



}
