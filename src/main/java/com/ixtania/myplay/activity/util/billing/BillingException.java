package com.ixtania.myplay.activity.util.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * A {@link BillingException} contains a description of
 * the error, which you can retrieve by calling {@link #getMessage()}.
 */
public class BillingException extends Exception {

    /**
     * The serial version is fixed, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@link BillingException}.
     *
     * @param message parameter.
     */
    public BillingException(String message) {
        super(message);
    }

}
