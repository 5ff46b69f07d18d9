package com.ixtania.myplay.activity.util.billing;

/**
 * An exception which contains a
 * {@link BillingResult}; use {@link #getResult()} to retrieve it.
 */
public class BillingResultException extends Exception {

    /**
     * The result.
     */
    BillingResult result;

    /**
     * Creates a new {@link BillingResultException}
     * containing the given response code and message.
     *
     * @param response response
     * @param message  message
     */
    public BillingResultException(int response, String message) {
        // Every constructor ends in the (BillingResult, Exception) one, so the exception message
        // is always the result's message.
        this(new BillingResult(response, message));
    }

    /**
     * Creates a new {@link BillingResultException}
     * containing the given response code and message.
     *
     * @param response response
     * @param message  message
     * @param cause    the underlying exception.
     */
    public BillingResultException(int response, String message,
                                  Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /**
     * Creates a new {@link BillingResultException}
     * which wraps the given {@link BillingResult}.
     *
     * @param r parameter.
     */
    public BillingResultException(BillingResult r) {
        // A null cause means no underlying exception.
        this(r, null);
    }

    /**
     * Creates a new {@link BillingResultException}
     * which wraps the given {@link BillingResult} and the given
     * underlying {@link Exception}.
     *
     * @param r     parameter.
     * @param cause parameter.
     */
    public BillingResultException(BillingResult r, Exception cause) {
        // A null result throws here. The exception's message already includes the described
        // response code.
        super(r.getMessage(), cause);
        result = r;
    }

    /**
     * Returns the {@link BillingResult} that represents this error.
     *
     * @return Billing result.
     */
    public BillingResult getResult() {
        return result;
    }
}
