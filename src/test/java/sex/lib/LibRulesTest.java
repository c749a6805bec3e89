package sex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sex.lib.ui.params.RelativeParams;
import sex.lib.util.PersianCalendarTool;

@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {

    @Test
    public void gregorianDatesTurnIntoJalaliOnesAcrossTheNewYearAndALeapYear() {
        assertArrayEquals(new int[]{1403, 1, 1}, PersianCalendarTool.parse("2024-03-20").getPersian());
        assertArrayEquals(new int[]{1403, 12, 30}, PersianCalendarTool.parse("2025-03-20").getPersian());
        assertArrayEquals(new int[]{1404, 1, 1}, PersianCalendarTool.parse("2025-03-21").getPersian());
        assertArrayEquals(new int[]{1378, 10, 11}, PersianCalendarTool.parse("2000-01-01").getPersian());
    }

    @Test
    public void aRuleListTakesTheAnchorAfterEachVerbThatHasOne() {
        int[] rules = RelativeParams.get(-1, -2, new int[]{1, 2, 3, 4}, new long[]{RelativeLayout.RIGHT_OF, 65292L, RelativeLayout.ALIGN_PARENT_TOP}).getRules();
        assertEquals(65292, rules[RelativeLayout.RIGHT_OF]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, rules[RelativeLayout.BELOW]);
    }
}
