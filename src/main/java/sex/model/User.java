/*
 * Plain holder of the account fields. The side menu reads the name, phone or e-mail, avatar,
 * unread count and share id from it.
 */
package sex.model;

/**
 * The signed-in user, stored whole as JSON; data holds the user when this object is the response
 * wrapper.
 */
public class User {
    /**
     * Filled only when a response wraps the user; the user's own fields then sit inside it.
     */
    private User data;
    private String username;
    private String phone;
    private String email;
    private String user_avatar;
    /**
     * The lock settings, kept as a separate object with the pin and lock duration.
     */
    private Profile user_profile;
    private String user_pushId;
    /**
     * The side menu appends this to the handshake's share text when the user shares the app.
     */
    private String user_share_id;
    /**
     * The side menu shows the count only when it is above zero, so null and 0 both give the plain
     * inbox title.
     */
    private Integer unreadTickets;

    public User getData() {
        return data;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public Profile getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(Profile user_profile) {
        this.user_profile = user_profile;
    }

    public void setUser_pushId(String user_pushId) {
        this.user_pushId = user_pushId;
    }

    public String getUser_share_id() {
        return user_share_id;
    }

    public Integer getUnreadTickets() {
        return unreadTickets;
    }

    public void setUnreadTickets(Integer unreadTickets) {
        this.unreadTickets = unreadTickets;
    }
}
