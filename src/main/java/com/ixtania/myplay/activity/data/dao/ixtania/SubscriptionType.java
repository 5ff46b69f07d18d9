package com.ixtania.myplay.activity.data.dao.ixtania;

/** The kind of a subscribe request. */
public enum SubscriptionType {
}
