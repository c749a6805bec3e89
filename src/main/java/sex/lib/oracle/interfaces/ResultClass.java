/*
 * Implements every ResultInterface callback as an empty method, so a subclass needs to override
 * only the callbacks it uses.
 */
package sex.lib.oracle.interfaces;

public class ResultClass implements ResultInterface {
    @Override
    public void onBefore() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onResult(String data) {

    }

    @Override
    public void onConnection() {

    }

    @Override
    public void onRetry() {

    }
}
