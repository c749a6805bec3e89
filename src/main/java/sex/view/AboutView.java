/*
 * Builds an about or contact screen: a toolbar above a scrolling column that holds the launcher
 * icon, a fixed version label, a two-colour hint, a row of social icons and a long text block read
 * from the handshake. Both the toolbar title and the text block depend on `context.type`. The
 * constructor builds every view before it calls `fetch`, because the result callback appends one
 * circular icon per parsed social entry into the `socials` row that `social()` creates. While that
 * request runs, the refresh state is turned on, and each callback except retry turns it off again.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import sex.R;
import sex.activity.AboutActivity;
import sex.instance.UserInstance;
import sex.lib.BaseView;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Social;

public class AboutView extends BaseView<AboutActivity> {

	private LinearLayout socials;
	/**
	 * Side length in pixels of each social icon, from 30dp. It also sets the height of the row
	 * that holds the icons.
	 */
	private final int size;
	
	public AboutView(AboutActivity a) {
		super(a);
		// `size` is set before `layout()` runs, because `social()` and `socialItem` read it.
		size = toPx(30);
		addView(base());
		addView(toolbar());
		addView(layout());
		// Must run after `layout()`: the result callback adds children to `socials`, which is
		// still null until `social()` has run.
		fetch();
	}

	private View layout() {
		NestedScrollView view = new NestedScrollView(context);
		// The scroller fills the width and wraps its content height.
		view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, HEADER}));
		// Elevation is applied only when `isMaterial` is set. Otherwise the scroller stays flat.
		if (isMaterial) view.setElevation(tiny);
		LinearLayout l = new LinearLayout(context);
		l.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(icon());
		l.addView(version());
		l.addView(hint());
		l.addView(social());
		l.addView(textField());
		view.addView(l);
		return view;
	}

	private View version() {
		AppText view = new AppText(context);
		view.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		view.setTextColor(context.parseColor(R.color.colorPrimary));
		view.setMaxLines(1);
		view.bold();
		view.setText("\u0646\u0633\u062e\u0647 2.2.2.2");
		return view;
	}

	private View hint() {
		AppText view = new AppText(context);
		// Height is pinned to `toolbar_size` instead of wrapping, and there is a bottom margin
		// only.
		view.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size, new int[]{0, 0, 0, margin}));
		view.setTextColor(Color.BLACK);
		view.setMaxLines(2);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		view.bold();
		SpannableString ss = new SpannableString("\u0639\u0627\u0642\u0644\u0627\u0646\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646 \u0648 \u0639\u0627\u0634\u0642\u0627\u0646\u0647 \u0632\u0646\u062f\u06af\u06cc \u06a9\u0646");
		// The colour spans are set by character index: characters 0–6 take the green colour and
		// 20–26 take the red one. If the literal changes, these indexes must move with it, because
		// `setSpan` throws when an end lies past the text length.
		ss.setSpan(new ForegroundColorSpan(parseColor(R.color.secondary_green)), 0, 7, 0);
		ss.setSpan(new ForegroundColorSpan(parseColor(R.color.secondary_red)), 20, 27, 0);
		view.setText(ss);
		view.setPadding(margin, 0, margin, 0);
		return view;
	}

	private View toolbar() {
		AppToolbar toolbar = new AppToolbar(context);
		toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
		// Only `ABOUT` gets the first title. Every other type falls to the second.
		if (context.type == AboutActivity.Type.ABOUT) {
			toolbar.setText("\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627", Gravity.CENTER);
		} else {
			toolbar.setText("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0645\u0627", Gravity.CENTER);
		}
		toolbar.setBackButton(Gravity.LEFT);
		return toolbar;
	}

	private View textField() {
		AppText view = new AppText(context);
		view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, margin}));
		// A high line cap, so long server text is not cut to a few lines.
		view.setMaxLines(1000);
		view.setBackgroundColor(parseColor(R.color.fade_white));
		view.setTextColor(Color.DKGRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		view.setGravity(Gravity.RIGHT);
		// `CALL` shows the handshake's contact message and every other type shows its about text.
		// Any `Throwable` from reading the handshake or linking is printed, and the view is still
		// returned with whatever text was set.
		try {
			view.setText(context.type == AboutActivity.Type.CALL ? UserInstance.getHandshake(context).getContact_message() : UserInstance.getHandshake(context).getAbout_us());
			view.setLinkTextColor(context.parseColor(R.color.colorAccent));
			Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
			// The second pass runs with `ALL`, so email and other link kinds are matched as well
			// as the web and phone links from the first pass.
			Linkify.addLinks(view, Linkify.ALL);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		view.setPadding(medium, medium, medium, margin);
		return view;
	}

	private View icon() {
		int iconSize = toPx(120);
		FrameLayout f = new FrameLayout(context);
		// A 120dp square frame, centred, with `margin` above and `small` below.
		f.setLayoutParams(LinearParams.get(iconSize, iconSize, new int[]{0, margin, 0, small}, Gravity.CENTER_HORIZONTAL));
		ImageView view = new ImageView(context);
		view.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
		view.setImageResource(R.mipmap.ic_launcher_round);
		f.addView(view);
		return f;
	}

	private View social() {
		FrameLayout f = new FrameLayout(context);
		f.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL));
		f.setBackgroundColor(Color.WHITE);
		socials = new LinearLayout(context);
		socials.setOrientation(LinearLayout.HORIZONTAL);
		// The row wraps its width so the icons stay centred as a group. Its height is the icon
		// size plus `medium`.
		socials.setLayoutParams(FrameParams.get(WRAP_CONTENT, size + medium, Gravity.CENTER_HORIZONTAL));
		f.addView(socials);
		return f;
	}

	/**
	 * Each icon loads its avatar from the entry, a long press shows the entry's title as a toast,
	 * and a tap opens the entry's URL through `intentBrowse`.
	 */
	private View socialItem(final Social social) {
		CircleImageView view = new CircleImageView(context);
		view.setBackgroundResource(R.drawable.shape_circle_white);
		if (isMaterial) view.setElevation(tiny);
        view.setLayoutParams(LinearParams.get(size, size, new int[]{small, small, small, small}));
        context.loadImage(social.getSocial_avatar(), view);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// String concatenation means a null title is shown as the text "null" instead of
				// throwing.
				context.toast("" + social.getSocial_title());
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.intentBrowse(social.getSocial_url());
			}
		});
		return view;
	}

	/**
	 * Wraps the URL in an `ACTION_VIEW` intent. Any failure, such as a bad URI or no activity to
	 * handle it, is printed and ignored.
	 */
	private void openLink(String url) {
		try {

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void fetch() {
		super.fetch();
		// `onBefore` turns the refresh state on, and result, error and connection each turn it
		// off. `onRetry` calls `fetch` again, which repeats `super.fetch()` and sends a new
		// request.
		context.oracle().getSocials(new ResultInterface() {

			@Override
			public void onBefore() {
				setRefreshing(true);
			}

			@Override
			public void onResult(String s) {
				// The response is parsed as one `Social` whose `getData()` holds the entries. When
				// that data is null, no icons are added, but refreshing still stops.
				Social social = GSON.fromJson(s, Social.class);
				if (social.getData() != null) {
					for (Social item : social.getData()) {
						socials.addView(socialItem(item));
					}
				}
				setRefreshing(false);
			}

			@Override
			public void onError(String s) {
				setRefreshing(false);
			}

			@Override
			public void onConnection() {
				setRefreshing(false);
			}

			@Override
			public void onRetry() {
				fetch();
			}

		});
	}

}
