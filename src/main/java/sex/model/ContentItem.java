package sex.model;

/**
 * Response wrapper for one content.
 */
public class ContentItem {
    /**
     * Null when the response has no data field; callers check it before use.
     */
    private Content data;

    public Content getData() {
        return data;
    }
}
