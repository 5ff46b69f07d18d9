package com.ixtania.myplay.activity.stubs;

/**
 * Base of PlaceholderAd: a checked exception, declared and caught with the request exceptions of
 * communication.exceptions.
 */
public class BaseAd extends Exception {
}
