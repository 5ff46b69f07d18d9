package com.ixtania.myplay.activity.util;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps which screen is in front, and the screens opened before it, for the analytics events
 * that report where something happened; and times screen loads as Firebase Performance traces.
 */
public class AnalyticsTracker2 {

    /** Screens in the order they were opened; the last one is the current screen. */
    private static final ArrayList<String> screenHistory = new ArrayList<>();

    /** Running traces by name, in the order they were started. */
    private static final LinkedHashMap<String, Trace> traces = new LinkedHashMap<>();

    /** Makes the screen the current one. Opening the current screen again adds nothing. */
    public static synchronized void trackScreen(String screen) {
        if (screen == null) {
            return;
        }
        if (screenHistory.isEmpty() || !screen.equals(screenHistory.get(screenHistory.size() - 1))) {
            screenHistory.add(screen);
        }
    }

    /** Leaves the current screen; the one before it becomes current again. */
    public static synchronized void endScreen() {
        if (!screenHistory.isEmpty()) {
            screenHistory.remove(screenHistory.size() - 1);
        }
    }

    /** Leaves the named screen, wherever it is in the history (its last entry). */
    public static synchronized void endScreen(String screen) {
        int index = screenHistory.lastIndexOf(screen);
        if (index >= 0) {
            screenHistory.remove(index);
        }
    }

    /** Forgets every screen. */
    public static synchronized void flushScreens() {
        screenHistory.clear();
    }

    /** The current screen, or "" when none is open. */
    public static synchronized String getCurrentScreen() {
        return screenHistory.isEmpty() ? "" : screenHistory.get(screenHistory.size() - 1);
    }

    /** A copy of the screens opened so far, oldest first. */
    public static synchronized ArrayList<String> getScreenHistory() {
        return new ArrayList<>(screenHistory);
    }

    /** A tap on the tab already selected: the current screen is reported again. */
    public static void trackTabReselected() {
        AnalyticsTracker.logEvent("tab_reselected", Collections.singletonMap("screen", getCurrentScreen()));
    }

    /** Starts a trace with the given name, unless one of that name is running already. */
    public static synchronized void startTrace(String name) {
        if (name == null || traces.containsKey(name)) {
            return;
        }
        Trace trace = FirebasePerformance.getInstance().newTrace(name);
        trace.start();
        traces.put(name, trace);
    }

    public static synchronized void stopTrace(String name) {
        Trace trace = traces.remove(name);
        if (trace != null) {
            trace.stop();
        }
    }

    /** Stops the trace started last. */
    public static synchronized void stopTrace() {
        String last = null;
        for (String name : traces.keySet()) {
            last = name;
        }
        if (last != null) {
            stopTrace(last);
        }
    }

    public static synchronized void stopAllTraces() {
        for (Map.Entry<String, Trace> entry : traces.entrySet()) {
            entry.getValue().stop();
        }
        traces.clear();
    }
}
