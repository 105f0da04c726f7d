/*
 * Fills a RelativeLayout whose own children act as template slots: for each adapter position, the
 * child at that index is replaced by the adapter's view, which takes the template's layout params,
 * and children past the adapter count are hidden. DeviceGridAdapterView sets the adapter through
 * this class's fields, and the data set observer rebuilds the slots on each change. Clicks reach
 * the item listener through the view-to-position map that each rebuild clears and refills. When an
 * animator resource is set, items filling a hidden slot play it, and a delayed re-add follows once
 * it ends.
 */
package com.obnebex.v360.views.connection;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.v360.AttributeIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceGridView extends RelativeLayout {
	
	private LogManager logger = LogManager.getLogger("DeviceGridView");
	
	Adapter adapter;
	DeviceGridAdapterView adapterView;
	AdapterView.OnItemClickListener onItemClickListener;
	
	private int animationResId;
	private LayoutTransition layoutTransition;
	/**
	 * Maps each placed adapter view to its position; only mapped views report clicks, appear in
	 * getItemViews or are hidden by removeView.
	 */
	Map<View, Integer> viewPositions = new HashMap<View, Integer>();
	/**
	 * Positions whose enter animation is still running; refreshes leave these slots alone until
	 * the delayed re-add removes the entry.
	 */
	List<Integer> animatingPositions = Collections.synchronizedList(new ArrayList<Integer>());
	
	private OnClickListener childClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onItemClickListener != null && viewPositions.containsKey(v)) {
				// Position comes from the map; the id argument is always 0.
				onItemClickListener.onItemClick(adapterView, v, viewPositions.get(v), 0);
			}
		}
	};
	
	private OnLongClickListener childLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves long presses unconsumed.
			return false;
		}
	};
	
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshViews();
			super.onChanged();
		}
	};
	
	public DeviceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapterView = new DeviceGridAdapterView(this, context);
		readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.badgeAttrs));
	}
	
	public DeviceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		adapterView = new DeviceGridAdapterView(this, context);
		readAttributes(context.obtainStyledAttributes(attrs, AttributeIds.badgeAttrs));
	}
	
	public final void setAdapter(Adapter adapter) {
		adapterView.setAdapter(adapter);
	}
	
	public final List<View> getItemViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			if (viewPositions.containsKey(getChildAt(i))) {
				views.add(getChildAt(i));
			}
		}
		return new ArrayList<View>(views);
	}
	
	private static void hideView(View v) {
		v.setVisibility(View.INVISIBLE);
		v.setOnClickListener(null);
		v.setOnLongClickListener(null);
	}
	
	private boolean isLocallyVisible() {
		Rect r = new Rect();
		getHitRect(r);
		return getLocalVisibleRect(r);
	}
	
	private void readAttributes(TypedArray typedArray) {
		// First attribute: animator resource used when an item appears
		animationResId = typedArray.getResourceId(0, -1);
		typedArray.recycle();
	}
	
	protected void refreshViews() {
		// Clearing first unmaps views from the previous pass, so they stop reporting clicks unless
		// placed again.
		viewPositions.clear();
		if (adapter != null && adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				populateView(i);
			}
		}
		// Example: 3 items and 5 children replaces children 0 to 2 and hides children 3 and 4.
		int startIdx = adapter != null ? adapter.getCount() : 0;
		for (int i = startIdx; i < getChildCount(); i++) {
			hideView(getChildAt(i));
		}
		postInvalidate();
	}
	
	@Override
	public void removeView(View v) {
		// Mapped views are hidden rather than detached, so later template indexes keep their
		// positions; unmapped views are left as they are.
		if (viewPositions.containsKey(v)) {
			hideView(v);
		}
	}
	
	@Override
	public void setLayoutTransition(LayoutTransition transition) {
		// A null transition keeps the last one set instead of clearing it.
		if (transition != null) {
			layoutTransition = transition;
		}
		super.setLayoutTransition(layoutTransition);
	}
	
	public final void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		refreshViews();
	}
	
	final void addItemView(View v, int position) {
		// The child at this index is swapped for v at the same index, so child order and the other
		// slots' positions do not change.
		removeViewAt(position);
		addView(v, position);
		v.setOnClickListener(childClickListener);
		v.setOnLongClickListener(childLongClickListener);
		viewPositions.put(v, position);
	}
	
	private synchronized void populateView(final int position) {
		final View childView = getChildAt(position);
		// If there are more items than children, the extra positions get no view, only this
		// warning.
		if (childView == null) {
			logger.warn("Adapter count is greater than template children in layout container");
			return;
		}
		ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
		final View v = adapter.getView(position, null, this);
		// Taking the template's layout params keeps its RelativeLayout rules and size for the
		// adapter's view.
		v.setLayoutParams(layoutParams);
		v.setVisibility(View.VISIBLE);
		// Animation is skipped when no animator is set or no part of the grid is visible on
		// screen.
		if (animationResId == -1 || !isLocallyVisible()) {
			addItemView(v, position);
		} else {
			// Only a slot that was hidden before, meaning empty, animates, and only once while its
			// animation runs.
			if (childView.getVisibility() == View.INVISIBLE && !animatingPositions.contains(position)) {
				animatingPositions.add(position);
				Animator a = null;
				if (animationResId != -1) {
					a = AnimatorInflater.loadAnimator(DeviceGridView.this.getContext(), animationResId);
				}
				// The view takes its slot at once, so its enter animation is seen.
				addItemView(v, position);
				a.setTarget(v);
				a.start();
				// Once the animator's duration plus 200 ms has passed, the view is added to its slot
				// again, which maps it to its position after a refresh meanwhile.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example: with a 300 ms animator this runs 500 ms after the start;
						// clearing the entry lets later refreshes replace this slot again.
						if (animatingPositions.contains(position)) {
							// indexOf is needed because remove with an int argument removes by
							// index, not by value.
							animatingPositions.remove(animatingPositions.indexOf(position));
							addItemView(v, position);
						}
					}
				}, a.getDuration() + (long) 200);
			} else {
				// Positions still animating are added when their animation ends
				if (!animatingPositions.contains(position)) {
					// A visible slot that is not animating is replaced at once, without animation.
					addItemView(v, position);
				}
			}
		}
	}
}
