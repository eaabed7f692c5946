/*
 * Checks DBHelper against the SQLite database of the Robolectric application. Posts, questions and
 * taxonomy terms are built as JSON in the shape the content server sends. Some are saved twice
 * under one id, to show that the second save replaces the first. Everything is then read back
 * through the month, category, taxonomy and id queries.
 */
package com.obroren.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obroren.currentaffairs.util.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private static JSONObject rendered(String text) throws Exception {
        return new JSONObject().put("rendered", text);
    }

    private static JSONObject post(int id, int monthsAgo, String title, int category) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -monthsAgo);
        // Pinning the day to the 1st keeps each post at the start of the month that monthsAgo
        // names, whatever the run date. For example, month offset 1 then always selects post 2.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return new JSONObject().put("id", id)
                .put("date_gmt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(cal.getTime()))
                .put("slug", "post-" + id).put("title", rendered(title)).put("content", rendered("Body"))
                .put("excerpt", rendered("")).put("ca_blog_catgeory", new JSONArray().put(category))
                .put("ca_blog_months", new JSONArray()).put("tags", new JSONArray());
    }

    private static JSONObject question(int id, String text, int category) throws Exception {
        // Each meta entry is a one-item array, the shape that QuestionModel and saveQuestionPost
        // read. Every generated question has C as its correct answer.
        JSONObject meta = new JSONObject().put("question", new JSONArray().put(text))
                .put("correct_answer", new JSONArray().put("C"));
        for (String letter : new String[]{"A", "B", "C", "D"}) {
            meta.put("answer_" + letter, new JSONArray().put("Option " + letter));
        }
        return new JSONObject().put("id", id).put("date_gmt", "2026-12-01T10:00:00").put("slug", "q-" + id)
                .put("title", rendered(text)).put("content", rendered("Explanation"))
                .put("categories", new JSONArray().put(category)).put("tags", new JSONArray())
                .put("quiz", new JSONArray()).put("hindi_quiz", new JSONArray()).put("post-meta-fields", meta);
    }

    /**
     * The slug is derived from the id, so re-saving a term under the same id also keeps its slug.
     */
    private static JSONObject taxonomy(int id, int parent, String name, String taxonomy, int count) throws Exception {
        return new JSONObject().put("id", id).put("parent", parent).put("name", name).put("slug", "t-" + id)
                .put("description", "").put("taxonomy", taxonomy).put("count", count);
    }

    @Test
    public void postsAreInsertedThenUpdatedAndReadByMonthCategoryAndAll() throws Exception {
        // Post 1 is saved twice. The count of 3 and the title "Final title" show that the second
        // save replaced the row instead of adding one.
        db.saveCurrentAffairsPost(post(1, 0, "Draft title", 5));
        db.saveCurrentAffairsPost(post(1, 0, "Final title", 5));
        // The featured_thumb_url field comes back under the key "image" when read.
        db.saveCurrentAffairsPost(post(2, 1, "Last month", 7).put("featured_thumb_url", "http://content.example/t.png"));
        db.saveCurrentAffairsPost(post(3, 2, "Other category", 17));

        // Null month and null category apply no filter. Post 1, dated this month, is expected
        // first.
        JSONArray all = db.getCurrentAffairs(null, null);
        assertEquals(3, all.length());
        assertEquals("Final title", all.getJSONObject(0).getString("title"));
        assertEquals("Final title", db.getCurrentAffairs(0, null).getJSONObject(0).getString("title"));
        assertEquals("http://content.example/t.png", db.getCurrentAffairs(1, null).getJSONObject(0).getString("image"));
        assertEquals(1, db.getCurrentAffairs(null, 7).length());
        assertEquals("Last month", db.getCurrentAffairs(null, 7).getJSONObject(0).getString("title"));
        // Month 3 and category 9 hold no posts, so each read must give an empty array rather than
        // null.
        assertEquals(0, db.getCurrentAffairs(3, null).length());
        assertEquals(0, db.getCurrentAffairs(null, 9).length());

        db.clearTable("current_affairs");
        assertEquals(0, db.getCurrentAffairs(null, null).length());
    }

    @Test
    public void questionsAndTaxonomiesAreInsertedThenUpdatedAndRead() throws Exception {
        db.saveQuestionPost(question(10, "Old question", 31));
        db.saveQuestionPost(question(10, "New question", 31));
        db.saveQuestionPost(question(11, "Other question", 32));
        // Category 131 contains the digits 31. Getting exactly one row for category 31 shows the
        // match is on the whole id, not on part of it.
        db.saveQuestionPost(question(12, "Question of category 131", 131));
        JSONArray questions = db.getQns("categories", 31);
        assertEquals(1, questions.length());
        assertEquals("New question", questions.getJSONObject(0).getString("question"));
        // Answers are stored as a JSON string, so they are parsed again before option B is read.
        assertEquals("Option B", new JSONObject(questions.getJSONObject(0).getString("answers")).getString("B"));

        db.saveTaxonomy(taxonomy(5, 0, "Economy", "ca_blog_catgeory", 3));
        db.saveTaxonomy(taxonomy(6, 0, "Polity", "ca_blog_catgeory", 9));
        // Re-saving term 5 renames it in place, which leaves two ca_blog_catgeory terms. The test
        // expects Polity to be listed before the renamed term.
        db.saveTaxonomy(taxonomy(5, 0, "Economy and trade", "ca_blog_catgeory", 3));
        db.saveTaxonomy(taxonomy(31, 2, "December", "quiz", 10));
        JSONArray cats = db.getCACats();
        assertEquals(2, cats.length());
        assertEquals("Polity", cats.getJSONObject(0).getString("name"));
        assertEquals("Economy and trade", cats.getJSONObject(1).getString("name"));
        // The quiz term has parent 2, so asking for parent 0 finds nothing. getQuiz looks up by id
        // and returns null for the unknown id 99.
        assertEquals("December", db.getQuizCats("quiz", 2).getJSONObject(0).getString("name"));
        assertEquals(0, db.getQuizCats("quiz", 0).length());
        assertEquals("December", db.getQuiz(31).getString("name"));
        assertNull(db.getQuiz(99));
    }
}
