package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The trivia of a track. */
public class TrackTrivia implements Serializable {
}
