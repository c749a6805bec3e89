/*
 * Implements an app PIN lock. init starts a repeating check on a handler that, every 30 seconds,
 * sets showPin once more than the profile's lock duration has passed since the last PIN entry;
 * isShowPin adds the user and launch-screen conditions for callers deciding whether to lock.
 * showPinDialog attaches a full-screen overlay with a four-digit pad to context.system.
 * checkPinCode then either removes the overlay and restarts the timer through updatePin, or counts
 * the failure and offers PIN recovery after three failures. Recovery through sendRequest clears
 * the PIN and the stored user and exits the activity with RESULT_EXIT.
 */
package sex.instance;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Calendar;

import sex.Application;
import sex.R;
import sex.activity.SignActivity;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;
import sex.model.User;

public class LockInstance implements Runnable {
    private static final LockInstance ourInstance = new LockInstance();
    /**
     * Fixed view ids for the overlay and its hint text, used to find them again inside
     * context.system and to tell whether an overlay is already attached.
     */
    private static final int FRAME = 66998877;
    private static final int HINT = 66998855;
    private Handler handler = new Handler();
    /**
     * Set by the periodic check when the lock time has passed, cleared by init and updatePin, and
     * forced on by reset.
     */
    private boolean showPin;
    /**
     * Counts wrong PIN entries since the overlay was opened, the correct PIN was entered or
     * recovery was confirmed; three or more switch the hint to the recovery prompt.
     */
    private int wrongTry;

    private LockInstance() {
    }

    /**
     * A pending lock only counts when a user is stored and the current screen is not the launch
     * screen.
     */
    public boolean isShowPin(BaseActivity context) {
        return showPin && !UserInstance.isEmpty(context) && !context.isLaunchActivity();
    }

    public static LockInstance getInstance() {
        return ourInstance;
    }


    /**
     * Clears any pending lock and any scheduled check, then starts the periodic check only when
     * the profile has a positive lock duration and a four-character PIN; otherwise the lock stays
     * off.
     */
    public static void init(Context context) {
        getInstance().showPin = false;
        // Removing callbacks first keeps repeated init calls from stacking several 30-second loops
        // on the handler.
        getInstance().handler.removeCallbacks(getInstance());
        User user = UserInstance.getUser(context);
        if (user != null &&
                user.getUser_profile() != null &&
                user.getUser_profile().getLock_duration() != null &&
                user.getUser_profile().getLock_duration() > 0 &&
                user.getUser_profile().getPin() != null &&
                user.getUser_profile().getPin().length() == 4)
            getInstance().handler.post(getInstance());
    }

