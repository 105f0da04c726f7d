/*
 * Grid view that, when expanded, measures all of its rows instead of fitting the height it is
 * offered, and fixes its layout height to that measured result.
 */
package com.obnebex.v360.views.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
	
	private boolean expanded = false;
	
	public ExpandableHeightGridView(Context context) {
		super(context);
	}
	
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Calculate entire height by providing a very large height hint.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			// The measured full height is written into the layout params, so the parent lays out
			// every row.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
