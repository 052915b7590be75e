/*
 * Creates playlist parsers; a media parser also receives the master playlist and the previous
 * media playlist.
 */
package app.playlist;

import upstream.ParsingLoadable;

public interface PlaylistParserFactory {

  ParsingLoadable.Parser<BasePlaylist> createMasterParser();

  ParsingLoadable.Parser<BasePlaylist> createMediaParser(
      MasterPlaylist masterPlaylist, MediaPlaylist previousMediaPlaylist);
}
