/*
 * A ListView whose first row is a header that appears as the user drags down from the top and that
 * asks for a refresh when released far enough. onTouchEvent records where a drag starts while the
 * first visible item is 0 and turns the drag distance into a header padding and a state. On
 * release it either fires OnRefreshListener or collapses the header. setState updates the header
 * through changeHeaderView and turns the arrow, and onRefreshComplete goes back to DONE.
 */
package com.cyvetix.walktravel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetix.walktravel.R;

/**
 * 下拉刷新的ListView：第0行是刷新头部，在列表顶部下拉超过头部高度后松开即刷新。
 * 使用者需把自己OnScrollListener收到的onScroll/onScrollStateChanged转交给本控件。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// 下拉距离与头部位移之比
	private static final int RATIO = 2;

	/**
	 * Header states; every change goes through setState except onRefreshComplete, which sets DONE
	 * directly.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Natural header height in pixels; a top padding of minus this hides the header, and 0 shows
	 * it fully.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * First visible row as last passed to onScroll; 0 means the header row is at the top.
	 */
	private int firstItemIndex;
	/**
	 * True while a drag that reached the top of the list is being tracked; cleared on up or
	 * cancel.
	 */
	private boolean recording;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured before it is attached because headContentHeight is needed for the first hide in
		// changeHeaderView.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as a non-selectable header, so it is position 0 and the adapter's rows start at 1.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts here only when the top is showing; a drag begun lower down is
			// picked up in ACTION_MOVE once scrolling reaches the top.
			if (firstItemIndex == 0) {
				recording = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			// While refreshing, moves change neither state nor padding, so the header stays fully
			// open.
			if (recording && state != REFRESHING) {
				// Example with a 60 px header: a 90 px drag gives offset 45, PULL_TO_REFRESH and
				// top padding -15, so part of the header shows; a 130 px drag gives 65,
				// RELEASE_TO_REFRESH and padding 5.
				int offset = (y - startY) / RATIO;
				if (offset <= 0) {
					// Dragging back to or above the start collapses the header through DONE.
					setState(DONE);
				} else {
					setState(offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts the refresh with the header held open until
			// onRefreshComplete; releasing short of it collapses the header.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			recording = false;
			break;
		}
		// The event always reaches ListView as well, so normal scrolling runs alongside the pull
		// gesture.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		// Repeated states are ignored, so the arrow animation runs only on a real change.
		if (state == newState)
			return;
		int oldState = state;
		state = newState;
		changeHeaderView();
		// 箭头在“下拉刷新”与“松开刷新”之间翻转
		if (newState == RELEASE_TO_REFRESH || (newState == PULL_TO_REFRESH && oldState == RELEASE_TO_REFRESH)) {
			// Entering RELEASE_TO_REFRESH rotates the arrow from 0 to -180; going back to
			// PULL_TO_REFRESH rotates it from -180 to 0, and fillAfter holds the final angle.
			float from = newState == RELEASE_TO_REFRESH ? 0 : -180;
			RotateAnimation animation = new RotateAnimation(from, from - 180 * (newState == RELEASE_TO_REFRESH ? 1 : -1),
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(250);
			animation.setFillAfter(true);
			arrowImageView.startAnimation(animation);
		}
	}

	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Clearing the animation drops any held rotation, so the arrow is upright when it
			// shows again.
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			// Hides the header by shifting it up by its own height.
			headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成：显示最后更新时间并收起头部（未在刷新时也可调用）
	 */
	public void onRefreshComplete(String lastUpdated) {
		// The label stays visible from here on.
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		// Bypassing setState means the header is redrawn and collapsed even if the state was
		// already DONE, and no arrow animation runs.
		state = DONE;
		changeHeaderView();
	}
}
