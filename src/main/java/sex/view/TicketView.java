/*
 * Builds a chat-style ticket screen for TicketActivity: a toolbar at the top, an input card pinned
 * to the bottom, and a message list between them over a tiled background. Sending posts the text
 * through the activity's oracle().createTicket and appends a local copy to chatList only after
 * onResult arrives. fetch(response) rebuilds the whole list from a JSON response, always starting
 * with a welcome entry. chatList is the same list handed to ChatAdaptor, so it is changed in place
 * and each change is followed by notifyDataSetChanged.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sex.R;
import sex.activity.TicketActivity;
import sex.adaptor.ChatAdaptor;
import sex.instance.UserInstance;
import sex.lib.BaseView;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.AppButton;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppEditText;
import sex.model.Ticket;

public class TicketView extends BaseView<TicketActivity> {

    /**
     * View ids that let the edit text and the send button position themselves against each other
     * in the card's RelativeLayout.
     */
    private static final int SEND = 45184781, TV = 187178;

    private AppSwipeRefresh refresh;
    private AppEditText editText;

    /**
     * This list is shared with chatAdaptor. Replacing the reference instead of clearing and
     * refilling it would leave the adaptor showing the old list.
     */
    private ArrayList<Ticket> chatList = new ArrayList<>();
    private ChatAdaptor chatAdaptor;
    private RecyclerView recyclerView;

    public TicketView(TicketActivity context) {
        super(context);
        // The adaptor must exist before list() runs, because list() passes it to setAdapter.
        chatAdaptor = new ChatAdaptor(context, chatList);
        addView(base());
        addView(toolbar());
        addView(card());
        addView(list());
    }

    private View list() {
        FrameLayout frameLayout = new FrameLayout(context);
        // CARD is the input card's id; HEADER is the id every AppToolbar gives itself.
        frameLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.ABOVE, CARD, RelativeLayout.BELOW, HEADER}));

        // The tiled image is added first, so it sits behind the refresh layout and the messages.
        ImageView backgroundImageView = new ImageView(context);
        backgroundImageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        backgroundImageView.setBackgroundResource(R.drawable.tile_chat);

        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // The swipe gesture is disabled. The spinner only reflects requests started by addMessage
        // or calls to setRefreshing.
        refresh.setEnabled(false);

        recyclerView = new RecyclerView(context);
        if (isMaterial) recyclerView.setElevation(tiny);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(chatAdaptor);

        frameLayout.addView(backgroundImageView);
        refresh.addView(recyclerView);
        frameLayout.addView(refresh);
        return frameLayout;
    }

    private View card() {
        CardView cardView = new CardView(context);
        cardView.setId(CARD);
        // The card is pinned to the parent bottom. A radius of 0 makes it a flat bar, with
        // elevation giving it a shadow over the list.
        cardView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setRadius(0);
        cardView.setCardElevation(small);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        relativeLayout.addView(function());
        relativeLayout.addView(inputText());

        cardView.addView(relativeLayout);

        return cardView;
    }

    private View inputText() {
        editText = new AppEditText(context);
        editText.setId(TV);
        // The text field fills the space to the right of the button. The button aligns its bottom
        // edge with TV, so as the text grows toward 10 lines the button stays at the lower edge.
        editText.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.RIGHT_OF, SEND}));
        editText.setBackgroundResource(R.color.transparent);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setMinimumHeight(toolbar_size);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setMaxLines(10);
        editText.setHint("نوشتن متن");
        editText.setPadding(medium, 0, medium, 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field uses size 13, which is what the hint displays at; typed text
                // switches to size 15.
                if (s.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        });
        return editText;
    }

    private View function() {
        int size = toolbar_size;
        AppButton buttonSend = new AppButton(context);
        buttonSend.setLayoutParams(RelativeParams.get(size, size, new long[]{RelativeLayout.ALIGN_BOTTOM, TV, RelativeLayout.ALIGN_PARENT_LEFT}));
        buttonSend.setImageResource(R.drawable.ic_send);
        buttonSend.setScale(.6f);
        buttonSend.setId(SEND);
        // 90 * 2 is a 180-degree turn, which flips the send icon.
        buttonSend.setRotation(90 * 2);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is rejected; text made only of spaces is still sent.
                if (editText != null && editText.length() > 0 && editText.getText() != null) {
                    addMessage(editText.getText().toString());
                    // The field is cleared as soon as the request starts, before the server
                    // answers. If the request fails, the text is kept only in the closure that
                    // onRetry uses.
                    editText.setText("");
                }
            }
        });
        return buttonSend;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setText("صندوق پیام", Gravity.CENTER);
        toolbar.setBackButton(Gravity.LEFT);
        return toolbar;
    }

    private void addMessage(final String str) {
        // The outgoing ticket carries only the description.
        Ticket ticket = new Ticket();
        ticket.setTicket_description(str);
        context.oracle().createTicket(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                setRefreshing(false);
                Ticket ticket = new Ticket();
                // Local entries get a create_at equal to minus the current list size. For example,
                // a list with 3 entries gives -3, so each local entry gets a distinct value.
                ticket.setCreate_at((long) -chatList.size());
                ticket.setTicket_owner(1);
                ticket.setTicket_description(str);
                chatList.add(ticket);
                chatAdaptor.notifyDataSetChanged();
                // Scrolls to the entry that was just appended at the end.
                recyclerView.scrollToPosition(chatList.size() - 1);
            }

            @Override
            public void onError(String data) {
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry calls addMessage again with the same text, which starts a new request
                // and shows the spinner again.
                addMessage(str);
            }
        }, ticket);
    }

    public void fetch(String response) {
        // The old size is kept so the list scrolls only when the count changes. For example, 5
        // entries before and 5 after means no scroll.
        int size = chatList.size();
        chatList.clear();
        // The welcome entry is added first, so the list always has at least one item even when the
        // response is empty or cannot be parsed.
        chatList.add(Ticket.welcome(UserInstance.getHandshake(context)));
        Ticket model = null;
        try {
            // Any parse failure is logged and leaves model null, in which case only the welcome
            // entry is shown.
            model = GSON.fromJson(response, Ticket.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (model != null && model.getData() != null) {
            for (Ticket ticket : model.getData()) {
                // Null tickets and tickets with a null or empty description are dropped.
                if (ticket != null && !TextUtils.isEmpty(ticket.getTicket_description())) {
                    chatList.add(ticket);
                }
            }
        }
        chatAdaptor.notifyDataSetChanged();
        if (size != chatList.size()) {
            recyclerView.scrollToPosition(chatList.size() - 1);

        }
        // The spinner is cleared one second later, whatever the response contained.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Both the base view's refresh state and this screen's swipe spinner are updated together.
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

}
