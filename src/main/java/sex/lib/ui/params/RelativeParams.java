/*
 * Factory for RelativeLayout params from a size, margins and a flat rule list. The rule overload
 * walks the list and uses takesAnchor to decide whether a verb takes the next entry as its anchor
 * id.
 */
package sex.lib.ui.params;

import android.widget.RelativeLayout;

/**
 * RelativeLayout params: margins are {left, top, right, bottom}; rules are a flat list of
 * RelativeLayout verbs, each verb that takes an anchor followed by the anchor's id.
 */
public class RelativeParams {

    public static RelativeLayout.LayoutParams get(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins) {
        RelativeLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    /**
     * For {BELOW, id, ALIGN_PARENT_RIGHT} the loop adds BELOW anchored to id and then
     * ALIGN_PARENT_RIGHT alone. An anchor verb in last place is added without an anchor.
     */
    public static RelativeLayout.LayoutParams get(int width, int height, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height);
        for (int i = 0; i < rules.length; i++) {
            int verb = (int) rules[i];
            if (takesAnchor(verb) && i + 1 < rules.length)
                params.addRule(verb, (int) rules[++i]);
            else
                params.addRule(verb);
        }
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height, rules);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    /**
     * Anchored verbs are LEFT_OF through ALIGN_BOTTOM and START_OF through ALIGN_END; the parent
     * and centering verbs between them take no anchor.
     */
    private static boolean takesAnchor(int verb) {
        return verb <= RelativeLayout.ALIGN_BOTTOM || (verb >= RelativeLayout.START_OF && verb <= RelativeLayout.ALIGN_END);
    }
}
