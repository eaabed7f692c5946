/*
 * Shows two fixed, non-cancelable dialogs. The first offers a rewarded ad and shows it when the
 * user continues. The second reports a finished quiz's score, with buttons to retry, view answers
 * or exit, each of which ends the quiz activity.
 */
package com.obroren.currentaffairs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroren.currentaffairs.AnswersActivity;
import com.obroren.currentaffairs.QuizActivity;
import com.obroren.currentaffairs.R;
import com.obroren.currentaffairs.model.QuizModel;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.gson.Gson;

public class Popups {
    /**
     * mContext must be an Activity, since showing the ad casts it to one.
     */
    public static void Ads_Dialog(Context mContext, RewardedAd mRewardedVideoAd, RewardedAdCallback callback) {
        Utils.getSetting("show_ad_question", mContext).equals("1");
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ads_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so the continue button is the only way to close it.
        dialog.setCancelable(false);

        Button buttonContinue = dialog.findViewById(R.id.continue_button);
        TextView rest_title = dialog.findViewById(R.id.rest_title);
        ImageView imageView = dialog.findViewById(R.id.imageView);

        rest_title.setText(mContext.getString(R.string.adsText));

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // If the ad has not loaded, the dialog just closes and nothing is shown.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show((Activity) mContext, callback);
                }
            }
        });

        dialog.show();
    }

    public static void quizFinishDialog(final QuizActivity activity, final String type, final String filter, final QuizModel quiz, int score, final int quiz_number) {
        final Dialog dialog = new Dialog(activity);

        // Builds text such as "7/10" for a score of 7 out of 10 questions, with only the score
        // part enlarged 1.8 times by the span from 0 to the score's length.
        String score_v = score + "";
        String score_max = "/" + quiz.getQuestions().size();
        String score_str = score_v + score_max;

        SpannableString spannable = new SpannableString(score_str);
        spannable.setSpan(new RelativeSizeSpan(1.8f), 0, score_v.length(), 0);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quiz_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so one of the three buttons must be used to leave it.
        dialog.setCancelable(false);

        Button retryButton = dialog.findViewById(R.id.retry_button);
        Button answersButton = dialog.findViewById(R.id.answers_btn);
        Button exitButton = dialog.findViewById(R.id.exit_btn);
        TextView rest_title = dialog.findViewById(R.id.rest_title);
        TextView score_t = dialog.findViewById(R.id.score_t);

        score_t.setText(spannable);
        rest_title.setText(activity.getString(R.string.quiz_complete));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Starts a new quiz with the same type, filter and number, then finishes this
                // activity so it is not left underneath.
                Utils.toQuiz(activity, type, filter, null, quiz_number);
                activity.finish();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
            }
        });

        answersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole quiz as a Gson JSON string, together with its number, in the
                // extras, then closes the dialog and this activity.
                Gson gson = new Gson();
                Intent intent = new Intent(activity, AnswersActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("quiz", gson.toJson(quiz));
                bundle.putInt("quiz_number", quiz_number);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.show();
    }
}
