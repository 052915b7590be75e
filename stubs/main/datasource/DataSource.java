// Stand-in for a media player library's type (written from its callers in app.playlist):
// a source of data that playlists are loaded from; app.playlist only passes it on.
package datasource;

public interface DataSource {
}
