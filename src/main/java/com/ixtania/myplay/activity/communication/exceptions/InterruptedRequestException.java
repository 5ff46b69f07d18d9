package com.ixtania.myplay.activity.communication.exceptions;

/**
 * The thread running the request was interrupted, so the request was given up.
 */
public class InterruptedRequestException extends Exception {

    public InterruptedRequestException() {
        super();
    }
}
