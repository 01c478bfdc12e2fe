package com.galsato.ninetiesmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppConfig;

/** The app's start: opens the single-station or the multi-station screen, as the configuration says. */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean singleMode = AppConfig.getInstance(this).isSingleMode();
        startActivity(new Intent(this, singleMode ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class));
        finish();
    }
}
