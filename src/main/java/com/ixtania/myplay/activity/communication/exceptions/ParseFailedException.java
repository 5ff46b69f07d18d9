package com.ixtania.myplay.activity.communication.exceptions;

/**
 * A request's parseResponse could not read the server's answer.
 */
public class ParseFailedException extends Exception {

    public ParseFailedException() {
        super();
    }

    public ParseFailedException(String message) {
        super(message);
    }
}
