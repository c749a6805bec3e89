/*
 * Callbacks for a request's events: before sending, an error string, result data, connection and
 * retry.
 */
package sex.lib.oracle.interfaces;

public interface ResultInterface {
    void onBefore();
    void onError(String error);
    void onResult(String data);
    void onConnection();
    void onRetry();
}
