package com.ixtania.myplay.activity.util;

/**
 * Search analytics event names and keys; each constant's name is the value sent.
 */
public enum AnalyticsTerm {
    ActionBarSearch,
    Filter,
    FilterValue,
    NumberOfResults,
    Search,
    SearchResultTapped,
    SearchTerm,
    TitleOfResultTapped,
    TypeOfResultTaped
}
