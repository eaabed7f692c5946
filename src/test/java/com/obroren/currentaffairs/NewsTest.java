package com.obroren.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obroren.currentaffairs.util.Utils;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class NewsTest extends AppTestCase {

    @Test
    public void firstLaunchAsksForTheLanguageAndOpensItsNews() throws Exception {
        write("menuItems.json", menu());
        write("hindi_ca.json", new JSONArray().put(post(1, 0, 3, "हिंदी समाचार", "hca_catgeory", 21)));
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.lang_selector).getVisibility());

        splash.findViewById(R.id.tv_hindi).performClick();
        assertEquals("Hindi", Utils.getSetting("language", context));
        MainActivity main = next(splash, MainActivity.class);
        assertEquals(Utils.getMonths("Hindi").getJSONObject(0).getString("name"), tabs(main).get(0));
        RecyclerView list = page(main, 0).findViewById(R.id.rv_post_list);
        waitFor(() -> rows(list, R.id.tv_title).equals(Arrays.asList("हिंदी समाचार")));
    }
}
