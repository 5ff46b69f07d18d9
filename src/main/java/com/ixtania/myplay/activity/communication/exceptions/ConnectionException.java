package com.ixtania.myplay.activity.communication.exceptions;

/**
 * The server could not be reached, or the connection broke before the answer was read.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
