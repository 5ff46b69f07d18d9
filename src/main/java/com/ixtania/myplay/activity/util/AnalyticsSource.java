package com.ixtania.myplay.activity.util;

/**
 * Analytics source values and status keys; each constant's name is the value sent.
 */
public enum AnalyticsSource {
    FullPlayer,
    PaidStatus,
    RedeemCoupon,
    RegistrationStatus,
    Status
}
