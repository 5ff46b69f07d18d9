package com.ixtania.myplay.activity.communication.exceptions;

/**
 * The server refused the request because the user's credentials or token were not accepted.
 */
public class AuthException extends Exception {
}
