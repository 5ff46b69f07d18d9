/*
 * Holds the numeric result code and the message of a coupon redemption; this class attaches no
 * meaning to any code value.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The answer to a coupon redemption. */
public class RedeemCouponResponse implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
