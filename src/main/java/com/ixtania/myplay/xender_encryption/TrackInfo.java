package com.ixtania.myplay.xender_encryption;

/**
 * Title, album, artist and duration of an encrypted track, as stored in the track database.
 */
final class TrackInfo {

  private final String title;
  private final String album;
  private final String artist;
  private final long duration;
  private final String trackId;

  TrackInfo(String title, String album, String artist, long duration, String trackId) {
    this.title = title;
    this.album = album;
    this.artist = artist;
    this.duration = duration;
    this.trackId = trackId;
  }

  String getTitle() {
    return title;
  }

  String getAlbum() {
    return album;
  }

  String getArtist() {
    return artist;
  }

  long getDuration() {
    return duration;
  }

  String getTrackId() {
    return trackId;
  }
}
