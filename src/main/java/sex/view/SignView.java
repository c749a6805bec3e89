/*
 * Builds a three-page sign-up, sign-in and code-entry screen in code and hands the entered values
 * to the hosting SignActivity. A locked pager holds one card per Page. The builders record each
 * card's widgets in per-page maps that the click listeners, isValid and changePage read later.
 * Text watchers copy every edit into the shared name, phoneNumber, email and smsCode fields, so
 * validation checks whatever was last typed. Opening the code page starts a sixty-second resend
 * countdown that this view runs as its own Runnable on a Handler, and a local broadcast can fill
 * the code.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import sex.R;
import sex.activity.SignActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppButton;
import sex.lib.ui.list.AppLockPager;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppEditText;
import sex.lib.ui.text.AppText;
import sex.lib.util.SmsReceiverTool;
import sex.model.Auth;

/**
 * Implements Runnable so the resend countdown can repost this same instance every second;
 * changePage removes pending posts before starting it again.
 */
public class SignView extends BaseView<SignActivity> implements Runnable {

	/**
	 * Last text typed into each kind of input, written by the watcher in input(). The fields are
	 * shared by all pages, and clearing the inputs in changePage resets them to empty strings
	 * through that watcher.
	 */
	private String name;
	private String phoneNumber;
	private String email;
	private String smsCode;

	/**
	 * Used both as Android view ids and as keys in each page's input map, so the values must stay
	 * distinct from one another.
	 */
	private static final int USER = 53406689;
	private static final int NAME = 534068;
	private static final int PHONE = 531468;
	private static final int EMAIL = 5340676;
	private static final int VERIFY = 539468;
	/**
	 * Per page, the edit texts keyed by the id constants; filled while input() runs, so a page has
	 * an entry only after the pager has built its card.
	 */
	private HashMap<Page, HashMap<Integer, AppEditText>> inputMap = new HashMap<>();
	/**
	 * Only the primary button of each page, which setRefreshing dims and disables for the current
	 * page.
	 */
	private HashMap<Page, Button> buttonHashMap = new HashMap<>();
	/**
	 * Index of the tab last clicked on each page: 1 is the mobile tab and 0 the email tab. It is
	 * set only by tab clicks, including the automatic click when a mobile tab is attached.
	 */
	private HashMap<Page, Integer> tabMap = new HashMap<>();

	/**
	 * Tabs and underlines are stored in creation order, so one index refers to the same tab in
	 * both arrays.
	 */
	private HashMap<Page, View[]> underlines = new HashMap<>();
	private HashMap<Page, AppText[]> tabs = new HashMap<>();
	private AppLockPager pager;
	/**
	 * Seconds left before resend is offered; set to 60 by changePage(VERIFY) and counted down by
	 * run().
	 */
	private int counter;
	private Handler handler = new Handler();
	/**
	 * The secondary button of the code page, reused by run() as the countdown display and resend
	 * trigger.
	 */
	private Button resendButton;
	private AppText hintVerify;
	/**
	 * Chooses where the code page goes back to (REGISTER when true, LOGIN otherwise) and is passed
	 * to resendSms; set from outside this view.
	 */
	public boolean isRegister;
	/**
	 * Mirrors setRefreshing; while true, onBackPressed consumes the back press and does nothing.
	 */
	private boolean isRequesting;
	/**
	 * Kept in step by the pager's page listener; isValid and setRefreshing read it to choose which
	 * page's widgets to use.
	 */
	private Page currentPage = Page.REGISTER;

	/**
	 * Children are added in drawing order, so the back button, added last, sits above the pager at
	 * the same top-left corner as the logo.
	 */
	public SignView(SignActivity context) {
		super(context);
		addView(base());
		addView(logo());
		addView(pager());
		addView(backButton());
	}

	/**
	 * Maps a pager position back to its Page in enum order; any position other than 0 or 1 falls
	 * to VERIFY, so 2 gives VERIFY.
	 */
	private Page getPage(int position) {
		switch (position) {
			case 0:
				return Page.REGISTER;
			case 1:
				return Page.LOGIN;
		}
		return Page.VERIFY;
	}

	private View logo() {
		ImageView logo = new ImageView(context);
		if (isMaterial) logo.setElevation(small);
		// A toolbar-sized square in the top-left corner with medium side margins.
		logo.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
		return logo;
	}

