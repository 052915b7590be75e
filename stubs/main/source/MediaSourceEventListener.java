// Stand-in for a media player library's type (written from its callers in app.playlist):
// a listener of media source events; app.playlist passes its EventDispatcher on.
package source;

public interface MediaSourceEventListener {
    final class EventDispatcher {
    }
}
