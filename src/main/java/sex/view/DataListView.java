/*
 * Shows a list screen for transactions, favourites or a category's sessions, chosen by
 * `context.type`. A drawer slides out beside the list. The public `list` is the backing data of
 * the `ItemAdaptor`, and `fetch` only tells the adaptor to redraw its current contents. A back
 * press closes an open drawer first, and user updates are forwarded to the drawer view.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sex.R;
import sex.activity.DataListActivity;
import sex.adaptor.ItemAdaptor;
import sex.lib.BaseView;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.RelativeParams;

public class DataListView extends BaseView<DataListActivity> {

    /**
     * A raw list shared by reference with the adaptor. Nothing in this class adds to it, so its
     * contents must be changed in place before `fetch` is called.
     */
    public ArrayList list = new ArrayList();

    private DrawerLayout layout;
    private AppSwipeRefresh refresh;
    private DrawerView drawerView;
    private ItemAdaptor adaptor;

    public DataListView(DataListActivity a) {
        super(a);
        // The adaptor must exist before `container()` runs, because `list()` attaches it. The
        // second argument is 8 for `TRANSACTIONS` and 7 for every other type.
        switch (a.type) {
            case TRANSACTIONS:
                adaptor = new ItemAdaptor(a, 8, list);
                break;
            default:
                adaptor = new ItemAdaptor(a, 7, list);
                break;
        }
        addView(base());
        addView(container());
    }

    private View drawer() {
        drawerView = new DrawerView(context);
        // Drawer width is three quarters of `dimen[0]`, truncated by the cast. For example, 1080
        // gives 810.
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams((int) (dimen[0] * 3.0F / 4.0F), MATCH_PARENT);
        // The gravity value 5 is repeated when opening, checking and closing the drawer. All four
        // uses must match, or the drawer cannot be found.
        lp.gravity = 5;
        drawerView.setLayoutParams(lp);
        return drawerView;
    }

    private View container() {
        layout = new DrawerLayout(context);
        if (isMaterial) layout.setElevation(tiny);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // The content is added before the drawer, because `DrawerLayout` treats its first child as
        // the main content.
        layout.addView(inside());
        layout.addView(drawer());
        return layout;
    }

    private View inside() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        relativeLayout.addView(toolbar());
        relativeLayout.addView(list());
        return relativeLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setButton(R.drawable.ic_menu,5, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.openDrawer(5);
            }
        });
        switch (context.type) {
            case TRANSACTIONS:
                toolbar.setText("تراکنش های من", Gravity.CENTER);
                break;
            case FAVORITE:
                toolbar.setText("مورد علاقه های من", Gravity.CENTER);
                break;
            case DATA:
                // For `DATA`, the null check comes before the Boolean is unboxed, so a missing
                // flag picks the second prefix instead of throwing. The first prefix is used only
                // when `content_type` is 2 and the flag is true.
                if (context.category.getContent_type() == 2 && context.category.getContent_sub_sell() != null && context.category.getContent_sub_sell())
                    toolbar.setText("بخش های " + context.category.getContent_title(), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    toolbar.setText("جلسات " + context.category.getContent_title(), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            // Any other type leaves the toolbar without a title.
            default:
                break;
        }
        toolbar.setBackButton(Gravity.LEFT);
        return toolbar;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);
        refresh.addView(recyclerView);
        return refresh;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Forwards the state to the swipe indicator, so it spins only while the base view is
        // refreshing.
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Redraws every row from the shared `list`, whatever changed.
        adaptor.notifyDataSetChanged();
    }

    @Override
    public void updateUser() {
        super.updateUser();
        // The drawer view gets the same user update, so its contents follow the base view.
        drawerView.updateUser();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true to mark the press as used when it only closed the drawer. Otherwise the
        // base view decides.
        if (layout.isDrawerOpen(5)) {
            layout.closeDrawer(5);
            return true;
        }
        return super.onBackPressed();
    }

}
