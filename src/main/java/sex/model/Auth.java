package sex.model;

/**
 * Sign-up, sign-in and verification request; data holds the answer, with the code the server
 * sent.
 */
public class Auth {
    /**
     * Same type as the request, so the server's answer and its captcha are read through
     * getData().getCaptcha().
     */
    private Auth data;
    private String username;
    private String email;
    private String phone;
    private String captcha;

    public Auth getData() {
        return data;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
