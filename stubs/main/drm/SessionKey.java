// Stand-in for a media player library's type (written from its callers in app.playlist):
// DRM init data of a session key. app.playlist only holds it in lists.
package drm;

public class SessionKey {
}
