package sex.model;

/**
 * The user's lock settings: a 4-digit pin and the lock duration in milliseconds (0 is off).
 */
public class Profile {
    private String pin;
    /**
     * Boxed, so an absent value is null, which is not 0, the value that turns the lock off.
     */
    private Long lock_duration;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Long getLock_duration() {
        return lock_duration;
    }

    public void setLock_duration(Long lock_duration) {
        this.lock_duration = lock_duration;
    }
}
