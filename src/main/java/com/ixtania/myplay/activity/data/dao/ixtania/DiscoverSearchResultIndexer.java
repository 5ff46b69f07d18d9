package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** Where the next page of discovery results starts. */
public class DiscoverSearchResultIndexer implements Serializable {
}
