/*
 * Reads the system bar sizes and sets status bar colour, icon contrast and full-screen layout for
 * the current activity window. Sizes come from a platform dimension resource or from the gap
 * between the display's real and usable size, and any failure yields 0. The style setters act only
 * when the isMaterial flag or the API level allows, and they log and swallow errors. They share
 * darkStatusColor, which records whether setStatusTextColor set the light-status-bar flag so later
 * calls can clear it.
 */
package sex.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenManager extends RedirectManager {
	
	private boolean	darkStatusColor;

	public final int getStatusBarSize() {
		// Looks up the platform's own dimension by name. When it is absent the id is 0 and the
		// method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int result = 0;
		if(resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	public final int getNavigationBarSize() {
		return getNavigationBarSize(this);
	}

	/**
	 * Takes the bar size as the part of the screen the app cannot use. For example, a real size of
	 * 1080x2340 with a usable size of 1080x2214 gives 126 pixels. Below API 17 there is no real
	 * size, so the result is 0.
	 */
	public static int getNavigationBarSize(Activity activity) {
		int	result;
		try {
			if(Build.VERSION.SDK_INT >= 17) {
				Point	usableSize = getAppUsableScreenSize(activity);
				Point	realSize = getRealScreenSize(activity);
				// A horizontal gap means the navigation bar sits at the side, so its width is the
				// difference in x.
				if(usableSize.x < realSize.x) result = realSize.x - usableSize.x;
				else if(usableSize.y < realSize.y) result = realSize.y - usableSize.y;
				else result = 0;
			} else result = 0;
		} catch (Throwable e) {
			result = 0;
			e.printStackTrace();
		}
		return result;
	}

	private static Point getAppUsableScreenSize(Activity activity) {
		Display	display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point	size = new Point();
		display.getSize(size);
		return size;
	}

	private static Point getRealScreenSize(Activity activity) {
		Display	display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point	size = new Point();
		if(Build.VERSION.SDK_INT >= 17) display.getRealSize(size);
		return size;
	}

	/**
	 * Always passes false, so it sets the light-status-bar flag rather than flipping the current
	 * state.
	 */
	public final boolean invertStatusTextColor() {
		return this.setStatusTextColor(false);
	}

	/**
	 * Passing false sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and passing true removes it, each only
	 * once. The XOR clears the bit only because darkStatusColor says it is set, so the field must
	 * match the decor view. Returns true on API 23 and up even when nothing changed, and false
	 * below that or on failure.
	 */
	public final boolean setStatusTextColor(boolean dark) {
		if(Build.VERSION.SDK_INT >= 23) {
			try {
				if(dark && darkStatusColor) {
					getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					darkStatusColor = false;
				} else if(!dark && !darkStatusColor) {
					getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					darkStatusColor = true;
				}
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public final void setStatusColorResource(int resource) {
		this.setStatusColor(getResources().getColor(resource));
	}

	public final void setStatusColor(int color) {
		if(isMaterial) {
			try {
				Window window = getWindow();
				// The status bar colour shows only when the window draws system bar backgrounds,
				// so this flag is added before the colour is set.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public final void setFullScreenStatus() {
		try {
			if(isMaterial) {
				// Replaces every other system UI flag, including the light-status-bar flag, so
				// darkStatusColor is cleared with it.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				darkStatusColor = false;
				fullScreenModeStatus = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void setFullScreen() {
		try {
			if(isMaterial) {
				// Lets the window's layout extend past the screen edges, under the system bars.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				fullscreenMode = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
