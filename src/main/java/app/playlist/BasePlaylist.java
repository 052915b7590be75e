/*
 * Holds the fields shared by every playlist type: base URL, tag lines and the independent-segments
 * flag, set once through the protected constructor.
 */
package app.playlist;

import java.util.Collections;
import java.util.List;

import selection.Selectable;

/** Defines common attributes of all playlist types. */
public abstract class BasePlaylist implements Selectable<BasePlaylist> {

  public final String baseUrl;
  public final List<String> tags;
  public final boolean independentSegments;

  protected BasePlaylist(String baseUrl, List<String> tags, boolean independentSegments) {
    this.baseUrl = baseUrl;
    // A read-only view over the caller's list; a null list throws.
    this.tags = Collections.unmodifiableList(tags);
    this.independentSegments = independentSegments;
  }
}
