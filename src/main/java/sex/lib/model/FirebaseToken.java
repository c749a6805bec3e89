package sex.lib.model;

/**
 * The push token, stored as JSON: the newest one and the last one the server accepted.
 */
public class FirebaseToken {
    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    /**
     * True while the newest token has not been accepted by the server.
     */
    public boolean hasUpdate() {
        // A null new token is never an update. A new token with no accepted one is.
        return newToken != null && !newToken.equals(oldToken);
    }
}
