package app.playlist;

import drm.SessionKey;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import media.Format;

import selection.TrackKey;

/** Represents an HLS master playlist. */
public class MasterPlaylist extends BasePlaylist {

  /**
   * Shared placeholder with no variants or renditions. Here muxed caption formats are an empty
   * list, not null.
   */
  public static final MasterPlaylist EMPTY =
      new MasterPlaylist(
          /* baseUri= */ "",
          /* tags= */ Collections.emptyList(),
          /* variants= */ Collections.emptyList(),
          /* videos= */ Collections.emptyList(),
          /* audios= */ Collections.emptyList(),
          /* subtitles= */ Collections.emptyList(),
          /* closedCaptions= */ Collections.emptyList(),
          /* muxedAudioFormat= */ null,
          /* muxedCaptionFormats= */ Collections.emptyList(),
          /* hasIndependentSegments= */ false,
          /* variableDefinitions= */ Collections.emptyMap(),
          /* sessionKeyDrmInitData= */ Collections.emptyList());

  public static final class Variant {

    public final Uri uri;
    public final Format format;
    public final String codecs;
    public final String audioGroupId;
    public final String subtitleGroupId;
    public final String closedCaptionGroupId;

    public Variant(
        Uri uri,
        Format format,
        String codecs,
        String audioGroupId,
        String subtitleGroupId,
        String closedCaptionGroupId) {
      this.uri = uri;
      this.format = format;
      this.codecs = codecs;
      this.audioGroupId = audioGroupId;
      this.subtitleGroupId = subtitleGroupId;
      this.closedCaptionGroupId = closedCaptionGroupId;
    }

    /** Creates a basic {@code Variant} for a given URL. */
    public static Variant forUri(Uri uri) {
      // Placeholder format with fixed id "0" and the HLS playlist MIME type. Codecs and all group
      // ids stay null.
      Format format =
          new Format.Builder().setId("0").setContainerMimeType("application/x-mpegURL").build();
      return new Variant(uri, format, null, null, null, null);
    }

    /** Copy with new {@link Format}. */
    public Variant withFormat(Format format) {
      // Keeps the URI, codecs and group ids; only the format is replaced.
      return new Variant(uri, format, codecs, audioGroupId, subtitleGroupId, closedCaptionGroupId);
    }
  }

  public static final class Rendition {

    public final Uri uri;
    public final Format format;
    public final String groupId;
    public final String name;

    public Rendition(Uri uri, Format format, String groupId, String name) {
      this.uri = uri;
      this.format = format;
      this.groupId = groupId;
      this.name = name;
    }
  }

  /** Returns a dummy master playlist holding the variant.  使用给定的URL创建一个包含单个变体的主播放列表  */
  public static MasterPlaylist fromUrl(String playListUrl) {
    // 使用给定的 URL 创建一个虚拟的 HLS 变体流（variant stream）
    List<Variant> variants = Collections.singletonList(Variant.forUri(Uri.parse(playListUrl)));
    // Unlike EMPTY, this passes null muxed caption formats, so formats is null on playlists built
    // here.
    return new MasterPlaylist(
        /* baseUri= */ "",
        /* tags= */ Collections.emptyList(),
        variants,
        // Collections.emptyList()不可更改的空列表
        /* videos= */ Collections.emptyList(),
        /* audios= */ Collections.emptyList(),
        /* subtitles= */ Collections.emptyList(),
        /* closedCaptions= */ Collections.emptyList(),
        /* muxedAudioFormat= */ null,
        /* muxedCaptionFormats= */ null,
        /* hasIndependentSegments= */ false,
        /* variableDefinitions= */ Collections.emptyMap(),
        /* sessionKeyDrmInitData= */ Collections.emptyList());
  }

  public final List<Uri> uris;
  public final List<Variant> variants;
  public final List<Rendition> audios;
  public final List<Rendition> subtitles;
  public final List<Rendition> closedCaptions;
  public final List<Rendition> extraRenditions;
  public final Format format;
  public final List<Format> formats;
  public final Map<String, String> headers;
  public final List<SessionKey> sessionKeys;

