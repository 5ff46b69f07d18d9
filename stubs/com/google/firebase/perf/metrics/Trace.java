// Stand-in for Firebase Performance Monitoring (not served by the registry): a named trace that
// measures its own duration and writes it to Android's log when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private final String name;
    private long startTime = -1L;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime >= 0) {
            Log.d("FirebasePerf", name + " took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = -1L;
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Trace(" + name + ")";
    }
}
