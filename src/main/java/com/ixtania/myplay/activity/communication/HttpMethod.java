package com.ixtania.myplay.activity.communication;

/**
 * The HTTP method a request is sent with. A POST carries the request's getRequestBody.
 */
public enum HttpMethod {
    GET,
    POST
}
