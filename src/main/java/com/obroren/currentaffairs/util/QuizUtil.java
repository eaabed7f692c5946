/*
 * Fetches one quiz from the remote API into the public quiz field and sets fetch_complete when
 * done, retrying failed or unsuccessful requests at once, up to max_retries times.
 */
package com.obroren.currentaffairs.util;

import android.content.Context;
import android.util.Log;

import com.obroren.currentaffairs.model.QuizModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class QuizUtil {
    ApiTask api = new ApiTask();
    public QuizModel quiz;
    private String TAG = "Quiz Util";
    public boolean fetch_complete = false;
    public boolean nav_complete = false;

    private int retries = 0;
    /**
     * Checked in both the unsuccessful-response branch and the failure branch, so the limit covers
     * both kinds of error together.
     */
    private int max_retries = 10;

    public void fetchQuiz(final Context context, final String type, final String filter, final String language, final int quiz_number) {
        fetch_complete = false;
        // Builds the query from type, filter, lowercased language and quiz number.
        String url = "http://content.example/wp-json/wp/v2/" + "quiz?type=" + type
                             + "&filter=" + filter
                             + "&lang=" + language.toLowerCase()
                             + "&qn=" + quiz_number;
        Log.d(TAG, url);
        try {
            api.doGetRequest(url, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonString = response.body().string();
                        try {
                            JSONObject result = new JSONObject(jsonString);
                            // On a parse error quiz keeps its previous value, yet fetch_complete
                            // is still set.
                            quiz = new QuizModel(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fetch_complete = true;
                        retries = 0;
                    } else {
                        response.close();
                        // Retries with no delay. After max_retries retries, which is 11 attempts
                        // in all, it reports completion and resets the counter.
                        if (retries < max_retries) {
                            retries += 1;
                            fetchQuiz(context, type, filter, language, quiz_number);
                        } else {
                            fetch_complete = true;
                            retries = 0;
                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    if (retries < max_retries) {
                        retries += 1;
                        fetchQuiz(context, type, filter, language, quiz_number);
                    } else {
                        fetch_complete = true;
                        retries = 0;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
