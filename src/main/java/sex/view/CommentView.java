/*
 * Shows a paged list of comments for the activity's category under a toolbar, with a placeholder
 * centred over the list whenever no comments are held. The page number lives on the activity as
 * `commentPage`: a swipe refresh sets it to 0, reaching the list end increments it, and both then
 * call `context.sendRequest()`. `fetch(Comment[])` clears the list on page 0 and appends
 * otherwise, then redraws the adapter and toggles the placeholder.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;

import sex.R;
import sex.activity.CommentActivity;
import sex.adaptor.Adaptor;
import sex.lib.BaseView;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.PlaceHolder;
import sex.lib.ui.params.RelativeParams;
import sex.model.Comment;

public class CommentView extends BaseView<CommentActivity> {

	private RecyclerView recyclerView;
	private AppSwipeRefresh refresh;
	private PlaceHolder holder;
	/**
	 * The same list object is handed to the adapter. It must be changed in place, never replaced,
	 * or the adapter would keep showing the old list.
	 */
	private ArrayList<Comment> commentList = new ArrayList<>();

	public CommentView(CommentActivity a) {
		super(a);
		addView(base());
		addView(toolbar());
		addView(list());
		addView(holder());
	}

	private View holder() {
		holder = new PlaceHolder(context, R.drawable.not_found,"کاربری نظر ثبت نکرده است");
		holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
		return holder;
	}

	private View list() {

		refresh = new AppSwipeRefresh(context);
		refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from the first page.
				context.commentPage = 0;
				context.sendRequest();
			}
		});
		if (isMaterial) refresh.setElevation(tiny);

		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutParams(new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(new Adaptor(context, commentList));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads the next page when the list can no longer scroll down, no refresh is
				// showing, and at least one item exists. For example, page 0 with 10 comments,
				// scrolled to the end, sets `commentPage` to 1. The item-count check keeps an
				// empty list from paging forward.
				if (!recyclerView.canScrollVertically(1) && !refresh.isRefreshing() && recyclerView.getAdapter().getItemCount() > 0) {
					context.commentPage++;
					context.sendRequest();
				}
			}

		});

		refresh.addView(recyclerView);

		return refresh;

	}

	private View toolbar() {
		AppToolbar toolbar = new AppToolbar(context);
		toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
		toolbar.setText("تجربه کاربران (" + context.category.getContent_title() + ")", Gravity.RIGHT | Gravity.CENTER_VERTICAL,true);
		toolbar.setBackButton(Gravity.LEFT);
		return toolbar;
	}

	@Override
	public void setRefreshing(boolean b) {
		super.setRefreshing(b);
		refresh.setRefreshing(b);
	}


	public void fetch(Comment[] comments) {
		// If the list or its adapter is not built yet, the comments are dropped. The placeholder
		// is still updated from the current list.
		if (recyclerView != null && recyclerView.getAdapter() != null) {
			// Page 0 replaces the list. For any later page, the new comments are appended after
			// the existing ones.
			if (context.commentPage == 0) commentList.clear();
			Collections.addAll(commentList,comments);
			recyclerView.getAdapter().notifyDataSetChanged();
		}
		// The placeholder is shown only when the list is empty after the update.
		if(commentList.size() > 0){
			holder.setVisibility(GONE);
		}else{
			holder.setVisibility(VISIBLE);
		}
	}

}
