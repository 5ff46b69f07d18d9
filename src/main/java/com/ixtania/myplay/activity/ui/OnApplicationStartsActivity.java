package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;

/**
 * The launcher: shows the start screen while the app gets ready.
 */
public class OnApplicationStartsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
    }
}
