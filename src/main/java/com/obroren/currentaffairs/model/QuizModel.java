package com.obroren.currentaffairs.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quiz of the content server: its name and its questions. It goes through Gson from the score
 * dialog to AnswersActivity.
 */
public class QuizModel {
    private String name;
    private List<QuestionModel> questions = new ArrayList<>();

    public QuizModel(JSONObject quiz) throws JSONException {
        name = quiz.getString("name");
        JSONArray list = quiz.getJSONArray("questions");
        for (int i = 0; i < list.length(); i++) {
            questions.add(new QuestionModel(list.getJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public List<QuestionModel> getQuestions() {
        return questions;
    }
}
