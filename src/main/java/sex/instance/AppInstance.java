/*
 * Keeps one eagerly created, process-wide object that carries values between screens: the chosen
 * session list type and info type, the selected content, payment and payment type, a quiz result,
 * and a list of Picasso targets. Each setter overwrites its field and each getter returns the last
 * value set, so a screen must set a value before the next screen reads it; every field except
 * targets starts as null.
 */
package sex.instance;

import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;

import sex.activity.AboutActivity;
import sex.activity.DataListActivity;
import sex.model.Content;
import sex.model.Payment;
import sex.model.Quiz;

public class AppInstance {
    private static final AppInstance instance = new AppInstance();

    private DataListActivity.SessionListType sessionListType;
    private AboutActivity.Type infoType;
    private ArrayList<Target> targets = new ArrayList<>();
    private Content content;
    private Payment payment;
    private Integer paymentType;
    private Quiz result;

    private AppInstance() {
    }

    public static AppInstance getInstance() {
        return instance;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    /**
     * Returns the live list rather than a copy, so additions made by one caller are seen by every
     * other; it stays empty until something is added or setTargets replaces it.
     */
    public Collection<Target> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<Target> targets) {
        this.targets = targets;
    }

    public void setSessionListType(DataListActivity.SessionListType sessionListType) {
        this.sessionListType = sessionListType;
    }

    public DataListActivity.SessionListType getSessionListType() {
        return sessionListType;
    }

    public void setInfoType(AboutActivity.Type infoType) {
        this.infoType = infoType;
    }

    public AboutActivity.Type getInfoType() {
        return infoType;
    }

    public Quiz getResult() {
        return result;
    }

    public void setResult(Quiz result) {
        this.result = result;
    }
}
