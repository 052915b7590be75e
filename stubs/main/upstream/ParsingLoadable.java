// Stand-in for a media player library's type (written from its callers in app.playlist):
// a loadable whose data is parsed; app.playlist names only its Parser type.
package upstream;

public final class ParsingLoadable {
    public interface Parser<T> {
    }
}
