// Stand-in for a media player library's type (written from its callers in app.playlist):
// the key of one track, by group index and track index within the group.
package selection;

public final class TrackKey {
    public final int groupIndex;
    public final int trackIndex;

    public TrackKey(int groupIndex, int trackIndex) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
