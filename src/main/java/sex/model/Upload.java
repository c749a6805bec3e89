package sex.model;

/**
 * Response wrapper for an upload: the URL of the stored file.
 */
public class Upload {
    /**
     * A plain string, not an object: the URL itself, null if absent.
     */
    private String data;

    public String getData() {
        return data;
    }
}
