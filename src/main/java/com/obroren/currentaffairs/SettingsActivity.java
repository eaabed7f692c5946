package com.obroren.currentaffairs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obroren.currentaffairs.util.Utils;

/**
 * The notifications setting: on, the app is subscribed to the topic that Utils.initializeNotifs
 * subscribes to; off, it is unsubscribed. The state is kept in the "notifications" setting.
 */
public class SettingsActivity extends AppCompatActivity {
    private static final String TOPIC = "English_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(v -> finish());

        SwitchCompat notifications = findViewById(R.id.sw_notifications);
        notifications.setChecked(!Utils.getSetting("notifications", this).equals("off"));
        notifications.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                Utils.subscribeToTopic(TOPIC);
            } else {
                Utils.unsubscribeTopic(TOPIC);
            }
            Utils.saveSetting(this, "notifications", checked ? "on" : "off");
        });
    }
}
