package com.ixtania.myplay.activity.communication.exceptions;

/**
 * The server answered, but with an error instead of the requested data.
 */
public class ResponseException extends Exception {
}
