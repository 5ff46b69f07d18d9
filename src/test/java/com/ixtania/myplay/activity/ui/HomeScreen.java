package com.ixtania.myplay.activity.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.LocalApi;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Opens the home screen the way the app does: from the launcher, and for a notification through
 * AlertActivity, which hands the notification's extras on while the app is not running yet.
 */
final class HomeScreen {

    private HomeScreen() {
    }

    static HomeActivity open(Bundle notificationExtras) {
        HomeActivity.instance = null;
        HomeActivity.exitingApp = false;
        AlertActivity.isFromActivity = false;
        Intent start = null;
        if (notificationExtras != null) {
            AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                    new Intent().putExtras(notificationExtras)).setup().get();
            start = shadowOf(alert).getNextStartedActivity();
        }
        OnApplicationStartsActivity launcher =
                Robolectric.buildActivity(OnApplicationStartsActivity.class, start).setup().get();
        LocalApi.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Waits until the condition holds, letting the app's clock run (its delayed posts come due). */
    static void await(java.util.function.BooleanSupplier condition) {
        LocalApi.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Keeps every thread of the app's background pool busy until the returned latch is counted down. */
    static CountDownLatch holdBackgroundPool() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getInstance();
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return busy;
    }

    /** Lets the held background pool go, and waits (10 s at most) until it has run what was queued. */
    static void releaseBackgroundPool(CountDownLatch busy) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getInstance();
        busy.countDown();
        long end = System.currentTimeMillis() + 10_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Waits until the activity starts the given screen, and returns the intent that starts it. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the view shows the text; on time-out says what it shows. */
    static void waitShown(java.util.function.Supplier<View> view, String text) {
        try {
            LocalApi.waitFor(() -> shown(view.get()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown(view.get()));
        }
    }

    static void waitShown(Activity activity, String text) {
        waitShown(() -> activity.getWindow().getDecorView(), text);
    }

    /** Lets the frames pass (lists lay out their rows on a frame), then reads the texts shown. */
    static List<String> shown(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return texts(view);
    }

    static List<String> shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
