package com.bratevio.BlueactioSmartKey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are dragged with a finger: the row touched is dropped on the row under the
 * finger when it lifts, or removed when it is swept off to the right.
 */
public class DragNDropListView extends ListView {
	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;
	private int startPosition = INVALID_POSITION;
	private float startX;
	private View dragView;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getAction() == MotionEvent.ACTION_DOWN && pointToPosition((int) ev.getX(), (int) ev.getY()) != INVALID_POSITION
				|| super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPosition = pointToPosition(x, y);
			if (startPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			startX = x;
			dragView = getChildAt(startPosition - getFirstVisiblePosition());
			if (dragListener != null) {
				dragListener.onStartDrag(dragView);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startPosition != INVALID_POSITION && dragListener != null) {
				dragListener.onDrag(x, y, this);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (startPosition == INVALID_POSITION) {
				return super.onTouchEvent(ev);
			}
			if (dragListener != null) {
				dragListener.onStopDrag(dragView);
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				drop(x, y);
			}
			startPosition = INVALID_POSITION;
			dragView = null;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void drop(int x, int y) {
		if (x - startX > getWidth() * 3 / 4) {
			if (removeListener != null) {
				removeListener.onRemove(startPosition);
			}
			return;
		}
		int endPosition = pointToPosition(x, y);
		if (endPosition == INVALID_POSITION) {
			endPosition = y < 0 ? 0 : getCount() - 1;
		}
		if (dropListener != null && endPosition != startPosition) {
			dropListener.onDrop(startPosition, endPosition);
		}
	}
}
