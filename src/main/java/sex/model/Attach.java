package sex.model;

/**
 * A content attachment: its label and link.
 */
public class Attach {
    /**
     * No setters, so both fields are only read from outside this class.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
