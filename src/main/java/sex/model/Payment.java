/*
 * A payment record with its amount, description, mode, type, state, URL, related content id and
 * creation time. An array of payments in data lets the same type carry a list of results. Every
 * field is boxed or a reference and is stored unchecked, so unset values read as null.
 */
package sex.model;

public class Payment {
    /**
     * Codes for payment_mode (MODE_*) and payment_type (TYPE_*); the setters accept any Integer,
     * including null.
     */
    public static final int MODE_GATEWAY = 0;
    public static final int MODE_CREDIT = 1;
    public static final int TYPE_CHARGE = 0;
    public static final int TYPE_BUY = 1;

    private String content_id;
    private Long create_at;
    /**
     * Lets one Payment wrap several; entries of a list have this field null in practice only if
     * the payload omits it, since nothing here clears it.
     */
    private Payment[] data;
    /**
     * Boxed Double, so null means no amount was given; unboxing it without a check throws a
     * NullPointerException.
     */
    private Double payment_amount;
    private String payment_description;
    private Integer payment_mode;
    private Integer payment_state;
    private Integer payment_type;
    private String payment_url;

    public Payment[] getData() {
        return data;
    }

    public void setData(Payment[] data) {
        this.data = data;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getPayment_description() {
        return payment_description;
    }

    public Long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Long create_at) {
        this.create_at = create_at;
    }

    public Double getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(Double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public Integer getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(Integer payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public void setPayment_description(String payment_description) {
        this.payment_description = payment_description;
    }

    public void setPayment_mode(Integer payment_mode) {
        this.payment_mode = payment_mode;
    }

    public Integer getPayment_mode() {
        return payment_mode;
    }

    public Integer getPayment_state() {
        return payment_state;
    }

    public void setPayment_state(Integer payment_state) {
        this.payment_state = payment_state;
    }

}
