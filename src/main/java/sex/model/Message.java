/*
 * A message record with title, body, category, type, read state and a creation timestamp. It also
 * carries an array of messages in data, so one instance can act as a list wrapper. The body getter
 * does not return the stored text directly but passes it through BaseActivity.filter. welcome()
 * builds a local message that needs no server timestamp.
 */
package sex.model;

import sex.lib.BaseActivity;

public class Message {
    /**
     * Values meant for message_state; the field is a boxed Integer, so it may also be null or any
     * other number.
     */
    public static final int STATE_UNREAD = 0;
    public static final int STATE_READ = 1;
    private Long create_at;
    private Message[] data;
    private String message_body;
    private Integer message_category;
    private Integer message_state;
    private String message_title;
    private String message_type;

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Message[] getData() {
        return data;
    }

    public void setData(Message[] data) {
        this.data = data;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getMessage_body() {
        // The stored body goes through BaseActivity.filter on every read, so what the getter
        // returns may differ from what was set.
        return BaseActivity.filter(message_body);
    }

    public void setMessage_body(String message_body) {
        this.message_body = message_body;
    }

    public Integer getMessage_category() {
        return message_category;
    }

    public void setMessage_category(Integer message_category) {
        this.message_category = message_category;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_type() {
        return message_type;
    }

    public Integer getMessage_state() {
        return message_state;
    }

    public void setMessage_state(Integer message_state) {
        this.message_state = message_state;
    }

    /**
     * The result starts as STATE_READ with a null create_at and a fixed title, and the given text
     * goes into the body. Callers that format the timestamp must therefore allow for null.
     */
    public static Message welcome(String welcomeMessage) {
        Message message = new Message();
        message.setMessage_state(STATE_READ);
        message.setMessage_body(welcomeMessage);
        message.setCreate_at(null);
        message.setMessage_title("به پیوند عقل و عشق خوش آمدید");
        return message;
    }

}
