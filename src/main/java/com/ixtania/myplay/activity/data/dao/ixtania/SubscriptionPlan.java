/*
 * Describes the user's current plan: identity and price as strings, whether it is premium and
 * shows ads, how it was paid for, trial and offer data, its date range and day counts, and a list
 * of benefits. Every field is read-only, and no value is derived from another, so remainingDays is
 * stored rather than worked out from the dates.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The user's subscription plan and its state. */
public class SubscriptionPlan implements Serializable {
    private int status;
    private boolean premium;
    private boolean adsEnabled;
    private String planId;
    private String planName;
    private String planType;
    private String title;
    /**
     * The price is a String paired with a separate currency string, so no arithmetic or formatting
     * is done here.
     */
    private String planPrice;
    private String planCurrency;
    private String paymentSource;
    private String paymentSourceDetail;
    private String trialType;
    private String offerCode;
    /**
     * freeTrialTaken, like status and cancelStatus, is an int rather than a boolean; this class
     * gives these values no meaning, and an unset one reads 0.
     */
    private int freeTrialTaken;
    /**
     * Dates are raw strings that are never parsed, so nothing here checks that startDate precedes
     * endDate or that remainingDays stays within totalDays.
     */
    private String startDate;
    private String endDate;
    private int totalDays;
    private int remainingDays;
    private int cancelStatus;
    private List<String> benefits;

    public int getStatus() {
        return status;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanType() {
        return planType;
    }

    public String getTitle() {
        return title;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public String getPlanCurrency() {
        return planCurrency;
    }

    public String getPaymentSource() {
        return paymentSource;
    }

    public String getPaymentSourceDetail() {
        return paymentSourceDetail;
    }

    public String getTrialType() {
        return trialType;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public int getFreeTrialTaken() {
        return freeTrialTaken;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public List<String> getBenefits() {
        return benefits;
    }
}
