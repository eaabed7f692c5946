/*
 * Launches the app once under Robolectric and prints each screen it reaches. First a ContentServer
 * serving stubs/data is made this JVM's HTTP proxy, and Firebase is initialized on the Robolectric
 * application. Then SplashActivity starts, its English option is clicked, and the first page of
 * the resulting MainActivity is read once its post list fills. The server and proxy settings come
 * before any activity starts.
 */
package com.obroren.currentaffairs;

import static com.obroren.currentaffairs.AppTestCase.next;
import static com.obroren.currentaffairs.AppTestCase.page;
import static com.obroren.currentaffairs.AppTestCase.rows;
import static com.obroren.currentaffairs.AppTestCase.start;
import static com.obroren.currentaffairs.AppTestCase.tabs;
import static com.obroren.currentaffairs.AppTestCase.waitFor;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the content server stand-in with the sample data of stubs/data,
 * then the app from its launcher, SplashActivity, as a new user starts it; it prints what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // useAsProxy returns the same server, so starting it and routing this JVM's plain HTTP
        // requests to its loopback port happen in one expression.
        ContentServer server = new ContentServer(new File("stubs/data")).useAsProxy();
        System.out.println("Content server stand-in on 127.0.0.1:" + server.port() + ", the app's proxy");
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);

        SplashActivity splash = AppTestCase.start(SplashActivity.class, new Intent());
        TextView english = splash.findViewById(R.id.tv_english);
        System.out.println("SplashActivity: choose a language: "
                + ((TextView) splash.findViewById(R.id.tv_hindi)).getText() + " | " + english.getText());
        System.out.println("Tap: " + english.getText());
        english.performClick();

        MainActivity main = next(splash, MainActivity.class);
        RecyclerView list = page(main, 0).findViewById(R.id.rv_post_list);
        // The rows are read only after at least one title shows, so the printout is not taken from
        // a list that is still empty.
        waitFor(() -> !rows(list, R.id.tv_title).isEmpty());
        System.out.println("MainActivity: " + main.getString(R.string.app_name));
        System.out.println("Tabs: " + String.join(" | ", tabs(main)));
        List<String> titles = rows(list, R.id.tv_title);
        List<String> dates = rows(list, R.id.tv_date);
        // The i-th title is paired with the i-th date, both read from the same rows of the list.
        for (int i = 0; i < titles.size(); i++) {
            System.out.println("  " + titles.get(i) + "  (" + dates.get(i) + ")");
        }
        // Stopping with a zero delay closes the server at once.
        server.stop();
    }
}
