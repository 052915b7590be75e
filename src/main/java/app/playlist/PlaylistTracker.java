package app.playlist;

import android.net.Uri;

import java.io.IOException;

import datasource.DataSource;

import upstream.LoadErrorHandlingPolicy;

import source.MediaSourceEventListener;

/**
 * Tracks a master playlist and its media playlists. start() begins loading from one URI. Listeners
 * hear of changes and load errors, and excludeUri and resetPlaylist control which playlists are
 * used.
 */
public interface PlaylistTracker {

  /** Factory for {@link PlaylistTracker} instances. */
  interface PlaylistTrackerFactory {

    /**
     * Creates a new tracker.
     *
     * @param dataSourceFactory A factory for {@link DataSource} instances.
     * @param loadErrorHandlingPolicy The {@link LoadErrorHandlingPolicy} to use.
     * @param playlistParserFactory Factory to create parsers for multi variant and media playlists.
     */
    PlaylistTracker createTracker(
        DataSource dataSourceFactory,
        LoadErrorHandlingPolicy loadErrorHandlingPolicy,
        PlaylistParserFactory playlistParserFactory);
  }

  /** Listener for playlist changes. */
  interface PlaylistListener {

    /** Called when a playlist has changed. */
    void onPlaylistChanged();

    /**
     * Called on playlist load error.
     *
     * @param playlistUrl The loaded playlist's {@link Uri}.
     * @param loadErrorInfo The load error info for the error.
     * @param forceRetry Whether to retry as soon as possible.
     */
    boolean onPlaylistError(
        Uri playlistUrl, LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo, boolean forceRetry);
  }

  /** Used to receive the latest playlist snapshot. */
  interface PlaylistSnapshotListener {

    /**
     * Called each time a playlist changes.
     *
     * @param playlist The latest playlist snapshot.
     */
    void onPlaylistSnapshot(MediaPlaylist playlist);
  }

  /** Playlist error carrying the playlist's {@link Uri}. */
  final class PlaylistNotFoundException extends IOException {

    public final Uri uri;

    /**
     * No message or cause is set; the URI is the only detail this error carries.
     */
    public PlaylistNotFoundException(Uri uri) {
      this.uri = uri;
    }
  }

  /** Playlist error carrying the playlist's {@link Uri}. */
  final class PlaylistStuckException extends IOException {

    public final Uri uri;

    /**
     * No message or cause is set; the URI is the only detail this error carries.
     */
    public PlaylistStuckException(Uri uri) {
      this.uri = uri;
    }
  }

  /** Returns the initial start time in microseconds. */
  long getInitialStartTimeUs();

  /** Returns whether the tracked playlist is live. */
  boolean isLive();

  /**
   * Adds a playlist callback.
   *
   * @param listener The {@link PlaylistListener} to add.
   */
  void addListener(PlaylistListener listener);

  /**
   * Removes a playlist callback.
   *
   * @param listener The {@link PlaylistListener} to remove.
   */
  void removeListener(PlaylistListener listener);

  /**
   * Starts the tracker.
   *
   * @param initialPlaylistUri Uri of the HLS stream.
   * @param eventDispatcher A dispatcher to notify of events.
   * @param listener A callback for the loaded playlist snapshots.
   */
  void start(
      Uri initialPlaylistUri,
      MediaSourceEventListener.EventDispatcher eventDispatcher,
      PlaylistSnapshotListener listener);

  /** Stops the tracker. */
  void stop();

  /** Returns the master playlist. */
  MasterPlaylist getMasterPlaylist();

  /**
   * Returns the {@link MediaPlaylist} for a given {@code playlistUri}.
   *
   * @param playlistUri The URI of requested {@link MediaPlaylist}.
   * @param isForPlayback Whether this request is a part of the loading the playback.
   */
  MediaPlaylist getPlaylistSnapshot(Uri playlistUri, boolean isForPlayback);

  /** Returns whether the given playlist URL is excluded by the tracker. */
  boolean isExcluded(Uri playlistUri);

  /**
   * Resets the state for the given playlist URL.
   *
   * @param playlistUrl The playlist's url.
   */
  void resetPlaylist(Uri playlistUrl);

  /**
   * Excludes the playlist with the given URL for the given duration.
   *
   * @param playlistUrl The url of the playlist.
   * @param exclusionDurationMs The exclusion duration in milliseconds.
   */
  boolean excludeUri(Uri playlistUrl, long exclusionDurationMs);

  /** Checks for a pending playlist load error. */
  void maybeThrowError();

  /** Requests a refresh of the given playlist. */
  void refreshPlaylist(Uri playlistUrl);
}
