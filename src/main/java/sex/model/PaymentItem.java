/*
 * Wraps exactly one Payment under data, which is null if absent.
 */
package sex.model;

public class PaymentItem {
    private Payment data;

    public Payment getData() {
        return data;
    }

    public void setData(Payment data) {
        this.data = data;
    }
}
