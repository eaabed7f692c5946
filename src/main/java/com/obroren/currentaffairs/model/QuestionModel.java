package com.obroren.currentaffairs.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question post, in the shape that DBHelper.saveQuestionPost reads: each post-meta-fields
 * entry is a one-item list, and content.rendered is the explanation.
 */
public class QuestionModel {
    private String question;
    private Map<String, String> answers = new LinkedHashMap<>();
    private String explanation;
    private String correct_answer;

    public QuestionModel(JSONObject question_post) throws JSONException {
        JSONObject meta = question_post.getJSONObject("post-meta-fields");
        question = meta.getJSONArray("question").getString(0);
        for (String letter : new String[]{"A", "B", "C", "D"}) {
            answers.put(letter, meta.getJSONArray("answer_" + letter).getString(0));
        }
        explanation = question_post.getJSONObject("content").getString("rendered");
        correct_answer = meta.getJSONArray("correct_answer").getString(0);
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The four options keyed A to D.
     */
    public JSONObject getAnswers() {
        return new JSONObject(answers);
    }

    public String getExplanation() {
        return explanation;
    }

    public String getCorrect_answer() {
        return correct_answer;
    }
}
