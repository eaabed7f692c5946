/*
 * Shows a quiz's questions one at a time with their explanations. The quiz arrives as Gson JSON in
 * the "quiz" intent extra, and onCreate decodes it. loadAns then renders whichever question
 * qn_index points to. Next and Previous buttons and left/right swipes all move qn_index through
 * nextQn and prevQn. These also swap the Next button between stepping forward and a Finish action
 * that closes the screen. Leaving with Back needs two presses within two seconds.
 */
package com.obroren.currentaffairs;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obroren.currentaffairs.model.QuestionModel;
import com.obroren.currentaffairs.model.QuizModel;
import com.obroren.currentaffairs.quiz.adapters.OnSwipeTouchListener;
import com.obroren.currentaffairs.util.Ads;
import com.obroren.currentaffairs.util.Utils;
import com.google.gson.Gson;

public class AnswersActivity extends AppCompatActivity {

    ActionBar actionBar;
    Gson gson;
    private Ads ads;
    QuizModel quiz;
    /**
     * Zero-based position in quiz.getQuestions(); the swipe guards, the Finish swap and the
     * disabled Previous button keep it between 0 and size-1.
     */
    private int qn_index = 0;
    /**
     * Set by the first Back press and cleared by a delayed task two seconds later; only a press
     * while it is true leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gson = new Gson();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String jsonData = extras.getString("quiz");
            // quiz is read without a null check right below, so the "quiz" extra must be present
            // and hold valid JSON.
            quiz = gson.fromJson(jsonData,QuizModel.class);
        }
        actionBar = getSupportActionBar();
        actionBar.setTitle(Utils.fromHtml(quiz.getName()+" Answers"));
        ads = new Ads(this);
        ads.loadQuizAds();
        setQnSlider();
        // A single question is also the last one, so Next starts as Finish.
        if(quiz.getQuestions().size()==1){
            ((Button)findViewById(R.id.next_qn)).setText("Finish");
            findViewById(R.id.next_qn).setOnClickListener(finishCL());
        }
        loadAns();
        // The loader is hidden only after loadAns has rendered the first question.
        findViewById(R.id.quiz_loader).setVisibility(View.GONE);
        findViewById(R.id.quiz_holder).setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to return to quizzes", Toast.LENGTH_SHORT).show();
        // The reset is posted 2000 ms ahead, so two presses 1.5 s apart exit, while two presses
        // 2.5 s apart just show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    public void setQnSlider(){
        LinearLayout view = findViewById(R.id.quiz_holder);
        view.setOnTouchListener(new OnSwipeTouchListener(this) {
            // Swiping right goes back one question; the qn_index>0 check keeps prevQn from
            // stepping below 0.
            public void onSwipeRight() {
                if(qn_index>0)
                    prevQn();
            }
            // Swiping left advances only while not on the last question, e.g. with 5 questions
            // only from indexes 0 to 3.
            public void onSwipeLeft() {
                if(qn_index<quiz.getQuestions().size()-1)
                    nextQn();
            }
            public void onSwipeTop() {}
            public void onSwipeBottom() {}
        });

    }
    public void loadAns(){
        QuestionModel qn = quiz.getQuestions().get(qn_index);


        qn.getAnswers();
        ((TextView)findViewById(R.id.qn_counter)).setText(Integer.toString(qn_index+1)+"/"+Integer.toString(quiz.getQuestions().size()));
        ((TextView)findViewById(R.id.qn)).setText(qn.getQuestion());
        String exp = qn.getExplanation();
        // The explanation is HTML; API 24 (N) and later take the compact-mode flag, and older
        // releases use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView)findViewById(R.id.explanation)).setText(Html.fromHtml(exp, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView)findViewById(R.id.explanation)).setText(Html.fromHtml(exp));
        }
    }
    /**
     * This overload takes a View, the shape a click handler needs, so buttons and the swipe
     * listener share the same step.
     */
    public void nextQn(View view){
        nextQn();
    }
    public void nextQn(){
        qn_index++;
        if(qn_index<quiz.getQuestions().size()){
            // Turns Next into Finish on reaching the last index: with 3 questions, moving from 1
            // to 2 gives 2 >= 2, and the new listener closes the screen instead of advancing.
            if(qn_index>=quiz.getQuestions().size()-1){
                ((Button)findViewById(R.id.next_qn)).setText("Finish");
                findViewById(R.id.next_qn).setOnClickListener(finishCL());
            }
        }
        if(qn_index>0){
            findViewById(R.id.prev_qn).setEnabled(true);
        }

        loadAns();
    }
    public void prevQn(View view){
        prevQn();
    }
    public void prevQn(){
        qn_index--;
        ((Button)findViewById(R.id.next_qn)).setText(getString(R.string.next_qn));
        findViewById(R.id.next_qn).setOnClickListener(nextCL());

        if(qn_index>0){
            findViewById(R.id.next_qn).setEnabled(true);
        }
        // At the first question Previous is disabled, which together with the swipe guard keeps
        // qn_index from going negative.
        if(qn_index==0){
            findViewById(R.id.prev_qn).setEnabled(false);
        }

        loadAns();
    }
    /**
     * Each call builds a fresh listener; nextCL and finishCL take turns on the same next_qn
     * button.
     */
    private View.OnClickListener nextCL(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                nextQn();
            }
        };
    }
    private View.OnClickListener finishCL(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }
}
