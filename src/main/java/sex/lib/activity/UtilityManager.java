/*
 * Gathers helpers an activity calls for preferences, resources, drawables, number text, image
 * loading and launching other apps. Each static form takes a Context, and its instance form passes
 * this, so both read the same default shared preferences, theme and resources. Image loading goes
 * through Picasso with an optional error drawable, where 0 means none. Each intent helper builds
 * one Intent and starts it, then logs and swallows any failure, so the caller gets no sign that
 * nothing opened.
 */
package sex.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import sex.R;
import sex.lib.BaseApplication;
import sex.lib.util.ProviderTool;

public class UtilityManager extends ScreenManager {
	
	/**
	 * Preference keys for the stored width and height, shared by setDimen and getDimen.
	 */
	private final static String WIDTH = "SCREEN_WIDTH";
	private final static String HEIGHT = "SCREEN_HEIGHT";

	public final SharedPreferences db() {
		return db(this);
	}

	public static SharedPreferences db(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public final void setDimen(float[] dimen) {
		setDimen(this, dimen);
	}

	/**
	 * Expects at least two values, width then height. apply updates the in-memory preferences at
	 * once and writes them to disk later.
	 */
	public static void setDimen(Context context, float[] dimen) {
		SharedPreferences.Editor editor = db(context).edit();
		editor.putFloat(WIDTH, dimen[0]);
		editor.putFloat(HEIGHT, dimen[1]);
		editor.apply();
	}

	public static float[] getDimen(Context context) {
		SharedPreferences sp = db(context);
		// Missing keys read as 0, so a 0 means the value was never stored.
		return new float[]{sp.getFloat(WIDTH, 0), sp.getFloat(HEIGHT, 0)};
	}

	public final float[] getDimen() {
		return getDimen(this);
	}

	public static int selectableBackground(Context context) {
		// Resolves the theme attribute to a resource id, or 0 when the theme does not define it.
		// The TypedArray must be recycled after reading.
		TypedArray typedArray = context.obtainStyledAttributes(new int[]{ R.attr.selectableItemBackground });
		int backgroundResource = typedArray.getResourceId(0, 0);
		typedArray.recycle();
		return backgroundResource;
	}

	public final int selectableBackground() {
		return selectableBackground(this);
	}

	public final Typeface getTypeface() {
		return getTypefaceStatic(this);
	}

	public static Typeface getTypefaceStatic(Context context) {
		Typeface	typeface;
		try {
			// Picks the font file by app language. A missing asset makes createFromAsset throw,
			// and the default typeface is used instead.
			if(BaseApplication.getLanguage() == BaseApplication.Language.FA) {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
			} else {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font_en.ttf");
			}
		} catch (Throwable e) {
			typeface = Typeface.DEFAULT;
			e.printStackTrace();
		}
		return typeface;
	}

	public final int toPx(float dp) {
		return toPx(dp, this);
	}

	public static int toPx(float dp, Context context) {
		// Scales by display density and truncates. For example, 10.5 dp at density 1.5 is 15.75
		// and returns 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public final Drawable rippleBackground() {
		return rippleBackground(Color.WHITE);
	}

	public final Drawable rippleBackground(int rippleColor) {
		// The oval mask keeps the ripple inside an oval. When isMaterial is false, the oval shape
		// itself is returned with no ripple.
		ShapeDrawable mask = new ShapeDrawable(new OvalShape());
		if(isMaterial) {
			// Both the pressed and the default state map to rippleColor, so the ripple colour does
			// not change with state.
			return new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{rippleColor, rippleColor}), null, mask);
		} else {
			return mask;
		}
	}

	public final Drawable rippleWideBackground() {
		return rippleWideBackground(Color.WHITE);
	}

	public final Drawable rippleWideBackground(int rippleColor) {
		// This oval is used only in the fallback branch. The ripple itself gets no mask, so it is
		// not clipped to the view.
		Drawable mask = new ShapeDrawable(new OvalShape());
		if(isMaterial) {
			return new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{rippleColor, rippleColor}), null, null);
		} else {
			return mask;
		}
	}

	public final ColorStateList generateColorState(int normalColor, int rippleColor) {
		// States are matched in order. The pressed set comes first because the empty set matches
		// every state and would otherwise win.
		return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}}, new int[]{rippleColor, normalColor});
	}

	public final void postDelayed(Runnable runnable, long timeMillis) {
		// The new Handler binds to the calling thread's Looper. These must be called from a thread
		// that has one, and the runnable runs on that thread.
		new Handler().postDelayed(runnable, timeMillis);
	}

	public final void post(Runnable runnable) {
		new Handler().post(runnable);
	}

	public final void addViewFromResource(int resource, ViewGroup group) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resource, group, true);
	}

	public final View getViewFromResource(int resource, ViewGroup group) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Here group only supplies layout parameters, and the view is returned unattached.
		return inflater.inflate(resource, group, false);
	}

	public final View getViewFromResource(int resource) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent, the layout parameters of the root XML element are not applied.
		return inflater.inflate(resource, null);
	}

	public final int generateColor() {
		// Joins three two-character decimal parts into six hex digits. For example, parts 37, 45
		// and 12 give #374512, so each channel lies between 0x00 and 0x98.
		return Color.parseColor("#" + generate() + generate() + generate());
	}

	private static String generate() {
		// nextInt(99) yields 0 to 98. A value below 10 gets a leading digit from 0 to 8, so 7 with
		// 3 becomes 37.
		int		number = new Random().nextInt(99);
		String	stringNumber = "";
		if(number < 10) {
			// pad single digits with a random leading digit
			stringNumber += new Random().nextInt(9);
			stringNumber += number;
		} else {
			stringNumber += number;
		}
		return stringNumber;
	}

	/**
	 * Load color in runtime
	 *
	 * @param resource Color Resource Id
	 * @return @ColorInt integer
	 */
	public final int parseColor(int resource) {
		return getResources().getColor(resource);
	}

	public final String formatNumbers(long price) {
		String	formatted;
		// Uses float text for millions and thousands: 2500000 gives 2.5M, 1500 gives 1.5K and 2000
		// gives 2.0K. Exactly 1000 stays 1000 because the thousands test is strict.
		if(price >= 1000000) {
			formatted = (1f * price / 1000000f) + "M";
		} else if(price > 1000) {
			formatted = (1f * price / 1000f) + "K";
		} else {
			formatted = String.valueOf(price);
		}
		return formatted;
	}

	public final String formatPrice(double price) {
		return formatPrice(price, false);
	}

	public final String formatPrice(double price, boolean showMore) {
		String strPrice;
		// Without showMore, every value uses the grouped US format. With showMore, a value below a
		// million becomes whole thousands plus a fixed suffix, so 25600 gives 25 and the suffix. A
		// value below 1000 becomes the truncated integer.
		if(price >= 1000000L || !showMore) {
			strPrice = formatPriceStatic(price);
		} else {
			if(price >= 1000) {
				strPrice = ((int) (price / 1000)) + " هزار";
			} else {
				strPrice = String.valueOf((int) price);
			}
		}
		return strPrice;
	}

	public static String formatPriceStatic(double price) {
		// The US locale keeps commas and Latin digits whatever the device locale, so 1234567.0
		// gives 1,234,567.
		return NumberFormat.getNumberInstance(Locale.US).format(price);
	}

	public final String formatTime(int time) {
		String timeStr;
		// Pads to two digits, so 7 gives 07 and 12 stays 12.
		if(time > 9) {
			timeStr = String.valueOf(time);
		} else {
			timeStr = "0" + time;
		}
		return timeStr;
	}

	public final synchronized void loadImageFile(String url, ImageView imageView) {
		loadImageFile(url, imageView, 0);
	}

	/**
	 * Treats url as a local file path and loads it only when the file exists. If the file is
	 * missing and errorImage is 0, the view is left unchanged. Both overloads lock on this
	 * activity.
	 */
	public final synchronized void loadImageFile(String url, ImageView imageView, int errorImage) {
		try {
			if(!TextUtils.isEmpty(url) && new File(url).exists()) {
				if(errorImage == 0) {
					// fit() waits until the view is measured and then resizes the image to the
					// view's size.
					Picasso.get().load(new File(url)).fit().centerCrop().into(imageView);
				} else {
					Picasso.get().load(new File(url)).fit().centerCrop().error(errorImage).into(imageView);
				}
			} else {
				if(errorImage != 0) {
					imageView.setImageResource(errorImage);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if(errorImage != 0) {
				imageView.setImageResource(errorImage);
			}
		}
	}

	public final synchronized void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, 0);
	}

	public final synchronized void loadImage(String url, ImageView imageView, int errorImage) {
		// Replaces each whitespace character with %20, so a space in a file name does not break
		// the request.
		if(url != null) url = url.replaceAll("\\s", "%20");
		try {
			if(!TextUtils.isEmpty(url)) {
				if(errorImage == 0) {
					Picasso.get().load(url).fit().centerCrop().into(imageView);
				} else {
					Picasso.get().load(url).fit().centerCrop().error(errorImage).into(imageView);
				}
			} else {
				// Applies the same centre crop Picasso would use, so the fallback drawable is
				// shown the same way.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(errorImage != 0) {
					imageView.setImageResource(errorImage);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(errorImage != 0) {
				imageView.setImageResource(errorImage);
			}
		}
	}

	public final void intentEmail(String emailAddress) {
		try {
			// Sets only the recipient; the subject is a fixed string and the body is empty. A
			// chooser lets the user pick the app.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/html");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketArz");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentBrowse(String link) {
		try {
			if(!link.startsWith("http")) {
				link = "http://" + link;
			}
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(sendIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentCall(String link) {
		try {
			// A blank number does nothing. Otherwise a leading 0 is added when missing, so
			// 9121234567 becomes 09121234567, and the dialer opens without placing the call.
			if(link.trim().length() == 0) return;
			if(!link.startsWith("0")) {
				link = "0" + link;
			}
			Uri uri = Uri.parse("tel:" + link.trim());
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentSMS(String link) {
		try {
			// Uses the same zero prefix as intentCall, but the number goes into the sms URI
			// untrimmed.
			if(link.trim().length() == 0) return;
			if(!link.startsWith("0")) {
				link = "0" + link;
			}
			Uri uri = Uri.fromParts("sms", link, null);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentInstall(String path) {
		final File file = new File(path);
		if(!file.exists()) return;
		try {
			// Makes the file readable by every app so the installer can open it through a file
			// URI.
			file.setReadable(true, false);
			Uri uri;
			if(Build.VERSION.SDK_INT >= 24) {
				// From API 24 a file URI cannot be passed to another app, so a content URI is
				// built with the package name plus .provider as authority.
				uri = ProviderTool.getUriForFile(this, getPackageName() + ".provider", file);
			} else {
				uri = Uri.fromFile(file);
			}
			if(uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// setFlags replaces all flags, so it must run before addFlags or it would drop the
				// read grant.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentStart(String link) {
		try {
			// A package with no launch entry gives null, and starting it then fails inside the try
			// and is only logged.
			Intent intent = getPackageManager().getLaunchIntentForPackage(link);
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentShare(String text) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری " + getResources().getString(R.string.app_name)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled apk asset into a folder named after the app on external storage and
	 * returns the file path. An existing file is returned without copying. An error before the
	 * path is built returns null, and a failed copy still returns the path.
	 */
	private String copyAssets() {
		AssetManager assetManager = getAssets();
		InputStream in = null;
		OutputStream out = null;
		String out_file = null;
		try {
			File parent = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
			if(!parent.exists()) parent.mkdir();
			File file = new File(parent, "mind&love.apk");
			out_file = file.getAbsolutePath();
			if(file.exists()) return out_file;
			in = assetManager.open("mind&love.apk");
			out = new FileOutputStream(file);
			copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if(in != null) {
					in.close();
				}
				if(out != null) {
					out.close();
				}
			} catch (Throwable ignored) {
				ignored.printStackTrace();
			}
		}
		return out_file;
	}

	private void copyFile(InputStream in, OutputStream out) {
		try {
			// Copies in 1024-byte chunks until read returns -1 at end of stream. Errors are logged
			// here and not thrown, so copyAssets goes on to flush and close.
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void intentMap(double latitude, double longitude) {
		try {
			// Builds a geo URI from the two doubles, so 35.7 and 51.4 give geo:35.7,51.4.
			String uri = "geo:" + latitude + "," + longitude;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final boolean isValidEmail(String target) {
		// Accepts word characters, dots and hyphens before the @, then one or more domain labels
		// each ending in a dot, then 2 to 4 letters in any case. A domain ending in .co.uk
		// matches, but a five-letter ending does not. The pattern is compiled on each call.
		return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(target).matches();
	}

}
