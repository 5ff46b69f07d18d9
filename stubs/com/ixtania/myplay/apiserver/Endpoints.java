// Part of the API server replacement (see ApiServer): its endpoints, one per path the app calls,
// each answering in the JSON the app's parser reads, computed from the catalogue and the user's state.
package com.ixtania.myplay.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Answers every path the app calls from this machine alone: register and registerMore put one
 * lambda per path on the ApiServer, and each lambda builds its JSON from the Catalogue loaded at
 * start and from the UserState it reads and changes. The helpers turn a catalogue entry into the
 * app's shapes: mediaItem comes first, and track, content, bucket and listing build on it, paged
 * by slice. No endpoint here makes a mail, payment, telco or social call. Audio is a generated WAV
 * tone, every cover is a flat-coloured 64×64 PNG, and all user state is held in memory.
 */
final class Endpoints {

    /** Buckets on one page of a listing; items on one page of a bucket. */
    private static final int BUCKETS_PER_PAGE = 4;
    private static final int ITEMS_PER_PAGE = 10;

    /** Per catalogue section: the MediaType, MediaContentType and the content type key the app routes by. */
    private static final Map<String, String[]> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("songs", new String[]{"TRACK", "MUSIC", "21"});
        KINDS.put("albums", new String[]{"ALBUM", "MUSIC", "1"});
        KINDS.put("playlists", new String[]{"PLAYLIST", "MUSIC", "playlist"});
        KINDS.put("artists", new String[]{"ARTIST_OLD", "MUSIC", "artist_detail"});
        KINDS.put("videos", new String[]{"VIDEO", "VIDEO", "22"});
        KINDS.put("videoPlaylists", new String[]{"VIDEO_PLAYLIST", "VIDEO", "video_pl"});
        KINDS.put("stations", new String[]{"LIVE", "RADIO", "live_radio"});
        KINDS.put("podcasts", new String[]{"PODCAST_ALBUM", "PODCAST", "109"});
        KINDS.put("episodes", new String[]{"PODCAST", "PODCAST", "110"});
        KINDS.put("userPlaylists", new String[]{"MY_PLAYLIST", "MUSIC", "userMyplaylist"});
    }

    private final ApiServer server;
    private final Catalogue catalogue;
    private final UserState state;

    private Endpoints(ApiServer server, Catalogue catalogue, UserState state) {
        this.server = server;
        this.catalogue = catalogue;
        this.state = state;
    }

    static void register(ApiServer server, Catalogue catalogue, UserState state) {
        new Endpoints(server, catalogue, state).register();
    }

    // ---- Shared helpers ----

    /** A JSON object from name, value pairs (String, Number, Boolean or JsonElement); a null value is left out. */
    private static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object v = namesAndValues[i + 1];
            if (v == null) {
                continue;
            }
            o.add((String) namesAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject response(Object value) {
        return obj("response", value);
    }

    private static JsonObject status(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static <T> JsonArray array(List<T> items, Function<T, JsonElement> each) {
        JsonArray a = new JsonArray();
        for (T item : items) {
            a.add(each.apply(item));
        }
        return a;
    }

    private static <T> List<T> slice(List<T> items, int from, int count) {
        int start = Math.max(0, Math.min(from, items.size()));
        return new ArrayList<>(items.subList(start, Math.min(items.size(), start + Math.max(0, count))));
    }

    private static int number(ApiServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long id(JsonObject e) {
        return e.get("id").getAsLong();
    }

    private static String text(JsonObject e, String name) {
        return e != null && e.has(name) && !e.get(name).isJsonNull() ? e.get(name).getAsString() : null;
    }

    private static String title(JsonObject e) {
        return e.has("content_title") ? text(e, "content_title") : text(e, "title");
    }

    /** The fields of a form-encoded body. */
    private static Map<String, String> form(ApiServer.Request r) {
        return ApiServer.query(r.body == null || r.body.isEmpty() ? null : r.body);
    }

    private String base() {
        return server.baseUrl();
    }

    /** The catalogue section a type name from the app stands for ("song", "Album", "TRACK", "podcast_track"…). */
    private static String section(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT).replace(' ', '_');
        switch (t) {
            case "song": case "21": case "track": case "songs": return "songs";
            case "album": case "albums": case "1": return "albums";
            case "playlist": case "playlists": return "playlists";
            case "my_playlist": case "usermyplaylist": return "userPlaylists";
            case "artist": case "artist_old": case "artists": case "ondemandradio": case "on_demand_radio": case "artist_detail": return "artists";
            case "video": case "videos": case "22": return "videos";
            case "vplaylist": case "video_playlist": case "video_pl": return "videoPlaylists";
            case "live": case "live_radio": case "radio": case "station": case "stations": return "stations";
            case "podcast_album": case "podcasts": case "podcast_show": case "109": return "podcasts";
            case "podcast": case "podcast_track": case "episode": case "episodes": case "110": return "episodes";
            default: return null;
        }
    }

    /** The catalogue section a type names, or a refusal the server answers with HTTP 400. */
    private static String needSection(String type) {
        String section = section(type);
        if (section == null) {
            throw new IllegalArgumentException("no content type " + type);
        }
        return section;
    }

    /** Every entry of a section; episodes are gathered from their podcasts, user playlists from the state. */
    private List<JsonObject> all(String section) {
        List<JsonObject> items = new ArrayList<>();
        if ("episodes".equals(section)) {
            for (JsonObject podcast : catalogue.all("podcasts")) {
                for (JsonElement episode : podcast.getAsJsonArray("episodes")) {
                    JsonObject e = episode.getAsJsonObject().deepCopy();
                    e.addProperty("podcastId", id(podcast));
                    items.add(e);
                }
            }
        } else if ("userPlaylists".equals(section)) {
            for (UserState.Playlist p : state.playlists.values()) {
                items.add(obj("id", p.id, "content_title", p.name, "owner", p.owner, "songs", array(p.songs, JsonPrimitive::new)));
            }
        } else if (section != null && catalogue.section(section) != null) {
            items.addAll(catalogue.all(section));
        }
        return items;
    }

    private JsonObject find(String section, long id) {
        for (JsonObject e : all(section)) {
            if (id(e) == id) {
                return e;
            }
        }
        return null;
    }

    /** The entry with this id in the section, or a refusal the server answers with HTTP 400. */
    private JsonObject need(String section, String id) {
        JsonObject e = section == null ? null : find(section, Long.parseLong(id.trim()));
        if (e == null) {
            throw new IllegalArgumentException("no " + section + " with id " + id);
        }
        return e;
    }

    private List<JsonObject> search(String section, String query) {
        if (catalogue.section(section) != null) {
            return catalogue.search(section, query);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : all(section)) {
            if (title(e).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(e);
            }
        }
        return found;
    }

    /** The songs (or videos) a set lists, in its order. */
    private List<JsonObject> members(String section, JsonObject set) {
        List<JsonObject> songs = new ArrayList<>();
        if ("podcasts".equals(section)) {
            for (JsonObject e : all("episodes")) {
                if (e.get("podcastId").getAsLong() == id(set)) {
                    songs.add(e);
                }
            }
            return songs;
        }
        if ("artists".equals(section)) {
            for (JsonObject song : catalogue.all("songs")) {
                if (song.get("artistId").getAsLong() == id(set)) {
                    songs.add(song);
                }
            }
            return songs;
        }
        if (set.has("videos")) {
            for (JsonElement id : set.getAsJsonArray("videos")) {
                songs.add(catalogue.find("videos", id.getAsLong()));
            }
            return songs;
        }
        return set.has("songs") ? catalogue.songsOf(set) : songs;
    }

    private JsonObject artistOf(JsonObject e) {
        if (e.has("artistId")) {
            return catalogue.find("artists", e.get("artistId").getAsLong());
        }
        JsonObject album = albumOf(e);
        return album == null ? null : artistOf(album);
    }

    private JsonObject albumOf(JsonObject e) {
        return e.has("albumId") ? catalogue.find("albums", e.get("albumId").getAsLong()) : null;
    }

    private String language(JsonObject e) {
        if (e.has("language")) {
            return text(e, "language");
        }
        JsonObject album = albumOf(e);
        if (album != null) {
            return language(album);
        }
        JsonObject artist = e.has("artistId") ? artistOf(e) : null;
        return artist != null ? language(artist) : null;
    }

    /**
     * Whether an entry is in one of the languages the app asks for: the ids /languages hands out
     * ("1,2"), or the codes app/languages hands out ("hin,eng", the app's default). Codes naming no
     * language of the catalogue are passed over; with none left, every entry is in.
     */
    private boolean inLanguages(JsonObject e, String codes) {
        List<String> asked = new ArrayList<>();
        for (String code : (codes == null ? "" : codes).toLowerCase(Locale.ROOT).split(",")) {
            for (JsonObject l : catalogue.all("languages")) {
                if (code.trim().equalsIgnoreCase(text(l, "id"))
                        || code.trim().length() >= 3 && text(l, "name").toLowerCase(Locale.ROOT).startsWith(code.trim())) {
                    asked.add(text(l, "name"));
                }
            }
        }
        String language = language(e);
        return asked.isEmpty() || language == null || asked.stream().anyMatch(language::equalsIgnoreCase);
    }

    private List<JsonObject> inLanguages(List<JsonObject> items, String codes) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject e : items) {
            if (inLanguages(e, codes)) {
                kept.add(e);
            }
        }
        return kept;
    }

    private boolean favourite(String section, long id) {
        return state.favourites.contains(UserState.favouriteKey(section, id));
    }

    /** The URL of a generated cover image for an entry. */
    private String art(String section, long id) {
        return base() + "art?section=" + section + "&id=" + id;
    }

    private JsonObject images(String section, long id) {
        JsonArray urls = new JsonArray();
        urls.add(art(section, id));
        return obj("image_500x500", urls);
    }

    /**
     * The URL that plays an entry: a tone of the entry's pitch and length, served by "audio"; a
     * sound's by "audio.mp3", the name a track's download takes its file name from.
     */
    private String audioUrl(String section, long id) {
        return base() + ("videos".equals(section) ? "audio" : "audio.mp3") + "?section=" + section + "&id=" + id;
    }

    private static boolean playable(String section) {
        return "songs".equals(section) || "videos".equals(section) || "stations".equals(section) || "episodes".equals(section);
    }

    /** MediaItem JSON of a catalogue entry. */
    private JsonObject mediaItem(String section, JsonObject e) {
        String[] kind = KINDS.get(section);
        long id = id(e);
        JsonObject album = albumOf(e);
        JsonObject artist = "artists".equals(section) ? null : artistOf(e);
        List<JsonObject> members = playable(section) ? new ArrayList<>() : members(section, e);
        JsonObject o = obj("id", id, "content_title", title(e), "mediaType", kind[0], "mediaContentType", kind[1],
                "typeid", kind[2], "image", art(section, id), "bigImageUrl", art(section, id), "images", images(section, id),
                "description", text(e, "description"), "language", language(e), "releaseYear", text(e, "releaseYear"),
                "favorite", favourite(section, id), "trackCount", members.size());
        if (album != null) {
            o.addProperty("albumId", id(album));
            o.addProperty("albumName", title(album));
        }
        if (artist != null) {
            o.addProperty("artistId", id(artist));
            o.addProperty("artistName", title(artist));
        } else if (e.has("author")) {
            o.addProperty("artistName", text(e, "author"));
        }
        if ("artists".equals(section)) {
            o.addProperty("followed", state.followedArtists.contains(id));
        }
        if (e.has("podcastId")) {
            o.addProperty("parentId", e.get("podcastId").getAsString());
            o.addProperty("playedPercent", playedPercent(e));
        }
        if (playable(section)) {
            o.addProperty("duration", duration(section, e));
            o.addProperty("streamUrl", audioUrl(section, id));
        }
        o.addProperty("subtitle", o.has("artistName") ? o.get("artistName").getAsString() : text(e, "description"));
        return o;
    }

    private long playedPercent(JsonObject episode) {
        long heard = state.episodePositions.getOrDefault(id(episode), 0L);
        return Math.min(100, heard * 100 / Math.max(1, episode.get("duration").getAsLong()));
    }

    /** Track JSON of a song (or episode, video). */
    private JsonObject track(String section, JsonObject e) {
        JsonObject item = mediaItem(section, e);
        return obj("id", id(e), "title", title(e), "albumId", item.get("albumId"), "albumName", item.get("albumName"),
                "artistName", item.get("artistName"), "imageUrl", art(section, id(e)), "bigImageUrl", art(section, id(e)),
                "images", images(section, id(e)), "mediaType", KINDS.get(section)[0], "language", item.get("language"),
                "duration", duration(section, e), "mediaHandle", audioUrl(section, id(e)),
                "favorite", favourite(section, id(e)), "musicContent", "songs".equals(section));
    }

    /** HomeListingContent JSON of a catalogue entry; a video playlist's carries its videos and their count. */
    private JsonObject content(String section, JsonObject e) {
        JsonObject item = mediaItem(section, e);
        String[] kind = KINDS.get(section);
        List<JsonObject> videos = "videoPlaylists".equals(section) ? members(section, e) : null;
        return obj("id", id(e), "title", title(e), "subtitle", item.get("subtitle"), "description", text(e, "description"),
                "type", kind[2], "typeName", kind[0], "typeId", kind[2], "sectionKey", kind[2], "imageUrl", art(section, id(e)),
                "thumbnailUrl", art(section, id(e)), "mediaUrl", playable(section) ? audioUrl(section, id(e)) : null,
                "url", kind[2] + "/" + id(e), "trackCount", item.get("trackCount"),
                "favoriteState", favourite(section, id(e)) ? 1 : 0,
                "followState", "artists".equals(section) && state.followedArtists.contains(id(e)) ? 1 : 0,
                "videoCount", videos == null ? null : videos.size(), "items", videos == null ? null : array(videos, v -> content("videos", v)));
    }

    /** HomeListingData JSON: one bucket of a listing. */
    private JsonObject bucket(String id, String title, String type, String section, List<JsonObject> entries) {
        return obj("id", id, "bucketId", id, "title", title, "type", type, "viewType", 3, "section", "home",
                "mediaType", KINDS.get(section)[0], "containerName", title,
                "contents", array(entries, e -> content(section, e)));
    }

    /** The buckets of the home screen, in the asked languages, with the playlists of the user (a user id). */
    private List<JsonObject> homeBuckets(String languages, String user) {
        List<JsonObject> buckets = new ArrayList<>();
        // Each bucket's type is the key its tiles route by; the artists' bucket is "artist", its tiles "artist_detail".
        String[][] rows = {{"songs", "Songs", "21"}, {"albums", "Albums", "1"}, {"playlists", "Playlists", "playlist"},
                {"artists", "Artists", "artist"}, {"stations", "Radio", "live_radio"}, {"podcasts", "Podcasts", "109"},
                {"videos", "Videos", "22"}, {"userPlaylists", "Your playlists", "userMyplaylist"}};
        for (String[] row : rows) {
            List<JsonObject> entries = inLanguages(all(row[0]), languages);
            entries.removeIf(e -> e.has("owner") && !user.equals(text(e, "owner")));
            if (!entries.isEmpty()) {
                buckets.add(bucket(row[0], row[1], row[2], row[0], entries));
            }
        }
        return buckets;
    }

    /**
     * The buckets of a section the listing is asked for by name. CATEGORY_HOME's section "home" is
     * what the radio tab and the car's radio browser read: the live stations, then artist radio.
     */
    private List<JsonObject> sectionBuckets(String section, String languages, String user) {
        List<JsonObject> buckets = new ArrayList<>();
        for (JsonObject bucket : homeBuckets(languages, user)) {
            String type = bucket.get("type").getAsString();
            boolean radio = type.equals("live_radio") || type.equals("artist");
            if ("home".equals(section) ? radio : section(type) != null && section(type).equals(section(section))) {
                buckets.add(bucket);
            }
        }
        return buckets;
    }

    /** HomeListingResponse JSON: one page (from 1) of the buckets. */
    private static JsonObject listing(List<JsonObject> buckets, int page, JsonArray items) {
        int pages = Math.max(1, (buckets.size() + BUCKETS_PER_PAGE - 1) / BUCKETS_PER_PAGE);
        return obj("listings", array(slice(buckets, (Math.max(1, page) - 1) * BUCKETS_PER_PAGE, BUCKETS_PER_PAGE), b -> b),
                "items", items, "count", buckets.size(), "totalPages", pages, "cursor", page < pages ? String.valueOf(page + 1) : "");
    }

    /** BucketViewItem JSON: one page (from 1) of the entries of a bucket. */
    private JsonObject bucketView(String name, String section, List<JsonObject> entries, int page) {
        return obj("bucketName", name, "contents",
                array(slice(entries, (Math.max(1, page) - 1) * ITEMS_PER_PAGE, ITEMS_PER_PAGE), e -> content(section, e)));
    }

    private JsonArray mediaItems(String section, List<JsonObject> entries) {
        return array(entries, e -> mediaItem(section, e));
    }

    /** Seconds an entry plays: its own length, or the sum of the songs a station plays. */
    private long duration(String section, JsonObject e) {
        if (e.has("duration")) {
            return e.get("duration").getAsLong();
        }
        long total = 0;
        for (JsonObject song : members(section, e)) {
            total += song.get("duration").getAsLong();
        }
        return total;
    }

    private int tone(String section, JsonObject e) {
        if (e.has("tone")) {
            return e.get("tone").getAsInt();
        }
        List<JsonObject> songs = members(section, e);
        return songs.isEmpty() ? 440 : songs.get(0).get("tone").getAsInt();
    }

    /** The song a station is playing now: its songs in turn, each for its length. */
    private JsonObject nowPlaying(JsonObject station) {
        List<JsonObject> songs = members("stations", station);
        // Live play is simulated from the wall clock: the epoch seconds modulo the station's total
        // length pick the song. With songs of 180 and 200 seconds (a total of 380), second 250
        // passes the first song (250 - 180 = 70) and lands in the second (70 - 200 < 0).
        long second = System.currentTimeMillis() / 1000 % Math.max(1, duration("stations", station));
        for (JsonObject song : songs) {
            second -= song.get("duration").getAsLong();
            if (second < 0) {
                return song;
            }
        }
        return songs.get(0);
    }

    /** Sections a search type names: "Song", "Album", …; anything else searches them all. */
    private static List<String> searchSections(String type) {
        String section = "podcast".equalsIgnoreCase(type) ? "podcasts" : section(type);
        return "podcasts".equals(section) ? Arrays.asList("podcasts", "episodes") : section != null ? Arrays.asList(section)
                : Arrays.asList("songs", "albums", "playlists", "artists", "videos", "stations", "podcasts", "episodes");
    }

    /** Entries of the type matching the query; with an artist id, only that artist's. */
    private JsonArray searchItems(String type, String query, String artistId) {
        JsonArray found = new JsonArray();
        for (String section : searchSections(type)) {
            List<JsonObject> entries = search(section, query);
            if (!artistId.isEmpty()) {
                entries.removeIf(e -> artistOf(e) == null || !artistId.equals(String.valueOf(id(artistOf(e)))));
            }
            JsonArray items = mediaItems(section, entries);
            // The search lists a podcast show as a track of content type 109, which its rows open as a show.
            if ("podcasts".equals(section)) {
                items.forEach(item -> item.getAsJsonObject().addProperty("mediaType", "TRACK"));
            }
            found.addAll(items);
        }
        return found;
    }

    private static JsonArray page(JsonArray items, int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < items.size() && i < from + count; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** Adds or removes a favourite; the answer the favourite requests read. */
    private JsonObject setFavourite(ApiServer.Request r, boolean add) {
        String section = section(r.param("type", ""));
        JsonObject e = need(section, r.param("content_id", ""));
        String key = UserState.favouriteKey(section, id(e));
        if (add) {
            state.favourites.add(key);
        } else {
            state.favourites.remove(key);
        }
        return status(1, "\"" + title(e) + "\" " + (add ? "added to" : "removed from") + " your favourites");
    }

    /** Follows (operation "set") or unfollows ("del") an artist; the answer is ArtistFollow JSON. */
    private JsonObject follow(ApiServer.Request r) {
        JsonObject artist = need("artists", r.param("artist_id", r.param("content_id", "")));
        if ("del".equalsIgnoreCase(r.param("operation", "set"))) {
            state.followedArtists.remove(id(artist));
        } else {
            state.followedArtists.add(id(artist));
        }
        return response(obj("code", 200));
    }

    private JsonObject artistDetail(JsonObject artist) {
        int followers = artist.get("followersCount").getAsInt() + (state.followedArtists.contains(id(artist)) ? 1 : 0);
        return obj("name", title(artist), "followersCount", followers, "imageUrlMap", images("artists", id(artist)));
    }

    /**
     * The artist detail for an artist id; a podcast show's page asks it with the show's id, and gets
     * that of the artist who presents the show (its author), or the author's name alone.
     */
    private JsonObject artistOrShowDetail(String id) {
        JsonObject show = find("artists", Long.parseLong(id.trim())) == null ? find("podcasts", Long.parseLong(id.trim())) : null;
        if (show == null) {
            return artistDetail(need("artists", id));
        }
        for (JsonObject artist : catalogue.all("artists")) {
            if (title(artist).equals(text(show, "author"))) {
                return artistDetail(artist);
            }
        }
        return obj("name", text(show, "author"), "followersCount", 0, "imageUrlMap", images("podcasts", id(show)));
    }

    /** A show page's episodes: audio the page plays and queues as music (MediaContentType MUSIC). */
    private static JsonArray audioEpisodes(JsonArray episodes) {
        for (JsonElement episode : episodes) {
            episode.getAsJsonObject().addProperty("mediaContentType", "MUSIC");
        }
        return episodes;
    }

    /** The user's languages as Language.id values; the catalogue's all when the user chose none. */
    private JsonArray userLanguages() {
        JsonArray ids = new JsonArray();
        if (state.languages.isEmpty()) {
            for (JsonObject language : catalogue.all("languages")) {
                ids.add(text(language, "id"));
            }
        } else {
            state.languages.forEach(ids::add);
        }
        return ids;
    }

    /** A sign-in step (IxtaniaLoginType name) against the accounts in memory. */
    private JsonObject login(ApiServer.Request r) {
        Map<String, String> f = form(r);
        String type = f.getOrDefault("login_type", r.param("login_type", ""));
        String email = f.getOrDefault("email", f.get("username"));
        String password = f.get("password");
        switch (type) {
            case "myplay_login":
                if (email != null && password != null && password.equals(state.accounts.get(email))) {
                    state.loggedInEmail = email;
                    return signedIn("Signed in as " + email, email);
                }
                return response(obj("code", "401", "message", "Wrong e-mail or password."));
            case "myplay_signup":
                if (email == null || password == null || password.isEmpty()) {
                    return response(obj("code", "400", "message", "An e-mail and a password are needed."));
                }
                if (state.accounts.containsKey(email)) {
                    return response(obj("code", "409", "message", "There is already an account for " + email + "."));
                }
                // Nothing is mailed from here. The four-digit pin is kept with the password in
                // pendingSignups, where myplay_signup_validation compares it, and no mail backs
                // the message that a code was sent.
                state.pendingSignups.put(email, new String[]{password, newPin()});
                return response(obj("code", "200", "message", "A code was sent to " + email + ".", "email", email));
            case "generate_pin":
            case "generate_otp":
            case "email_verification":
                if (!"generate_pin".equals(type) && email != null && !state.pendingSignups.containsKey(email)) {
                    return emailCheck(type, email, f.get("pin"));
                }
                if (email == null || !state.pendingSignups.containsKey(email)) {
                    return response(obj("code", "404", "message", "No sign-up is waiting for this e-mail."));
                }
                // The pending pin is replaced in place, so the old code stops matching. As with
                // sign-up, no mail carries the new one.
                state.pendingSignups.get(email)[1] = newPin();
                return response(obj("code", "200", "message", "A new code was sent to " + email + "."));
            case "myplay_signup_validation":
                String[] pending = email == null ? null : state.pendingSignups.get(email);
                if (pending == null || !pending[1].equals(f.get("pin"))) {
                    return response(obj("code", "401", "message", "The code is not right."));
                }
                state.pendingSignups.remove(email);
                state.accounts.put(email, pending[0]);
                state.loggedInEmail = email;
                return signedIn("Welcome, " + email, email);
            case "silent_login":
                // Any request passes: no device, token or form field is read before the device is
                // called known.
                return response(obj("code", "200", "message", "Device known"));
            case "forgot_password":
                return response(forgotPassword(email));
            default:
                return response(obj("code", "400", "message", "Sign-in by " + type + " is not offered."));
        }
    }

    /**
     * Only checks that the account is in memory. No reset link is made or sent, and the stored
     * password stays as it was.
     */
    private JsonObject forgotPassword(String email) {
        return email != null && state.accounts.containsKey(email)
                ? obj("code", "200", "message", "A link to reset the password was sent to " + email + ".")
                : obj("code", "404", "message", "There is no account for this e-mail.");
    }

    /**
     * An e-mail check outside sign-up: generate_otp e-mails a code; email_verification with that
     * code as pin confirms the address, without a pin asks whether it is confirmed (an account's
     * address is, its sign-up confirmed it).
     */
    private JsonObject emailCheck(String type, String email, String pin) {
        if ("generate_otp".equals(type)) {
            // The code is kept only in emailCodes. A later email_verification with it as pin moves
            // the address into verifiedEmails.
            state.emailCodes.put(email, newPin());
            return response(obj("code", "200", "message", "A code was sent to " + email + "."));
        }
        if (pin != null && pin.equals(state.emailCodes.get(email))) {
            state.emailCodes.remove(email);
            state.verifiedEmails.add(email);
        }
        if (state.accounts.containsKey(email) || state.verifiedEmails.contains(email)) {
            return response(obj("code", "200", "message", email + " is verified.", "email", email));
        }
        return response(obj("code", "401", "message", pin == null ? email + " is not verified." : "The code is not right."));
    }

    private static String newPin() {
        // A fresh Random on each call gives a pin from 1000 to 9999, so the pin always has four
        // digits.
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    /** A small cover image: a square coloured from the entry's id. */
    private static byte[] png(long seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Covers are not artwork. The hue steps 37 degrees per id, so id 3 gives 111/360 of the
        // colour wheel, and ids 360 apart share a colour.
        Color colour = Color.getHSBColor((seed * 37 % 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static ApiServer.Bytes html(String body) {
        return new ApiServer.Bytes("text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- The URL templates music_home.php hands out ----

    private JsonObject settings() {
        String b = base();
        String where = "&user_id=@USER_ID@&store_id=@STORE_ID@&country=@COUNTRY_ID@";
        String search = b + "search?user_id=@USER_ID@&type=";
        String rec = b + "user/recommended?store_id=@STORE_ID@";
        JsonObject s = obj(
                "CATEGORY_HOME", b + "home/listing?section=@SECTION@&page=@PAGE@&language=@LANGUAGE_ID@&languages=@LANGUAGES@"
                        + "&personalisation=@USER_PERSONALISATION@" + where,
                "CATEGORY_RADIO", b + "radio/list?store_id=@STORE_ID@&country=@COUNTRY_ID@",
                "CATEGORY_VIDEO", b + "video/listing?page=1&language=@LANGUAGE_ID@" + where,
                "LANGUAGE", b + "languages?user_id=@USER_ID@&store_id=@STORE_ID@&country=@COUNTRY_ID@",
                "BUCKET_VIEW", b + "home/bucket?language=@LANGUAGE_ID@" + where,
                "USER_LANG_PREF", b + "user/languages?user_id=@USER_ID@",
                "LIVERADIO_LIST", b + "radio/live?radio_id=@RADIO_ID@&start=@START@&end=@END@" + where,
                "VIDEO_LIST", b + "video/listing?page=1&language=@LANGUAGE_ID@" + where,
                "VIDEO_DETAIL", b + "media/details?content_id=@CONTENT_ID@" + where,
                "HASH_LIST", b + "search/trending?user_id=@USER_ID@",
                "POPULAR_KEYWORD", b + "search/trending?user_id=@USER_ID@",
                "EPOCH", String.valueOf(System.currentTimeMillis() / 1000),
                "CATEGORY_PLAYLIST", b + "playlist/categories?page=@PAGE@&language=@LANGUAGE_ID@&languages=@LANGUAGES@" + where,
                "PLAYLIST_LISTING_GENRE", b + "bucket/genre?genre=@GENRE_ID@&page=@PAGE@&language=@LANGUAGE_ID@" + where,
                "PLAYLIST_LISTING_TAG", b + "bucket/genre?tag=@TAG_ID@&page=@PAGE@&language=@LANGUAGE_ID@" + where,
                "VIDEO_PLAYLIST_DETAIL", b + "video/playlist?content_id=@CONTENT_ID@&user_id=@USER_ID@",
                "MOOD_RADIO_SONG_LIST", b + "discover/search?mood=@MOOD@&user_id=@USER_ID@",
                "ARTIST_DETAIL", b + "artist/detail?artist_id=@ARTIST_ID@&language=@LANGUAGE_ID@" + where,
                "ARTIST_BUCKET", b + "artist/bucket?artist_id=@ARTIST_ID@&start=@START@&language=@LANGUAGE_ID@" + where,
                "FOLLOW_ARTIST", b + "artist/follow?artist_id=@ARTIST_ID@&user_id=@USER_ID@&operation=set",
                "UNFOLLOW_ARTIST", b + "artist/follow?artist_id=@ARTIST_ID@&user_id=@USER_ID@&operation=del",
                "USER_FOLLOWED_ARTIST", b + "user/followed_artists?user_id=@USER_ID@&start=@START@&length=@LENGTH@",
                "ARTIST_MORE_BUCKET", b + "artist/bucket?artist_id=@ARTIST_ID@&start=@START@" + where,
                "CONTENT_FAVOURITE", b + "user/favorite/status?user_id=@USER_ID@",
                "LINEARBUCKET_V1", b + "user/bucket?store_id=@STORE_ID@",
                "USER_REC_ARTIST", b + "user/recommended?type=artist&user_id=@USER_ID@",
                "USER_REC_SONGS", b + "user/rec_songs?store_id=@STORE_ID@",
                "USER_RECOMMENDED", rec,
                "RECOMMENDED_BROWSE_PLAYLIST", rec,
                "CONTENT_PLAY_COUNT", b + "content/play_count?user_id=@USER_ID@",
                "RECOMMENDED_FOR_YOU", b + "user/for_you?user_id=@USER_ID@",
                "SEARCH_AUTO_SUGGEST", search + "all",
                "SEARCH_ALBUM", search + "Album",
                "SEARCH_VIDEO", search + "Video",
                "SEARCH_PLAYLIST", search + "Playlist",
                "SEARCH_SONG", search + "Song",
                "SEARCH_ARTIST", search + "Artist",
                "APPIMAGES", obj("darkImageUrl", art("app", 1), "lightImageUrl", art("app", 2)).toString(),
                "CATEGORY_PODCAST", b + "podcast/list?store_id=@STORE_ID@",
                "SEARCH_PODCAST_MORE", search + "Podcast",
                "SIMILAR_PODCAST", b + "podcast/similar?user_id=@USER_ID@",
                "PODCAST_DETAILS", b + "podcast/details?user_id=@USER_ID@",
                "PODCAST_LISTING_TAG", b + "bucket/genre?kind=podcast&tag=@TAG_ID@&page=@PAGE@" + where,
                "PODCAST_CATEGORY_MORE", b + "bucket/genre?kind=podcast&tag=@TAG_ID@&page=@PAGE@" + where,
                "PODCAST_STREAMING", b + "podcast/stream?user_id=@USER_ID@",
                "GET_PODCAST_STREAMING_DURATION", b + "podcast/duration?operation=get&user_id=@USER_ID@",
                "SAVE_PODCAST_STREAMING_DURATION", b + "podcast/duration?operation=save&user_id=@USER_ID@",
                "DEL_PODCAST_STREAMING_DURATION", b + "podcast/duration?operation=del&user_id=@USER_ID@",
                "GETALL_PODCAST_STREAMING_DURATION", b + "podcast/duration?operation=all&user_id=@USER_ID@");
        for (String key : new String[]{"SEARCH_AUTO_SUGGEST", "SEARCH_ALBUM", "SEARCH_VIDEO", "SEARCH_PLAYLIST", "SEARCH_SONG", "SEARCH_ARTIST"}) {
            s.add(key + "_ES", s.get(key));
        }
        for (String key : new String[]{"RECOMMENDED_FOR_YOU", "USER_REC_SONGS", "USER_RECOMMENDED", "RECOMMENDED_BROWSE_PLAYLIST"}) {
            s.add(key + "_ALIBABA", s.get(key));
            s.add(key + "_NETCORE", s.get(key));
        }
        // How many songs a free user may save offline, and what the app tells them of it.
        s.addProperty("FREE_CACHE_LIMIT", 20);
        s.addProperty("FREE_LIMIT_MESSAGE", "Save up to COUNT songs for free");
        s.addProperty("SUBSCRIPTION_MESSAGE", "COUNT more songs to save for free");
        s.addProperty("OFFLINE_LIMIT_MESSAGE", "Free users save up to COUNT songs. Subscribe to save more.");
        // Audio ads: at most two, the first from the third song on, the next from the fifth;
        // the full player's and the player bar's ad timings, in seconds.
        s.addProperty("AD_RETRY_LIMIT", 2);
        s.addProperty("AUDIO_AD_POSITIONS", "3,5");
        s.addProperty("AD_REFRESH_INTERVAL", 30);
        s.addProperty("PLAYER_BAR_AD_DELAY", 30);
        // Plays are pinged (mediaEventv2.py); the streams are plain files, not HLS.
        s.addProperty("PING_ENABLED", 1);
        s.addProperty("HLS_ENABLED", 0);
        // The side menu: the signed-in user's coins and the app's page, each opening its page
        // (the settings request names no user: the account signed in last is the user's).
        JsonArray menu = new JsonArray();
        String user = state.loggedInEmail == null ? "" : state.userId(state.loggedInEmail);
        menu.add(obj("id", 1, "title", "Coins: " + state.coins(user), "url", base() + "user/rewards?user_id=" + user));
        menu.add(obj("id", 2, "title", "About MyPlay", "url", base() + "app"));
        s.addProperty("LEFT_MENU", obj("items", menu).toString());
        return s;
    }

    // ---- The endpoints ----

    private void register() {
        ApiServer s = server;
        s.add("music_home.php", r -> settings());

        // Media: the tone each song, video, station and episode plays; covers.
        s.add("audio", r -> {
            String section = r.param("section", "songs");
            JsonObject e = need(section, r.param("id", ""));
            // Every playable's media is a generated sine tone in a WAV, never real audio or video.
            // The pitch is the entry's tone, or its first member's (440 Hz when it has none), and
            // the length is its duration in seconds, at least one.
            return new ApiServer.Bytes("audio/wav", Audio.wav(tone(section, e), (int) Math.max(1, duration(section, e))));
        });
        // The same endpoint object is registered under a second path, so audio.mp3 carries WAV
        // bytes with content type audio/wav despite its name.
        s.add("audio.mp3", s.endpoint("audio"));
        s.add("art", r -> new ApiServer.Bytes("image/png", png(number(r, "id", 0))));

        // Home, listings, buckets.
        s.add("home/listing", r -> {
            String user = r.param("user_id", "");
            if (!r.param("section", "").isEmpty()) {
                return response(listing(sectionBuckets(r.param("section", ""), r.param("language", ""), user), number(r, "page", 1), new JsonArray()));
            }
            JsonObject answer = listing(homeBuckets(r.param("language", ""), user), number(r, "page", 1), new JsonArray());
            // The feed's first page opens with the carousel of the featured entries.
            JsonArray featured = new JsonArray();
            featured().forEach(b -> featured.addAll(b.getAsJsonArray("contents")));
            if (number(r, "page", 1) <= 1 && featured.size() > 0) {
                JsonArray listings = new JsonArray();
                listings.add(obj("id", "carousel", "bucketId", "carousel", "title", "Featured", "type", "carousel", "viewType", 3,
                        "section", "home", "contents", featured));
                listings.addAll(answer.getAsJsonArray("listings"));
                answer.add("listings", listings);
            }
            return response(answer);
        });
        s.add("video/listing", r -> {
            List<JsonObject> buckets = new ArrayList<>();
            buckets.add(bucket("videos", "Videos", "22", "videos", inLanguages(all("videos"), r.param("language", ""))));
            buckets.add(bucket("videoPlaylists", "Video playlists", "video_pl", "videoPlaylists", all("videoPlaylists")));
            return response(listing(buckets, number(r, "page", 1), mediaItems("videos", all("videos"))));
        });
        s.add("home/featured", r -> response(listing(featured(), number(r, "page", 1), new JsonArray())));
        s.add("home/bucket", r -> {
            // HomeBucketRequest reads the bare listing (the carousel), HomeFeedBucketRequest the "response"
            // bucket of the section (a bucket id) or type it names.
            JsonObject answer = listing(featured(), 1, new JsonArray());
            if (r.param("section", r.param("type", "")).isEmpty()) {
                return answer;
            }
            String section = section(r.param("section", ""));
            section = section != null ? section : needSection(r.param("type", ""));
            List<JsonObject> entries = inLanguages(all(section), r.param("language", ""));
            answer.add("response", bucketView(KINDS.get(section)[2], section, slice(entries, number(r, "start", 0), ITEMS_PER_PAGE), 1));
            return answer;
        });
        s.add("home/banner", r -> {
            // The first banner whose target users take in the user the request names; none if no banner does.
            for (JsonObject banner : catalogue.all("banners")) {
                if (targets(banner, r.param("user_id", ""))) {
                    return response(promo(banner));
                }
            }
            return response(null);
        });
        s.add("pay/campaign", r -> response(array(catalogue.all("banners"), this::promo)));
        s.add("content/details", r -> {
            String section = section(r.param("type", ""));
            List<JsonObject> buckets = new ArrayList<>();
            buckets.add(bucket(section, section, KINDS.get(section)[2], section, all(section)));
            return response(listing(buckets, 1, mediaItems(section, all(section))));
        });
        s.add("content/trending", r -> {
            String section = "video".equalsIgnoreCase(r.param("type", "")) ? "videos" : "songs";
            return response(mediaItems(section, byPlays(section)));
        });
        s.add("content/by_key", r -> {
            String[] key = r.param("key", "").split("/");
            return response(mediaItem(section(key[0]), need(section(key[0]), key[key.length - 1])));
        });
        s.add("content/play_count", r -> {
            long id = Long.parseLong(r.param("content_id", "0"));
            return response(obj("content_id", id, "count", state.played.stream().filter(p -> p == id).count()));
        });
        s.add("playlist/categories", r -> {
            List<JsonObject> buckets = new ArrayList<>();
            List<JsonObject> genres = new ArrayList<>();
            for (String genre : genres()) {
                genres.add(obj("id", genres.size() + 1, "title", genre, "type", "genreBucketList", "sectionKey", "genreBucketList", "typeName", "genre",
                        "genreId", genre, "browseId", genre, "browseKey", genre, "imageUrl", art("genres", genres.size() + 1)));
            }
            JsonObject genreBucket = obj("id", "genres", "bucketId", "genres", "title", "Genres", "type", "genreBucketList",
                    "viewType", 3, "section", "playlist", "contents", array(genres, g -> g));
            buckets.add(genreBucket);
            buckets.add(bucket("playlists", "Playlists", "browseBucketList", "playlists", all("playlists")));
            return response(listing(buckets, number(r, "page", 1), new JsonArray()));
        });
        s.add("bucket/genre", r -> {
            String tag = r.param("tag", r.param("genre", r.param("browse", "")));
            int page = number(r, "page", 1);
            if ("podcast".equals(r.param("kind", ""))) {
                List<JsonObject> podcasts = new ArrayList<>();
                for (JsonObject podcast : all("podcasts")) {
                    if (tag.isEmpty() || tag.equalsIgnoreCase(text(podcast, "language")) || title(podcast).toLowerCase(Locale.ROOT)
                            .contains(tag.toLowerCase(Locale.ROOT))) {
                        podcasts.add(podcast);
                    }
                }
                return response(bucketView(tag.isEmpty() ? "Podcasts" : tag, "podcasts", podcasts, page));
            }
            // A genre entry of playlist/categories is asked for by its id: its place among the genres.
            String genre = tag.matches("\\d+") && Integer.parseInt(tag) >= 1 && Integer.parseInt(tag) <= genres().size()
                    ? genres().get(Integer.parseInt(tag) - 1) : tag;
            List<JsonObject> playlists = new ArrayList<>();
            for (JsonObject playlist : all("playlists")) {
                for (JsonObject song : members("playlists", playlist)) {
                    if (genre.equalsIgnoreCase(text(song, "genre"))) {
                        playlists.add(playlist);
                        break;
                    }
                }
            }
            return response(bucketView(genre, "playlists", playlists, page));
        });
        // The podcast listing that DataManager.fetchPodcastBucket names by its full address.
        s.add("webservice/tunely/content/home_v2/podcast_listing", r -> {
            r.query.put("kind", "podcast");
            return s.endpoint("bucket/genre").answer(r);
        });

        // Artists, follows, similar.
        s.add("artist/detail", r -> response(artistOrShowDetail(r.param("artist_id", ""))));
        s.add("content/artist/details", r -> response(artistDetail(need("artists", r.param("artist_id", "")))));
        s.add("artist/bucket", r -> {
            JsonObject artist = need("artists", r.param("artist_id", ""));
            int start = number(r, "start", 0);
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject album : catalogue.all("albums")) {
                if (album.get("artistId").getAsLong() == id(artist)) {
                    albums.add(album);
                }
            }
            List<JsonObject> playlists = new ArrayList<>();
            List<JsonObject> songs = members("artists", artist);
            for (JsonObject playlist : catalogue.all("playlists")) {
                if (members("playlists", playlist).stream().anyMatch(songs::contains)) {
                    playlists.add(playlist);
                }
            }
            List<JsonObject> podcasts = new ArrayList<>();
            for (JsonObject podcast : catalogue.all("podcasts")) {
                if (title(artist).equals(text(podcast, "author"))) {
                    podcasts.add(podcast);
                }
            }
            List<JsonObject> others = all("artists");
            others.removeIf(a -> id(a) == id(artist));
            return response(obj("songs", mediaItems("songs", slice(songs, start, ITEMS_PER_PAGE)),
                    "playlists", mediaItems("playlists", playlists), "albums", mediaItems("albums", albums),
                    "podcasts", mediaItems("podcasts", podcasts), "similarArtists", mediaItems("artists", others)));
        });
        s.add("artist/follow", this::follow);
        s.add("user/followed_artists", r -> {
            List<JsonObject> followed = new ArrayList<>();
            List<JsonObject> recommended = new ArrayList<>();
            for (JsonObject artist : all("artists")) {
                (state.followedArtists.contains(id(artist)) ? followed : recommended).add(artist);
            }
            int start = number(r, "start", 0);
            int length = number(r, "length", ITEMS_PER_PAGE);
            Function<JsonObject, JsonElement> item = a -> obj("id", String.valueOf(id(a)), "name", title(a),
                    "content_title", title(a), "typeid", "artist", "description", text(a, "language"), "image", art("artists", id(a)));
            return obj("RESPONSE", obj("title", "Recommended Artists", "follow", array(slice(followed, start, length), item),
                    "Rec", array(recommended, item)));
        });
        s.add("content/similar", r -> {
            String section = section(r.param("type", ""));
            JsonObject e = need(section, r.param("content_id", ""));
            List<JsonObject> others = all(section);
            others.removeIf(o -> id(o) == id(e));
            return response(mediaItems(section, others));
        });

        // Favourites.
        s.add("user/favorite/add_favorite", r -> setFavourite(r, true));
        s.add("user/favorite/remove_favorite", r -> setFavourite(r, false));
        s.add("user/badge_alert", r -> {
            state.badgeAlerts.add(r.param("type", "") + ":" + r.param("content_id", "") + ":" + r.param("action", ""));
            return status(200, "ok");
        });

        // Discover, search, streams.
        s.add("discover/search", r -> {
            List<JsonObject> songs = new ArrayList<>();
            // A mood opened by its id alone (a moods/<id> link) has no name: its id comes as the category.
            String mood = r.param("mood", "").isEmpty() ? r.param("category", "") : r.param("mood", "");
            String genre = r.param("genre", "");
            for (JsonObject song : inLanguages(all("songs"), r.param("language", ""))) {
                JsonObject moodOf = catalogue.find("moods", song.get("mood").getAsLong());
                if ((mood.isEmpty() || mood.equalsIgnoreCase(text(moodOf, "name")) || mood.equals(text(moodOf, "id")))
                        && (genre.isEmpty() || genre.equalsIgnoreCase(text(song, "genre")))) {
                    songs.add(song);
                }
            }
            return response(mediaItems("songs", songs));
        });
        s.add("search", r -> {
            // Both search requests read this: EventDetailsRequest the "response", SearchRequest the bare keys.
            String query = r.param("query", "");
            String type = r.param("type", "");
            JsonArray found = searchItems(type, query, r.param("artist_id", ""));
            JsonObject result = obj("query", query, "type", type, "typeId", r.param("type_id", ""), "totalCount", found.size(),
                    "mediaItems", page(found, Math.max(1, number(r, "start", 1)) - 1, number(r, "limit", number(r, "length", 30))));
            if (found.size() == 0) {
                result.addProperty("message", "Nothing found for \"" + query + "\"");
            }
            JsonObject both = result.deepCopy();
            both.add("response", result);
            return both;
        });
        s.add("search/trending", r -> obj("mediaItems", mediaItems("songs", byPlays("songs"))));
        s.add("video/stream", r -> {
            JsonObject video = need("videos", r.param("content_id", ""));
            // Videos have no picture here: both URLs play the entry's WAV tone, and the poster is
            // its generated cover.
            return response(obj("videoUrl", audioUrl("videos", id(video)), "fallbackUrl", audioUrl("videos", id(video)),
                    "posterUrl", art("videos", id(video)), "videoType", "progressive"));
        });
        s.add("video/playlist", r -> {
            JsonObject playlist = need("videoPlaylists", r.param("content_id", ""));
            return response(obj("contentDetails", content("videoPlaylists", playlist),
                    "videoList", mediaItems("videos", members("videoPlaylists", playlist))));
        });
        s.add("podcast/stream", r -> {
            JsonObject episode = need("episodes", r.param("content_id", ""));
            return obj("node", obj("data", obj("url", audioUrl("episodes", id(episode)), "ttl", 3600000)));
        });
        s.add("podcast/duration", r -> {
            String operation = r.param("operation", "get");
            if ("all".equals(operation)) {
                JsonArray durations = new JsonArray();
                for (JsonObject episode : all("episodes")) {
                    if (state.episodePositions.containsKey(id(episode))) {
                        durations.add(obj("id", id(episode), "streamedDuration", state.episodePositions.get(id(episode)),
                                "totalDuration", episode.get("duration").getAsLong()));
                    }
                }
                return response(durations);
            }
            JsonObject episode = need("episodes", r.param("content_id", ""));
            if ("save".equals(operation)) {
                state.episodePositions.put(id(episode), Long.parseLong(r.param("duration", r.param("streamed_duration", "0"))));
            } else if ("del".equals(operation)) {
                state.episodePositions.remove(id(episode));
            }
            return response(obj("streamedDuration", state.episodePositions.getOrDefault(id(episode), 0L),
                    "totalDuration", episode.get("duration").getAsLong()));
        });
        s.add("radio/live", r -> {
            List<JsonObject> stations = all("stations");
            if (!r.param("radio_id", "").isEmpty()) {
                stations = Arrays.asList(need("stations", r.param("radio_id", "")));
            }
            int start = number(r, "start", 0);
            int end = number(r, "end", start + ITEMS_PER_PAGE);
            return response(array(slice(stations, start, end - start + 1), this::liveStation));
        });
        s.add("live_radio", r -> {
            String channel = r.param("channel", "");
            JsonObject station = null;
            for (JsonObject e : all("stations")) {
                if (title(e).toLowerCase(Locale.ROOT).replace(' ', '-').equals(channel)) {
                    station = e;
                }
            }
            if (station == null) {
                throw new IllegalArgumentException("no station " + channel);
            }
            JsonObject song = nowPlaying(station);
            JsonObject item = mediaItem("songs", song);
            JsonObject now = obj("name", title(station), "trackId", id(song), "contentId", id(station), "trackName", title(song),
                    "artistName", item.get("artistName"), "albumName", item.get("albumName"));
            now.add("currentDetails", now.deepCopy());
            return now;
        });
        // A live station's stream (its answers' stream URLs end in "title="): the station's tone for
        // its round of songs, a minute at least. The player's now-playing poll asks the same URL
        // with the title and "platform=live" added, and gets the song on now.
        s.add("live_radio/stream", r -> {
            JsonObject station = need("stations", r.param("id", ""));
            if ("live".equals(r.param("platform", ""))) {
                return liveNow(station);
            }
            // A finite WAV rather than an endless broadcast: the station's tone for its songs'
            // summed seconds, at least 60. A station whose songs total 45 seconds therefore still
            // plays one minute.
            return new ApiServer.Bytes("audio/wav", Audio.wav(tone("stations", station),
                    (int) Math.max(60, duration("stations", station))));
        });
        s.add("lyrics/backgrounds", r -> response(array(catalogue.all("lyricsBackgrounds"), b -> obj("id", id(b),
                "bg_color", text(b, "bg_color"), "bg_img_path", art("lyrics", id(b)), "text_color", text(b, "text_color")))));

        // The user.
        s.add("user/login", this::login);
        s.add("forgot_password", r -> {
            JsonObject answer = forgotPassword(form(r).getOrDefault("email", r.param("email", null)));
            return status(Integer.parseInt(answer.get("code").getAsString()), answer.get("message").getAsString());
        });
        s.add("languages", r -> obj("languages", array(catalogue.all("languages"), l -> obj("id", text(l, "id"),
                "name", text(l, "name"), "selectedImageUrl", art("languages", l.get("id").getAsLong()),
                "unselectedImageUrl", art("languages", l.get("id").getAsLong()), "gradientColors",
                l.has("gradientColors") ? l.getAsJsonArray("gradientColors") : new JsonArray()))));
        s.add("user/languages", r -> {
            String chosen = r.param("languages", form(r).get("languages"));
            if (chosen != null) {
                state.languages.clear();
                state.languages.addAll(Arrays.asList(chosen.split(",")));
            }
            return response(userLanguages());
        });
        s.add("user/coins", r -> response(obj("url", rewardsPage(r))));
        s.add("webservice/app/user/rewards/getusercoinsdetails", r -> response(obj("url", rewardsPage(r))));
        s.add("user/rewards", r -> html("<h1>Coins</h1><p>" + state.coins(r.param("user_id", "")) + "</p>"));
        s.add("app/version", this::appVersion);
        s.add("app", r -> html("<h1>MyPlay</h1>"));
        // Offers are always empty, whatever device or request; device/register stores nothing and
        // always reports success.
        s.add("device_offer", r -> response(obj("message", "")));
        s.add("device_offer/oem", r -> response(obj("message", "")));
        s.add("device/register", r -> status(200, "registered"));
        s.add("user/continue_listening", r -> {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            if (body.has("items")) {
                for (JsonElement item : body.getAsJsonArray("items")) {
                    JsonObject o = item.getAsJsonObject();
                    state.continueListening.remove(o.get("id").getAsLong());
                    state.continueListening.put(o.get("id").getAsLong(), o);
                }
            }
            if (body.has("content_id")) {
                state.played.add(body.get("content_id").getAsLong());
            }
            List<JsonObject> row = new ArrayList<>(state.continueListening.values());
            Collections.reverse(row);
            return response(array(row, o -> o));
        });
        // No coupon is ever accepted. A request naming a known account gets code 201 with an
        // invalid-coupon message, any other request gets 202 asking to sign in, and the state is
        // left unchanged.
        s.add("coupon/redeem", r -> response(state.account(r.param("user_id", form(r).getOrDefault("user_id", ""))) == null
                ? obj("code", 202, "message", "Please sign in first.")
                : obj("code", 201, "message", "The coupon " + form(r).getOrDefault("coupon_code", "") + " is not valid.")));
        s.add("user/preferences", r -> {
            String languages = form(r).get("language");
            if ("POST".equals(r.method) && languages != null) {
                state.languages.clear();
                state.languages.addAll(Arrays.asList(languages.split(",")));
            }
            return status(200, "POST".equals(r.method) ? "Preferences saved" : "ok");
        });
        s.add("activity/delete", r -> {
            state.played.clear();
            state.continueListening.clear();
            return status(200, "Your activity was deleted");
        });
        s.add("artwork", r -> {
            // The covers of the entries of the asked type, under each asked size.
            String section = needSection(r.param("type", ""));
            JsonArray urls = array(all(section), e -> new JsonPrimitive(art(section, id(e))));
            JsonObject sizes = new JsonObject();
            for (String size : r.param("image_sizes", "500x500").split(",")) {
                sizes.add(size, urls);
            }
            return response(sizes);
        });
        ApiServer.Endpoint downloadStatus = r -> state.isSubscribed()
                ? status(200, r.param("operation", "") + " of " + r.param("content_id", "") + " recorded")
                : status(403, "Downloads need a subscription");
        s.add("download/status", downloadStatus);
        s.add("pay/status", downloadStatus);
        s.add("user/settings/get_mystream_settings", r -> streamSettings());
        s.add("user/settings/save_mystream_settings", r -> {
            r.query.forEach((k, v) -> {
                if (!Arrays.asList("user_id", "device_os", "app_version", "device_model", "hardware_id", "os_version").contains(k)) {
                    state.streamSettings.put(k, v);
                }
            });
            return streamSettings();
        });
        s.add("pay/renewal/manage_autorenewal.php", r -> {
            // Only a flag in memory: no order is looked up or renewed, and auto_renew reads 1 only
            // while the user is also subscribed.
            state.autoRenew = "1".equals(r.param("auto_renewal", "0"));
            return response(obj("auto_renew", state.autoRenew && state.isSubscribed() ? 1 : 0, "order_id", r.param("order_id", "")));
        });
        registerMore();
    }

    /** Details of a song, video, station or episode (MediaTrackDetails JSON). */
    private JsonObject trackDetails(String section, JsonObject e) {
        JsonObject o = mediaItem(section, e);
        boolean paid = state.isSubscribed();
        if ("songs".equals(section) && catalogue.lyrics(id(e)).size() > 0) {
            o.addProperty("lyricsUrl", base() + lyricsFile(e));
            o.addProperty("lyricsPath", base() + lyricsFile(e));
        }
        o.addProperty("genre", text(e, "genre"));
        o.addProperty("favoriteCount", favourite(section, id(e)) ? 1 : 0);
        o.addProperty("numOfPlays", plays(id(e)));
        o.addProperty("video", "videos".equals(section));
        o.addProperty("artistAvailable", o.has("artistId"));
        o.addProperty("ads", !paid);
        o.addProperty("downloadEnabled", paid);
        o.addProperty("favoriteEnabled", true);
        o.addProperty("likeEnabled", true);
        o.addProperty("trivia", "songs".equals(section) && !trivia(e).isEmpty());
        return o;
    }

    /** The section the members of a set are in. */
    private static String memberSection(String section) {
        return "podcasts".equals(section) ? "episodes" : "videoPlaylists".equals(section) ? "videos" : "songs";
    }

    /** Details of an album, playlist, artist, podcast or video playlist (MediaSetDetails JSON). */
    private JsonObject setDetails(String section, JsonObject e) {
        JsonObject item = mediaItem(section, e);
        List<JsonObject> members = members(section, e);
        String of = memberSection(section);
        return obj("id", id(e), "title", title(e), "subtitle", item.get("subtitle"), "description", text(e, "description"),
                "primaryArtist", item.get("artistName"), "typeName", KINDS.get(section)[2], "mediaType", KINDS.get(section)[0],
                "language", item.get("language"), "year", text(e, "releaseYear"), "imageUrl", art(section, id(e)),
                "bigImageUrl", art(section, id(e)), "images", images(section, id(e)), "numberOfTracks", members.size(),
                "videoCount", "videos".equals(of) ? members.size() : 0, "favoriteCount", favourite(section, id(e)) ? 1 : 0,
                "tracks", array(members, m -> track(of, m)), "mediaItems", mediaItems(of, members));
    }

    private JsonObject details(String section, JsonObject e) {
        return playable(section) ? trackDetails(section, e) : setDetails(section, e);
    }

    /** A bare HomeListingResponse of one bucket, its items paged too. */
    private JsonObject listingOf(String section, String title, List<JsonObject> entries, int page, int limit) {
        List<JsonObject> buckets = new ArrayList<>();
        buckets.add(bucket(section, title, KINDS.get(section)[2], section, entries));
        return listing(buckets, 1, mediaItems(section, slice(entries, (Math.max(1, page) - 1) * limit, limit)));
    }

    private static JsonObject items(JsonArray mediaItems) {
        return obj("mediaItems", mediaItems, "totalCount", mediaItems.size());
    }

    /** Others of the same section, those sharing the entry's artist or genre first. */
    private List<JsonObject> similar(String section, JsonObject e) {
        List<JsonObject> near = new ArrayList<>();
        List<JsonObject> far = new ArrayList<>();
        for (JsonObject other : all(section)) {
            if (id(other) != id(e)) {
                boolean close = (other.has("artistId") && other.get("artistId").equals(e.get("artistId")))
                        || (other.has("genre") && other.get("genre").equals(e.get("genre")));
                (close ? near : far).add(other);
            }
        }
        near.addAll(far);
        return near;
    }

    private JsonObject podcast(JsonObject p) {
        return obj("id", id(p), "title", title(p), "author", text(p, "author"), "description", text(p, "description"),
                "imageUrl", art("podcasts", id(p)), "language", text(p, "language"), "releaseYear", text(p, "releaseYear"),
                "episodeCount", members("podcasts", p).size());
    }

    private JsonObject subscriptionStatus() {
        boolean paid = state.isSubscribed();
        String name = state.loggedInEmail == null ? "" : state.loggedInEmail.replaceAll("@.*", "");
        // A subscription runs from today for its 30 remaining days.
        java.time.format.DateTimeFormatter dateTime = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        java.time.LocalDateTime today = java.time.LocalDateTime.now();
        // The plan dates are made up on each call: a subscriber's start is now and the end 30 days
        // later, so both shift between calls, and remainingDays is fixed at 30.
        return obj("subscription", obj("status", paid ? 1 : 0, "premium", paid, "adsEnabled", !paid,
                        "planName", paid ? "Premium" : "", "paymentSourceDetail", paid ? "card" : "", "remainingDays", paid ? 30 : 0,
                        "startDate", paid ? today.format(dateTime) : "", "endDate", paid ? today.plusDays(30).format(dateTime) : "",
                        "benefits", new JsonArray(), "cancelStatus", paid && state.autoRenew ? 1 : 0),
                "user", obj("firstName", name, "lastName", "", "profileImage", ""),
                "autoRenewal", obj("status", paid && state.autoRenew ? 1 : 0, "message", ""));
    }

    /** The tracks of a playlist of the user (a user id), or of "recent" (the songs played, newest first). */
    private List<JsonObject> playlistSongs(String playlistId, String user) {
        List<JsonObject> songs = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        if ("recent".equals(playlistId)) {
            for (int i = state.played.size() - 1; i >= 0; i--) {
                if (!ids.contains(state.played.get(i))) {
                    ids.add(state.played.get(i));
                }
            }
        } else {
            ids.addAll(userPlaylist(playlistId, user).songs);
        }
        for (long id : ids) {
            JsonObject song = catalogue.find("songs", id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /** The playlist with this id that the user (a user id) made, or a refusal. */
    private UserState.Playlist userPlaylist(String id, String user) {
        UserState.Playlist playlist = state.playlists.get(Long.parseLong(id.trim()));
        if (playlist == null || !playlist.owner.equals(user)) {
            throw new IllegalArgumentException("no playlist " + id);
        }
        return playlist;
    }

    private static List<Long> ids(String commaList) {
        List<Long> ids = new ArrayList<>();
        for (String id : (commaList == null ? "" : commaList).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    private static JsonObject playlistJson(UserState.Playlist p) {
        return obj("id", p.id, "name", p.name, "trackCount", p.songs.size());
    }

    /**
     * A play event's answer: an account's first one earns it the First Play badge, with the coin
     * the play brings (BadgesAndCoins JSON under "badge").
     */
    private JsonObject firstPlayBadge(String userId, JsonObject answer) {
        if (state.account(userId) != null && state.firstPlayBadges.add(userId)) {
            answer.add("badge", obj("topMessage", "First Play", "bottomMessage", "You played your first song.",
                    "coins", 1, "displayType", 2));
        }
        return answer;
    }

    /** A playlist change (create, update, delete): UserPlaylistSetStatus JSON. */
    private JsonObject changePlaylist(ApiServer.Request r, String method) {
        Map<String, String> f = form(r);
        String name = f.getOrDefault("name", "");
        String user = f.getOrDefault("user_id", "");
        List<Long> tracks = ids(f.get("track_ids"));
        for (long id : tracks) {
            need("songs", String.valueOf(id));
        }
        if ("create".equals(method)) {
            for (UserState.Playlist p : state.playlists.values()) {
                if (p.owner.equals(user) && p.name.equalsIgnoreCase(name)) {
                    return obj("code", 409, "message", "You already have a playlist called " + name, "data", obj("playlist", playlistJson(p)));
                }
            }
            UserState.Playlist p = state.newPlaylist(name, user);
            p.songs.addAll(tracks);
            return obj("code", 201, "message", "Playlist " + name + " created", "data", obj("playlist", playlistJson(p)));
        }
        UserState.Playlist p = userPlaylist(f.getOrDefault("playlist_id", "0"), user);
        if ("update".equals(method)) {
            if (!name.isEmpty()) {
                p.name = name;
            }
            for (long id : tracks) {
                if (!p.songs.contains(id)) {
                    p.songs.add(id);
                }
            }
        } else if (tracks.isEmpty()) {
            state.playlists.remove(p.id);
        } else {
            p.songs.removeAll(tracks);
        }
        return obj("code", 200, "message", "Playlist " + p.name + " saved", "data", obj("playlist", playlistJson(p)));
    }

    private void registerMore() {
        ApiServer s = server;

        // Playback and details.
        s.add("media/details", r -> {
            String section = section(r.param("type", ""));
            return response(details(section, need(section, r.param("content_id", ""))));
        });
        s.add("media/handle", r -> {
            // The stream of a track; without a type, the playable with that id, songs first.
            String section = section(r.param("type", ""));
            long id = Long.parseLong(r.param("content_id", "").trim());
            for (String each : new String[]{"songs", "episodes", "videos", "stations"}) {
                if (section == null && find(each, id) != null) {
                    section = each;
                }
            }
            JsonObject e = need(section, String.valueOf(id));
            return obj("node", obj("data", obj("url", audioUrl(section, id), "ttl", 3600000)), "response", trackDetails(section, e));
        });
        s.add("media/info", r -> {
            String section = section(r.param("type", ""));
            return response(mediaItem(section, need(section, r.param("content_id", ""))));
        });
        s.add("media/extra_info", r -> {
            String section = section(r.param("type", ""));
            return response(details(section, need(section, r.param("content_id", ""))));
        });
        s.add("lyrics", r -> {
            JsonArray lines = catalogue.lyrics(need("songs", r.param("id", "")).get("id").getAsLong());
            StringBuilder text = new StringBuilder();
            lines.forEach(line -> text.append(line.getAsString()).append('\n'));
            return new ApiServer.Bytes("text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
        });
        s.add("track/trivia", r -> {
            JsonObject song = need("songs", r.param("content_id", ""));
            return obj("content_id", id(song), "facts", array(trivia(song), JsonPrimitive::new));
        });
        s.add("radio/artist/tracks", r -> {
            String section = section(r.param("type", "artist"));
            JsonObject e = need(section, r.param("content_id", ""));
            JsonObject artist = "artists".equals(section) ? e : artistOf(e);
            List<JsonObject> songs = members("artists", artist);
            return obj("tracks", array(songs, m -> track("songs", m)), "mediaItem", mediaItem("artists", artist),
                    "user_fav", state.followedArtists.contains(id(artist)) ? 1 : 0);
        });
        s.add("radio/station", r -> response(liveStation(need("stations", r.param("station_id", "")))));
        s.add("radio/stations", r -> response(array(all("stations"), this::liveStation)));
        s.add("radio/list", r -> listingOf("stations", "Radio", all("stations"), 1, ITEMS_PER_PAGE));
        s.add("podcast/details", r -> {
            String id = r.param("content_id", "");
            JsonObject episode = find("episodes", Long.parseLong(id.trim()));
            JsonObject show = episode != null ? need("podcasts", episode.get("podcastId").getAsString()) : need("podcasts", id);
            List<JsonObject> episodes = members("podcasts", show);
            // A show with no episodes yet: no episode, an empty list.
            JsonObject shown = episode != null ? episode : episodes.isEmpty() ? null : episodes.get(0);
            return obj("info", podcast(show), "episode", shown == null ? null : mediaItem("episodes", shown),
                    "episodeList", items(audioEpisodes(mediaItems("episodes", episodes))));
        });
        s.add("podcast/similar", r -> {
            List<JsonObject> others = all("podcasts");
            others.removeIf(p -> String.valueOf(id(p)).equals(r.param("content_id", "")));
            return obj("podcasts", array(others, this::podcast));
        });
        s.add("podcast/list", r -> {
            // The podcast landing reads the categories bucket and the podcasts' (type 109) bucket.
            List<JsonObject> podcasts = inLanguages(all("podcasts"), r.param("language", ""));
            List<JsonObject> buckets = new ArrayList<>();
            if (number(r, "page", 1) == 1 && !podcasts.isEmpty()) {
                JsonObject shows = bucket("109", "Podcasts", "109", "podcasts", podcasts);
                List<JsonObject> categories = new ArrayList<>();
                for (JsonObject podcast : podcasts) {
                    String category = text(podcast, "language");
                    if (categories.stream().noneMatch(c -> c.get("title").getAsString().equals(category))) {
                        categories.add(obj("id", categories.size() + 1, "title", category, "type", "podcastCategoriesBucket",
                                "imageUrl", art("podcasts", categories.size() + 1), "backgroundColor",
                                String.format("#%06X", Color.getHSBColor(categories.size() * 0.3f, 0.5f, 0.8f).getRGB() & 0xFFFFFF)));
                    }
                }
                buckets.add(obj("id", "podcastCategoriesBucket", "bucketId", "podcastCategoriesBucket", "title", "Categories",
                        "type", "podcastCategoriesBucket", "viewType", 3, "section", "podcast", "contents", array(categories, c -> c)));
                buckets.add(shows);
            }
            return listing(buckets, 1, mediaItems("podcasts", podcasts));
        });

        // Listings, related, search.
        s.add("user/recommended", r -> {
            String section = needSection(r.param("type", "song"));
            List<JsonObject> entries = all(section);
            entries.sort((a, b) -> Long.compare(plays(id(a)), plays(id(b))));
            return withItems(listingOf(section, "Recommended", entries, number(r, "page", 1), number(r, "limit", ITEMS_PER_PAGE)));
        });
        s.add("user/bucket", r -> {
            String section = section(r.param("bucket_id", ""));
            // Without a known bucket, the section the listing was opened from (e.g. "video").
            section = section == null ? needSection(r.param("section", "")) : section;
            // In the content languages asked for, else those the user saved.
            String languages = r.param("language", String.join(",", state.languages));
            return bucketView(KINDS.get(section)[2], section, inLanguages(all(section), languages), number(r, "page", 1));
        });
        s.add("video/playlist/tracks", r -> {
            String bucket = r.param("bucket_id", "");
            JsonObject playlist = bucket.matches("\\d+") ? find("videoPlaylists", Long.parseLong(bucket)) : null;
            return bucketView(playlist == null ? "Videos" : title(playlist), "videos",
                    playlist == null ? all("videos") : members("videoPlaylists", playlist), number(r, "page", 1));
        });
        s.add("user/for_you", r -> listing(forYou(r.param("language", "")), number(r, "page", 1), new JsonArray()));
        s.add("user/rec_songs", r -> {
            List<JsonObject> songs = byPlays("songs");
            List<Long> seeds = ids(r.param("track_ids", ""));
            songs.removeIf(song -> seeds.contains(id(song)));
            return listingOf("songs", "Recommended songs", songs, number(r, "page", 1), number(r, "limit", ITEMS_PER_PAGE));
        });
        s.add("user/recommended_media", r -> {
            String section = needSection(r.param("type", "song"));
            return listingOf(section, "Recommended", inLanguages(all(section), r.param("language", "")), 1, ITEMS_PER_PAGE);
        });
        s.add("content/new_releases", r -> {
            List<JsonObject> albums = inLanguages(all("albums"), r.param("language", ""));
            albums.sort((a, b) -> text(b, "releaseYear").compareTo(text(a, "releaseYear")));
            return listingOf("albums", "New releases", albums, 1, ITEMS_PER_PAGE);
        });
        s.add("charts/top", r -> listingOf("songs", "Top songs", byPlays("songs"), 1, ITEMS_PER_PAGE));
        s.add("charts/items", r -> {
            String section = needSection(r.param("type", "song"));
            return listingOf(section, "Top", byPlays(section), 1, number(r, "limit", ITEMS_PER_PAGE));
        });
        s.add("media/similar", r -> {
            String section = section(r.param("type", ""));
            List<JsonObject> others = similar(section, need(section, r.param("content_id", "")));
            return items(mediaItems(section, slice(others, Math.max(1, number(r, "start", 1)) - 1, number(r, "limit", ITEMS_PER_PAGE))));
        });
        s.add("content/media/related", r -> {
            String section = section(r.param("type", ""));
            return items(mediaItems(section, similar(section, need(section, r.param("content_id", "")))));
        });
        s.add("video/related", r -> {
            if ("0".equals(r.param("content_id", "")) && !"0".equals(r.param("album_id", "0"))) {
                // An item standing only for its album: the album's videos.
                List<JsonObject> inAlbum = new ArrayList<>();
                for (JsonObject video : all("videos")) {
                    if (video.has("albumId") && video.get("albumId").getAsString().equals(r.param("album_id", ""))) {
                        inAlbum.add(video);
                    }
                }
                return items(mediaItems("videos", inAlbum));
            }
            String section = section(r.param("type", "video"));
            JsonObject e = need(section, r.param("content_id", ""));
            List<JsonObject> videos = "videos".equals(section) ? similar("videos", e) : new ArrayList<>();
            if (!"videos".equals(section)) {
                JsonObject artist = artistOf(e);
                for (JsonObject video : all("videos")) {
                    if (artist != null && video.get("artistId").getAsLong() == id(artist)) {
                        videos.add(video);
                    }
                }
            }
            return items(mediaItems("videos", videos));
        });
        s.add("discover/tracks", r -> {
            List<JsonObject> songs = new ArrayList<>();
            String mood = r.param("mood", "");
            String genre = r.param("genre", "");
            int from = number(r, "era_from", 0);
            int to = number(r, "era_to", 9999);
            // The options page names a language ("English"); its first three letters are its code.
            for (JsonObject song : inLanguages(all("songs"), r.param("language", "").replaceAll("^(...).*", "$1"))) {
                JsonObject album = albumOf(song);
                int year = album == null ? from : Integer.parseInt(text(album, "releaseYear"));
                if ((mood.isEmpty() || mood.equals(song.get("mood").getAsString())) && (genre.isEmpty() || genre.equalsIgnoreCase(text(song, "genre")))
                        && year >= from && year <= to) {
                    songs.add(song);
                }
            }
            return items(mediaItems("songs", songs));
        });
        s.add("music/categories", r -> {
            // The mood radio's categories are the content languages, each with the genres of its songs.
            JsonArray categories = new JsonArray();
            JsonArray genres = new JsonArray();
            for (JsonObject l : catalogue.all("languages")) {
                JsonArray ofLanguage = new JsonArray();
                for (JsonObject song : inLanguages(all("songs"), text(l, "name").substring(0, 3))) {
                    if (!ofLanguage.contains(new JsonPrimitive(text(song, "genre")))) {
                        ofLanguage.add(text(song, "genre"));
                    }
                }
                categories.add(text(l, "name"));
                genres.add(obj("category", text(l, "name"), "genres", ofLanguage));
            }
            // With the moods (id, name) the mood radio's options page offers.
            return response(obj("categories", categories, "genres", genres, "moods", array(catalogue.all("moods"), m -> m)));
        });
        s.add("app/languages", r -> array(catalogue.all("languages"), l -> obj("displayName", text(l, "name"),
                "code", text(l, "name").substring(0, 3).toLowerCase(Locale.ROOT), "languageId", text(l, "id"))));

        // The user's state.
        s.add("user/favorite/status", r -> {
            String section = section(r.param("type", ""));
            JsonObject e = need(section, r.param("content_id", ""));
            boolean on = "artists".equals(section) ? state.followedArtists.contains(id(e)) : favourite(section, id(e));
            return obj("code", 200, "content_id", id(e), "user_fav", on ? 1 : 0, "message", "");
        });
        s.add("content/user/favorites", r -> {
            String section = section(r.param("type", "TRACK"));
            List<JsonObject> favourites = new ArrayList<>();
            for (JsonObject e : all(section)) {
                if (favourite(section, id(e))) {
                    favourites.add(e);
                }
            }
            JsonArray page = mediaItems(section, slice(favourites, Math.max(1, number(r, "start", 1)) - 1, number(r, "length", 30)));
            return obj("mediaItems", page, "totalCount", favourites.size());
        });
        s.add("user/play_history", r -> {
            int limit = number(r, "limit", 30);
            return items(mediaItems("songs", slice(playlistSongs("recent", ""), (Math.max(1, number(r, "start", 1)) - 1) * limit, limit)));
        });
        s.add("user/recently_played", r -> {
            List<JsonObject> row = new ArrayList<>(state.continueListening.values());
            Collections.reverse(row);
            return array(row, o -> o);
        });
        s.add("content/user/info", r -> subscriptionStatus().get("user"));
        s.add("playlist/tracklist", r -> {
            String playlistId = r.param("playlist_id", "recent");
            List<JsonObject> songs = playlistSongs(playlistId, r.param("user_id", ""));
            int limit = number(r, "limit", 30);
            JsonArray tracks = new JsonArray();
            int position = Math.max(1, number(r, "start", 1)) - 1;
            for (JsonObject song : slice(songs, position, limit)) {
                JsonObject item = mediaItem("songs", song);
                tracks.add(obj("id", ++position, "contentId", id(song), "title", title(song), "albumName", item.get("albumName"),
                        "albumId", item.get("albumId"), "artistName", item.get("artistName"), "imageUrl", art("songs", id(song)),
                        "duration", song.get("duration").getAsLong(), "extraData", ""));
            }
            return obj("code", 200, "data", obj("tracks", tracks, "totalCount", songs.size()));
        });
        s.add("playlist/create", r -> changePlaylist(r, "create"));
        s.add("playlist/update", r -> changePlaylist(r, "update"));
        s.add("playlist/delete", r -> changePlaylist(r, "delete"));
        s.add("playlist/sync", r -> {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            String user = body.has("user_id") ? text(body, "user_id") : "";
            List<UserState.Playlist> own = new ArrayList<>(state.playlists.values());
            own.removeIf(o -> !o.owner.equals(user));
            if (body.has("playlists")) {
                for (JsonElement element : body.getAsJsonArray("playlists")) {
                    JsonObject p = element.getAsJsonObject();
                    String name = text(p, "name");
                    boolean known = p.has("id") && own.stream().anyMatch(o -> o.id == p.get("id").getAsLong());
                    if (!known && name != null && own.stream().noneMatch(o -> o.name.equalsIgnoreCase(name))) {
                        own.add(state.newPlaylist(name, user));
                    }
                }
            }
            return array(own, Endpoints::playlistJson);
        });
        s.add("user/activity", r -> {
            Map<String, String> f = form(r);
            String action = f.getOrDefault("action", "");
            String section = section(f.getOrDefault("content_type", "song"));
            JsonObject e = need(section, f.getOrDefault("content_id", ""));
            if ("favorite".equals(action)) {
                state.favourites.add(UserState.favouriteKey(section, id(e)));
            } else {
                state.played.add(id(e));
                state.pings.add(r.body);
            }
            return status(200, "ok");
        });
        s.add("mediaEventv2.py", r -> {
            state.pings.add(r.param("cid", "") + " " + r.param("uevent", "") + " " + r.param("dur", ""));
            if (r.param("cid", "").matches("\\d+")) {
                state.played.add(Long.parseLong(r.param("cid", "")));
            }
            if (state.account(r.param("uid", "")) != null) {
                // One coin per ping from a known account, whatever the event or duration, so
                // several pings for one play each add a coin.
                state.coins.merge(r.param("uid", ""), 1, Integer::sum);
            }
            return firstPlayBadge(r.param("uid", ""), status(200, "ok"));
        });
        s.add("user/settings", r -> {
            Map<String, String> f = form(r);
            f.remove("user_id");
            state.streamSettings.putAll(f);
            state.autoRenew = "1".equals(f.getOrDefault("auto_renew", state.autoRenew ? "1" : "0"));
            return status(200, "Settings saved");
        });
        // Nothing is posted anywhere; the answer only echoes the network the form names.
        s.add("social/share", r -> status(200, "Shared on " + form(r).getOrDefault("network", "")));
        // Every third-party sign-in is refused with code 400, whichever login_type the form names.
        s.add("user/login/provider", r -> obj("code", "400", "message",
                "Sign-in by " + form(r).getOrDefault("login_type", "this provider") + " is not offered."));

        // The pay service: the user stays unpaid unless a test's own call made them a subscriber.
        s.add("pay/subscription/status", r -> subscriptionStatus());
        s.add("pay/telco/verify", r -> subscriptionStatus());
        // No telco lookup is made: the number and the subscriber identity always come back empty.
        s.add("pay/telco", r -> obj("msisdn", "", "imsi", ""));
        s.add("telco/report", r -> status(200, "ok"));
        // Neither pay/subscribe nor pay/payment/submit takes a payment or changes state. Each only
        // reports what state.isSubscribed() already says, as status "1" or "0".
        s.add("pay/subscribe", r -> obj("status", state.isSubscribed() ? "1" : "0", "message", "Payments are not taken here."));
        s.add("pay/payment/submit", r -> obj("status", state.isSubscribed() ? "1" : "0", "message", "Payments are not taken here."));

        // Each song's lyrics file, where its details point (the player caches lyrics by that path).
        for (JsonObject song : all("songs")) {
            if (catalogue.lyrics(id(song)).size() > 0) {
                s.add(lyricsFile(song), r -> {
                    StringBuilder text = new StringBuilder();
                    catalogue.lyrics(id(song)).forEach(line -> text.append(line.getAsString()).append('\n'));
                    return new ApiServer.Bytes("text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
                });
            }
        }
    }

    /** A song's lyrics file: ".lrc" when its lines are timed, ".txt" when they are plain text. */
    private String lyricsFile(JsonObject song) {
        return "lyrics/" + id(song) + (catalogue.lyrics(id(song)).get(0).getAsString().startsWith("[") ? ".lrc" : ".txt");
    }

    private JsonObject streamSettings() {
        JsonObject o = new JsonObject();
        state.streamSettings.forEach(o::addProperty);
        return obj("code", 200, "settings", o);
    }

    private JsonObject liveStation(JsonObject station) {
        JsonObject o = mediaItem("stations", station);
        String url = base() + "live_radio/stream?id=" + id(station) + "&title=";
        o.addProperty("streamUrl", url);
        o.addProperty("stationType", "live");
        o.addProperty("mediumQualityUrl", url);
        o.addProperty("highQualityUrl", url);
        o.addProperty("hdUrl", url);
        return o;
    }

    /** Entries the home carousel features: the ones the banners link to (app links: .../type/name/id). */
    private List<JsonObject> featured() {
        List<JsonObject> buckets = new ArrayList<>();
        for (JsonObject banner : catalogue.all("banners")) {
            String[] link = text(banner, "linkUrl").split("/");
            String section = section(link[link.length - 3]);
            JsonObject e = find(section, Long.parseLong(link[link.length - 1]));
            if (e != null) {
                buckets.add(bucket("banner" + id(banner), text(banner, "title"), "carousel", section, Arrays.asList(e)));
            }
        }
        return buckets;
    }

    /**
     * The for-you buckets: songs the user has not played yet, albums and artists, in the asked
     * languages; those of the artists the user follows, favoured or played come first.
     */
    private List<JsonObject> forYou(String languages) {
        List<JsonObject> seeds = new ArrayList<>();
        state.played.forEach(id -> seeds.add(find("songs", id)));
        state.favourites.forEach(f -> seeds.add(find(f.split(":")[0], Long.parseLong(f.split(":")[1]))));
        List<JsonObject> liked = new ArrayList<>();
        state.followedArtists.forEach(id -> liked.add(catalogue.find("artists", id)));
        seeds.stream().filter(Objects::nonNull).forEach(e -> liked.add(artistOf(e)));
        liked.removeIf(Objects::isNull);
        List<JsonObject> buckets = new ArrayList<>();
        String[][] rows = {{"songs", "Songs", "21"}, {"albums", "Albums", "1"}, {"artists", "Artists", "artist"}};
        for (String[] row : rows) {
            List<JsonObject> entries = inLanguages(all(row[0]), languages);
            entries.removeIf(e -> "songs".equals(row[0]) && state.played.contains(id(e)));
            entries.sort(Comparator.comparing(e -> liked.contains("artists".equals(row[0]) ? e : artistOf(e)) ? 0 : 1));
            if (!entries.isEmpty()) {
                buckets.add(bucket(row[0], row[1], row[2], row[0], entries));
            }
        }
        return buckets;
    }

    /** PromoUnit JSON of a banner, with the users it targets ("All Users", "Non Logged Users", "Pro User"…). */
    private JsonObject promo(JsonObject banner) {
        return obj("id", id(banner), "images", images("banners", id(banner)), "linkUrl", text(banner, "linkUrl"),
                "targetUsers", banner.has("targetUsers") ? banner.get("targetUsers") : new JsonArray());
    }

    /** Whether a banner targets the user (a user id): anyone, or by signed in or not, and paying or not. */
    private boolean targets(JsonObject banner, String user) {
        List<String> to = new ArrayList<>();
        if (banner.has("targetUsers")) {
            banner.getAsJsonArray("targetUsers").forEach(t -> to.add(t.getAsString()));
        }
        boolean pro = state.isSubscribed();
        return to.contains("All Users") || (state.account(user) != null
                ? to.contains("Logged in User") && to.contains(pro ? "Pro User" : "FREE Users")
                : to.contains("Non Logged Users") && (!pro || to.contains("Pro User")));
    }

    /** Song genres, in catalogue order. */
    private List<String> genres() {
        List<String> genres = new ArrayList<>();
        for (JsonObject song : catalogue.all("songs")) {
            if (!genres.contains(text(song, "genre"))) {
                genres.add(text(song, "genre"));
            }
        }
        return genres;
    }

    /** A section's entries, most played first (ties keep catalogue order). */
    private List<JsonObject> byPlays(String section) {
        List<JsonObject> entries = all(section);
        entries.sort((a, b) -> Long.compare(plays(id(b)), plays(id(a))));
        return entries;
    }

    private long plays(long id) {
        return state.played.stream().filter(p -> p == id).count();
    }

    /** The coins page of the account the request names by user id, or else by e-mail. */
    private String rewardsPage(ApiServer.Request r) {
        String userId = r.param("user_id", "");
        if (state.account(userId) == null && state.accounts.containsKey(r.param("email", ""))) {
            userId = state.userId(r.param("email", ""));
        }
        return base() + "user/rewards?user_id=" + userId;
    }

    /** A sign-in's answer: the account's user id and a new session token with the message. */
    private JsonObject signedIn(String message, String email) {
        return response(obj("code", "200", "message", message, "email", email, "user_id", state.userId(email),
                "token", state.newSession(email)));
    }

    /** What a live station plays now (LiveStationDetails JSON). */
    private JsonObject liveNow(JsonObject station) {
        JsonObject song = nowPlaying(station);
        JsonObject item = mediaItem("songs", song);
        JsonObject now = obj("name", title(station), "trackId", id(song), "contentId", id(station), "trackName", title(song),
                "artistName", item.get("artistName"), "albumName", item.get("albumName"));
        now.add("currentDetails", now.deepCopy());
        return now;
    }

    /**
     * NewVersionCheckResponse JSON when the server knows of a version newer than the one the app
     * sends ("version", numbers separated by dots; none counts as 0); no answer otherwise.
     */
    private JsonObject appVersion(ApiServer.Request r) {
        String latest = state.latestAppVersion();
        if (latest == null || compareVersions(latest, r.param("version", "")) <= 0) {
            return response(null);
        }
        return response(obj("updateUrl", base() + "app", "forceUpdate", false));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** A listing whose buckets also carry their tiles as "items" (the downloads screen's listings read them there). */
    private static JsonObject withItems(JsonObject listing) {
        for (JsonElement bucket : listing.getAsJsonArray("listings")) {
            bucket.getAsJsonObject().add("items", bucket.getAsJsonObject().get("contents"));
        }
        return listing;
    }

    /** A song's trivia, from the catalogue: its album and year, its artist's other songs, its mood, the playlists with it. */
    private List<String> trivia(JsonObject song) {
        List<String> facts = new ArrayList<>();
        JsonObject album = albumOf(song);
        if (album != null) {
            facts.add("From the album " + title(album) + " (" + text(album, "releaseYear") + ")");
        }
        JsonObject artist = artistOf(song);
        if (artist != null) {
            facts.add(title(artist) + " sings " + (members("artists", artist).size() - 1) + " more songs here");
        }
        JsonObject mood = song.has("mood") ? catalogue.find("moods", song.get("mood").getAsLong()) : null;
        if (mood != null) {
            facts.add("A " + text(mood, "name").toLowerCase(Locale.ROOT) + " " + text(song, "genre") + " song");
        }
        for (JsonObject playlist : all("playlists")) {
            if (members("playlists", playlist).stream().anyMatch(m -> id(m) == id(song))) {
                facts.add("In the playlist " + title(playlist));
            }
        }
        return facts;
    }
}
