/*
 * Holds a start and end index, both zero until assigned.
 */
package com.obnebex.v360.activities.connection;

final class LoadingState
{
    int startIndex;
    int endIndex;

    LoadingState(LoadingActivity activity)
    {
    }
}
