/*
 * Pairs a section index with a position in the wrapped adapter; negative positions mark header,
 * spacer and filler slots.
 */
package com.obnebex.common.view.grid;

public class ItemPosition
{

    protected int position;
    protected int section;

    protected ItemPosition(StickyGridHeadersBaseAdapterWrapper wrapper, int position, int section)
    {
        this.position = position;
        this.section = section;
    }

}
