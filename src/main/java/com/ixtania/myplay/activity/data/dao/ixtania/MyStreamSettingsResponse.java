package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The answer to reading or saving the stream settings. */
public class MyStreamSettingsResponse implements Serializable {
}
