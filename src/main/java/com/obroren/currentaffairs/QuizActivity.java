/*
 * Runs one quiz screen: the type, filter and quiz number from the intent go to QuizUtil.fetchQuiz,
 * and the shared handler polls every 500 ms until the fetch completes. Questions are then shown
 * one at a time by qn_index, with the Next, Previous and swipe handlers moving that index and
 * loadQn redrawing it. Each answer is stored in given_answers under the question's index, which
 * locks the question and marks right and wrong options; taps also raise the correct count that the
 * Submit button hands to the finish dialog. In parallel, a page chosen by language is fetched
 * through News and shown in a WebView by a second poll on the same handler.
 */
package com.obroren.currentaffairs;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obroren.currentaffairs.model.QuestionModel;
import com.obroren.currentaffairs.model.QuizModel;
import com.obroren.currentaffairs.quiz.adapters.OnSwipeTouchListener;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.News;
import com.obroren.currentaffairs.util.Popups;
import com.obroren.currentaffairs.util.QuizUtil;
import com.obroren.currentaffairs.util.Utils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {
    ActionBar actionBar;

    public boolean expl_shown=true;
    /**
     * Maps a question index as a string ("0", "1", ...) to the letter picked, "A" to "D"; a key
     * being present marks that question as answered and locked.
     */
    public JSONObject given_answers = new JSONObject();
    /**
     * Zero-based index of the question on screen, kept between 0 and size-1 by the button and
     * swipe guards.
     */
    private int qn_index = 0;
    private boolean doubleBackToExitPressedOnce=false;
    Handler handler = new Handler();
    QuizUtil quizutil = new QuizUtil();
    QuizModel quiz;
    private String type;
    private String filter;
    /**
     * Stays 0 when the intent has no extras, because getInt falls back to 0 for a missing key.
     */
    int quizNumber = 0;
    WebView tvContentAdd;
    /**
     * Counts correct answers given by tapping; revisiting an answered question redraws its marks
     * without adding to it.
     */
    int correct=0;
    Random rn = new Random();
    News news = new News();
    private String lang;
    private Ads ads;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        setSupportActionBar(toolbar);

        // Without extras, type and filter stay null and are passed to the fetch as they are.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            type = extras.getString("type");
            filter = extras.getString("filter");
            quizNumber = extras.getInt("quiz_number");
        }
        lang = Utils.getSetting("language",this);

        actionBar = getSupportActionBar();
        actionBar.setTitle(Utils.fromHtml(""));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadQuiz(type,filter,lang);
        ads = new Ads(this);
        ads.loadQuizAds();

        setQnSlider();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the quiz and page polls, which would otherwise outlive the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Same double-press rule as the main screen: a second press within 2000 ms closes the quiz.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to close quiz", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * The runnable re-posts itself every 500 ms until fetch_complete is set. For example, a fetch
     * that finishes at 1.2 s is noticed at the 1.5 s check. A completed fetch with no quiz or no
     * quiz name closes the screen.
     */
    private void loadQuiz(String type,String filter,String lang) {
        quizutil.fetchQuiz(this,type,filter,lang,quizNumber);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(quizutil.fetch_complete){
                    quiz = quizutil.quiz;
                    if(quiz == null || quiz.getName() == null){
                        finish();
                    }
                    else{
                        afterLoaded();
                    }
                }
                else{
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    private void afterLoaded(){
        // The title reads as the quiz name followed by " [Quiz-N]", N being quizNumber.
        actionBar.setTitle(Utils.fromHtml(quiz.getName())+" [Quiz-"+quizNumber+"]");
        // A single question is also the last one, so Next starts as Submit.
        if(quiz.getQuestions().size()==1){
            ((Button)findViewById(R.id.next_qn)).setText("Submit");
            findViewById(R.id.next_qn).setOnClickListener(finishCL());
        }
        loadQn();
        findViewById(R.id.quiz_loader).setVisibility(View.GONE);
        findViewById(R.id.quiz_holder).setVisibility(View.VISIBLE);
        tvContentAdd = findViewById(R.id.wv_content_add);
        loadWPAd();
    }


    /**
     * Shows the Next/Submit button once an answer has been given; both branches make it visible.
     */
    private void nextFns(){

        findViewById(R.id.next_qn).setVisibility(View.VISIBLE);
        if(qn_index < quiz.getQuestions().size()-1) {
            // next questions
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 5000);
        }
        else{
            findViewById(R.id.next_qn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The holder is hidden behind the loader while the views are filled, then shown again at the
     * end, even when a JSON error skips part of the setup.
     */
    public void loadQn(){
        findViewById(R.id.quiz_holder).setVisibility(View.GONE);
        findViewById(R.id.quiz_loader).setVisibility(View.VISIBLE);
        try {
            QuestionModel q = quiz.getQuestions().get(qn_index);
            // The answers object needs keys "A" to "D"; a missing key throws and skips the rest of
            // this setup.
            JSONObject ans = q.getAnswers();

            ((TextView)findViewById(R.id.qn_counter)).setText(Integer.toString(qn_index+1)+"/"+Integer.toString(quiz.getQuestions().size()));

            ((TextView)findViewById(R.id.qn)).setText(Integer.toString(qn_index+1)+". "+q.getQuestion());
            ((TextView)findViewById(R.id.ans_A)).setText("[A] "+ans.getString("A"));
            ((TextView)findViewById(R.id.ans_B)).setText("[B] "+ans.getString("B"));
            ((TextView)findViewById(R.id.ans_C)).setText("[C] "+ans.getString("C"));
            ((TextView)findViewById(R.id.ans_D)).setText("[D] "+ans.getString("D"));
            // Backgrounds and mark icons are reset on every load so marks from the previous
            // question do not carry over.
            findViewById(R.id.ans_A).setBackground(getDrawable(R.drawable.border_bottom));
            findViewById(R.id.ans_B).setBackground(getDrawable(R.drawable.border_bottom));
            findViewById(R.id.ans_C).setBackground(getDrawable(R.drawable.border_bottom));
            findViewById(R.id.ans_D).setBackground(getDrawable(R.drawable.border_bottom));

            findViewById(R.id.imageViewA).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageViewB).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageViewC).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageViewD).setVisibility(View.INVISIBLE);


            String expl = q.getExplanation();

            // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                ((TextView)findViewById(R.id.explanation)).setText(Html.fromHtml(expl, Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView)findViewById(R.id.explanation)).setText(Html.fromHtml(expl));
            }

            // onClick
            findViewById(R.id.ans_A).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        given_answers.put(Integer.toString(qn_index),"A");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkFromBtn();
                }
            });
            findViewById(R.id.ans_B).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        given_answers.put(Integer.toString(qn_index),"B");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkFromBtn();
                }
            });
            findViewById(R.id.ans_C).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        given_answers.put(Integer.toString(qn_index),"C");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkFromBtn();
                }
            });
            findViewById(R.id.ans_D).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        given_answers.put(Integer.toString(qn_index),"D");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkFromBtn();
                }
            });

            ((Button)findViewById(R.id.show_expl)).setText(R.string.show_ans);

            // show details if already answered
            checkAns();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.quiz_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.quiz_loader).setVisibility(View.GONE);
    }

    public void nextQn(View v){
        nextQn();
    }

    /**
     * After the increment, the condition holds only when qn_index equals size-1: with 5 questions,
     * moving from index 3 to 4 turns Next into Submit. There is no upper bound check here, so
     * callers keep the index in range.
     */
    public void nextQn(){
        qn_index++;

        // last question reached
        if(qn_index < quiz.getQuestions().size() && qn_index>=quiz.getQuestions().size()-1){
            ((Button)findViewById(R.id.next_qn)).setText("Submit");
            findViewById(R.id.next_qn).setOnClickListener(finishCL());
        }

        if(qn_index > 0){
            findViewById(R.id.prev_qn).setEnabled(true);
        }


        loadQn();
    }

    private View.OnClickListener nextCL(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQn();
            }
        };
    }

    private View.OnClickListener finishCL(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Popups.quizFinishDialog(QuizActivity.this,type,filter,quiz,correct,quizNumber);
            }
        };
    }

    public void prevQn(View v){
        // Stepping back always leaves a later question, so the button goes back to Next with the
        // advance listener.
        qn_index--;
        ((Button)findViewById(R.id.next_qn)).setText(getString(R.string.next_qn));
        findViewById(R.id.next_qn).setOnClickListener(nextCL());

        if(qn_index > 0){
            findViewById(R.id.next_qn).setEnabled(true);
        }
        // Previous is disabled at the first question, which keeps the index from going below 0
        // through the button.
        if(qn_index == 0){
            findViewById(R.id.prev_qn).setEnabled(false);
        }

        loadQn();
    }


    /**
     * Runs after a tap has stored the answer; since checkAns then removes the tap listeners, each
     * question adds to the count at most once.
     */
    public void checkFromBtn(){
        if(checkAns()){
            correct++;
        }
        nextFns();
    }

    /**
     * Returns false when the current question has no stored answer. The local flag shadows the
     * field count and only reports this question's result.
     */
    public boolean checkAns(){
        Button b = findViewById(R.id.next_qn);
        boolean correct = false;
        if(given_answers.has(Integer.toString(qn_index))){
            b.setVisibility(View.VISIBLE);
            try {
                QuestionModel q = quiz.getQuestions().get(qn_index);
                String correct_ans = q.getCorrect_answer();
                String given_ans = given_answers.getString(Integer.toString(qn_index));
                if(correct_ans.equals(given_ans)){
                    correct = true;
                }

                //highlight correct ans
                int correct_ans_id = getResources().getIdentifier("ans_"+correct_ans,"id",getPackageName());
                int correct_img_id = getResources().getIdentifier("imageView"+correct_ans,"id",getPackageName());
                findViewById(correct_img_id).setVisibility(View.VISIBLE);
                ((ImageView)(findViewById(correct_img_id))).setImageResource(R.drawable.green_check);
                // highlight given ans
                if(!correct_ans.equals(given_ans)){
                    int given_ans_id = getResources().getIdentifier("ans_"+given_ans,"id",getPackageName());
                    int red_img_id = getResources().getIdentifier("imageView"+given_ans,"id",getPackageName());
                    findViewById(red_img_id).setVisibility(View.VISIBLE);
                    ((ImageView)(findViewById(red_img_id))).setImageResource(R.drawable.red_cross);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Removing the tap listeners locks the question so it cannot be answered again.
            findViewById(R.id.ans_A).setOnClickListener(null);
            findViewById(R.id.ans_B).setOnClickListener(null);
            findViewById(R.id.ans_C).setOnClickListener(null);
            findViewById(R.id.ans_D).setOnClickListener(null);
        }

        return correct;
    }

    public void setQnSlider(){
        // A right swipe goes back unless at the first question; a left swipe goes forward only
        // below the last index, so Submit is reached only by the button. Vertical swipes do
        // nothing.
        findViewById(R.id.quiz_holder).setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeRight() {
                if(qn_index>0){
                    prevQn(null);
                }
            }

            public void onSwipeLeft() {
                if(qn_index<quiz.getQuestions().size()-1){
                    nextQn(null);
                }
            }

            public void onSwipeBottom() {

            }

            public void onSwipeTop() {

            }

        });
    }


    public void shareScreenshot(View v){
        // Captures the for_sc view and hands it to Utils.screenShot.
        Utils.screenShot(findViewById(R.id.for_sc),this);
    }

    /**
     * Any language other than "Hindi" uses the English page. The runnable re-posts itself every
     * 1000 ms until page_complete is set, then shows the page.
     */
    private void loadWPAd() {
        String lang = Utils.getSetting("language",this);
        String suffix = "";
        if(lang.equals("Hindi")) {
            suffix = "pages/323772";
        }
        else {
            suffix = "pages/323770";
        }

        news.fetchPage(suffix);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(news.page_complete){
                    // A fetch that gave up completes with no page, and the view stays empty.
                    if(news.page == null){
                        return;
                    }
                    String content = news.page.getContent();
                    // Since . does not match line breaks by default and .* is greedy, this removes
                    // the table-of-contents div only when it opens and a closing div sit on one
                    // line, and then up to the last closing div on that line.
                    content = content.replaceAll("<div id=\"toc_container\" class=\"no_bullets\">.*<\\/div>", "");
                    tvContentAdd.loadDataWithBaseURL("",content,"text/html","utf-8","");
                }
                else{
                    handler.postDelayed(this,1000);
                }
            }
        },1000);
    }




}