  /**
   * @param baseUri The base URI of the playlist.
   * @param tags The tags of the playlist.
   * @param variants The variants.
   * @param videos The renditions.
   * @param audios The renditions.
   * @param subtitles The renditions.
   * @param closedCaptions The renditions.
   * @param muxedAudioFormat Format of muxed audio, if present.
   * @param muxedCaptionFormats Formats of muxed captions, if present.
   * @param hasIndependentSegments Whether the playlist has independent segments.
   * @param variableDefinitions Defined variables, keyed by variable name.
   */
  public MasterPlaylist(
      String baseUri,
      List<String> tags,
      List<Variant> variants,
      List<Rendition> videos,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions,
      Format muxedAudioFormat,
      List<Format> muxedCaptionFormats,
      boolean hasIndependentSegments,
      Map<String, String> variableDefinitions,
      List<SessionKey> sessionKeyDrmInitData) {
    super(baseUri, tags, hasIndependentSegments);
    // Collected from the caller's lists before wrapping. Variant URIs come first, then video,
    // audio, subtitle and closed caption renditions. Each URI appears once, in order of first
    // appearance.
    this.uris =
        Collections.unmodifiableList(
            collectUris(variants, videos, audios, subtitles, closedCaptions));
    this.variants = Collections.unmodifiableList(variants);
    this.audios = Collections.unmodifiableList(audios);
    this.subtitles = Collections.unmodifiableList(subtitles);
    this.closedCaptions = Collections.unmodifiableList(closedCaptions);
    // Video renditions are kept under the name extraRenditions.
    this.extraRenditions = Collections.unmodifiableList(videos);
    this.format = muxedAudioFormat;
    // Null stays null; any other list is wrapped read-only.
    this.formats =
        muxedCaptionFormats != null ? Collections.unmodifiableList(muxedCaptionFormats) : null;
    this.headers = Collections.unmodifiableMap(variableDefinitions);
    this.sessionKeys = Collections.unmodifiableList(sessionKeyDrmInitData);
  }

  @Override
  public MasterPlaylist copyWithSelection(List<TrackKey> selection) {

    // Group indices are 0 for variants, 1 for audio and 2 for subtitles. Video and closed caption
    // renditions are always dropped from the copy. uris is rebuilt from the retained lists only.
    return new MasterPlaylist(
        /* baseUri= */ baseUrl,
        /* tags= */ tags,
        /* variants= */ retainSelected(variants, /* groupIndex= */ 0, selection),
        /* videos= */ Collections.emptyList(), // No selection for video/extra.
        /* audios= */ retainSelected(audios, /* groupIndex= */ 1, selection),
        /* subtitles= */ retainSelected(
            subtitles, /* groupIndex= */ 2, selection),
        /* closedCaptions= */ Collections.emptyList(), // No selection for closed captions.
        /* muxedAudioFormat= */ format,
        /* muxedCaptionFormats= */ formats,
        /* hasIndependentSegments= */ independentSegments,
        /* variableDefinitions= */ headers,
        /* sessionKeyDrmInitData= */ sessionKeys);
  }

  /**
   * Keeps the items whose index matches a key in groupIndex. Output follows item order, not
   * selection order, and keys with an out-of-range trackIndex match nothing. Example: items [a, b,
   * c] with keys (1,2) and (1,0) and groupIndex 1 give [a, c].
   */
  private static <T> List<T> retainSelected(
      List<T> items, int groupIndex, List<TrackKey> selection) {
    List<T> retainedItems = new ArrayList<>(selection.size());
    for (int r = 0; r < items.size(); r++) {
      T item = items.get(r);
      for (int s = 0; s < selection.size(); s++) {
        TrackKey key = selection.get(s);
        if (key.groupIndex == groupIndex && key.trackIndex == r) {
          retainedItems.add(item);
          // Stop at the first match so duplicate keys add an item only once.
          break;
        }
      }
    }
    return retainedItems;
  }

  private static List<Uri> collectUris(
      List<Variant> variants,
      List<Rendition> videos,
      List<Rendition> audios,
      List<Rendition> subtitles,
      List<Rendition> closedCaptions) {
    ArrayList<Uri> uris = new ArrayList<>();
    for (int i = 0; i < variants.size(); i++) {
      // Variant URIs are not null-checked, unlike rendition URIs. A null variant URI is added
      // once.
      Uri uri = variants.get(i).uri;
      if (!uris.contains(uri)) {
        uris.add(uri);
      }
    }
    addUrisFrom(videos, uris);
    addUrisFrom(audios, uris);
    addUrisFrom(subtitles, uris);
    addUrisFrom(closedCaptions, uris);
    return uris;
  }

  private static void addUrisFrom(List<Rendition> renditions, List<Uri> uris) {
    for (int i = 0; i < renditions.size(); i++) {
      Uri uri = renditions.get(i).uri;
      // Renditions without a URI are skipped.
      if (uri != null && !uris.contains(uri)) {
        uris.add(uri);
      }
    }
  }
}
