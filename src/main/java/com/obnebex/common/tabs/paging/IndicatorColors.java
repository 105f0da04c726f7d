/*
 * Holds the indicator and divider color arrays and picks colors cyclically, with the position
 * modulo the array length choosing the color. A one-color array therefore gives that color for
 * every position, and both setters must run before the getters are called.
 */
package com.obnebex.common.tabs.paging;

public class IndicatorColors
{

    private int[] indicatorColors;
    private int[] dividerColors;

    private IndicatorColors()
    {

    }

    IndicatorColors(byte flag)
    {
        this();
    }

    public int getIndicatorColor(int position)
    {
        return indicatorColors[position % indicatorColors.length];
    }

    public int getDividerColor(int position)
    {
        return dividerColors[position % dividerColors.length];
    }

    void setIndicatorColors(int... colors)
    {
        indicatorColors = colors;
    }

    void setDividerColors(int... colors)
    {
        dividerColors = colors;
    }

}
