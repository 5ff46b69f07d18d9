package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsUnderTheApplicationWithItsLayout() {
        OnApplicationStartsActivity activity =
                Robolectric.buildActivity(OnApplicationStartsActivity.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), IxtaniaApplication.getInstance());
        TextView status = activity.findViewById(R.id.start_status);
        assertEquals(activity.getString(R.string.loading), status.getText().toString());
    }
}
