/*
 * Holds startup settings as plain text and link fields, such as about, help, share, quiz and
 * update texts and images, plus two version numbers. The type nests itself through data, so a
 * payload can arrive wrapped one level down. Callers then read the fields from getData() instead
 * of the outer object. No getter checks or defaults anything, so any field absent from the payload
 * is simply null.
 */
package sex.model;

public class Handshake {

    private String about_us;
    private String background_image;
    private String contact_message;
    /**
     * Same type as the enclosing object, which allows an outer wrapper whose real content sits
     * here; nothing stops further nesting, and null means no inner payload.
     */
    private Handshake data;
    /**
     * Boxed Integer, so a missing value is null rather than 0; compare it with last_version or an
     * app version only after a null check.
     */
    private Integer force_update_from;
    private String help_link;
    private String help_text;
    /**
     * Also boxed and possibly null; nothing in this class relates it to force_update_from, so any
     * ordering between the two is up to the caller.
     */
    private Integer last_version;
    private String messages_default;
    private String quiz_bg_image;
    private String quiz_image;
    private String quiz_text;
    private String share_text;
    private String social_text;
    private String update_link;
    private String update_message;


    public String getQuiz_text() {
        return quiz_text;
    }

    public void setQuiz_text(String quiz_text) {
        this.quiz_text = quiz_text;
    }

    public String getQuiz_image() {
        return quiz_image;
    }

    public void setQuiz_image(String quiz_image) {
        this.quiz_image = quiz_image;
    }

    public String getQuiz_bg_image() {
        return quiz_bg_image;
    }

    public void setQuiz_bg_image(String quiz_bg_image) {
        this.quiz_bg_image = quiz_bg_image;
    }

    public String getSocial_text() {
        return social_text;
    }

    public void setSocial_text(String social_text) {
        this.social_text = social_text;
    }

    public String getHelp_link() {
        return help_link;
    }

    public void setHelp_link(String help_link) {
        this.help_link = help_link;
    }

    /**
     * Returns the nested instance unchanged; callers reading a wrapped payload must null-check it
     * before reading its fields.
     */
    public Handshake getData() {
        return data;
    }

    public void setData(Handshake data) {
        this.data = data;
    }

    public Integer getForce_update_from() {
        return force_update_from;
    }

    public void setForce_update_from(Integer force_update_from) {
        this.force_update_from = force_update_from;
    }

    public Integer getLast_version() {
        return last_version;
    }

    public void setLast_version(Integer last_version) {
        this.last_version = last_version;
    }

    public String getUpdate_message() {
        return update_message;
    }

    public void setUpdate_message(String update_message) {
        this.update_message = update_message;
    }

    public String getUpdate_link() {
        return update_link;
    }

    public void setUpdate_link(String update_link) {
        this.update_link = update_link;
    }

    public String getAbout_us() {
        return about_us;
    }

    public void setAbout_us(String about_us) {
        this.about_us = about_us;
    }

    public String getMessages_default() {
        return messages_default;
    }

    public void setMessages_default(String messages_default) {
        this.messages_default = messages_default;
    }

    public String getHelp_text() {
        return help_text;
    }

    public void setHelp_text(String help_text) {
        this.help_text = help_text;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getContact_message() {
        return contact_message;
    }

    public void setContact_message(String contact_message) {
        this.contact_message = contact_message;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }


}
