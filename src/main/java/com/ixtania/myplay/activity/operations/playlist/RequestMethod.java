package com.ixtania.myplay.activity.operations.playlist;

/**
 * What a playlist request does. The playlist requests put it in their result under "method", so
 * the listener can tell the answers apart.
 */
public enum RequestMethod {
    CREATE,
    UPDATE,
    DELETE,
    TRACKLIST
}
