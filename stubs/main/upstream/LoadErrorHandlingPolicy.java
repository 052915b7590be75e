// Stand-in for a media player library's type (written from its callers in app.playlist):
// the policy for load errors; app.playlist passes it and its LoadErrorInfo on.
package upstream;

public interface LoadErrorHandlingPolicy {
    final class LoadErrorInfo {
    }
}
