package com.ixtania.myplay.activity.network.request;

/**
 * A request whose answer body goes through decrypt before it is parsed.
 */
public abstract class EncryptedRequest extends BaseRequest {

    /**
     * Returns the plaintext of an answer body. No cipher or key for answer bodies is known to the
     * app; the answers arrive as plain JSON text, so the text is returned as it came (null stays
     * null).
     */
    protected String decrypt(String body) {
        return body;
    }
}
