package com.ixtania.myplay.activity.data.dao.ixtania;

/** What a coupon request asks of the coupon service (the constant's name is sent as its type). */
public enum RedeemCouponType {
    VALIDATE_COUPON
}
