// Part of the API server replacement (see ApiServer): the user's state, kept in memory.
package com.ixtania.myplay.apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserState {

    /** A playlist a user made; its owner is the user id the request named. */
    static final class Playlist {
        final long id;
        String name;
        final String owner;
        final List<Long> songs = new ArrayList<>();

        Playlist(long id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    final Map<String, String> accounts = new LinkedHashMap<>();
    String loggedInEmail;
    final Set<String> favourites = new LinkedHashSet<>();
    final Set<Long> followedArtists = new LinkedHashSet<>();
    final Map<Long, Playlist> playlists = new LinkedHashMap<>();
    final List<String> languages = new ArrayList<>();
    final List<Long> played = new ArrayList<>();
    final List<String> pings = new ArrayList<>();
    /** The accounts (user ids) that earned the First Play badge. */
    final Set<String> firstPlayBadges = new LinkedHashSet<>();
    /** Sign-ups waiting for the pin the server "e-mailed": e-mail to {password, pin}. */
    final Map<String, String[]> pendingSignups = new LinkedHashMap<>();
    final Map<Long, JsonObject> continueListening = new LinkedHashMap<>();
    final Map<String, String> streamSettings = new LinkedHashMap<>();
    /** Seconds of each podcast episode heard so far. */
    final Map<Long, Long> episodePositions = new LinkedHashMap<>();
    /** Codes e-mailed to confirm an address outside sign-up, and the addresses confirmed. */
    final Map<String, String> emailCodes = new LinkedHashMap<>();
    final Set<String> verifiedEmails = new LinkedHashSet<>();
    /** The badge alerts the app reported, as "type:content_id:action". */
    final List<String> badgeAlerts = new ArrayList<>();
    boolean autoRenew;
    /** Each account's coins, by user id: a coin for each play event the app sent for the account. */
    final Map<String, Integer> coins = new LinkedHashMap<>();
    private boolean subscribed;
    private long nextPlaylistId = 9001;

    /** Only a test's own call makes the user a paying subscriber; the app never can. */
    public synchronized void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    synchronized boolean isSubscribed() {
        return subscribed;
    }

    /** The play pings the app sent, newest last. */
    public synchronized List<String> pings() {
        return new ArrayList<>(pings);
    }

    /** The user's favourites, as "section:id" ("songs:101"). */
    public synchronized Set<String> favourites() {
        return new LinkedHashSet<>(favourites);
    }

    /** The ids of the artists the user follows. */
    public synchronized Set<Long> followedArtists() {
        return new LinkedHashSet<>(followedArtists);
    }

    /** The names of the user's playlists, oldest first. */
    public synchronized List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        playlists.values().forEach(p -> names.add(p.name));
        return names;
    }

    /** The pin a sign-up must confirm with, as the server would have e-mailed it; null if none. */
    public synchronized String pin(String email) {
        String[] pending = pendingSignups.get(email);
        return pending == null ? null : pending[1];
    }

    synchronized Playlist newPlaylist(String name, String owner) {
        Playlist playlist = new Playlist(nextPlaylistId++, name, owner);
        playlists.put(playlist.id, playlist);
        return playlist;
    }

    static String favouriteKey(String type, long id) {
        return type + ":" + id;
    }

    /** The content language ids the user saved, in order. */
    public synchronized List<String> languages() {
        return new ArrayList<>(languages);
    }

    /** The stream settings the app saved, name to value. */
    public synchronized Map<String, String> streamSettings() {
        return new LinkedHashMap<>(streamSettings);
    }

    /** The code e-mailed to confirm an address outside sign-up; null if none. */
    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** The badge alerts the app reported, as "type:content_id:action", oldest first. */
    public synchronized List<String> badgeAlerts() {
        return new ArrayList<>(badgeAlerts);
    }

    /** Only a test's own call turns a subscription's auto renewal on. */
    public synchronized void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public synchronized boolean autoRenews() {
        return autoRenew;
    }

    /** Session tokens handed out at sign-in, each to the e-mail it signed in. */
    final Map<String, String> sessions = new LinkedHashMap<>();

    /** An account's user id: its place among the accounts, from 1001 on. */
    public synchronized String userId(String email) {
        return String.valueOf(1001 + new ArrayList<>(accounts.keySet()).indexOf(email));
    }

    /** The e-mail of the account with this user id; null if no account has it. */
    synchronized String account(String userId) {
        for (String email : accounts.keySet()) {
            if (userId(email).equals(userId)) {
                return email;
            }
        }
        return null;
    }

    /** The coins of the account with this user id. */
    public synchronized int coins(String userId) {
        return coins.getOrDefault(userId, 0);
    }

    synchronized String newSession(String email) {
        String token = java.util.UUID.randomUUID().toString();
        sessions.put(token, email);
        return token;
    }

    private String latestAppVersion;

    /** The newest app version the server knows of; a test's own call sets it (none by default). */
    public synchronized void setLatestAppVersion(String version) {
        latestAppVersion = version;
    }

    synchronized String latestAppVersion() {
        return latestAppVersion;
    }

    /** The song ids in the user's playlist of this name, in order; empty if there is none. */
    public synchronized List<Long> playlistSongs(String name) {
        for (Playlist p : playlists.values()) {
            if (p.name.equals(name)) {
                return new ArrayList<>(p.songs);
            }
        }
        return new ArrayList<>();
    }
}
