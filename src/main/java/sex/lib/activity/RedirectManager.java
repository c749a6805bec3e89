/*
 * Base activity for screen changes and user feedback. redirect starts screens for a result, and
 * onActivityResult passes every result on to ImageTool. Dialogs go through alert, which dismisses
 * the current one, and show, which records the new one; hideDialog clears it. Snackbars follow the
 * same pattern through showSnack and hideSnack, and they need the system layout to be set first.
 * This class casts itself to BaseActivity, so only a BaseActivity subclass may use the dialog
 * methods.
 */
package sex.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import sex.lib.BaseActivity;
import sex.lib.Lang;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.dialog.AppAlertDialog;
import sex.lib.util.ImageTool;

/**
 * Top of the activity chain: moving between screens, and the dialogs, snackbars and toasts that
 * tell the user of waits, errors and a missing connection. One dialog and one snackbar are
 * current at a time.
 */
public class RedirectManager extends AppCompatActivity {

	/**
	 * Code for every redirect start; it differs from ImageTool's code, so ImageTool ignores these
	 * results.
	 */
	public static final int REQUEST_CODE = 2033;

	/**
	 * True on API level 21 and above.
	 */
	public boolean isMaterial = Build.VERSION.SDK_INT >= 21;
	public boolean fullScreenModeStatus;
	protected boolean fullscreenMode;
	/**
	 * The root of the screen, built by ViewManager.setContentView; overlays and snackbars go here.
	 */
	public CoordinatorLayout system;

	/**
	 * The current dialog; alert dismisses it before building a new one, so dialogs never stack.
	 */
	private AppAlertDialog dialog;
	private Snackbar snackbar;

	/**
	 * Starts the screen for a result; data travels through AppInstance, not extras.
	 */
	public void redirect(Class<?> activityClass) {
		startActivityForResult(new Intent(this, activityClass), REQUEST_CODE);
	}

	public boolean isLaunchActivity() {
		return false;
	}

	public void showError(final ResultInterface resultInterface, String message) {
		// A null message falls back to the generic error prompt.
		showRetry(resultInterface, message != null ? message : Lang.PROMPT_ERROR.toString(), Lang.DIALOG_RETRY);
	}

	public void showConnection(final ResultInterface resultInterface) {
		showRetry(resultInterface, Lang.PROMPT_INTERNET.toString(), Lang.RE_CHECK);
	}

	/**
	 * Retry dismisses and then calls onRetry; discard only dismisses, since AppAlertDialog buttons
	 * do not close the dialog themselves.
	 */
	private void showRetry(final ResultInterface resultInterface, String message, Lang retry) {
		AppAlertDialog alert = alert(message);
		alert.setPositiveButton(retry.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				resultInterface.onRetry();
			}
		});
		alert.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		show(alert);
	}

	public void showWait() {
		AppAlertDialog alert = alert(Lang.PROMPT_CONNECTING.toString());
		// Not cancelable, so the wait dialog stays until hideDialog runs or another alert replaces
		// it.
		alert.setCancelable(false);
		show(alert);
	}

	/**
	 * The listener dismisses the dialog itself, when its work is done.
	 */
	public void showAlertMessage(String message, String positiveText, DialogInterface.OnClickListener listener) {
		AppAlertDialog alert = alert(message);
		alert.setPositiveButton(positiveText, listener);
		alert.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		show(alert);
	}

	private AppAlertDialog alert(String message) {
		hideDialog();
		// The cast throws ClassCastException unless this activity is a BaseActivity.
		AppAlertDialog alert = new AppAlertDialog((BaseActivity) this);
		alert.setMessage(message);
		return alert;
	}

	private void show(AppAlertDialog alert) {
		// Recorded before showing so that hideDialog can reach it even if showing it fails.
		dialog = alert;
		((BaseActivity) this).show(alert);
	}

	public void hideDialog() {
		// Dismisses only a dialog still on screen, but always drops the reference.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}

	public void showErrorSnack(ResultInterface resultInterface, String message) {
		showSnack(message != null ? message : Lang.PROMPT_ERROR.toString(), Snackbar.LENGTH_INDEFINITE, Lang.DIALOG_RETRY, resultInterface);
	}

	public void showConnectionSnack(ResultInterface resultInterface) {
		showSnack(Lang.PROMPT_INTERNET.toString(), Snackbar.LENGTH_INDEFINITE, Lang.RE_CHECK, resultInterface);
	}

	public void showWaitSnack() {
		showSnack(Lang.PROMPT_CONNECTING.toString(), Snackbar.LENGTH_INDEFINITE, null, null);
	}

	/**
	 * Hides the previous snackbar first; when system is still null it shows nothing and returns
	 * null. A non-null action needs a non-null resultInterface, because its click calls onRetry.
	 */
	private Snackbar showSnack(String message, int duration, Lang action, final ResultInterface resultInterface) {
		hideSnack();
		if (system == null)
			return null;
		snackbar = Snackbar.make(system, message, duration);
		if (action != null)
			snackbar.setAction(action.toString(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					resultInterface.onRetry();
				}
			});
		snackbar.show();
		return snackbar;
	}

	public void hideSnack() {
		if (snackbar != null)
			snackbar.dismiss();
		snackbar = null;
	}

	/**
	 * Shown on the root screens on back; its action closes the screen, and so the app.
	 */
	public Snackbar showExitSnack() {
		// Built with no action and LENGTH_LONG, so it disappears by itself unless the exit action
		// added below is tapped.
		Snackbar exit = showSnack(Lang.EXIT.toString(), Snackbar.LENGTH_LONG, null, null);
		exit.setAction(Lang.EXIT_ACCEPT.toString(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return exit;
	}

	public void toast(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public void toast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of ImageTool's pickImage arrive here, so ImageTool must see every result; it
		// returns early for other request codes.
		ImageTool.onActivityResult(this, requestCode, resultCode, data);
	}
}
