/*
 * Turns vertical drags into a pull distance and lays the header, content and footer out shifted by
 * that distance. dispatchTouchEvent scales each move down and grows pullDownY or pullUpY when the
 * Pullable content allows it. It moves state between INIT and the two release states, and a
 * release past the threshold switches to REFRESHING or LOADING and calls the listener. The caller
 * must then call a finish method, which sets DONE and, one second later, resets both distances.
 * onLayout reads only the two distances, so each change to them is followed by requestLayout.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;

/**
 * 下拉刷新、上拉加载的容器。布局里只放一个实现 Pullable 的内容（如 PullableListView），头部
 * refresh_head 与尾部 load_more 由此加入（布局也可按“头、内容、尾”三个子控件自己给出）。
 * 内容在顶端时下拉超过头部高度松开，调用 OnRefreshListener.onRefresh；在底端上拉超过尾部高度
 * 松开，调用 onLoadMore。结束时调用 refreshFinish / loadmoreFinish（SUCCEED 0，FAIL 1），
 * 结果显示一秒后收起。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Any value other than SUCCEED is shown as a failure by both finish methods.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * Values of state; touch handling, changeState and the delayed reset in finish all read and
	 * write this one field.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 手指移动距离与拉开距离之比 */
	private static final float RADIO = 2f;

	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * Finger y of the previous event; each move is measured from it, so ACTION_DOWN must set it
	 * first.
	 */
	private float lastY;
	/** 下拉的距离（≥0）与上拉的距离（≤0），像素 */
	private float pullDownY = 0;
	/**
	 * At most one of the two distances is nonzero: the down branch can only start with pullUpY at
	 * 0, and the up branch is reached only when pullDownY is not positive.
	 */
	private float pullUpY = 0;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;

	private View pullView;
	private View refreshingView;
	private TextView refreshStateTextView;
	private ImageView refreshStateImageView;
	private View pullUpView;
	private View loadingView;
	private TextView loadStateTextView;
	private ImageView loadStateImageView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		// Children are read by index, so they must be in head, content, footer order; with a
		// single child the head is inserted at 0 and the footer appended to get that order.
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束，0 成功，1 失败
	 */
	public void refreshFinish(int refreshResult) {
		// Swaps the spinner for the result icon and text, which the one-second delay in finish
		// leaves on screen.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText("刷新成功");
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText("刷新失败");
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finish();
	}

	/**
	 * 加载结束，0 成功，1 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText("加载成功");
			loadStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			loadStateTextView.setText("加载失败");
			loadStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		finish();
	}

	/**
	 * 结果显示一秒后收起头部和尾部
	 */
	private void finish() {
		// Leaving REFRESHING or LOADING lets new drags pull again; the Runnable runs on the UI
		// thread 1000 ms later and resets only if state is still DONE.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// 其间又拉动了就不收起
				if (state == DONE) {
					pullDownY = 0;
					pullUpY = 0;
					changeState(INIT);
					requestLayout();
				}
			}
		}, 1000);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		// INIT resets both the header and the footer, since either side may have been in use.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText("下拉刷新");
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText("上拉加载更多");
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText("释放立即刷新");
			pullView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText("释放立即加载");
			pullUpView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim));
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotating));
			loadStateTextView.setText("正在加载...");
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The thresholds are the measured heights; for example, a 120 px header needs pullDownY
		// above 120, which is a finger drag of more than 240 px at RADIO 2.
		float refreshDist = refreshView.getMeasuredHeight();
		float loadmoreDist = loadmoreView.getMeasuredHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A 100 px finger movement becomes a 50 px pull.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			// While a refresh or load runs, moves are not turned into pull and reach the content
			// unchanged, so it can still scroll.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// A pull that has started keeps going even if the content could no longer be pulled; a
			// new pull needs a downward move and canPullDown.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && ((Pullable) pullableView).canPullDown())) {
				// Clamped at 0, so dragging back past the start ends the pull instead of turning
				// it into a pull-up.
				pullDownY = Math.max(0, pullDownY + dy);
				if (pullDownY > refreshDist && state != RELEASE_TO_REFRESH) {
					changeState(RELEASE_TO_REFRESH);
				} else if (pullDownY <= refreshDist && state == RELEASE_TO_REFRESH) {
					changeState(INIT);
				}
			} else if (pullUpY < 0 || (dy < 0 && ((Pullable) pullableView).canPullUp())) {
				pullUpY = Math.min(0, pullUpY + dy);
				if (-pullUpY > loadmoreDist && state != RELEASE_TO_LOAD) {
					changeState(RELEASE_TO_LOAD);
				} else if (-pullUpY <= loadmoreDist && state == RELEASE_TO_LOAD) {
					changeState(INIT);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				// 拉动时内容不再滚动，也不算点击
				requestLayout();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The distance snaps to exactly the header height, so the header stays fully shown
			// while refreshing.
			if (state == RELEASE_TO_REFRESH) {
				pullDownY = refreshDist;
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullUpY = -loadmoreDist;
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state != REFRESHING && state != LOADING) {
				pullDownY = 0;
				pullUpY = 0;
			}
			requestLayout();
			break;
		}
		// The event, possibly turned into a cancel, always reaches the children, and true is
		// always returned so this layout keeps getting the whole gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 头部在内容之上，尾部在内容之下，三者随拉动的距离一起移动
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(), offset + contentHeight
				+ loadmoreView.getMeasuredHeight());
	}

	/**
	 * Both callbacks are called from dispatchTouchEvent on release; the listener must later call
	 * the matching finish method, or the header or footer stays open.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
