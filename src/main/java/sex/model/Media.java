/*
 * A named link to a media asset, with a selection flag that exists only in memory. The link getter
 * adds an https scheme when the stored value has none.
 */
package sex.model;

public class Media {

    private String record_name;
    private String record_link;
    /**
     * Transient, so it is left out of Java serialization and of serializers that honour the
     * modifier; it always starts false.
     */
    private transient boolean selected;

    /**
     * Argument order is asset then label, the reverse of the field order, so asset becomes the
     * link and label the name.
     */
    public Media(String asset, String label) {
        record_name = label;
        record_link = asset;
    }

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public String getRecord_link() {
        return record_link!=null && !record_link.startsWith("http")?"https://"+record_link:record_link;
    }

    public void setRecord_link(String record_link) {
        this.record_link = record_link;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
