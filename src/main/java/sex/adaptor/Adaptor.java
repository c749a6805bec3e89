/*
 * Builds comment rows for a RecyclerView entirely in code, with no XML layouts, and fills them
 * from a list of Comment objects that belongs to a CommentActivity. Rows come in two view types:
 * ordinary comments, and RESPONSE rows, which are comments with neither a user nor a presenter,
 * drawn as an accent-coloured card with a smaller header. Every builder method gives its views
 * fixed ids, and Holder looks the same ids up once per row, so the builders and Holder must stay
 * in step. Binding fills in the text, avatar, like state and an optional attachment preview.
 * Tapping a preview passes a Content to the player screen. Tapping the like button sends a request
 * and updates the comment's counters in its success callback.
 */
package sex.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import sex.R;
import sex.activity.CommentActivity;
import sex.activity.PlayerActivity;
import sex.instance.AppInstance;
import sex.lib.ViewInterface;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.lib.util.DateHelper;
import sex.model.Comment;
import sex.model.Content;

public class Adaptor extends RecyclerView.Adapter<Adaptor.Holder> implements ViewInterface {

    /**
     * Attachment type values compared with Comment attachment types in a String switch, so the
     * match is exact and case-sensitive. Only these three values get a type icon or a click
     * action.
     */
    public static final String TYPE_Image = "Image";
    public static final String TYPE_Video = "Video";
    public static final String TYPE_Audio = "Audio";

    /**
     * Ids for views that this class creates and ViewInterface does not provide. Holder finds views
     * by them, so within one row each id must differ from every ViewInterface id used here.
     */
    private static final int BUTTON = 2155717;
    private static final int RATE_IMAGE = 515541;
    private static final int LIKE_CONTAINER = 61814;
    private static final int TYPE_ICON = 2155719;

    /**
     * View type for support responses. Every other row uses type 0.
     */
    public static final int RESPONSE = 1;

    /**
     * Supplies dimensions (small, line, margin, medium, big, tiny), colour parsing, image loading,
     * the network client, snackbars, navigation and the logged-in user.
     */
    private CommentActivity context;
    /**
     * Held by reference, not copied. Rows are read by position, and setLike locates a comment
     * again with indexOf.
     */
    private ArrayList<Comment> list;

