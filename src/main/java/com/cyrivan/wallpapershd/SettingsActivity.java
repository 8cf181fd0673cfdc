/*
 * Inflates activity_settings as the whole content view when created and does nothing more, so the
 * layout alone decides what this screen shows.
 */
package com.cyrivan.wallpapershd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen that the toolbar's Settings button in MainActivity opens. The app reads no
 * setting yet, so it only shows its heading.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
