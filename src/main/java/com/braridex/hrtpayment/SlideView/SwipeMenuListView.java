/*
 * Turns a ListView into one whose rows can be dragged left to reveal a strip of buttons.
 * setAdapter wraps the caller's adapter in MenuAdapter, which puts each content view into a
 * RowLayout with its button strip just past the right edge; the strip is built from what the
 * SwipeMenuCreator puts into a fresh SwipeMenu. onInterceptTouchEvent and onTouchEvent share
 * mTouchRow, mDownX/mDownY and mSwiping. The DOWN captures the row and its scroll, a mostly
 * horizontal move past the touch slop starts a swipe, and UP or CANCEL snaps the row open or shut.
 * mOpenRow tracks the single row left open, so a touch elsewhere or a button click closes it.
 */
package com.braridex.hrtpayment.SlideView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可侧滑的 ListView: 每行左滑露出 SwipeMenuCreator 建的菜单, 点菜单按钮回调 OnMenuItemClickListener。
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Receives the adapter position of the row, the SwipeMenu built for that row and the index of
	 * the clicked item within it.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * Scaled touch slop in pixels; a horizontal move must exceed it before a swipe starts.
	 */
	private int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * The row's scrollX at the DOWN, so a drag on an already open row continues from menuWidth
	 * instead of jumping back to 0.
	 */
	private int mDownScroll;
	private boolean mSwiping;
	/**
	 * Row under the current gesture, or null when the DOWN hit no RowLayout; all swipe handling is
	 * skipped while it is null.
	 */
	private RowLayout mTouchRow;
	/**
	 * The one row left scrolled fully open, or null.
	 */
	private RowLayout mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Wrapping makes every child a RowLayout, which the touch code relies on; a null adapter
		// is passed through unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** 关闭已打开的菜单 */
	public void smoothCloseMenu() {
		// scrollTo jumps the row back to 0 without animation.
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position gives the child index. For example, position 12 with first visible 10 is
			// child 2.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mTouchRow = child instanceof RowLayout ? (RowLayout) child : null;
			// Touching any other row first closes the open one, so at most one row is ever open.
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				smoothCloseMenu();
			}
			mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchRow != null) {
			float dx = ev.getX() - mDownX;
			// The horizontal distance must beat both the slop and the vertical distance, so a
			// vertical scroll of the list never starts a swipe; returning true takes the rest of
			// the gesture away from the child.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same test for moves that reach the list without being intercepted. The list gets a copy
		// of the event as CANCEL so it drops its own press or scroll state before the row takes
		// over, and the copy is recycled afterwards.
		if (!mSwiping && mTouchRow != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (mSwiping && mTouchRow != null) {
			int menuWidth = mTouchRow.getMenuWidth();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// Dragging left makes dx negative, which raises scrollX, and the value is
					// clamped to 0..menuWidth. For example, with start scroll 0 and menuWidth 200,
					// a finger moved from x 300 to 180 gives x = 0 - (-120) = 120.
					int x = (int) (mDownScroll - (ev.getX() - mDownX));
					mTouchRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Snaps to the nearer end. With menuWidth 200, a release at scroll 101 opens
					// the row and records it in mOpenRow; a release at 100 closes it.
					if (mTouchRow.getScrollX() > menuWidth / 2) {
						mTouchRow.scrollTo(menuWidth, 0);
						mOpenRow = mTouchRow;
					} else {
						mTouchRow.scrollTo(0, 0);
						// Forget the row only if it is the one recorded as open.
						if (mOpenRow == mTouchRow) {
							mOpenRow = null;
						}
					}
					mSwiping = false;
					return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 一行: 内容占满行宽, 菜单排在内容右侧, 左滑 (scrollX > 0) 时露出 */
	private class RowLayout extends FrameLayout {
		private View content;
		private LinearLayout menuView;
		/**
		 * Adapter position last bound by getView. The click listener reads it at click time, so a
		 * recycled row reports its current position.
		 */
		private int position;

		RowLayout(Context context, View content, LinearLayout menuView) {
			super(context);
			this.content = content;
			this.menuView = menuView;
			addView(content);
			addView(menuView);
		}

		/**
		 * Width from the last onMeasure; it is zero before the first measure, and then a drag
		 * cannot move the row.
		 */
		int getMenuWidth() {
			return menuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content is forced to the full row width. Its height comes from a fixed positive
			// layout height or, failing that, an unconstrained measure. The menu then gets exactly
			// that height and an unconstrained width.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The menu is placed from width to width + menuWidth, outside the row's bounds, so it
			// shows only when scrollX moves the content left.
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), content.getMeasuredHeight());
		}
	}

	/** 包住原适配器, 给每行加上菜单 */
	private class MenuAdapter extends android.widget.BaseAdapter {
		/**
		 * The caller's adapter. Count, items, ids, enabled flags and observer registration all
		 * pass straight through, so a change notification on it reaches the list.
		 */
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RowLayout row;
			// A recycled RowLayout hands its old content view to the inner adapter. If a different
			// view comes back, a new row with a new menu is built instead of swapping the content.
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				View content = mAdapter.getView(position, row.content, parent);
				if (content != row.content) {
					row = newRow(content);
				}
			} else {
				row = newRow(mAdapter.getView(position, null, parent));
			}
			row.position = position;
			// A recycled row may have been left open, so each bound row starts closed.
			row.scrollTo(0, 0);
			return row;
		}

		/**
		 * Each row gets its own SwipeMenu, filled by the creator only when one is set.
		 */
		private RowLayout newRow(View content) {
			final SwipeMenu menu = new SwipeMenu(getContext());
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			LinearLayout menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			final RowLayout row = new RowLayout(getContext(), content, menuView);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItem(i);
				LinearLayout itemView = new LinearLayout(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setOrientation(LinearLayout.VERTICAL);
				if (item.getBackground() != null) {
					itemView.setBackgroundDrawable(item.getBackground());
				}
				if (item.getIcon() != null) {
					ImageView icon = new ImageView(getContext());
					icon.setImageDrawable(item.getIcon());
					itemView.addView(icon);
				}
				// The click reports row.position and the item index, then closes the open row.
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(row.position, menu, index);
						}
						smoothCloseMenu();
					}
				});
				// Each item takes the width its SwipeMenuItem gives and the full row height.
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
