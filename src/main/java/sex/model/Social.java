package sex.model;

/**
 * Social link; data holds the list when this object is the response wrapper.
 */
public class Social {
    /**
     * The items share this type, so each one has its own data field as well.
     */
    private Social[] data;
    private String social_avatar;
    private String social_title;
    private String social_url;

    public Social[] getData() {
        return data;
    }

    public String getSocial_avatar() {
        return social_avatar;
    }

    public String getSocial_title() {
        return social_title;
    }

    public String getSocial_url() {
        return social_url;
    }
}
