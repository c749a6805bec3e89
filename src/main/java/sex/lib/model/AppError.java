/*
 * Carries a status and up to three message strings, and classifies the status case-insensitively:
 * "failure" marks an error and "logout" a forced sign-out, while any other or null status is
 * neither.
 */
package sex.lib.model;

public class AppError {
    private String message;
    private String english_message;
    private String farsi_message;
    private String status;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEnglish_message() {
        return english_message;
    }

    public void setEnglish_message(String english_message) {
        this.english_message = english_message;
    }

    public String getFarsi_message() {
        return farsi_message;
    }

    public void setFarsi_message(String farsi_message) {
        this.farsi_message = farsi_message;
    }


    public  String getStatus() {
        return status;
    }

    public  void setStatus(String status) {
        this.status = status;
    }

    public boolean isError() {
        return (this.status != null && this.status.equalsIgnoreCase("failure"));
    }

    public boolean isLogout() {
        return (this.status != null && this.status.equalsIgnoreCase("logout"));
    }

    /**
     * Picks the first non-null of the Farsi, English and plain message, in that order, so the
     * value from setMessage is only returned when both localized messages are null.
     */
    public String getMessage() {
        if (farsi_message != null) {
            return farsi_message;
        }
        if (english_message != null) {
            return english_message;
        }
        if (message != null) {
            return message;
        }
        return null;
    }
}
