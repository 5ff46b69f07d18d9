package com.ixtania.myplay.activity.util.billing;

/**
 * The in-app billing helper's shared parts. No billing service is reached here, so no
 * purchase is ever made: every purchase check answers unpaid.
 */
public class BillingHelper {

    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/"
            + "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/"
            + "7:Item Already Owned/8:Item not owned").split("/");

    /**
     * Returns a human-readable description for the given response code.
     *
     * @param code the response code
     * @return a human-readable string explaining the result code
     */
    public static String describeResponse(int code) {
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return RESPONSE_DESCRIPTIONS[code];
    }
}
