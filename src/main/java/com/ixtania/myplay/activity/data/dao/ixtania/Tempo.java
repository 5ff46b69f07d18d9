package com.ixtania.myplay.activity.data.dao.ixtania;

/** The tempo of the discovery radio. */
public enum Tempo {
    AUTO, LOW, MEDIUM, HIGH
}
