/*
 * Draws a ticket conversation as chat bubbles in a RecyclerView, building each row in code. A
 * Ticket whose owner is 1 becomes a right-aligned bubble with no title. Any other owner becomes a
 * left-aligned support bubble that shows a fixed title. The constructor takes the dimension values
 * from the TicketActivity once: the ints are copied and the dimen array reference is shared.
 * Builder methods tag views with ViewInterface ids that Holder reads back for binding.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sex.R;
import sex.activity.TicketActivity;
import sex.lib.ViewInterface;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;
import sex.lib.util.DateHelper;
import sex.model.Ticket;

public class ChatAdaptor extends RecyclerView.Adapter<ChatAdaptor.Holder> implements ViewInterface {

    /**
     * View type for tickets whose owner is 1. Every other owner value maps to OTHER.
     */
    private static final int ME = 1;
    private static final int OTHER = 0;

    private TicketActivity context;
    /**
     * Raw list. getItemViewType and bind cast every element to Ticket, so any other element type
     * throws ClassCastException.
     */
    private ArrayList list;
    /**
     * Values copied from the activity in the constructor. Later changes to the activity's int
     * fields do not reach these.
     */
    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int line;
    public int big;

    public ChatAdaptor(TicketActivity context, ArrayList list) {
        this.context = context;
        this.list = list;
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Ticket) list.get(position)).getTicket_owner() != 1 ? OTHER : ME;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before data arrives.
        return list == null ? 0 : list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(chatItem(viewType));
    }

    /**
     * A full-width wrapper lets the fixed-width bubble inside be pushed right or left by its own
     * gravity.
     */
    private View chatItem(int me) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(chatBox(me));
        return linearLayout;
    }

    private View chatBox(int me) {
        boolean isMe = me == ME;
        // Bubble width is two-thirds of dimen[0] plus toPx(25). For example, with dimen[0] = 1080
        // it is 720 plus toPx(25), and the cast drops any fraction.
        int ms = (int) (((this.dimen[0] * 2) / 3) + context.toPx(25));
        FrameLayout chatBox = new FrameLayout(context);
        // The two branches mirror each other. Own bubbles use the chat_me background, right
        // gravity and the wider big + medium margin as their first margin entry. Support bubbles
        // swap the background, the gravity and the order of those margins.
        if (isMe) {
            chatBox.setBackgroundResource(R.drawable.chat_me);
            chatBox.setLayoutParams(LinearParams.get(ms, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{big + medium, medium, this.margin, medium}, Gravity.RIGHT));
        } else {
            chatBox.setBackgroundResource(R.drawable.chat_them);
            chatBox.setLayoutParams(LinearParams.get(ms, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{this.margin, medium, big + medium, medium}, Gravity.LEFT));
        }
        LinearLayout comment = new LinearLayout(context);
        comment.setOrientation(LinearLayout.VERTICAL);
        comment.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{medium, medium, medium, medium}));
        // Title, description and date are stacked in this order. Holder finds them by these same
        // ids.
        comment.addView(text(TITLE, isMe));
        comment.addView(text(DESCRIPTION, isMe));
        comment.addView(text(DATE, isMe));
        chatBox.addView(comment);
        return chatBox;
    }

    /**
     * Styles each line by its id. An id outside the three cases gets only the ellipsis setting.
     */
    private View text(int id, boolean me) {
        AppText text = new AppText(context);
        text.setId(id);
        text.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case TITLE: {
                text.setGravity(Gravity.LEFT);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.setMaxLines(2);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                if (me) {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{0, 0, margin, 0}, Gravity.RIGHT));
                    // Own titles get transparent text, and bind also hides them with GONE.
                    text.setTextColor(Color.TRANSPARENT);
                } else {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{margin, 0, 0, 0}, Gravity.LEFT));
                    text.setTextColor(context.parseColor(R.color.white));
                }
                break;
            }
            case DESCRIPTION: {
                text.setGravity(Gravity.RIGHT);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // 1000 lines lets long ticket text show in full.
                text.setMaxLines(1000);
                if (me) {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{0, 0, margin, 0}, Gravity.LEFT));
                    text.setTextColor(Color.DKGRAY);
                } else {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{margin, small, 0, 0}, Gravity.RIGHT));
                    text.setTextColor(context.parseColor(R.color.colorAccent));
                }
                break;
            }
            case DATE: {
                text.setGravity(Gravity.RIGHT);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setMaxLines(1);
                if (me) {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{0, small, margin, 0}, Gravity.LEFT));
                    text.setTextColor(Color.GRAY);
                } else {
                    text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            new int[]{0, small, 0, 0}, Gravity.RIGHT));
                    text.setTextColor(Color.DKGRAY);
                }
                break;
            }
        }
        return text;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Own tickets hide the title and show only the description. Support tickets show the fixed
        // title and put the ticket title before the description when it is non-null. For example,
        // title "A" and description "B" display as "A", a newline, then "B".
        Ticket ticket = (Ticket) list.get(position);
        if (ticket.getTicket_owner() == 1) {
            holder.title.setVisibility(View.GONE);
            holder.description.setText(ticket.getTicket_description());
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText("تیم پشتیبانی");
            if (ticket.getTicket_title() != null)
                holder.description.setText(ticket.getTicket_title() + "\n" + ticket.getTicket_description());
            else
                holder.description.setText(ticket.getTicket_description());
        }
        // getCreate_at is a boxed value, so the null check must come before the numeric comparison
        // to avoid an unboxing NullPointerException. Null gives an empty date, zero or negative
        // gives a fixed phrase, and any positive value is formatted by DateHelper.
        if (ticket.getCreate_at() == null)
            holder.date.setText("");
        else if (ticket.getCreate_at() <= 0)
            holder.date.setText("لحظاتی پیش");
        else
            holder.date.setText(DateHelper.format(ticket.getCreate_at()));
    }

    /**
     * Holds the three text lines of one bubble, found once by the ids that chatBox assigned.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private TextView date, title, description;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(TITLE);
            this.description = itemView.findViewById(DESCRIPTION);
            this.date = itemView.findViewById(DATE);
        }
    }

}
