package com.ixtania.myplay.activity.util.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). The message can be retrieved by calling getMessage().
 */
public class BillingResult {

    /**
     * The message.
     */
    String message;

    /**
     * The response code.
     */
    int responseCode;

    /**
     * Constructor function.
     *
     * @param response response
     * @param message  message
     */
    public BillingResult(int response, String message) {
        responseCode = response;
        // A null or whitespace-only message is replaced by the description of the code alone.
        // Otherwise the message is followed by " (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.describeResponse(response);
        } else {
            this.message = message + " (response: " + BillingHelper.describeResponse(response)
                    + ")";
        }
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Checks if the in app billing operation failed.
     *
     * @return False if success, true o/w.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Checks if the in app billing operation had success.
     *
     * @return True if success, false o/w.
     */
    public boolean isSuccess() {
        // Only response code 0 counts as success. Any other value, negative ones included, is a
        // failure.
        return responseCode == 0;
    }

    /**
     * Returns a string representation.
     *
     * @return String representation.
     */
    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
