/*
 * Unchecked exception that carries the grid view's shared error message and wraps the causing
 * exception.
 */
package com.obnebex.common.view.grid;

final class GridException extends RuntimeException
{

    public GridException(StickyGridHeadersGridView context, Exception fix) {
        super(StickyGridHeadersGridView.errorMessage, fix);
    }

}
