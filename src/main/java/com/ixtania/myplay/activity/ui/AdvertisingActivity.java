package com.ixtania.myplay.activity.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;

/**
 * The full screen shown while an audio ad plays in the player. The player bar finishes it when
 * the ad ends; while it is open, instance holds it, so the player knows not to show another ad.
 */
public class AdvertisingActivity extends AppCompatActivity {

    public static AdvertisingActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(this);
        label.setText(R.string.txt_playing_advertisement);
        label.setTextColor(Color.WHITE);
        layout.addView(label);
        Button close = new Button(this);
        close.setText(R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
