/*
 * Unit checks for helpers in sex.lib: turning Gregorian dates into Jalali ones, building
 * RelativeLayout rules from a verb list, sizing a side navigation bar from display metrics, the
 * map intent, and swapping left and right placements. Each test calls one helper directly, with a
 * bare Activity or a SignActivity only where the helper needs a window or a context.
 */
package sex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;

import sex.AppTest;
import sex.activity.SignActivity;
import sex.lib.activity.ScreenManager;
import sex.lib.ui.params.RelativeParams;
import sex.lib.util.PersianCalendarTool;
import sex.lib.util.ReverserTool;

public class LibRulesTest extends AppTest {

    @Test
    public void gregorianDatesTurnIntoJalaliOnesAcrossTheNewYearAndALeapYear() {
        // 2024-03-20 is the first day of 1403, and 2025-03-20 is its 30th day of month 12, so 1403
        // is a leap year with a 30-day last month; the next day starts 1404.
        assertArrayEquals(new int[]{1403, 1, 1}, PersianCalendarTool.parse("2024-03-20").getPersian());
        assertArrayEquals(new int[]{1403, 12, 30}, PersianCalendarTool.parse("2025-03-20").getPersian());
        assertArrayEquals(new int[]{1404, 1, 1}, PersianCalendarTool.parse("2025-03-21").getPersian());
        assertArrayEquals(new int[]{1378, 10, 11}, PersianCalendarTool.parse("2000-01-01").getPersian());
    }

    @Test
    public void aRuleListTakesTheAnchorAfterEachVerbThatHasOne() {
        // In the long array, an anchor follows a verb only when the verb takes one: RIGHT_OF takes
        // 65292, while ALIGN_PARENT_TOP takes none and is set to RelativeLayout.TRUE.
        int[] rules = RelativeParams.get(-1, -2, new int[]{1, 2, 3, 4}, new long[]{RelativeLayout.RIGHT_OF, 65292L, RelativeLayout.ALIGN_PARENT_TOP}).getRules();
        assertEquals(65292, rules[RelativeLayout.RIGHT_OF]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        // BELOW is not in the list, so its slot stays 0.
        assertEquals(0, rules[RelativeLayout.BELOW]);
    }

    @Test
    public void aNavigationBarAtTheSideIsAsWideAsTheGap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // The real width is 1920 and the usable width 1794, with equal heights, so the bar is at
        // the side and is 1920 - 1794 = 126 px wide.
        display.setRealWidth(1920);
        display.setRealHeight(1080);
        display.setWidth(1794);
        display.setHeight(1080);
        assertEquals(126, ScreenManager.getNavigationBarSize(activity));
    }

    @Test
    public void aMapLinkCarriesPlainCoordinates() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.intentMap(35.7, 51.4);
        // The coordinates appear as plain decimals after "geo:", with a comma between them.
        assertEquals("geo:35.7,51.4", shadowOf(sign).getNextStartedActivity().getData().toString());
    }

    private static View child(ViewGroup.LayoutParams params) {
        View view = new View(app());
        view.setLayoutParams(params);
        return view;
    }

    @Test
    public void mirroringSwapsEachLeftAndRightPlacementOnce() {
        // Each LEFT gravity, alone or combined with a vertical flag, must become the same flags
        // with RIGHT, and RIGHT becomes LEFT; LinearLayout and Toolbar params are both checked.
        int[] gravities = {Gravity.LEFT, Gravity.TOP | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.RIGHT};
        int[] mirrored = {Gravity.RIGHT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.LEFT};
        for (int i = 0; i < gravities.length; i++) {
            LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(1, 1);
            row.gravity = gravities[i];
            View inRow = child(row);
            ReverserTool.reverseChild(inRow);
            assertEquals(mirrored[i], ((LinearLayout.LayoutParams) inRow.getLayoutParams()).gravity);
            View inToolbar = child(new Toolbar.LayoutParams(1, 1, gravities[i]));
            ReverserTool.reverseChild(inToolbar);
            assertEquals(mirrored[i], ((Toolbar.LayoutParams) inToolbar.getLayoutParams()).gravity);
        }
        // With LEFT_OF 11 and RIGHT_OF 22 set together, the anchors must trade places exactly
        // once, not be swapped and then swapped back.
        RelativeLayout.LayoutParams between = new RelativeLayout.LayoutParams(1, 1);
        between.addRule(RelativeLayout.LEFT_OF, 11);
        between.addRule(RelativeLayout.RIGHT_OF, 22);
        View anchored = child(between);
        ReverserTool.reverseChild(anchored);
        int[] rules = ((RelativeLayout.LayoutParams) anchored.getLayoutParams()).getRules();
        assertEquals(22, rules[RelativeLayout.LEFT_OF]);
        assertEquals(11, rules[RelativeLayout.RIGHT_OF]);
    }
}
