package app.playlist;

import java.util.List;

import selection.TrackKey;

/** Represents an HLS media playlist. */
public class MediaPlaylist extends BasePlaylist {

  public MediaPlaylist(String baseUri, List<String> tags, boolean hasIndependentSegments) {
    super(baseUri, tags, hasIndependentSegments);
  }

  @Override
  public MediaPlaylist copyWithSelection(List<TrackKey> selection) {
    // A media playlist has no tracks to select from.
    return this;
  }
}