	/**
	 * Back button in the top-left corner; a tap is routed to the activity's back handling, the
	 * same path as the system back key.
	 */
	private View backButton() {
		AppButton back = new AppButton(context);
		if (isMaterial) back.setElevation(margin);
		back.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
		back.setImageResource(R.mipmap.ic_back_accent);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				context.onBackPressed();
			}
		});
		return back;
	}

	/**
	 * Declaration order is pager order: changePage passes ordinal() to setCurrentItem and getPage
	 * maps positions back, so reordering the constants moves the pages.
	 */
	public enum Page {
		REGISTER,
		LOGIN,
		VERIFY
	}

	private View pager() {
		pager = new AppLockPager(context);
		pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}));
		// A limit of 5 is more than the three pages, so every card is kept alive once built and
		// its entries in the maps stay valid.
		pager.setOffscreenPageLimit(5);
		if (isMaterial) pager.setElevation(medium);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Fires for swipes and for setCurrentItem in changePage alike.
				currentPage = getPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return Page.values().length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return object == view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Builds a new card; its builders register the card's widgets in the per-page maps
				// as a side effect.
				View view = create(getPage(position));
				container.addView(view, 0);
				return view;
			}
		};
		pager.setAdapter(adapter);
		return pager;
	}

	/**
	 * Wraps the card in a scroll view pinned to the bottom of the page, so a short card rests at
	 * the bottom and a tall one can scroll.
	 */
	private View create(@NonNull Page page) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		ScrollView scrollView = new ScrollView(context);
		if (isMaterial) scrollView.setElevation(margin);
		scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
		frameLayout.addView(layout(page));
		scrollView.addView(frameLayout);
		relativeLayout.addView(scrollView);
		return relativeLayout;
	}

	/**
	 * Builds the white card for one page; addView order is the on-screen order. REGISTER and LOGIN
	 * add both phone and email inputs, and the tab click decides which one is visible.
	 */
	private View layout(@NonNull Page page) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		layout.setBackgroundDrawable(drawable);
		if (isMaterial) layout.setElevation(tiny);
		switch (page) {
			case REGISTER: {
				layout.addView(welcome());
				layout.addView(hint("به دو روش میتونی ثبت نام و وارد جمع خوشبخت ها و موفق ها بشی", page));
				layout.addView(line());
				layout.addView(tabs(page));
				layout.addView(line());
				layout.addView(input(NAME, page));
				layout.addView(input(PHONE, page));
				layout.addView(input(EMAIL, page));
				layout.addView(button(true, page));
				layout.addView(button(false, page));
				break;
			}
			case LOGIN: {
				layout.addView(hint("برای ورود به حساب کاربری، شماره همراه و یا ایمیلی که قبلا ثبت کردید وارد کنید", page));
				layout.addView(line());
				layout.addView(tabs(page));
				layout.addView(line());
				layout.addView(input(PHONE, page));
				layout.addView(input(EMAIL, page));
				layout.addView(button(true, page));
				layout.addView(button(false, page));
				break;
			}
			case VERIFY: {
				layout.addView(hintVerify());
				layout.addView(line());
				layout.addView(input(VERIFY, page));
				layout.addView(button(true, page));
				layout.addView(button(false, page));
				break;
			}
		}
		// A blank strip of margin height closes every card.
		layout.addView(space());
		return layout;
	}

	private View welcome() {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView image = new ImageView(context);
		image.setLayoutParams(LinearParams.get(big, big, new int[]{small, 0, small, 0}, Gravity.CENTER_VERTICAL));
		image.setImageResource(R.mipmap.welcome_emoji);
		AppText hintTextView = new AppText(context);
		hintTextView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{small, 0, small, 0}, Gravity.CENTER_VERTICAL));
		hintTextView.setTextColor(Color.BLACK);
		hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		hintTextView.setMaxLines(1);
		hintTextView.bold();
		hintTextView.setText("سلام دوست عزیزم");
		layout.addView(image);
		layout.addView(hintTextView);
		return layout;
	}

	/**
	 * Thin light-gray divider with a margin below it.
	 */
	private View line() {
		View view = new View(context);
		view.setLayoutParams(LinearParams.get(MATCH_PARENT, line, new int[]{0, 0, 0, margin}));
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	private View tabs(final Page page) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(LinearParams.get(MATCH_PARENT, big + medium));
		// Each of the two tabs gets half of dimen[0]; for example 1080 gives 540 per tab.
		int width = (int) (dimen[0] / 2f);
		layout.addView(tab(page, 0, width));
		layout.addView(tab(page, 1, width));
		return layout;
	}

	/**
	 * Builds one tab cell: a text with an underline stacked at its bottom. Index 1 is the mobile
	 * tab and 0 the email tab, as the labels and the click handler both assume.
	 */
	private View tab(final Page page, final int index, int width) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(LinearParams.get(width, MATCH_PARENT));
		final AppText tab = new AppText(context) {
			@Override
			protected void onAttachedToWindow() {
				// The click runs on attach, after layout() has already built this page's inputs,
				// so the handler finds the phone and email fields in inputMap.
				super.onAttachedToWindow();
				// the mobile tab is selected by default
				if ((page == Page.LOGIN || page == Page.REGISTER) && index == 1)
					performClick();
			}
		};
		tab.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
		tab.setBackgroundResource(selectableBackground());
		tab.setMaxLines(1);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tab.setTextColor(parseColor(R.color.colorPrimary));
		switch (page) {
			case LOGIN: {
				if (index == 1) tab.setText("ورود با موبایل");
				else tab.setText("ورود با ایمیل");
				break;
			}
			case REGISTER: {
				if (index == 1) tab.setText("ثبت نام با موبایل");
				else tab.setText("ثبت نام با ایمیل");
				break;
			}
		}
		// Arrays grow by copying so each page keeps its tabs in creation order, index 0 first.
		AppText[] array = tabs.get(page);
		if (array == null) array = new AppText[]{tab};
		else {
			ArrayList<AppText> arrayList = new ArrayList<>();
			Collections.addAll(arrayList, array);
			arrayList.add(tab);
			array = arrayList.toArray(new AppText[arrayList.size()]);
		}
		tabs.put(page, array);
		final View underline = new View(context);
		underline.setLayoutParams(FrameParams.get(MATCH_PARENT, tiny, Gravity.BOTTOM));
		underline.setBackgroundResource(R.color.colorPrimary);
		// Underlines start hidden; a click shows only the selected tab's underline, at half alpha.
		underline.setAlpha(0f);
		View[] views = underlines.get(page);
		if (views == null) views = new View[]{underline};
		else {
			ArrayList<View> viewArrayList = new ArrayList<>();
			Collections.addAll(viewArrayList, views);
			viewArrayList.add(underline);
			views = viewArrayList.toArray(new View[viewArrayList.size()]);
		}
		underlines.put(page, views);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Highlights the clicked tab by identity, bold and 13dp, and resets the others to
				// regular 12dp.
				AppText[] array = tabs.get(page);
				for (AppText item : array) {
					if (item == tab) {
						item.setAlpha(1f);
						item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						item.bold();
					} else {
						item.regular();
						item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					}
				}
				for (View textView : underlines.get(page)) {
					if (textView == underline) {
						textView.setAlpha(0.5f);
					} else textView.setAlpha(0f);
				}
				// Index 1 shows the phone field and hides email; index 0 does the reverse. The
				// hidden field keeps its text.
				boolean show = index == 1;
				inputMap.get(page).get(PHONE).setVisibility(show ? View.VISIBLE : View.GONE);
				inputMap.get(page).get(EMAIL).setVisibility(show ? View.GONE : View.VISIBLE);
				// Read by the primary button and isValid to choose between phone and email.
				tabMap.put(page, index);
			}
		});
		layout.addView(tab);
		layout.addView(underline);
		return layout;
	}

	private View space() {
		Space space = new Space(context);
		space.setLayoutParams(LinearParams.get(MATCH_PARENT, margin));
		return space;
	}

	/**
	 * Builds a page's primary (positive) or secondary button. Only primary buttons go into
	 * buttonHashMap; on VERIFY the secondary one starts blank and becomes the resend control
	 * driven by run().
	 */
	private View button(final boolean positive, final Page position) {
		Button button = new Button(context);
		button.setGravity(Gravity.CENTER);
		button.setAllCaps(false);
		if (positive) {
			button.setLayoutParams(LinearParams.get(MATCH_PARENT, this.toPx(40f), new int[]{margin, big, margin, medium}, Gravity.CENTER_HORIZONTAL));
			button.setTypeface(context.getTypeface(), Typeface.BOLD);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.button_accent);
			buttonHashMap.put(position, button);
		} else {
			button.setLayoutParams(LinearParams.get(MATCH_PARENT, this.toPx(40f), new int[]{big, medium, big, margin}, Gravity.CENTER_HORIZONTAL));
			button.setTypeface(context.getTypeface());
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			button.setTextColor(Color.DKGRAY);
			button.setBackgroundResource(R.drawable.button_white_outline_accent);
		}
		switch (position) {
			case REGISTER: {
				if (positive)
					button.setText("ثبت نام");
				else button.setText("حساب کاربری دارم، وارد حسابم میشوم");
				break;
			}
			case LOGIN: {
				if (positive)
					button.setText("ورود به حساب کاربری");
				else button.setText("حساب کاربری ندارم، ثبت نام میکنم");
				break;
			}
			case VERIFY: {
				if (positive) {
					button.setText("نهایی سازی");
				} else {
					button.setText("");
					resendButton = button;
				}
				break;
			}
		}
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the soft keyboard for every input on every page first; any failure is
				// printed and ignored so the click still goes on.
				try {
					for (Page page : inputMap.keySet()) {
						for (int id : inputMap.get(page).keySet()) {
							AppEditText editText = inputMap.get(page).get(id);
							if (editText != null) context.closeSoftKey(editText);
						}
					}
				} catch (Throwable ignored) {
					ignored.printStackTrace();
				}
				switch (position) {
					case REGISTER: {
						if (positive) {
							if (isValid()) {
								// Value 1 means the mobile tab is active, so the phone number is
								// sent as the identifier; otherwise the email is sent. The name
								// goes with either.
								if (tabMap.get(position) == 1) {
									context.register(phoneNumber, name);
								} else context.register(email, name);
							}
						} else {
							changePage(Page.LOGIN);
						}
						break;
					}
					case LOGIN: {
						if (positive) {
							if (isValid()) {
								if (tabMap.get(position) == 1) {
									context.login(phoneNumber);
								} else context.login(email);
							}
						} else {
							changePage(Page.REGISTER);
						}
						break;
					}
					case VERIFY: {
						if (positive) {
							if (isValid()) {
								context.verify(smsCode);
							}
						} else if (isRegister) changePage(Page.REGISTER);
						else {
							changePage(Page.LOGIN);
						}
						break;
					}
				}
			}
		});
		return button;
	}

	/**
	 * Right-aligned multi-line hint; REGISTER gets no top margin because the welcome row above it
	 * already has one.
	 */
	private View hint(String text, final Page page) {
		AppText hintTextView = new AppText(context);
		hintTextView.setGravity(Gravity.RIGHT);
		hintTextView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, page != Page.REGISTER ? margin : 0, margin, margin}));
		hintTextView.setTextColor(Color.DKGRAY);
		hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		hintTextView.setMaxLines(10);
		hintTextView.setText(text);
		return hintTextView;
	}

	/**
	 * The text is set later by changePage(VERIFY) from context.isEmail, so the view is kept in a
	 * field.
	 */
	private View hintVerify() {
		hintVerify = new AppText(context);
		hintVerify.setGravity(Gravity.RIGHT);
		hintVerify.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
		hintVerify.setTextColor(Color.DKGRAY);
		hintVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		hintVerify.setMaxLines(10);
		return hintVerify;
	}

	/**
	 * Builds one edit text for the given id, styles it by kind and registers it in inputMap under
	 * its page.
	 */
	private View input(final int id, final Page page) {
		final AppEditText editText = new AppEditText(context);
		editText.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
		// Ids repeat across pages (PHONE exists on REGISTER and LOGIN), so lookups go through
		// inputMap by page rather than by id alone.
		editText.setId(id);
		editText.setLayoutParams(LinearParams.get(MATCH_PARENT, this.toPx(50f), new int[]{margin, page == Page.VERIFY ? medium : 0, margin, margin}));
		editText.setMaxLines(1);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		editText.setHintTextColor(Color.GRAY);
		editText.setTextColor(Color.BLACK);
		editText.setEllipsize(TextUtils.TruncateAt.END);
		editText.setSingleLine();
		switch (id) {
			case VERIFY: {
				editText.setGravity(Gravity.CENTER);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setHint("__   __   __   __");
				// At most 4 digits, which meets the minimum length isValid requires for the code.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				break;
			}
			case USER: {
				editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				editText.setHint("نام کاربری");
				break;
			}
			case NAME: {
				editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				editText.setHint("نام و نام خانوادگی");
				break;
			}
			case EMAIL: {
				editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				editText.setHint("ایمیل");
				break;
			}
			case PHONE: {
				editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setHint("شماره موبایل");
				// 11 digits, the exact length isValid checks together with the leading 09.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
				break;
			}
		}
		editText.setPadding(medium, 0, medium, 0);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A non-empty field switches to bold 16dp text, with email and phone aligned left
				// while typed; an emptied field returns to regular 13dp and the hint's alignment.
				if (editable.length() > 0) {
					editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					switch (id) {
						case NAME:
							editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							break;
						case EMAIL:
						case PHONE:
							editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
							break;
					}
				} else {
					editText.setTypeface(context.getTypeface());
					if (id == VERIFY)
						editText.setGravity(Gravity.CENTER);
					else editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
				}
				// Stores the text in the shared field for this kind of input, so changePage
				// clearing a field also resets the field's value to an empty string.
				switch (id) {
					case EMAIL:
						email = editable.toString();
						break;
					case NAME:
						name = editable.toString();
						break;
					case PHONE:
						phoneNumber = editable.toString();
						break;
					case VERIFY:
						smsCode = editable.toString();
						break;
				}
			}
		});
		// Creates the page's map on first use; a second input with the same id on one page would
		// replace the first.
		HashMap<Integer, AppEditText> map = inputMap.get(page);
		if (map == null) map = new HashMap<>();
		map.put(id, editText);
		inputMap.put(page, map);
		return editText;
	}

	/**
	 * Checks the shared fields for currentPage. On failure it sets an error on the offending
	 * field, focuses it and returns false.
	 */
	private boolean isValid() {
		switch (currentPage) {
			case REGISTER: {
				// Mobile tab: for example 09123456789 passes with length 11 and prefix 09,
				// provided the name has at least 4 characters. When both are wrong, the name error
				// is shown rather than the phone error.
				if (tabMap.get(currentPage) == 1) {
					if (phoneNumber != null
							&& phoneNumber.length() == 11
							&& phoneNumber.startsWith("09")) {
						if (name != null && name.length() >= 4) return true;
					}
					if (name != null && name.length() >= 4) {
						inputMap.get(currentPage).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
						inputMap.get(currentPage).get(PHONE).requestFocus();
					} else {
						inputMap.get(currentPage).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
						inputMap.get(currentPage).get(NAME).requestFocus();
					}
				} else {
					// The email format is judged by context.isValidEmail; as with the phone, a
					// short name is reported before a bad email.
					if (email != null && context.isValidEmail(email) && name != null && name.length() >= 4) {
						return true;
					}
					if (name != null && name.length() >= 4) {
						inputMap.get(currentPage).get(EMAIL).setError("ایمیل وارد شده معتبر نمیباشد.");
						inputMap.get(currentPage).get(EMAIL).requestFocus();
					} else {
						inputMap.get(currentPage).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
						inputMap.get(currentPage).get(NAME).requestFocus();
					}
				}
				break;
			}
			case LOGIN: {
				if (tabMap.get(currentPage) == 1) {
					if (phoneNumber != null
							&& phoneNumber.length() == 11
							&& phoneNumber.startsWith("09")) {
						return true;
					}
					inputMap.get(currentPage).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
					inputMap.get(currentPage).get(PHONE).requestFocus();
				} else {
					if (email != null && context.isValidEmail(email)) {
						return true;
					}
					inputMap.get(currentPage).get(EMAIL).setError("ایمیل وارد شده معتبر نمیباشد.");
					inputMap.get(currentPage).get(EMAIL).requestFocus();
				}
				break;
			}
			case VERIFY: {
				// Any code of 4 or more characters passes; the length filter caps input at 4, so
				// in practice exactly 4.
				if (smsCode != null && smsCode.length() >= 4) return true;
				inputMap.get(currentPage).get(VERIFY).setError("کد تایید صحیح نیست");
				inputMap.get(currentPage).get(VERIFY).requestFocus();
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onBackPressed() {
		if (isRequesting) return true;
		if (currentPage == Page.VERIFY) {
			changePage(isRegister ? Page.REGISTER : Page.LOGIN);
			return true;
		} else if (currentPage == Page.LOGIN) {
			changePage(Page.REGISTER);
			return true;
		} else return super.onBackPressed();
	}

	/**
	 * Puts the captcha from an Auth response into the code input, which sets smsCode through its
	 * watcher. Errors, such as the code page not yet built, are printed and skipped.
	 */
	public void fillCode(Auth response) {
		try {
			for (int id : inputMap.get(Page.VERIFY).keySet()) {
				AppEditText editText = inputMap.get(Page.VERIFY).get(id);
				if (editText != null) {
					context.closeSoftKey(editText);
					editText.setText(response.getData().getCaptcha());
				}
			}
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

	/**
	 * A code that SmsReceiverTool read from an incoming SMS fills the code page.
	 */
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String code = intent.getStringExtra(SmsReceiverTool.SMS_UPDATE);
			// The code is applied only while the code page is showing; otherwise the broadcast is
			// dropped.
			if (currentPage == Page.VERIFY && code != null)
				inputMap.get(Page.VERIFY).get(VERIFY).setText(code.trim());
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and unregistered on detach, so the receiver lives only while the
		// view is in a window.
		LocalBroadcastManager.getInstance(context).registerReceiver(smsReceiver, new IntentFilter(SmsReceiverTool.SMS_UPDATE));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(smsReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Stops any running countdown and clears every input on every page, which also resets the
	 * shared fields through the watchers, then moves the pager.
	 */
	public void changePage(Page page) {
		try {
			handler.removeCallbacks(this);
			for (Page p : inputMap.keySet()) {
				for (int id : inputMap.get(p).keySet()) {
					AppEditText editText = inputMap.get(p).get(id);
					if (editText != null) {
						context.closeSoftKey(editText);
						editText.setText("");
					}
				}
			}
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
		pager.setCurrentItem(page.ordinal());
		if (page == Page.VERIFY) {
			// post runs run() soon on the handler's thread; each run then reposts itself one
			// second later until counter reaches 0.
			counter = 60;
			handler.post(this);
			if (hintVerify != null) {
				// The hint text depends on context.isEmail, which picks the SMS wording or the
				// email wording.
				if (!context.isEmail)
					hintVerify.setText("تا لحظاتی دیگر پیامکی حاوی کد تایید به شماره همراه شما ارسال خواهد شد، با وارد کردن کد تایید وارد حساب کاربری خود شوید");
				else
					hintVerify.setText("تا لحظاتی دیگر ایمیلی حاوی کد تایید به آدرس ایمیل شما ارسال خواهد شد، با وارد کردن کد تایید وارد حساب کاربری خود شوید");
			}
		}
	}

	/**
	 * While a request runs, dims and disables the current page's primary button; VERIFY's
	 * secondary button is not in buttonHashMap and is left as is.
	 */
	@Override
	public void setRefreshing(boolean isRequesting) {
		super.setRefreshing(isRequesting);
		this.isRequesting = isRequesting;
		try {
			buttonHashMap.get(currentPage).setAlpha(isRequesting ? 0.5f : 1f);
			buttonHashMap.get(currentPage).setEnabled(!isRequesting);
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Ends the loop without reposting once the activity is closed.
		if (context.isClosed) return;
		// Trace: from 60, the first run drops counter to 59, shows it and reposts. After 60 ticks
		// counter is 0, and the next run, about 60 seconds after changePage, turns on resend.
		if (counter <= 0) {
			resendButton.setAlpha(1f);
			resendButton.setText("ارسال مجدد کد تایید");
			resendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					context.resendSms(isRegister);
				}
			});
		} else {
			counter--;
			handler.postDelayed(this, 1000);
			resendButton.setAlpha(0.5f);
			resendButton.setText(counter + " ثانیه تا ارسال مجدد");
			// An empty listener keeps the button inert during the countdown and replaces the
			// back-navigation listener that button() installed.
			resendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
	}
}
