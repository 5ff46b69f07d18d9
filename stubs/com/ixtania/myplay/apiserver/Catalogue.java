// Part of the API server replacement (see ApiServer): the catalogue read from catalogue.json.
package com.ixtania.myplay.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Catalogue {

    private final JsonObject data;

    private Catalogue(JsonObject data) {
        this.data = data;
    }

    /** The catalogue file the system property "apiserver.catalogue" names, else catalogue.json beside this class. */
    static Catalogue load() throws IOException {
        String file = System.getProperty("apiserver.catalogue", "");
        try (InputStream in = file.isEmpty() ? Catalogue.class.getResourceAsStream("catalogue.json") : new FileInputStream(file)) {
            if (in == null) {
                throw new IOException("catalogue.json is missing");
            }
            return new Catalogue(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** The entries of one section: songs, albums, playlists, artists, videos, stations, podcasts… */
    List<JsonObject> all(String section) {
        List<JsonObject> items = new ArrayList<>();
        // A catalogue may leave a section out: it has no entries.
        for (JsonElement element : data.has(section) ? data.getAsJsonArray(section) : new JsonArray()) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    /** The entry with this id in a section, or null. */
    JsonObject find(String section, long id) {
        for (JsonObject item : all(section)) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    /** Every entry of a section whose title holds the text, ignoring case. */
    List<JsonObject> search(String section, String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : all(section)) {
            JsonElement title = item.has("content_title") ? item.get("content_title") : item.get("title");
            if (title.getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The songs an album, playlist or station lists, in its order. */
    List<JsonObject> songsOf(JsonObject set) {
        List<JsonObject> songs = new ArrayList<>();
        for (JsonElement id : set.getAsJsonArray("songs")) {
            songs.add(find("songs", id.getAsLong()));
        }
        return songs;
    }

    /** The lyric lines of a song (timed "[mm:ss.xx]" lines, or plain text), or an empty array. */
    JsonArray lyrics(long songId) {
        JsonObject lyrics = data.has("lyrics") ? data.getAsJsonObject("lyrics") : new JsonObject();
        return lyrics.has(String.valueOf(songId)) ? lyrics.getAsJsonArray(String.valueOf(songId)) : new JsonArray();
    }

    JsonArray section(String name) {
        return data.getAsJsonArray(name);
    }
}
