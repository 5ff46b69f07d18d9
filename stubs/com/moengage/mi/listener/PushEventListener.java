// Stand-in for the MoEngage Xiaomi push module (not served by the registry): a push listener.
package com.moengage.mi.listener;

public interface PushEventListener {
}
