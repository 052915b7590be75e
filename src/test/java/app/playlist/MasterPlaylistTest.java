/*
 * Unit tests for MasterPlaylist. They cover fromUrl wrapping one URL as a single variant,
 * copyWithSelection picking variants and renditions by TrackKey, and the uris list. The helpers
 * build renditions from a URI alone and playlists in which only the variant, audio and subtitle
 * lists vary.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.playlist.MasterPlaylist.Rendition;
import app.playlist.MasterPlaylist.Variant;
import selection.TrackKey;

public class MasterPlaylistTest {

  private static final Uri A = Uri.parse("http://h/a.m3u8");
  private static final Uri B = Uri.parse("http://h/b.m3u8");
  private static final Uri C = Uri.parse("http://h/c.m3u8");

  private static Rendition rendition(Uri uri) {
    return new Rendition(uri, null, "g", "n");
  }

  private static MasterPlaylist master(
      List<Variant> variants, List<Rendition> audios, List<Rendition> subtitles) {
    return new MasterPlaylist("", Collections.emptyList(), variants, Collections.emptyList(),
        audios, subtitles, Collections.emptyList(), null, null, false,
        Collections.emptyMap(), Collections.emptyList());
  }

  @Test
  public void fromUrlHoldsOneVariantForTheUrl() {
    MasterPlaylist playlist = MasterPlaylist.fromUrl("http://h/a.m3u8");

    assertEquals(Collections.singletonList(A), playlist.uris);
    assertEquals(1, playlist.variants.size());
    Variant variant = playlist.variants.get(0);
    assertEquals(A, variant.uri);
    // The lone variant gets format id "0" and the HLS mime type, with no codecs or audio group,
    // and formats stays null.
    assertEquals("0", variant.format.id);
    assertEquals("application/x-mpegURL", variant.format.containerMimeType);
    assertNull(variant.codecs);
    assertNull(variant.audioGroupId);
    assertNull(playlist.formats);
  }

  @Test
  public void copyWithSelectionKeepsItemOrderAndDropsBadAndDuplicateKeys() {
    Variant v0 = Variant.forUri(A);
    Variant v1 = Variant.forUri(B);
    Variant v2 = Variant.forUri(C);
    Rendition a0 = rendition(Uri.parse("http://h/a0"));
    Rendition a1 = rendition(Uri.parse("http://h/a1"));
    Rendition s0 = rendition(Uri.parse("http://h/s0"));
    MasterPlaylist playlist =
        master(Arrays.asList(v0, v1, v2), Arrays.asList(a0, a1), Collections.singletonList(s0));

    // The results show the first key number choosing variants (0), audios (1) or subtitles (2).
    // Indexes 3 and 5 are out of range and dropped, the repeated (0,0) counts once, and the copy
    // keeps playlist order v0, v2 rather than key order.
    MasterPlaylist copy = playlist.copyWithSelection(Arrays.asList(
        new TrackKey(0, 2), new TrackKey(0, 0), new TrackKey(0, 0),
        new TrackKey(0, 3), new TrackKey(1, 1), new TrackKey(2, 5)));

    assertEquals(Arrays.asList(v0, v2), copy.variants);
    assertEquals(Collections.singletonList(a1), copy.audios);
    assertEquals(Collections.emptyList(), copy.subtitles);
    // uris lists the variant URIs first, then the rendition URIs.
    assertEquals(Arrays.asList(A, C, a1.uri), copy.uris);
  }

  @Test
  public void urisHaveNoRepeatsAndNoNullRenditionUris() {
    MasterPlaylist playlist = master(
        Arrays.asList(Variant.forUri(A), Variant.forUri(A)),
        Arrays.asList(rendition(A), rendition(null), rendition(B)),
        Arrays.asList(rendition(B), rendition(null)));

    // A appears in two variants and one audio, and B in an audio and a subtitle, yet each is
    // listed once. Null URIs are left out.
    assertEquals(Arrays.asList(A, B), playlist.uris);
  }
}