    /**
     * If the user, profile or duration is missing, or the duration is not positive, it neither
     * updates showPin nor reschedules itself, which ends the loop until init is called again.
     */
    @Override
    public void run() {
        if (Application.getInstance() != null) {
            User user = UserInstance.getUser(Application.getInstance());
            if (user != null &&
                    user.getUser_profile() != null &&
                    user.getUser_profile().getLock_duration() != null) {
                long lockTime = user.getUser_profile().getLock_duration();
                if (lockTime > 0) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    // The duration is compared in the clock's millisecond unit: with a last PIN
                    // time of 1,000,000 and a duration of 60,000, showPin turns true at the first
                    // tick after 1,060,000, so detection can lag by up to 30 seconds.
                    showPin = UserInstance.getLastPinTime(Application.getInstance()) + lockTime < now;
                    handler.postDelayed(this, 30000);
                }
            }
        }
    }

    /**
     * Records now as the last PIN time, so the next lock falls due one full lock duration from
     * this moment.
     */
    public static void updatePin(Context context) {
        UserInstance.setLastPinTime(context, Calendar.getInstance().getTimeInMillis());
        getInstance().showPin = false;
    }

    /**
     * Returns early when the overlay is already attached, so repeated calls do not stack overlays;
     * the try counter is reset before a new overlay is added.
     */
    public static void showPinDialog(BaseActivity context) {
        if (context.system != null && context.system.findViewById(FRAME) != null)
            return;
        getInstance().wrongTry = 0;
        if (context.system != null) {
            View view = createPinView(context);
            context.system.addView(view);
        }
    }

    /**
     * Builds a full-screen, clickable overlay holding a toolbar with a title and back button, the
     * PIN indicator dots, the number pad and a hidden hint, separated by weighted spaces.
     */
    private static View createPinView(BaseActivity context) {
        FrameLayout frame = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // On material screens the overlay is revealed with a circular animation once it
                // has been laid out; otherwise it is made visible at once.
                if (context.isMaterial) {
                    final FrameLayout view = this;
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself, so the reveal runs only on the first
                            // layout, when width and height are known.
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // The circle grows from the centre to half the larger side: a 1080
                                // by 1920 frame gives centre 540, 960 and radius 960.
                                final int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
                                final int cy = view.getMeasuredHeight() / 2;
                                final int cx = view.getMeasuredWidth() / 2;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            view.setVisibility(View.VISIBLE);
                                            Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
                                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                            animator.setDuration(350);
                                            animator.start();
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        };
        frame.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        frame.setBackgroundResource(R.color.colorAccent);
        frame.setClickable(true);
        frame.setId(FRAME);
        // The elevation lifts the overlay above sibling views in context.system.
        if (context.isMaterial)
            frame.setElevation(100);

        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);

        FrameLayout toolbar = new FrameLayout(context);
        toolbar.setLayoutParams(LinearParams.get(MATCH_PARENT, context.toolbar_size));

        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setBackgroundResource(R.color.colorAccent);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        title.bold();
        title.setPadding(0, 0, 0, 0);
        title.setText("وارد کردن پین امنیت برای ورود به برنامه");
        IndicatorDots indicatorDots = new IndicatorDots(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Resizes each dot to a context.margin square with context.medium gaps on the left
                // and right, after the library has created the dots.
                for (int i = 0; i < getChildCount(); i++) {
                    View pin = getChildAt(i);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams
                            (context.margin, context.margin);
                    p.setMargins(context.medium, 0, context.medium, 0);
                    pin.setLayoutParams(p);
                }
            }
        };
        indicatorDots.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, context.big, 0, context.big}, Gravity.CENTER_HORIZONTAL));
        PinLockView pinLockView = new PinLockView(context);
        pinLockView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, context.margin}, Gravity.CENTER_HORIZONTAL));
        pinLockView.setTextSize(context.toPx(45));
        pinLockView.setTextColor(context.parseColor(R.color.white));
        // Four digits match the four-character PIN required by init and checkPinCode; onComplete
        // fires once all four have been entered.
        pinLockView.setPinLength(4);
        pinLockView.setDeleteButtonSize(context.toPx(20));
        pinLockView.setShowDeleteButton(true);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                checkPinCode(pin, context);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }
        });
        pinLockView.attachIndicatorDots(indicatorDots);
        AppButton back = new AppButton(context);
        back.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, 0, 0, 0}, Gravity.LEFT));
        back.setImageResource(R.mipmap.ic_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the lock finishes this activity and those below it in the same task with
                // the same affinity, instead of revealing the screen underneath.
                context.finishAffinity();
            }
        });
        toolbar.addView(title);
        toolbar.addView(back);
        container.addView(toolbar);
        // The spaces have zero height and share the leftover vertical space by weight: with
        // weights 1, 1, 1.5 and 1, the space above the hint gets 1.5 of 4.5, which is one third.
        container.addView(space(1f, context));
        container.addView(indicatorDots);
        container.addView(space(1f, context));
        container.addView(pinLockView);
        container.addView(space(1.5f, context));
        container.addView(hint(context));
        container.addView(space(1f, context));
        frame.addView(container);
        // The overlay starts invisible; onAttachedToWindow makes it visible.
        frame.setVisibility(View.INVISIBLE);
        // swallows clicks so they don't reach the views underneath
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return frame;
    }


    private static View hint(BaseActivity context) {
        AppText view = new AppText(context);
        view.setId(HINT);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        view.bold();
        view.setMaxLines(1);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, context.big, new int[]{0, 0, 0, 0}));
        view.setGravity(Gravity.CENTER);
        // An alpha of 0 keeps the hint's height reserved in the layout but hides it until a wrong
        // PIN is entered.
        view.setAlpha(0);
        view.setTextColor(Color.RED);
        view.setText("پین وارد شده صحیح نمیباشد");
        return view;
    }

    private static View space(float weight, Context context) {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, 0, weight));
        return space;
    }


    /**
     * Compares the entered PIN with the stored profile PIN; it does nothing when the overlay or
     * its hint cannot be found.
     */
    private static void checkPinCode(final String text, final BaseActivity context) {
        if (context.system != null) {
            final View dialog = context.system.findViewById(FRAME);
            if (dialog != null) {
                final AppText hint = dialog.findViewById(HINT);
                if (hint != null) {
                    User user = UserInstance.getUser(context);
                    if (user != null &&
                            user.getUser_profile() != null &&
                            user.getUser_profile().getPin() != null &&
                            user.getUser_profile().getPin().length() == 4 &&
                            user.getUser_profile().getPin().equals(text)) {
                        getInstance().wrongTry = 0;
                        hint.setAlpha(0f);
                        // Fades the overlay out over 500 ms and only then removes it and restarts
                        // the lock timer.
                        YoYo.with(Techniques.FadeOut)
                                .duration(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        context.system.removeView(dialog);
                                        updatePin(context);
                                    }
                                })
                                .playOn(dialog);
                    } else {
                        hint.setAlpha(1f);
                        getInstance().wrongTry++;
                        // Three wrong entries take the counter to 1, 2 and then 3, and the third
                        // switches the hint to the recovery prompt; later wrong entries keep that
                        // prompt.
                        if (getInstance().wrongTry >= 3) {
                            hint.setText("پین را فراموش کرده اید؟");
                            hint.setTextColor(context.parseColor(R.color.colorPrimary));
                            hint.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener stays attached after the counter is reset, so
                                    // it reacts only while the hint is visible and still shows the
                                    // recovery prompt.
                                    if (v.getAlpha() == 1f && hint.getText().toString().equals("پین را فراموش کرده اید؟"))
                                        context.showAlertMessage("کاربر گرامی، در صورتی که پین ورود به برنامه را فراموش کرده اید، میبایست با لمس 'درخواست بازیابی' مجددا وارد حساب کاربری خود شوید.",
                                                "    درخواست بازیابی    ",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getInstance().wrongTry = 0;
                                                        sendRequest(context, dialog);
                                                    }
                                                });
                                }
                            });
                        } else {
                            hint.setTextColor(Color.RED);
                            hint.setText("پین وارد شده صحیح نمیباشد");
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a stored user it dismisses the dialog and redirects to sign in. Otherwise it clears
     * the PIN on the stored profile object and passes a new User carrying only that profile to
     * oracle().setProfile. On the result it clears the stored user and closes the activity.
     */
    private static void sendRequest(final BaseActivity context, DialogInterface dialog) {
        User user = UserInstance.getUser(context);
        if (user == null) {
            dialog.dismiss();
            context.redirect(SignActivity.class);
            return;
        }
        user.getUser_profile().setPin(null);
        User u = new User();
        u.setUser_profile(user.getUser_profile());
        context.oracle().setProfile(new ResultClass() {
            @Override
            public void onResult(String data) {
                super.onResult(data);
                UserInstance.setUser(null, context);
                dialog.dismiss();
                // RESULT_EXIT is passed back to the calling activity before this one finishes.
                context.setResult(BaseActivity.RESULT_EXIT);
                context.finish();
            }
        }, u);
    }

    /**
     * Forces the lock on now: showPin becomes true, and a last PIN time of 0 makes the next check
     * treat the lock as due for any duration shorter than the current clock value.
     */
    public void reset(BaseActivity context) {
        UserInstance.setLastPinTime(context, 0);
        getInstance().showPin = true;
    }
}
