/*
 * Drives the quiz screens under Robolectric: the drawer's quiz lists, QuizActivity's answer
 * marking, navigation and score dialog, AnswersActivity's review, sharing, notification entry and
 * back handling. serverData runs before every test. It writes quizzes.json keyed by language, then
 * type, then filter, each filter holding a list of quizzes built by quiz and question, plus
 * pages.json with one English and one Hindi tips page. Tests start QuizActivity through
 * quizActivity, which waits until the questions show or the screen closes. swipe sends raw touch
 * events to check fling navigation.
 */
package com.obroren.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obroren.currentaffairs.util.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuizTest extends AppTestCase {

    /** A question whose right answer is correct; its options are "A: text" to "D: text". */
    static JSONObject question(String text, String correct) throws Exception {
        // Each field is a one-element JSONArray, and the explanation is "Because of " followed by
        // the question text.
        JSONObject meta = new JSONObject().put("question", new JSONArray().put(text))
                .put("correct_answer", new JSONArray().put(correct));
        for (String letter : new String[]{"A", "B", "C", "D"}) {
            meta.put("answer_" + letter, new JSONArray().put(letter + ": " + text));
        }
        return new JSONObject().put("title", new JSONObject().put("rendered", text))
                .put("content", new JSONObject().put("rendered", "Because of " + text))
                .put("post-meta-fields", meta);
    }

    /**
     * Builds three questions whose right answers are A, B and C in turn; only the first question's
     * text varies between quizzes.
     */
    static JSONObject quiz(String name, String q1) throws Exception {
        return new JSONObject().put("name", name).put("questions", new JSONArray()
                .put(question(q1, "A")).put(question("Second", "B")).put(question("Third", "C")));
    }

    @Before
    public void serverData() throws Exception {
        launchedBefore("English");
        // english.monthly.december holds two quizzes and english.monthly.single one quiz of one
        // question. english.category.polity-quiz holds one quiz, and hindi.monthly.h-december
        // holds one.
        write("quizzes.json", new JSONObject()
                .put("english", new JSONObject()
                        .put("monthly", new JSONObject().put("december", new JSONArray()
                                .put(quiz("December", "First")).put(quiz("December", "Other first")))
                                .put("single", new JSONArray().put(new JSONObject().put("name", "Single")
                                        .put("questions", new JSONArray().put(question("Only", "A"))))))
                        .put("category", new JSONObject().put("polity-quiz", new JSONArray().put(quiz("Polity", "Polity first")))))
                .put("hindi", new JSONObject()
                        .put("monthly", new JSONObject().put("h-december", new JSONArray().put(quiz("दिसंबर", "पहला"))))));
        // Two pages, English then Hindi. An English quiz must show the English tips and a Hindi
        // quiz the Hindi tips.
        write("pages.json", new JSONArray()
                .put(new JSONObject().put("id", 323770).put("title", new JSONObject().put("rendered", "Tips"))
                        .put("content", new JSONObject().put("rendered", "<p>English tips</p>")))
                .put(new JSONObject().put("id", 323772).put("title", new JSONObject().put("rendered", "सुझाव"))
                        .put("content", new JSONObject().put("rendered", "<p>हिंदी सुझाव</p>"))));
    }

    /**
     * quiz_number counts from 1, so 1 opens the first quiz in the filter's list.
     */
    private static QuizActivity quizActivity(String type, String filter, int number) {
        Intent intent = new Intent().putExtra("type", type).putExtra("filter", filter)
                .putExtra("lang", "English").putExtra("quiz_number", number);
        return loaded(start(QuizActivity.class, intent));
    }

    private static <A extends Activity> A loaded(A activity) {
        // Returns once the quiz holder is visible or the activity is finishing, so a quiz that
        // cannot be found does not block the wait.
        waitFor(() -> activity.findViewById(R.id.quiz_holder).getVisibility() == View.VISIBLE || activity.isFinishing());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A fling across the top of the view, where no answer row takes the touch. */
    private static void swipe(View view, float dx) {
        view.scrollTo(0, 0);
        long t = SystemClock.uptimeMillis();
        // The pointer moves from x 200 to 200 + dx in 40 ms, passing the midpoint at 20 ms, which
        // makes a fast horizontal fling. A negative dx swipes left.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 5, 0));
    }

    private static RecyclerView quizList(MainActivity main, int tab) {
        // The list is the first child of quiz_cats_holder. getChildAt(0) returns null while the
        // holder is empty, hence the null checks in the waits.
        return (RecyclerView) ((android.view.ViewGroup) page(main, tab).findViewById(R.id.quiz_cats_holder)).getChildAt(0);
    }

    @Test
    public void theDrawersQuizItemsListEachEntrysQuizzes() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_monthly_quiz);
        // Monthly quizzes show a December and a November tab.
        assertEquals(Arrays.asList("December", "November"), tabs(main));
        waitFor(() -> quizList(main, 0) != null && quizList(main, 0).getChildCount() == 2);
        // Each quiz name gets " [Quiz-n]" with its 1-based place in the list.
        assertEquals(Arrays.asList("December [Quiz-1]", "December [Quiz-2]"), rows(quizList(main, 0), R.id.qc_title));
        // November has no entry in the data, so its holder never receives a list.
        assertEquals(0, ((android.view.ViewGroup) page(main, 1).findViewById(R.id.quiz_cats_holder)).getChildCount());

        drawer(main, R.id.nav_hindi_cat_quiz);
        assertEquals(Collections.singletonList("राजव्यवस्था"), tabs(main));
        waitFor(() -> quizList(main, 0) != null && quizList(main, 0).getChildCount() == 1);
        // The Hindi category screen uses the Hindi tab name with the same suffix.
        assertEquals(Collections.singletonList("राजव्यवस्था [Quiz-1]"), rows(quizList(main, 0), R.id.qc_title));
    }

    @Test
    public void aQuizTakenFromItsListMarksAnswersAndEndsWithTheScore() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        drawer(main, R.id.nav_monthly_quiz);
        waitFor(() -> quizList(main, 0) != null && quizList(main, 0).getChildCount() == 2);
        quizList(main, 0).getChildAt(1).performClick();
        // The rewarded ad has loaded, so its dialog comes first, and the reward opens the quiz.
        Dialog ad = ShadowDialog.getLatestDialog();
        // The dialog's image must already hold a drawable, showing the ad had loaded before the
        // dialog opened.
        assertNotNull(((ImageView) ad.findViewById(R.id.imageView)).getDrawable());
        ad.findViewById(R.id.continue_button).performClick();
        QuizActivity quiz = loaded(next(main, QuizActivity.class));

        assertEquals("December [Quiz-2]", quiz.getSupportActionBar().getTitle().toString());
        // The counter is 1-based over three questions, and each option text is prefixed with its
        // letter in brackets.
        assertEquals("1/3", text(quiz, R.id.qn_counter));
        assertEquals("1. Other first", text(quiz, R.id.qn));
        assertEquals("[D] D: Other first", text(quiz, R.id.ans_D));
        // The next button stays hidden until the question is answered.
        assertFalse(shown(quiz, R.id.next_qn));

        // B is wrong for a question whose answer is A, so marks show on A, the right answer, and
        // B, the choice, and on no other option.
        quiz.findViewById(R.id.ans_B).performClick();
        assertTrue(shown(quiz, R.id.imageViewA));
        assertTrue(shown(quiz, R.id.imageViewB));
        assertFalse(shown(quiz, R.id.imageViewC));
        quiz.findViewById(R.id.next_qn).performClick();
        // B is right for the second question, so no mark appears on A.
        quiz.findViewById(R.id.ans_B).performClick();
        assertFalse(shown(quiz, R.id.imageViewA));
        quiz.findViewById(R.id.next_qn).performClick();
        // On the last question the next button becomes Submit, and pressing it opens the score
        // dialog.
        assertEquals("Submit", text(quiz, R.id.next_qn));
        quiz.findViewById(R.id.ans_C).performClick();
        quiz.findViewById(R.id.next_qn).performClick();

        Dialog score = ShadowDialog.getLatestDialog();
        // Two of the three answers were right: B and C on the last two questions.
        assertEquals("2/3", ((TextView) score.findViewById(R.id.score_t)).getText().toString());
        // After submission, the tips page for the quiz's language is loaded into the WebView.
        waitFor(() -> shadowOf((WebView) quiz.findViewById(R.id.wv_content_add)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) quiz.findViewById(R.id.wv_content_add)).getLastLoadDataWithBaseURL().data.contains("English tips"));
    }

    @Test
    public void onlyTheFirstAnswerCountsAndSwipesMoveBetweenQuestions() throws Exception {
        QuizActivity quiz = quizActivity("monthly", "december", 1);
        quiz.findViewById(R.id.ans_A).performClick();
        // The second tap on the same question is ignored, so B gets no mark.
        quiz.findViewById(R.id.ans_B).performClick();
        assertFalse(shown(quiz, R.id.imageViewB));

        View holder = quiz.findViewById(R.id.quiz_holder);
        // A left swipe moves to the next question and a right swipe moves back.
        swipe(holder, -300);
        assertEquals("2/3", text(quiz, R.id.qn_counter));
        swipe(holder, 300);
        assertEquals("1/3", text(quiz, R.id.qn_counter));
        // The first answer survives the swipes, so C stays unmarked and A still shows as right.
        quiz.findViewById(R.id.ans_C).performClick();
        assertTrue(shown(quiz, R.id.imageViewA));
        assertFalse(shown(quiz, R.id.imageViewC));

        // Q1 was answered A (right) and Q2 gets A (wrong, B is right). Prev then next twice
        // reaches Q3, where A is wrong, so the score is 1/3.
        quiz.findViewById(R.id.next_qn).performClick();
        quiz.findViewById(R.id.ans_A).performClick();
        quiz.findViewById(R.id.prev_qn).performClick();
        quiz.findViewById(R.id.next_qn).performClick();
        quiz.findViewById(R.id.next_qn).performClick();
        quiz.findViewById(R.id.ans_A).performClick();
        quiz.findViewById(R.id.next_qn).performClick();
        assertEquals("1/3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.score_t)).getText().toString());
    }

    /** Takes the first December quiz to its score dialog. */
    private Dialog scoreDialog(QuizActivity quiz) {
        // Answers A to all three questions, which is right only for the first, so the dialog shows
        // 1/3.
        for (int i = 0; i < 3; i++) {
            quiz.findViewById(R.id.ans_A).performClick();
            quiz.findViewById(R.id.next_qn).performClick();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theScoreDialogRetriesOrExits() throws Exception {
        QuizActivity quiz = quizActivity("monthly", "december", 1);
        // Retry finishes this quiz and starts a new QuizActivity at question 1.
        scoreDialog(quiz).findViewById(R.id.retry_button).performClick();
        assertTrue(quiz.isFinishing());
        QuizActivity again = loaded(next(quiz, QuizActivity.class));
        assertEquals("1. First", text(again, R.id.qn));

        // Exit finishes the quiz without starting any other screen.
        scoreDialog(again).findViewById(R.id.exit_btn).performClick();
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(again).peekNextStartedActivity() == null);
    }

    @Test
    public void answersAreReviewedWithTheirExplanations() throws Exception {
        QuizActivity quiz = quizActivity("monthly", "december", 1);
        scoreDialog(quiz).findViewById(R.id.answers_btn).performClick();
        AnswersActivity answers = next(quiz, AnswersActivity.class);

        // The title is the quiz name without its suffix, followed by "Answers".
        assertEquals("December Answers", answers.getSupportActionBar().getTitle().toString());
        assertEquals("1/3", text(answers, R.id.qn_counter));
        // Each explanation is the question's rendered content.
        assertEquals("Because of First", text(answers, R.id.explanation));
        answers.findViewById(R.id.next_qn).performClick();
        assertEquals("Second", text(answers, R.id.qn));
        answers.findViewById(R.id.prev_qn).performClick();
        assertEquals("1/3", text(answers, R.id.qn_counter));
        // Two left swipes move from question 1 to 3, where the button reads Finish and closes the
        // screen.
        swipe(answers.findViewById(R.id.quiz_holder), -300);
        swipe(answers.findViewById(R.id.quiz_holder), -300);
        assertEquals("3/3", text(answers, R.id.qn_counter));
        assertEquals("Finish", text(answers, R.id.next_qn));
        answers.findViewById(R.id.next_qn).performClick();
        assertTrue(answers.isFinishing());
    }

    @Test
    public void aOneQuestionQuizIsSubmittedAndReviewedFromItsOnlyQuestion() throws Exception {
        QuizActivity quiz = quizActivity("monthly", "single", 1);
        quiz.findViewById(R.id.ans_A).performClick();
        // With a single question, that question is already the last, so Submit shows at once.
        assertEquals("Submit", text(quiz, R.id.next_qn));
        quiz.findViewById(R.id.next_qn).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("1/1", ((TextView) score.findViewById(R.id.score_t)).getText().toString());

        score.findViewById(R.id.answers_btn).performClick();
        AnswersActivity answers = next(quiz, AnswersActivity.class);
        // The review of a one-question quiz offers Finish straight away.
        assertEquals("Finish", text(answers, R.id.next_qn));
        answers.findViewById(R.id.next_qn).performClick();
        assertTrue(answers.isFinishing());
    }

    @Test
    public void aQuizScreenshotIsSharedAsAPicture() throws Exception {
        QuizActivity quiz = quizActivity("monthly", "december", 1);
        // The screenshot is taken from for_sc, so that view must be laid out before sharing.
        waitFor(() -> quiz.findViewById(R.id.for_sc).getWidth() > 0);
        quiz.findViewById(R.id.share_qn).performClick();
        Intent chooser = shadowOf(quiz).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("com.obroren.currentaffairs.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void aNotificationsQuizOpensThroughTheQuizList() throws Exception {
        // quiz_num arrives as a string extra, and 2 selects the second December quiz.
        Intent notification = new Intent().putExtra("quiz_type", "monthly").putExtra("quiz_filter", "december")
                .putExtra("quiz_num", "2").putExtra("language", "English");
        MainActivity main = next(start(SplashActivity.class, notification), MainActivity.class);
        // The notification also switches the main screen to the monthly quiz list, recorded as
        // quiz_monthly.
        assertEquals("quiz_monthly", Utils.getSetting("current_frag", context));
        QuizActivity quiz = loaded(next(main, QuizActivity.class));
        assertEquals("December [Quiz-2]", quiz.getSupportActionBar().getTitle().toString());

        // Without a quiz number, the list opens alone.
        Intent listOnly = new Intent().putExtra("quiz_type", "monthly").putExtra("quiz_filter", "december")
                .putExtra("language", "English");
        MainActivity list = next(start(SplashActivity.class, listOnly), MainActivity.class);
        assertEquals("quiz_monthly", Utils.getSetting("current_frag", context));
        // Without quiz_num, the list opens and no quiz activity starts.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aHindiQuizComesInHindiAndAnUnknownQuizClosesTheScreen() throws Exception {
        // The saved language decides which quiz data is read, even though the intent's lang extra
        // says English.
        Utils.saveSetting(context, "language", "Hindi");
        QuizActivity hindi = quizActivity("monthly", "h-december", 1);
        assertEquals("1. पहला", text(hindi, R.id.qn));
        waitFor(() -> shadowOf((WebView) hindi.findViewById(R.id.wv_content_add)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) hindi.findViewById(R.id.wv_content_add)).getLastLoadDataWithBaseURL().data.contains("हिंदी सुझाव"));

        // With Hindi saved, the English december filter finds no quiz, so the screen closes.
        assertTrue(quizActivity("monthly", "december", 1).isFinishing());
    }

    @Test
    public void quizListsFollowTheLanguageAndTypeKeys() throws Exception {
        Utils utils = new Utils();
        assertEquals(2, utils.getQuizList("monthly", "december", context).length());
        assertEquals("Polity [Quiz-1]", utils.getQuizList("category", "polity-quiz", context).getJSONObject(0).getString("name"));
        assertEquals(0, utils.getQuizList("monthly", "h-december", context).length());
        Utils.saveSetting(context, "language", "Hindi");
        assertEquals("दिसंबर [Quiz-1]", utils.getQuizList("monthly", "h-december", context).getJSONObject(0).getString("name"));
        assertEquals(0, utils.getQuizList("category", "polity-quiz", context).length());
    }

    @Test
    public void quizAndAnswersScreensCloseOnASecondBack() throws Exception {
        // The first back press shows a toast and keeps the quiz open; the second closes it.
        QuizActivity quiz = quizActivity("monthly", "december", 1);
        quiz.onBackPressed();
        assertEquals("Please click BACK again to close quiz", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());

        QuizActivity other = quizActivity("monthly", "december", 1);
        scoreDialog(other).findViewById(R.id.answers_btn).performClick();
        AnswersActivity answers = next(other, AnswersActivity.class);
        // AnswersActivity also needs two back presses before it finishes.
        answers.onBackPressed();
        assertFalse(answers.isFinishing());
        answers.onBackPressed();
        assertTrue(answers.isFinishing());
    }
}
