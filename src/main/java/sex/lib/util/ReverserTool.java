/*
 * Mirrors an Android view tree for a right-to-left layout by editing layout params and view
 * properties in place. reverseParent walks the tree depth first and, for each descendant, calls
 * reverseChild only after that descendant's own subtree has been handled; the root passed in is
 * walked but is not itself mirrored. reverseChild swaps left and right margins, parent alignments,
 * sibling anchors and left/right gravities according to the params type, then flips text gravity
 * or reverses the child order of horizontal LinearLayouts. update swaps in a rebuilt copy of a
 * view's RelativeLayout params when an anchor rule moves.
 */
package sex.lib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;

import sex.lib.ui.AppButton;

/**
 * Holds only static helpers and no fields, so calls on different trees do not affect each other.
 */
public class ReverserTool
{
	/*
	 * If View is Null return.
	 * If View is instance of ViewGroup then: loop in its children and call itself for each one
	 * */
	public static void reverseParent(View view)
	{
		// Views without children end the recursion here; a non-ViewGroup is mirrored only by its
		// caller's reverseChild call.
		if (view == null || !(view instanceof ViewGroup))
			return;
		// getChildCount is read again on each pass; the reverseChild call below reorders the
		// child's own children, not this view's, so the index stays valid.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		{
			View childAt = ((ViewGroup) view).getChildAt(i);
			if (childAt == null)
				continue;
			// The subtree goes first, so grandchildren are mirrored before childAt's own child
			// list is reversed; for a horizontal row holding A, B, C, each of A, B and C is
			// mirrored and then the row becomes C, B, A.
			reverseParent(childAt);
			reverseChild(childAt);
		}
	}
	
	/*
	 * If View is Null or it has not LayoutParams return.
	 * Check LayoutParams of:
	 * RelativeLayout
	 * DrawerLayout
	 * LinearLayout
	 * Toolbar
	 */
	public static void reverseChild(View view)
	{
		// Views with no params, such as ones not yet attached to a parent, are skipped entirely,
		// including the text and order flips further down.
		if (view == null || view.getLayoutParams() == null)
			return;
		ViewGroup.LayoutParams linearlayout;
		// Only the first params type that matches below is handled, and each branch edits the
		// view's own params object in place, except where update installs a new one.
		linearlayout = view.getLayoutParams();
		if (linearlayout instanceof RelativeLayout.LayoutParams)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearlayout;
			// Margins swap by value; for example, left 16 and right 0 become left 0 and right 16.
			int leftMargin = layoutParams.leftMargin;
			layoutParams.leftMargin = layoutParams.rightMargin;
			layoutParams.rightMargin = leftMargin;
			
			// A parent alignment that is set moves to the opposite edge.
			if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE)
			{
				// addRule with 0 clears a verb and the one-argument form sets it to
				// RelativeLayout.TRUE, so only one parent edge stays set.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			else if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
			{
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			// LEFT_OF and RIGHT_OF each hold an anchor view id, and a value greater than 0 means
			// it is set.
			// Both anchors are read before either is moved.
			int leftOf = layoutParams.getRules()[RelativeLayout.LEFT_OF];
			int rightOf = layoutParams.getRules()[RelativeLayout.RIGHT_OF];
			if (leftOf > 0)
			{
				// With LEFT_OF = A and RIGHT_OF = B, this step gives RIGHT_OF = A and the block
				// below gives LEFT_OF = B, so the view ends up on the other side of each anchor.
				layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, leftOf);
				// The params are rebuilt and reassigned so that the view picks up the rule change;
				// the edits below go to the installed params.
				layoutParams = update(view, layoutParams);
			}
			
			// This tests the saved rightOf, not the current rules, so the anchor just written into
			// RIGHT_OF is not taken as an original one.
			if (rightOf > 0)
			{
				// RIGHT_OF is cleared unless it now holds the former LEFT_OF anchor.
				if (leftOf <= 0)
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
				layoutParams.addRule(RelativeLayout.LEFT_OF, rightOf);
			}
		}
		else if (linearlayout instanceof DrawerLayout.LayoutParams)
		{
			DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) linearlayout;
			// Only exact LEFT or RIGHT values are flipped; START, END, NO_GRAVITY and combined
			// flags stay unchanged.
			if (layoutParams.gravity == Gravity.LEFT)
				layoutParams.gravity = Gravity.RIGHT;
			else if (layoutParams.gravity == Gravity.RIGHT)
				layoutParams.gravity = Gravity.LEFT;
		}
		else if (linearlayout instanceof LinearLayout.LayoutParams)
		{
			// Same margin swap as the RelativeLayout branch, plus the child's gravity inside its
			// LinearLayout parent.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearlayout;
			int leftMargin = layoutParams.leftMargin;
			layoutParams.leftMargin = layoutParams.rightMargin;
			layoutParams.rightMargin = leftMargin;
			if (layoutParams.gravity == Gravity.LEFT)
				layoutParams.gravity = Gravity.RIGHT;
			else if (layoutParams.gravity == Gravity.RIGHT)
				layoutParams.gravity = Gravity.LEFT;
			// One chain: each gravity is swapped once, so no later check undoes an earlier one.
			else if (layoutParams.gravity == (Gravity.TOP | Gravity.LEFT))
				layoutParams.gravity = (Gravity.TOP | Gravity.RIGHT);
			else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.LEFT))
				layoutParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
			else if (layoutParams.gravity == (Gravity.TOP | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.BOTTOM | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT))
				layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		else if (linearlayout instanceof Toolbar.LayoutParams)
		{
			// Toolbar children get the same margin and gravity mirroring as LinearLayout children.
			Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) linearlayout;
			int leftMargin = layoutParams.leftMargin;
			layoutParams.leftMargin = layoutParams.rightMargin;
			layoutParams.rightMargin = leftMargin;
			if (layoutParams.gravity == Gravity.LEFT)
				layoutParams.gravity = Gravity.RIGHT;
			else if (layoutParams.gravity == Gravity.RIGHT)
				layoutParams.gravity = Gravity.LEFT;
			else if (layoutParams.gravity == (Gravity.TOP | Gravity.LEFT))
				layoutParams.gravity = (Gravity.TOP | Gravity.RIGHT);
			else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.LEFT))
				layoutParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
			else if (layoutParams.gravity == (Gravity.TOP | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.TOP | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.BOTTOM | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT))
				layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
			else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT))
				layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		// An AppButton skips the text and order steps below; its params were already mirrored
		// above.
		if(view instanceof AppButton)
			return;
		// Text gravity is matched by exact value, so a gravity holding a flag not listed here,
		// such as CENTER_HORIZONTAL with TOP, is left as it is.
		if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			if (textView.getGravity() == Gravity.RIGHT)
				textView.setGravity(Gravity.LEFT);
			else if (textView.getGravity() == Gravity.LEFT)
				textView.setGravity(Gravity.RIGHT);
			if (textView.getGravity() == (Gravity.TOP | Gravity.RIGHT))
				textView.setGravity((Gravity.TOP | Gravity.LEFT));
			else if (textView.getGravity() == (Gravity.TOP | Gravity.LEFT))
				textView.setGravity((Gravity.TOP | Gravity.RIGHT));
			if (textView.getGravity() == (Gravity.BOTTOM | Gravity.RIGHT))
				textView.setGravity((Gravity.BOTTOM | Gravity.LEFT));
			else if (textView.getGravity() == (Gravity.BOTTOM | Gravity.LEFT))
				textView.setGravity((Gravity.BOTTOM | Gravity.RIGHT));
			if (textView.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT))
				textView.setGravity((Gravity.CENTER_VERTICAL | Gravity.LEFT));
			else if (textView.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT))
				textView.setGravity((Gravity.CENTER_VERTICAL | Gravity.RIGHT));
			if (textView.getGravity() == Gravity.RIGHT)
				textView.setGravity(Gravity.LEFT);
			else if (textView.getGravity() == Gravity.LEFT)
				textView.setGravity(Gravity.RIGHT);
		}
		else if (view instanceof LinearLayout)
		{
			LinearLayout linearLayout = (LinearLayout) view;
			// Vertical layouts keep their order, since mirroring only changes the horizontal axis.
			if (linearLayout.getOrientation() == LinearLayout.HORIZONTAL)
			{
				// Children are copied out first because removing them would shift the indexes
				// being read.
				ArrayList<View> views = new ArrayList<>();
				for (int i = 0; i < linearLayout.getChildCount(); i++)
					views.add(linearLayout.getChildAt(i));
				
				Collections.reverse(views);
				
				// addView(View) re-adds each child with its existing params, which reverseParent
				// has already mirrored; A, B, C come back as C, B, A.
				linearLayout.removeAllViews();
				for (View o : views)
					linearLayout.addView(o);
			}
		}
	}
	
	private static RelativeLayout.LayoutParams update(View view, RelativeLayout.LayoutParams layoutParams)
	{
		// Builds a new params object from the old size and four margins, then copies the rules
		// before installing it on the view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
		params.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
		// getRules returns one slot per verb, so index i is the verb and the stored value is its
		// anchor id or TRUE.
		for (int i = 0; i < layoutParams.getRules().length; i++)
			params.addRule(i, layoutParams.getRules()[i]);
		// The view now uses the new object; the caller keeps editing the returned params so that
		// later edits still reach the view.
		view.setLayoutParams(params);
		return params;
	}
	
	public static void check(Context context, View view)
	{
	
	}
}
