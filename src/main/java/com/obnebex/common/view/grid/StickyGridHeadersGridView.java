/*
 * Extends GridView to lay items out under section headers that the grid draws itself. setAdapter
 * wraps the adapter in StickyGridHeadersBaseAdapterWrapper, which maps grid positions to item,
 * header and filler slots, and the listener wrappers translate positions and drop the ones that
 * are not items. Each header filler carries its header view as a tag. dispatchDraw paints those
 * headers and the pinned one over the grid, and onTouchEvent claims presses on fillers and runs
 * header clicks through posted press, tap and long-press runnables. Header views are not children
 * of the grid, so they are attached to the window by reflection.
 */
package com.obnebex.common.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A GridView whose items are grouped under section headers. Each section starts on a new row with
 * its header spanning the row; the header of the topmost section stays pinned at the top. Item
 * click and check positions are handed to listeners as positions of the wrapped adapter.
 */
public class StickyGridHeadersGridView extends GridView
{

    /**
     * Built once when the class loads, with the SDK level of the running platform.
     */
    static String errorMessage = "Error supporting platform " + android.os.Build.VERSION.SDK_INT + ".";

    /**
     * Set by setAdapter and null until then, which is why dispatchDraw checks it.
     */
    StickyGridHeadersBaseAdapterWrapper adapter;
    /**
     * Grid position of the header being pressed, or -1 when no header press is under way; any
     * other value makes onTouchEvent keep the gesture from GridView.
     */
    int motionPosition = -1;
    /**
     * Stage of a header press: ACTION_DOWN sets 0 and the end of a gesture sets -1. On release,
     * only 0 or 1 posts a tap.
     */
    int touchMode = -1;
    boolean pressBlocked;
    LongPressRunnable pendingLongPress;
    private PressRunnable pendingPress;
    private TapRunnable pendingTap;
    /**
     * Last value given to setNumColumns, kept so that an adapter set later gets the same count.
     */
    private int numColumns;
    /**
     * Reused view for the pinned header, handed back to the wrapper as the convert view on each
     * draw.
     */
    private View stickyHeader;

