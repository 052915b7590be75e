// Stand-in for a media player library's type (written from its callers in app.playlist):
// something that can be copied keeping only the selected tracks.
package selection;

import java.util.List;

public interface Selectable<T> {
    T copyWithSelection(List<TrackKey> selection);
}
