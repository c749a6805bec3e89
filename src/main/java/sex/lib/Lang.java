/*
 * Each constant holds an English and a Persian text, and toString returns the one matching the app
 * language, so a constant can be used directly wherever a string is expected.
 */
package sex.lib;

public enum Lang {
    DIALOG_DISCARD("Discard", "بازگشت"),
    DIALOG_RETRY("RETRY", "تلاش مجدد"),
    EXIT("Are you sure to exit the application?", "آیا از برنامه خارج میشوید؟"),
    EXIT_ACCEPT("yes, Exit", "بله، خارج میشوم"),
    SETTING("Settings", "تنظیمات"),
    RE_CHECK("re-check", "تلاش مجدد"),

    PROMPT_CONNECTING("Connecting, please wait...", "در حال برقراری ارتباط، لطفا منتظر بمانید."),
    PROMPT_ERROR("Unfortunately some error occurred, please try again in a moment", "اشکال در برقراری ارتباط، مجددا تلاش کنید."),
    PROMPT_INTERNET("Internet connection is missing", "ارتباط شما برقرار نیست، پس از برقراری ارتباط مجددا تلاش کنید.");

    private String en, fa;

    Lang(String en, String fa) {
        this.en = en;
        this.fa = fa;
    }

    @Override
    public String toString() {
        // Only EN selects English; any other language value falls back to the Persian text.
        if (BaseApplication.getLanguage() == BaseApplication.Language.EN)
            return en;
        else
            return fa;
    }
}
