// Stand-in for the MoEngage Firebase module (not served by the registry): told of a new push token.
package com.moengage.firebase.listener;

public interface FirebaseEventListener {

    void onTokenAvailable(String token);
}
