package com.ixtania.myplay.activity.ui;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixtania.myplay.activimd.R;

/**
 * Base of the screens opened over the home screen (promo code, redeem, live TV, account link):
 * a toolbar with a back arrow and the screen's title.
 */
public class SecondaryActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar (R.id.toolbar_actionbar) the action bar, unless the window
     * already has one, and shows the back arrow.
     */
    protected void initToolbar() {
        View view = findViewById(R.id.toolbar_actionbar);
        if (view instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) view);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Shows title in the action bar (the window title when there is none).
     */
    public void showTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Shows title, with subtitle under it when it is not empty, in the action bar's header view
     * (R.layout.actionbar_header: R.id.header and R.id.header_sub), which the screen then updates
     * through getCustomView().
     */
    public void setHeaderTitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            setTitle(title);
            return;
        }
        actionBar.setCustomView(R.layout.actionbar_header);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ((TextView) actionBar.getCustomView().findViewById(R.id.header)).setText(title);
        TextView header = actionBar.getCustomView().findViewById(R.id.header_sub);
        header.setText(subtitle);
        header.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * The back arrow leaves the screen as the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
