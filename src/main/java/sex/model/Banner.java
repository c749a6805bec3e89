package sex.model;

/**
 * Home slider item; data holds the list when this object is the response wrapper.
 */
public class Banner {
    private Banner[] data;
    private String banner_id;
    private String banner_poster;
    /**
     * The content the banner opens; Gson leaves it null when the item omits it.
     */
    private Content content;

    public Banner[] getData() {
        return data;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public String getBanner_poster() {
        return banner_poster;
    }

    public Content getContent() {
        return content;
    }
}
