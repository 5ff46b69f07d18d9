// Stand-in for Firebase Performance Monitoring (not served by the registry): returns the connection
// unchanged, without recording network metrics.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
