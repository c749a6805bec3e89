/*
 * Shared constants for views: a zero-width non-joiner, Persian placeholder texts of growing
 * length, and integer ids given to child views with setId so that layout rules and lookups can
 * find them. BaseView implements this interface, which puts these names in scope for every screen
 * built on it.
 */
package sex.lib;

public interface ViewInterface {
    /**
     * U+200C is the Unicode zero-width non-joiner, used in Persian text to keep the parts of a
     * word apart without a visible space.
     */
    String HALF_SPACE = "\u200C";
    String LOREM = "لورم ایپسوم";
    String LOREM_MINI = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است.";
    String LOREM_MEDIUM = "لورم ایپسوم متن ساختگی با تولید سادگی نامفهوم از صنعت چاپ و با استفاده از طراحان گرافیک است. چاپگرها و متون بلکه روزنامه و مجله در ستون و سطرآنچنان که لازم است و برای شرایط فعلی تکنولوژی مورد نیاز و کاربردهای متنوع با هدف بهبود ابزارهای کاربردی می باشد.";
    /**
     * Each filler is a prefix of the next longer one: LOREM_MINI opens with LOREM, LOREM_MEDIUM
     * opens with the LOREM_MINI sentence, and LOREM_FULL appends a further paragraph to
     * LOREM_MEDIUM.
     */
    String LOREM_FULL = LOREM_MEDIUM + " کتابهای زیادی در شصت و سه درصد گذشته، حال و آینده شناخت فراوان جامعه و متخصصان را می طلبد تا با نرم افزارها شناخت بیشتری را برای طراحان رایانه ای علی الخصوص طراحان خلاقی و فرهنگ پیشرو در زبان فارسی ایجاد کرد. در این صورت می توان امید داشت که تمام و دشواری موجود در ارائه راهکارها و شرایط سخت تایپ به پایان رسد وزمان مورد نیاز شامل حروفچینی دستاوردهای اصلی و جوابگوی سوالات پیوسته اهل دنیای موجود طراحی اساسا مورد استفاده قرار گیرد.";

    // VIEW
    int VIEW = 65841;
    /**
     * Ids inside one RelativeLayout must differ, or a rule such as above or below could match the
     * wrong sibling; the values here are distinct and positive, as setId expects.
     */
    int IMAGE = 65402636;
    int TEXT = 408636;
    int TITLE = 65403686;
    int SEX = 1677700;
    int AVATAR = 65408636;
    int LANGUAGE = 167700;
    int CHECK_BOX = 65413633;
    int CARD = 65402633;
    int DELETE = 65133116;
    int FAVORITE = 651116;
    int EDIT = 65991699;
    int PRICE = 651114;
    int ICON = 200000882;
    int ICON_ = 200000112;
    int ICON__ = 200000332;

    int LABEL = 514514;
    int LOGO = 9877741;

    // WIDGET

    int LINE = 987779941;


    int BACK = 65991666;
    int FRAME = 663251544;
    int BIO = 667771544;
    int CLICK = 2000882;
    int ID = 96679941;
    int NAME = 96319941;
    /**
     * EMAIL through PHONE take 9777941 to 9777945, and CODE, SPACE and PROGRESS continue the run
     * at 9777946 to 9777948.
     */
    int EMAIL = 9777941;
    int PASSWORD = 9777942;
    int FIRST_NAME = 9777943;
    int LAST_NAME = 9777944;
    int PHONE = 9777945;
    int VERIFY = 12458900;
    int PROGRESS = 9777948;

    // LIST AND COUNT
    int COUNTER = 2651699;

    int STATUS = 45334353;
    int DETAIL = 99666204;
    int ADDRESS = 654869;
    int HEADER = 99666201;
    int FOOTER = 99666202;
    int FUNCTION = 99666203;
    int FUNCTION_1 = 146845;
    int FUNCTION_2 = 146846;
    int FUNCTION_3 = 146847;
    int FUNCTION_4 = 146848;
    int FUNCTION_5 = 146849;
    int FUNCTION_6 = 146850;
    int NAVIGATION = 45334355;
    int SPACE = 9777947;
    int SPACE_RIGHT = 256666;
    int SPACE_LEFT = 256664;
    int SPACE_TOP = 256663;
    int SPACE_BOTTOM = 256665;

    // TEXT
    int TIME = 1666600;
    int DESCRIPTION = 65198333;
    int BIRTH = 18867700;
    int DATE = 6583341;
    int CODE = 9777946;
    int DISCOUNT = 659916;
    int TABS = 5146514;
    int LAYOUT = 51484514;
    int SEARCH = 6481888;

}
