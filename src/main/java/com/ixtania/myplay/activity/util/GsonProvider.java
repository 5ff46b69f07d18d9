package com.ixtania.myplay.activity.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the app's shared Gson instances, one per configuration, so they are built once.
 */
public class GsonProvider {

    /**
     * The plain configuration every caller reads and writes its JSON with.
     */
    public static final int DEFAULT_CONFIG = 0;

    private static GsonProvider instance;

    private final Map<Integer, Gson> gsons = new HashMap<Integer, Gson>();

    private GsonProvider() {
    }

    public static synchronized GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    /**
     * The shared Gson for config, built on the first call.
     */
    public synchronized Gson getGson(int config) {
        Gson gson = gsons.get(config);
        if (gson == null) {
            gson = new GsonBuilder().create();
            gsons.put(config, gson);
        }
        return gson;
    }

    /**
     * Lets go of the Gson instances; the next getGson builds them again.
     */
    public synchronized void clear() {
        gsons.clear();
    }
}