    public Adaptor(CommentActivity context, ArrayList<Comment> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * RESPONSE is chosen only when both the user and the presenter are null. A comment with a
     * presenter but no user still gets type 0, so it is drawn as an ordinary card even though bind
     * treats it apart from user comments.
     */
    @Override
    public int getItemViewType(int position) {
        Comment comment = list.get(position);
        if (comment.getUser() == null && comment.getComment_presenter() == null)
            return RESPONSE;
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }

    private View createView(int viewType) {
        return commentView(viewType);
    }

    /**
     * Every card starts with radius small, elevation line and a white background. The RESPONSE
     * branch then overrides the background with the accent colour, removes elevation and uses a
     * different margin set, with context.big as its first entry instead of context.margin.
     */
    private View commentView(int viewType) {
        CardView cardView = new CardView(context);
        cardView.setRadius(context.small);
        cardView.setCardElevation(context.line);
        cardView.setCardBackgroundColor(Color.WHITE);
        if (viewType == RESPONSE) {
            // setElevation is called only when isMaterial is set, while setCardElevation(0) below
            // runs in both cases.
            if (context.isMaterial)
                cardView.setElevation(0);
            cardView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{context.big, context.small, context.margin, context.medium}));
            cardView.setCardBackgroundColor(context.parseColor(R.color.colorAccent));
            cardView.setCardElevation(0);
        } else {
            cardView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{context.margin, context.medium, context.margin, context.tiny}));
        }
        cardView.addView(comment(viewType));
        return cardView;
    }

    /**
     * The four sections are always added in this order: header, text, attachment, like bar. Bind
     * hides the attachment section with GONE when a comment has nothing to show, so it takes no
     * space.
     */
    private View comment(int viewType) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{context.medium, 0, context.medium, 0}));
        linearLayout.addView(commentHeader(viewType == RESPONSE));
        linearLayout.addView(commentText(viewType == RESPONSE));
        linearLayout.addView(commentContent());
        linearLayout.addView(commentLike());
        return linearLayout;
    }

    /**
     * Attachment preview: a frame 150 tall (converted by context.toPx) with a full-size cropped
     * image under a centred translucent box that holds a type icon and a caption. For image
     * attachments bind makes the box INVISIBLE so the photo shows uncovered. For audio and video
     * the box stays visible over a gradient.
     */
    private View commentContent() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(CARD);
        frameLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(150),
                new int[]{context.margin, context.medium, context.margin, context.medium}));

        ImageView image = new ImageView(context);
        image.setId(ICON);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(CHECK_BOX);
        if (context.isMaterial)
            linearLayout.setElevation(context.tiny);
        linearLayout.setBackgroundResource(R.color.fade_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(context.toPx(150), ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{context.medium, context.medium, context.medium, context.medium}, Gravity.CENTER));

        ImageView type = new ImageView(context);
        type.setLayoutParams(LinearParams.get(context.big + context.medium, context.big + context.medium,
                new int[]{0, context.medium, 0, context.small}, Gravity.CENTER_HORIZONTAL));
        type.setId(TYPE_ICON);

        AppText text = new AppText(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTextColor(Color.DKGRAY);
        text.setMaxLines(2);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{context.medium, context.small, context.medium, context.medium}, Gravity.CENTER_HORIZONTAL));
        // Fixed caption under the type icon. Bind never changes it.
        text.setText("نمایش محتوا");

        linearLayout.addView(type);
        linearLayout.addView(text);

        frameLayout.addView(image);
        frameLayout.addView(linearLayout);

        return frameLayout;
    }

    /**
     * Like bar: a square button of side big + medium followed by a bold green counter label. The
     * bar's height equals the button side, so the label is centred vertically against the button.
     */
    private View commentLike() {
        int like_size = context.big + context.medium;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(LIKE_CONTAINER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, like_size,
                Gravity.LEFT));

        AppText text = new AppText(context);
        text.setId(LABEL);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.parseColor("#009900"));

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setMaxLines(1);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        AppButton button = new AppButton(context);
        button.setId(BUTTON);
        button.setLayoutParams(LinearParams.get(like_size, like_size, Gravity.CENTER_VERTICAL));
        button.setImageResource(R.drawable.ic_favorite_border_colored);

        linearLayout.addView(button);
        linearLayout.addView(text);
        return linearLayout;
    }

    /**
     * Header is 45 tall for responses and 65 for ordinary comments, both converted by toPx. The
     * detail column is laid out against the IMAGE and RATE_IMAGE ids, so both siblings must keep
     * those ids for the RelativeLayout rules to resolve.
     */
    private View commentHeader(boolean response) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        if (response)
            relativeLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(45)));
        else
            relativeLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.toPx(65)));
        relativeLayout.addView(headerImage(response));
        relativeLayout.addView(headerRate(response));
        relativeLayout.addView(headerDetail(response));
        return relativeLayout;
    }

    /**
     * The column sits to the left of the avatar and to the right of the rate image, so it
     * stretches across whatever width those two leave.
     */
    private View headerDetail(boolean response) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // rules, each anchored rule followed by its anchor id
        linearLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.LEFT_OF, IMAGE, RelativeLayout.RIGHT_OF, RATE_IMAGE}));
        // Title goes above the date, and both are right-aligned.
        linearLayout.addView(headerText(TITLE, response));
        linearLayout.addView(headerText(DATE, response));
        return linearLayout;
    }

    private View headerText(int id, boolean response) {
        AppText text = new AppText(context);
        text.setId(id);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT));
        // DATE is the date line and TITLE is the title; the same ids are read back in
        // Holder.
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, id == DATE ? 12 : 14);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if (id == TITLE) {
            text.setMaxLines(2);
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
        } else
            text.setMaxLines(1);
        // Response rows use a white title and black date on the accent card. Bind sets the date
        // colour again on every row, so for dates these values are overwritten.
        if (response)
            text.setTextColor(id == DATE ? Color.BLACK : Color.WHITE);
        else
            text.setTextColor(id == DATE ? Color.GRAY : Color.DKGRAY);
        return text;
    }

    /**
     * Rating image, 85 wide, pinned to the parent's left. For responses it is INVISIBLE rather
     * than GONE, so it still takes its width and the detail column's RIGHT_OF anchor keeps the
     * same gap.
     */
    private View headerRate(boolean response) {
        ImageView imageView = new ImageView(context);
        imageView.setId(RATE_IMAGE);
        imageView.setLayoutParams(RelativeParams.get(context.toPx(85), ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{0, 0, context.medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL}));
        if (response)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * Avatar of side toPx(50) pinned to the parent's right. For responses it is sized 0 by 0, so
     * it shows nothing but still exists as the LEFT_OF anchor for the detail column. The colour
     * resource serves as a placeholder until an image is loaded.
     */
    private View headerImage(boolean response) {
        int img_size = context.toPx(50);
        CircleImageView circleImageView = new CircleImageView(context);
        circleImageView.setId(IMAGE);
        circleImageView.setImageResource(R.color.lite);
        if (response)
            circleImageView.setLayoutParams(RelativeParams.get(0, 0, new int[]{0, 0, 0, 0},
                    new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));
        else
            circleImageView.setLayoutParams(RelativeParams.get(img_size, img_size, new int[]{context.medium, 0, 0, 0},
                    new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));
        return circleImageView;
    }

    /**
     * Body text allows up to 1000 lines, so long comments are effectively never cut. It is white
     * on response cards and dark grey otherwise.
     */
    private View commentText(boolean response) {
        AppText text = new AppText(context);
        text.setId(TEXT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(1000);
        text.setEllipsize(TextUtils.TruncateAt.END);
        if (response) {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, context.small, 0, context.small}));
            text.setTextColor(Color.WHITE);
        } else {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, context.medium, 0, context.small}));
            text.setTextColor(Color.DKGRAY);
        }
        return text;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Comment comment = list.get(position);
        // Every row gets the same five-star image, whatever the comment holds.
        holder.rateImage.setImageResource(R.mipmap.star_5);
        holder.date.setText(DateHelper.format(comment.getCreate_at()));
        // Three cases for title and body. With a user, the title is the username. With no user but
        // a presenter, it is the presenter's name. With neither, it is a fixed support label, the
        // body gets a trailing newline and the date is light grey. The date colour is reset in
        // every branch because recycled rows keep the previous row's colour.
        if (comment.getUser() == null) {
            if (comment.getComment_presenter() != null) {
                holder.title.setText(comment.getComment_presenter().getName());
                holder.text.setText(comment.getComment_body());
                holder.date.setTextColor(Color.GRAY);
            } else {
                holder.title.setText("تیم پشتیبانی");
                holder.text.setText(comment.getComment_body() + "\n");
                holder.date.setTextColor(Color.LTGRAY);
            }

        } else {
            holder.title.setText(comment.getUser().getUsername());
            holder.text.setText(comment.getComment_body());
            holder.date.setTextColor(Color.GRAY);
        }
        // Forced visible on each bind so a recycled row always shows the like bar.
        holder.likeContainer.setVisibility(View.VISIBLE);
        // A positive count shows "+ " followed by CommentActivity.format of the count, so a count
        // of 3 shows "+ " and the formatted 3. A count of zero or less shows a fixed label
        // instead.
        if (comment.getComment_like() > 0)
            holder.label.setText("+ " + CommentActivity.format(comment.getComment_like()));
        else
            holder.label.setText("پسندیدم");

        // A null liked flag is drawn as not liked.
        if (comment.getLiked() == null || !comment.getLiked())
            holder.button.setImageResource(R.drawable.ic_favorite_border_colored);
        else
            holder.button.setImageResource(R.drawable.ic_favorite_colored);

        // A new listener is set on every bind so that it captures this row's comment. Taps do
        // nothing while context.user is null.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context.user != null)
                    setLike(comment);
            }
        });
        // The presenter's avatar wins over the user's. Response rows have neither, so nothing is
        // loaded, and their avatar view is sized 0 anyway.
        if (comment.getComment_presenter() != null)
            context.loadImage(comment.getComment_presenter().getAvatar(), holder.image, R.mipmap.web_hi_round);
        else if (comment.getUser() != null)
            context.loadImage(comment.getUser().getUser_avatar(), holder.image, R.mipmap.web_hi_round);

        // The preview is shown only when there is an attachment and its type is non-null.
        // Otherwise the whole frame is GONE.
        if (comment.getComment_attachment() != null && comment.getComment_attachment().getAttachment_type() != null) {
            holder.card.setVisibility(View.VISIBLE);
            holder.box.setVisibility(View.VISIBLE);
            switch (comment.getComment_attachment().getAttachment_type()) {
                case TYPE_Audio:
                    holder.type.setImageResource(R.mipmap.icon_play_voice);
                    holder.icon.setImageResource(R.drawable.gradient);
                    break;
                case TYPE_Video:
                    holder.type.setImageResource(R.mipmap.icon_play);
                    holder.icon.setImageResource(R.drawable.gradient);
                    break;
                case TYPE_Image:
                    // INVISIBLE hides the overlay box but keeps its place, and the cleared type
                    // icon leaves only the loaded photo in view.
                    holder.box.setVisibility(View.INVISIBLE);
                    holder.type.setImageResource(R.color.transparent);
                    context.loadImage(comment.getComment_attachment().getAttachment_link(), holder.icon);
                    break;
            }

            // Only audio and video react to a tap. They build a Content with content_type 0, the
            // category's title and the comment body as description. Audio sets format 1 and the
            // audio link, while video sets format 0 and the 360 link. The Content is stored in the
            // AppInstance singleton before the redirect, so PlayerActivity receives it through
            // that shared instance rather than through the call.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (comment.getComment_attachment().getAttachment_type()) {
                        case TYPE_Audio:
                        case TYPE_Video:
                            Content content = new Content();
                            content.setContent_type(0);
                            content.setContent_title(context.category.getContent_title());
                            content.setContent_description(comment.getComment_body());
                            if (comment.getComment_attachment().getAttachment_type().equals(TYPE_Audio)) {
                                content.setContent_format(1);
                                content.setContent_audio(comment.getComment_attachment().getAttachment_link());
                            } else {
                                content.setContent_format(0);
                                content.setContent_link_360(comment.getComment_attachment().getAttachment_link());
                            }
                            AppInstance.getInstance().setContent(content);
                            context.redirect(PlayerActivity.class);
                            break;
                    }
                }
            });

        } else
            holder.card.setVisibility(View.GONE);

    }

    /**
     * The requesting flag blocks repeat taps until a callback clears it. The request body carries
     * only the comment id. Success, error and connection callbacks each clear the flag. onRetry
     * re-enters this method, which goes ahead only once that flag has been cleared.
     */
    private void setLike(Comment comment) {
        if (comment.getRequesting())
            return;
        comment.setRequesting(true);
        Comment body = new Comment();
        body.setComment_id(comment.getComment_id());
        context.oracle().likeComment(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                context.hideSnack();
                // The toggle is done locally and the result string is never read. For example,
                // liked null with count 4 becomes liked true with count 5, and a second success
                // makes it false with count 4.
                comment.setLiked(comment.getLiked() == null || !comment.getLiked());
                if (comment.getLiked())
                    comment.setComment_like(comment.getComment_like() + 1);
                else
                    comment.setComment_like(comment.getComment_like() - 1);
                // indexOf finds the row by Comment equality, and notifyItemChanged rebinds it so
                // the icon and counter redraw.
                notifyItemChanged(list.indexOf(comment));
                comment.setRequesting(false);
            }

            @Override
            public void onError(String message) {
                context.showErrorSnack(this, message);
                comment.setRequesting(false);
            }

            @Override
            public void onConnection() {
                context.showConnection(this);
                comment.setRequesting(false);
            }

            @Override
            public void onRetry() {
                setLike(comment);
            }
        }, body);
    }

    /**
     * Caches one row's views, found once by the ids the builder methods assigned. For RESPONSE
     * rows the same ids exist, so every field is found for both view types.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private View likeContainer;
        private ImageView rateImage;
        private AppText text;
        private AppText title;
        private AppText date;
        private ImageView image;
        private AppButton button;
        private AppText label;
        private View card;
        private ImageView icon;
        private ImageView type;
        private View box;

        public Holder(@NonNull View itemView) {
            super(itemView);
            likeContainer = itemView.findViewById(LIKE_CONTAINER);
            rateImage = itemView.findViewById(RATE_IMAGE);
            text = itemView.findViewById(TEXT);
            title = itemView.findViewById(TITLE);
            date = itemView.findViewById(DATE);
            image = itemView.findViewById(IMAGE);
            label = itemView.findViewById(LABEL);
            button = itemView.findViewById(BUTTON);
            card = itemView.findViewById(CARD);
            icon = itemView.findViewById(ICON);
            type = itemView.findViewById(TYPE_ICON);
            box = itemView.findViewById(CHECK_BOX);
        }
    }

}
