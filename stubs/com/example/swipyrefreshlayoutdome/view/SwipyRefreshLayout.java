// Stand-in for the SwipyRefreshLayout widget (stubs/, not the real library): a working pull layout
// around one list child. A pull down while the list is at its top calls onRefresh(1); a pull up
// while it is at its bottom calls onLoad(2). The index says where the pull was: 1 = top, 2 = bottom.
package com.example.swipyrefreshlayoutdome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		// pull down at the top: index 1
		void onRefresh(int index);

		// pull up at the bottom: index 2
		void onLoad(int index);
	}

	private static final int NONE = 0;
	private static final int TOP = 1;
	private static final int BOTTOM = 2;

	private final ProgressBar progress;// the indicator, shown above (TOP) or below (BOTTOM) the list
	private final int pullDistance;
	private OnRefreshListener listener;
	private float downX;
	private float downY;
	private int pull = NONE;// the pull seen in the current touch
	private int shownAt = TOP;

	public SwipyRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		progress.setTranslationZ(1);// drawn over the list
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		progress.setVisibility(refreshing ? VISIBLE : GONE);
	}

	// the list: the child that is not the indicator
	private View target() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != progress) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = target();
		if (target != null) {
			target.measure(
					MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
		}
		measureChild(progress, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View target = target();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		}
		int pw = progress.getMeasuredWidth();
		int ph = progress.getMeasuredHeight();
		int left = (width - pw) / 2;
		int top = shownAt == BOTTOM ? height - getPaddingBottom() - ph - ph / 2 : getPaddingTop() + ph / 2;
		progress.layout(left, top, left + pw, top + ph);
	}

	// the list asks for this once it scrolls; pulls at its ends are still watched, the request goes on up
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	// only pulls are taken from the list; taps and item clicks stay with it
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pull = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			pull = pullOf(ev);
			break;
		}
		return pull != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pull = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == NONE) {
				pull = pullOf(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pull != NONE && listener != null) {
				shownAt = pull;
				requestLayout();
				setRefreshing(true);
				if (pull == TOP) {
					listener.onRefresh(TOP);
				} else {
					listener.onLoad(BOTTOM);
				}
			}
			pull = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			pull = NONE;
			break;
		}
		return true;
	}

	// TOP: a vertical pull down with the list at its top; BOTTOM: up with the list at its bottom
	private int pullOf(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		View target = target();
		if (target == null || Math.abs(dy) <= pullDistance || Math.abs(dy) <= Math.abs(dx)) {
			return NONE;
		}
		if (dy > 0 && !target.canScrollVertically(-1)) {
			return TOP;
		}
		if (dy < 0 && !target.canScrollVertically(1)) {
			return BOTTOM;
		}
		return NONE;
	}
}
