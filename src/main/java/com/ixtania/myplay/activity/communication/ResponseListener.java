package com.ixtania.myplay.activity.communication;

import java.util.Map;

/**
 * Receives the progress of a request run by {@link ApiRequest}. Every call arrives on the main
 * thread and carries the request's operation id, so one listener can tell several requests apart.
 */
public interface ResponseListener {

    /**
     * The request is about to be sent.
     */
    void onStart(int operationId);

    /**
     * The request's parseResponse returned this map.
     */
    void onSuccess(int operationId, Map<String, Object> responseObjects);

    /**
     * The request did not give a result: no connection, a timeout, an error answer from the
     * server, an answer that could not be read, or a cancelled request.
     */
    void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String errorMessage);
}
