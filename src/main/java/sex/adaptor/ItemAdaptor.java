/*
 * Builds each list row in code and fills it from one list of models. The caller's layout value
 * decides the row shape for the whole adapter: 7 gives content rows, and any other value gives
 * payment rows. onCreateViewHolder builds a card whose child views carry fixed ids. Holder finds
 * those views once by id, and onBindViewHolder casts the element at a position to Content or
 * Payment and fills the views.
 */
package sex.adaptor;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.ViewInterface;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;
import sex.lib.util.DateHelper;
import sex.model.Content;
import sex.model.Payment;

/**
 * List rows built in code: layout 7 is a content row that opens the content on a tap, layout 8 a
 * payment row. The list is the caller's and is read live.
 */
public class ItemAdaptor extends RecyclerView.Adapter<ItemAdaptor.Holder> implements ViewInterface {

    /**
     * The only layout value with its own branch; every other value falls through to the payment
     * branch in both row creation and binding.
     */
    private static final int CONTENT = 7;

    /**
     * Fixed view ids that Holder passes to findViewById; each must differ from the others so a
     * lookup finds the right view in a row.
     */
    private static final int POSTER = 71500101;
    private static final int TITLE = 71500102;
    private static final int LABEL = 71500103;
    private static final int RATE = 71500104;
    private static final int FAVORITE = 71500105;
    private static final int MEDIA = 71500106;

    private BaseActivity context;
    private int layout;
    /**
     * Raw list that is cast per element in onBindViewHolder, so an element of the wrong model type
     * throws ClassCastException at bind time.
     */
    private ArrayList list;

    public ItemAdaptor(BaseActivity context, int layout, ArrayList list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * viewType is ignored, so every row of one adapter has the same shape, chosen by the layout
     * field.
     */
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cardView = new CardView(context);
        cardView.setRadius(context.small);
        cardView.setCardElevation(context.line);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{context.margin, context.medium, context.margin, 0}));
        // The horizontal row puts the texts column between the small icons and the poster, and the
        // column's weight makes it take whatever width the fixed-size images leave.
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(context.medium, context.medium, context.medium, context.medium);
        if (layout == CONTENT) {
            // Only content rows get touch feedback, since only they get a click listener in
            // bindContent.
            cardView.setForeground(context.getResources().getDrawable(context.selectableBackground()));
            // The favorite icon is two thirds of big; for example, a big of 48 gives 48 * 2 / 3 =
            // 32 pixels square.
            row.addView(image(FAVORITE, context.big * 2 / 3));
            row.addView(image(MEDIA, context.big));
            row.addView(texts());
            row.addView(image(POSTER, context.toolbar_size));
        } else {
            // Payment rows have no poster, favorite or media view, so those Holder fields stay
            // null there; bindPayment touches only title and label.
            row.addView(texts());
        }
        cardView.addView(row);
        return new Holder(cardView);
    }

    private View image(int id, int size) {
        ImageView image = new ImageView(context);
        image.setId(id);
        image.setLayoutParams(LinearParams.get(size, size, new int[]{context.small, 0, context.small, 0}));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    private View texts() {
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 makes this column fill the space left in the row.
        texts.setLayoutParams(LinearParams.get(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        texts.addView(text(TITLE, 14, Color.BLACK));
        texts.addView(text(LABEL, 12, Color.GRAY));
        ImageView rate = new ImageView(context);
        rate.setId(RATE);
        // The rate image sits under the two texts: it is toolbar_size wide and margin tall, pinned
        // to the right.
        rate.setLayoutParams(LinearParams.get(context.toolbar_size, context.margin, Gravity.RIGHT));
        texts.addView(rate);
        return texts;
    }

    private View text(int id, int size, int color) {
        AppText text = new AppText(context);
        text.setId(id);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(color);
        // Title and label each wrap to at most two lines and end in an ellipsis beyond that.
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (layout == CONTENT)
            bindContent(holder, (Content) list.get(position));
        else
            bindPayment(holder, (Payment) list.get(position));
    }

    /**
     * Rows are recycled, so every view is set on each bind, including the click listener, which is
     * replaced so a tap opens this row's content.
     */
    private void bindContent(Holder holder, final Content content) {
        holder.title.setText(content.getContent_title());
        // The label joins the type, media format and progress with " - "; with all three present
        // and a total of 10 with no progress, it reads "type - format - 0/10".
        String label = content.getContent_type() != null ? content.getTypeFormat() : "";
        if (content.getContent_format() != null)
            label += " - " + content.getMediaTypeFormat();
        if (content.getTotal() != null && content.getTotal() > 0)
            label += " - " + (content.getProgress() != null ? content.getProgress() : 0) + "/" + content.getTotal();
        holder.label.setText(label);
        holder.rate.setImageResource(content.getRateResource());
        holder.media.setImageResource(content.getMediaTypeResource());
        // Each link is null-checked before the Boolean is unboxed, so a missing stats object or
        // flag counts as not favorite.
        boolean favorite = content.getStats() != null && content.getStats().getRecord_favorite() != null && content.getStats().getRecord_favorite();
        holder.favorite.setImageResource(R.drawable.ic_favorite);
        // INVISIBLE rather than GONE keeps the icon's space, so media icons and texts line up
        // across rows.
        holder.favorite.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);
        // The launcher icon is the placeholder handed to loadImage along with the poster address.
        context.loadImage(content.getContent_poster(), holder.poster, R.mipmap.ic_launcher_round);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.redirect(context);
            }
        });
    }

    private void bindPayment(Holder holder, Payment payment) {
        // Only a non-null type equal to TYPE_CHARGE picks the first label; null and any other type
        // pick the second.
        String kind = payment.getPayment_type() != null && payment.getPayment_type() == Payment.TYPE_CHARGE ? "افزایش اعتبار" : "خرید";
        // A state of exactly 1 counts as success; null or any other value shows the failure text.
        String state = payment.getPayment_state() != null && payment.getPayment_state() == 1 ? "موفق" : "ناموفق";
        holder.title.setText(kind + ": " + context.formatPrice(payment.getPayment_amount() != null ? payment.getPayment_amount() : 0) + " تومان - " + state);
        String date = payment.getCreate_at() != null ? DateHelper.format(payment.getCreate_at()) : "";
        // The description, when present, comes first with the date on a second line; without it
        // the label is the date alone, or empty when the timestamp is null.
        holder.label.setText(payment.getPayment_description() != null ? payment.getPayment_description() + "\n" + date : date);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        AppText title, label;
        ImageView poster, rate, favorite, media;

        /**
         * Every lookup runs on every row, so the fields of views the row lacks are null.
         */
        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(TITLE);
            label = itemView.findViewById(LABEL);
            poster = itemView.findViewById(POSTER);
            rate = itemView.findViewById(RATE);
            favorite = itemView.findViewById(FAVORITE);
            media = itemView.findViewById(MEDIA);
        }
    }
}
