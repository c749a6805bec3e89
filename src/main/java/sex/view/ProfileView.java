/*
 * Builds the profile-editing screen in code and sends avatar changes to the backend. The
 * constructor loads the stored user, makes sure it carries a Profile, then stacks a scrolling card
 * and a back button. The card holds name, optional phone and email, a four-digit PIN field, an
 * auto-lock picker and a submit bar. Name and PIN edits are written into the shared user and
 * profile objects as the text changes, but the picker value is copied into the profile only when
 * submit is tapped, just before context.updateProfile() runs. Tapping the avatar picks an image,
 * shows it, uploads it and then saves the returned path with a second request, while setRefreshing
 * shows a spinner during both.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.shawnlin.numberpicker.NumberPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sex.R;
import sex.activity.ProfileActivity;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppEditText;
import sex.lib.ui.text.AppText;
import sex.lib.util.ImageTool;
import sex.model.Profile;
import sex.model.Upload;
import sex.model.User;

public class ProfileView extends BaseView<ProfileActivity> {

    /**
     * Distinct ids for the input rows. Each is used as the EditText's view id, as its key in
     * editTextMap, and as the switch selector that picks the row's label, prefill and input rules.
     */
    private final static int NAME = 1798180;
    private final static int EMAIL = 1798181;
    private final static int PHONE = 1798182;
    private final static int PIN = 4682445;

    private final static int DURATION = 542684;

    /**
     * Kept as a field so the image-picker callback in avatar() can show the chosen file in it.
     */
    private CircleImageView image;

    private HashMap<Integer, AppEditText> editTextMap = new HashMap<>();

    /**
     * Loaded from UserInstance in the constructor, and name edits update it in place; setAvatar
     * updates context.user instead of this field.
     */
    public User user;
    /**
     * Never null after the constructor. The PIN watcher, the picker and submit all read or write
     * this one instance, which is also attached to user.
     */
    private Profile profile;
    private SpinKitView spinKitView;
    /**
     * Created in spinner() and read by the submit handler. layout() adds the picker before the
     * submit bar, so the picker exists by the time submit can be tapped.
     */
    private NumberPicker picker;

    public ProfileView(ProfileActivity context) {
        super(context);

        user = UserInstance.getUser(context);

        // A user without a profile gets an empty one. Setting it back on user makes later PIN and
        // lock-duration edits land on the object the user holds.
        profile = user.getUser_profile();
        if (profile == null) profile = new Profile();

        user.setUser_profile(profile);
        setBackgroundResource(R.color.white);
        // The back button is added last, so it is drawn above the scrolling list.
        addView(base());
        addView(list());
        addView(backButton());
    }

    /**
     * Builds the accent-colored submit bar that sits at the bottom of the card.
     */
    private View function() {
        FrameLayout b = new FrameLayout(context);

        if (isMaterial) b.setElevation(big);
        b.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{0, margin, 0, 0}));
        b.setBackgroundResource(R.color.colorAccent);

        AppText submit = new AppText(context);
        submit.setTextColor(Color.WHITE);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        submit.setGravity(Gravity.CENTER);
        submit.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        if (isMaterial)
            submit.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccentPressed)));
        else submit.setBackgroundResource(context.selectableBackground());
        submit.bold();
        submit.setText("\u062b\u0628\u062a \u0648\u06cc\u0631\u0627\u06cc\u0634");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // each picker step is five minutes, stored in milliseconds
                    int duration = picker.getValue() * 5 * 60 * 1000;
                    // Worked value: step 3 gives 3 * 5 * 60 * 1000 = 900000 ms. The top step 11
                    // gives 3300000, well inside int range, and step 0 stores 0 rather than null.
                    profile.setLock_duration((long) duration);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Runs whether or not the duration step above succeeded. By this point the name
                // and PIN watchers have already written their values into user and profile.
                context.updateProfile();
            }
        });

        b.addView(submit);

        return b;
    }

    /**
     * The card and the avatar share one FrameLayout inside the ScrollView. The avatar is added
     * second, so it is drawn over the card's top edge and scrolls with it.
     */
    private View list() {
        ScrollView scroll = new ScrollView(context);

        if (isMaterial) scroll.setElevation(margin);
        scroll.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        frameLayout.addView(layout());
        frameLayout.addView(avatar());

        scroll.addView(frameLayout);

        return scroll;
    }

    private View layout() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The card starts margin + 50dp down, while the 120dp avatar starts at margin, so the
        // avatar overlaps the card's upper part. The title's 80dp top margin in hint(String) moves
        // it below the avatar.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{margin, margin + toPx(50), margin, big}));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(medium);
        layout.setBackgroundDrawable(bg);

        if (isMaterial) layout.setElevation(tiny);

        layout.addView(hint("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644"));

        layout.addView(field(NAME));

        // Phone and email rows are built only when the user has a value, so those ids may have no
        // EditText at all.
        if (user.getPhone() != null)
            layout.addView(field(PHONE));

        if (user.getEmail() != null)
            layout.addView(field(EMAIL));

        layout.addView(field(PIN));

        layout.addView(hint("\u0632\u0645\u0627\u0646 \u0642\u0641\u0644 \u0634\u062f\u0646 \u062e\u0648\u062f\u06a9\u0627\u0631", DURATION));

        layout.addView(spinner());

        layout.addView(function());

        return layout;
    }

    /**
     * Puts a label above an input wrapped in a gray rounded outline. The label is added to the
     * column before the frame, even though the frame is built first, so the label shows above the
     * input.
     */
    private View field(int id) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout frameLayout = new FrameLayout(context);

        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(45)
                , new int[]{medium, small, medium, small}));

        if (isMaterial) frameLayout.setElevation(line);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.TRANSPARENT);
        bg.setStroke(line, Color.GRAY);
        bg.setCornerRadius(small);

        frameLayout.setBackgroundDrawable(bg);

        frameLayout.addView(inputText(id));

        switch (id) {
            case NAME:
                layout.addView(hint("\u0646\u0627\u0645 \u0648 \u0646\u0627\u0645 \u062e\u0627\u0646\u0648\u0627\u062f\u06af\u06cc", id));
                break;
            case PHONE:
                layout.addView(hint("\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647", id));
                break;
            case EMAIL:
                layout.addView(hint("\u0627\u06cc\u0645\u06cc\u0644", id));
                break;
            case PIN:
                layout.addView(hint("\u0631\u0645\u0632 \u0686\u0647\u0627\u0631 \u0631\u0642\u0645\u06cc \u0642\u0641\u0644 \u0634\u062f\u0646 \u0635\u0641\u062d\u0647", id));
                break;
        }

        layout.addView(frameLayout);

        return layout;
    }

    /**
     * Builds the auto-lock picker with twelve steps, 0 to 11, showing three items at a time.
     */
    private View spinner() {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        picker = new NumberPicker(context);
        picker.setLayoutParams(FrameParams.get(toPx(150), WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER));

        picker.setDividerColor(Color.LTGRAY);
        picker.setOrientation(LinearLayout.VERTICAL);

        picker.setTextColor(Color.DKGRAY);
        picker.setTextSize(toPx(12) * 1f);
        picker.setSelectedTextSize(toPx(12) * 1f);
        picker.setSelectedTextColor(Color.BLACK);

        picker.setDividerThickness(line);

        picker.setMinValue(0);
        picker.setMaxValue(11);

        picker.setWheelItemCount(3);
        List<String> list = new ArrayList<>();

        // Index 0 gets its own label. Every other index a shows a * 5 followed by a unit suffix,
        // so index 3 shows 15. The list has exactly 12 entries to match the 0..11 range.
        for (int a = 0; a < 12; a++)
            if (a == 0) list.add("\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644");
            else {
                list.add(String.valueOf((a) * 5) + " \u062f\u0642\u06cc\u0642\u0647");
            }

        picker.setDisplayedValues(list.toArray(new String[list.size()]));

        picker.setTypeface(context.getTypeface());
        picker.setSelectedTypeface(context.getTypeface());
        // The picker starts at the stored lock duration, five minutes a step.
        picker.setValue(profile.getLock_duration() == null ? 0 : (int) (profile.getLock_duration() / (5 * 60 * 1000)));

        frame.addView(picker);

        return frame;
    }

    /**
     * Creates the EditText for one row, applies its per-id rules, installs a watcher and registers
     * it in editTextMap.
     */
    private View inputText(int id) {
        AppEditText editText = new AppEditText(context) {

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();

                // Prefill happens on attach, after the watcher below is installed. For NAME and
                // PIN, the watcher therefore fires and writes the loaded value straight back into
                // user or profile.
                switch (id) {
                    case NAME:
                        setText(user.getUsername());
                        break;
                    case PHONE:
                        setText(user.getPhone());
                        // This runs after the DKGRAY color set during construction, so phone and
                        // email end up gray.
                        setTextColor(Color.GRAY);
                        break;
                    case EMAIL:
                        setText(user.getEmail());
                        setTextColor(Color.GRAY);
                        break;
                    case PIN:
                        setText(profile.getPin());
                        break;
                }
            }
        };


        editText.setId(id);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setMaxLines(1);
        editText.setSingleLine();
        editText.setPadding(medium, 0, medium, 0);

        // Phone and email are display-only: they are disabled and shown bold. The watcher has no
        // case for them, so their text never reaches user.
        if (id == PHONE || id == EMAIL) {
            editText.setTextColor(Color.DKGRAY);
            editText.disable();
            editText.bold();
        }

        switch (id) {
            case NAME:
                editText.setHint(" ");
                break;
            case EMAIL:
            case PHONE:
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case PIN:
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Gives a numeric password keyboard, and the length filter caps input at four
                // characters.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                editText.bold();
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                break;
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only NAME and PIN are mirrored into the model, on every change, so the shared
                // objects hold the current text without any separate save step.
                switch (id) {
                    case NAME:
                        user.setUsername(editable.toString());
                        break;
                    case PIN:
                        profile.setPin(editable.toString());
                        break;
                }
            }
        });

        // Keyed by row id, so a second call with the same id replaces the earlier entry.
        editTextMap.put(id, editText);

        return editText;
    }

    /**
     * Bold, centered title that can wrap to ten lines, used once for the card heading in layout().
     */
    private View hint(String text) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, toPx(80), medium, 0}));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setMaxLines(10);
        textView.bold();

        textView.setText(text);

        return textView;
    }

    /**
     * Smaller right-aligned label on a single line, ellipsized at the end. It is used above each
     * input and above the picker.
     */
    private View hint(String text, int id) {
        AppText textView = new AppText(context);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, medium, medium, small}));
        textView.setText(text);

        return textView;
    }

    /**
     * Builds the 120dp avatar button. It stacks a circular image inset by medium, a small camera
     * badge at bottom-right and a hidden loading spinner, which is added last.
     */
    private View avatar() {

        int size = toPx(120);

        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        if (isMaterial) {
            parent.setElevation(medium);
            parent.setBackground(context.rippleBackground(R.color.colorPrimary));
        }

        image = new CircleImageView(context);
        image.setLayoutParams(FrameParams.get(size - medium, size - medium, new int[]{small, small, small, small}, Gravity.CENTER));
        if (isMaterial) image.setElevation(tiny);
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny + line);
        image.setBorderColor(parseColor(R.color.white));
        image.setImageResource(R.color.colorPrimary);

        image.setBorderColor(context.parseColor(R.color.white));

        // The sample image is set first, so the view is not empty before loadImage runs for the
        // stored avatar.
        image.setImageResource(R.mipmap.avatar_sample);
        context.loadImage(user.getUser_avatar(), image, R.mipmap.avatar_sample);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        imageView.setLayoutParams(FrameParams.get(big, big, new int[]{small, small, small, small}, Gravity.BOTTOM | Gravity.RIGHT));
        imageView.setPadding(tiny, tiny, tiny, tiny);
        imageView.setImageResource(R.drawable.ic_camera_add);
        if (isMaterial) imageView.setElevation(small);

        spinKitView = new SpinKitView(context);
        spinKitView.setColor(Color.WHITE);
        spinKitView.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));

        Sprite sprite = new ThreeBounce();
        spinKitView.setIndeterminateDrawable(sprite);
        spinKitView.setVisibility(GONE);
        if (isMaterial) spinKitView.setElevation(medium);

        parent.addView(image);
        parent.addView(imageView);
        parent.addView(spinKitView);

        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No picker is opened while context.user is null, since the success path in
                // setAvatar writes to context.user.
                if (context.user == null) return;
                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(final String path) {
                        // The picked file is shown at once from its local path, then uploaded from
                        // that same path.
                        context.loadImageFile(path, image);
                        uploadFile(path);
                    }
                });
            }
        });

        return parent;
    }

    /**
     * Toolbar-sized button pinned top-left that passes the tap to the activity's back handling.
     */
    private View backButton() {
        AppButton back = new AppButton(context);
        if (isMaterial) back.setElevation(margin);
        back.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        back.setImageResource(R.mipmap.ic_back_accent);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });

        return back;
    }

    /**
     * Sends the chosen file under the key "file". On success, it passes the returned data string
     * to setAvatar, chaining the two requests.
     */
    private void uploadFile(final String path) {
        final HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("file", new File(path));

        context.oracle().uploadFile(new ResultInterface() {
            @Override
            public void onBefore() {
                // The spinner stays on across both requests. Only setAvatar's result, or an error
                // or connection failure in either request, turns it off.
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // GSON returns null for an empty body and data may be absent, so both are checked
                // before the path is saved.
                Upload upload = GSON.fromJson(result, Upload.class);
                if (upload != null && upload.getData() != null)
                    setAvatar(upload.getData());
            }

            @Override
            public void onError(String result) {
                // The callback itself is passed to showError and showConnection; its onRetry
                // repeats the same upload with the same path.
                showError(this, result);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                uploadFile(path);
            }

        }, requestMap);
    }

    /**
     * Saves only the avatar. A fresh User carrying just the new path is sent to setProfile, apart
     * from the name, PIN and lock changes the submit bar handles.
     */
    private void setAvatar(final String path) {
        User user = new User();
        user.setUser_avatar(path);

        context.oracle().setProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                setRefreshing(false);

                // Updates context.user, persists it through UserInstance and then broadcasts, in
                // that order, so the saved user already holds the new avatar when the broadcast
                // goes out.
                context.user.setUser_avatar(path);

                UserInstance.setUser(context.user, context);

                // An UPDATE_USER broadcast is sent locally so other screens can refresh the
                // avatar.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE_USER));
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retrying builds a new User from the same path and resends it.
                setAvatar(path);
            }

        }, user);
    }

    @Override
    public void setRefreshing(boolean b) {
        if (spinKitView != null)
            spinKitView.setVisibility(b ? VISIBLE : GONE);
    }

}