    public StickyGridHeadersGridView(Context context)
    {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter listAdapter)
    {
        // An adapter that is not a HeaderAdapter must implement StickyHeaderAdapter, or this cast
        // throws ClassCastException.
        StickyHeaderAdapter sectioned = listAdapter instanceof HeaderAdapter
                ? new HeaderSectionAdapter((HeaderAdapter) listAdapter)
                : (StickyHeaderAdapter) listAdapter;
        adapter = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, sectioned);
        // A zero or negative count, such as the platform's auto-fit value, reaches the wrapper as
        // a single column.
        adapter.setNumColumns(numColumns > 0 ? numColumns : 1);
        super.setAdapter(adapter);
    }

    @Override
    public void setNumColumns(int columns)
    {
        super.setNumColumns(columns);
        numColumns = columns;
        // The wrapper is not told of zero or negative counts.
        if (adapter != null && columns > 0)
        {
            adapter.setNumColumns(columns);
        }
    }

    /**
     * Position of the wrapped adapter for a grid position, negative for headers and fillers.
     */
    private int toDelegatePosition(int position)
    {
        // Dereferences adapter without a check, so setAdapter must have run first.
        return adapter.getItemPosition(position).position;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        if (listener == null)
        {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks on headers and fillers stop here. The id passed on is the grid's id for
                // the position, unchanged.
                int itemPosition = toDelegatePosition(position);
                if (itemPosition >= 0)
                {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    public void setMultiChoiceModeListener(final MultiChoiceModeListener listener)
    {
        // Only checked-state changes are translated, and a change at a header or filler position
        // is not reported; the action-mode callbacks pass straight through.
        super.setMultiChoiceModeListener(new MultiChoiceModeListener()
        {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                int itemPosition = toDelegatePosition(position);
                if (itemPosition >= 0)
                {
                    listener.onItemCheckedStateChanged(mode, itemPosition, id, checked);
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return listener.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return listener.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                return listener.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                listener.onDestroyActionMode(mode);
            }
        });
    }

    /**
     * The header shown by the header filler at the given grid position, or null.
     */
    View getViewAt(int position)
    {
        // Children are indexed from the first visible position, so a position that is off screen
        // has no child and gives null.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof StickyGridHeadersBaseAdapterWrapper.HeaderFillerView)
        {
            // The filler's tag holds the header view that it stands in for.
            return (View) child.getTag();
        }
        return null;
    }

    boolean performHeaderClick(int position)
    {
        View header = getViewAt(position);
        if (header == null)
        {
            return false;
        }
        // The click sound plays before the header's own click handling runs.
        playSoundEffect(SoundEffectConstants.CLICK);
        return header.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A press that lands on a header filler claims the whole gesture; any other press
                // clears motionPosition and goes to GridView.
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && getViewAt(position) != null)
                {
                    // A header is pressed: it gets the press, tap and long-press handling.
                    motionPosition = position;
                    touchMode = 0;
                    pressBlocked = false;
                    if (pendingPress == null)
                    {
                        pendingPress = new PressRunnable(this);
                    }
                    // The press runnable waits for the tap timeout and is removed on release or
                    // cancel if it has not run yet.
                    postDelayed(pendingPress, ViewConfiguration.getTapTimeout());
                    return true;
                }
                motionPosition = -1;
                break;
            case MotionEvent.ACTION_UP:
                if (motionPosition != -1)
                {
                    // Pending press and long-press work is cancelled before the tap is posted, so
                    // a released header does not later act as if it were still held.
                    removeCallbacks(pendingPress);
                    if (pendingLongPress != null)
                    {
                        removeCallbacks(pendingLongPress);
                    }
                    if (touchMode == 0 || touchMode == 1)
                    {
                        if (pendingTap == null)
                        {
                            pendingTap = new TapRunnable(this, (byte) 0);
                        }
                        // The tap runnable is reused across gestures, so its position and
                        // attach-count snapshot are refreshed before each post.
                        pendingTap.pendingPosition = motionPosition;
                        pendingTap.snapshotAttachCount();
                        post(pendingTap);
                    }
                    View header = getViewAt(motionPosition);
                    if (header != null)
                    {
                        header.setPressed(false);
                    }
                    // The header and the grid both lose their pressed look, and the press state is
                    // reset for the next gesture.
                    setPressed(false);
                    touchMode = -1;
                    motionPosition = -1;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (motionPosition != -1)
                {
                    // A cancelled header gesture ends without a tap; here only the delayed press
                    // is removed.
                    removeCallbacks(pendingPress);
                    touchMode = -1;
                    motionPosition = -1;
                    return true;
                }
                break;
            default:
                // Moves during a header press are consumed, so the grid does not scroll under the
                // finger.
                if (motionPosition != -1)
                {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (adapter == null || getChildCount() == 0)
        {
            return;
        }
        // Top of the first header filler below the first visible child; it stays MAX_VALUE when no
        // such filler is on screen.
        int nextHeaderTop = Integer.MAX_VALUE;
        View firstChild = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child instanceof StickyGridHeadersBaseAdapterWrapper.HeaderFillerView)
            {
                // Each filler's header is drawn at the filler's own top, so scrolled headers move
                // with the content.
                if (child.getTop() > firstChild.getTop() && nextHeaderTop == Integer.MAX_VALUE)
                {
                    nextHeaderTop = child.getTop();
                }
                drawHeader(canvas, (View) child.getTag(), child.getTop());
            }
        }
        // The header of the topmost section stays at the top until the next header pushes it up.
        if (!(firstChild instanceof StickyGridHeadersBaseAdapterWrapper.HeaderFillerView) || firstChild.getTop() < getPaddingTop())
        {
            // Reached when the first visible row is an item, or a filler partly above the top
            // padding; the wrapper is asked for the section header at the first visible position.
            stickyHeader = adapter.getSectionHeaderView(getFirstVisiblePosition(), stickyHeader, this);
            if (stickyHeader != null)
            {
                measureHeader(stickyHeader);
                // With top padding 0, a 40 px header and the next filler at 25, the top is min(0,
                // -15) = -15, so 15 px of the pinned header slide above the top. With no next
                // filler, the MAX_VALUE term loses and the header sits at the top padding.
                int top = Math.min(getPaddingTop(), nextHeaderTop - stickyHeader.getMeasuredHeight());
                drawHeader(canvas, stickyHeader, top);
            }
        }
    }

    private void measureHeader(View header)
    {
        // Headers span the grid's inner width exactly and take whatever height they need. They are
        // laid out at the origin because drawHeader places them by translating the canvas.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private void drawHeader(Canvas canvas, View header, int top)
    {
        if (header == null || header.getVisibility() == View.GONE)
        {
            return;
        }
        // A header that was never laid out has width 0 and is measured first; a header that has a
        // width keeps its last measurement.
        if (header.getWidth() == 0)
        {
            measureHeader(header);
        }
        canvas.save();
        // Moves the canvas to the left padding and the given top, so the header draws in its own
        // coordinates.
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Header views are no children of the grid; they get the grid's window through the hidden
     * attach call, as children would.
     */
    void attachHeaderView(View header)
    {
        if (header == null)
        {
            return;
        }
        try
        {
            // mAttachInfo and dispatchAttachedToWindow are hidden View members looked up by name.
            // If a lookup fails on a platform, the failure is rethrown as GridException.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Method dispatch = View.class.getDeclaredMethod("dispatchAttachedToWindow",
                    attachInfo.getType(), Integer.TYPE);
            dispatch.setAccessible(true);
            // Attaches only when the grid itself is attached and the header is not, so repeated
            // calls do not attach twice. The header gets View.GONE as the visibility argument.
            if (attachInfo.get(this) != null && attachInfo.get(header) == null)
            {
                dispatch.invoke(header, attachInfo.get(this), View.GONE);
            }
        }
        catch (Exception e)
        {
            throw new GridException(this, e);
        }
    }

    void detachHeaderView(View header)
    {
        if (header == null)
        {
            return;
        }
        try
        {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Method dispatch = View.class.getDeclaredMethod("dispatchDetachedFromWindow");
            dispatch.setAccessible(true);
            // Only a header that is still attached is detached.
            if (attachInfo.get(header) != null)
            {
                dispatch.invoke(header);
            }
        }
        catch (Exception e)
        {
            throw new GridException(this, e);
        }
    }

    @Override
    protected int getWindowAttachCount()
    {
        // Java's protected access includes the package of the overriding class, so this override
        // lets other classes in this package read the count.
        return super.getWindowAttachCount();
    }

}
