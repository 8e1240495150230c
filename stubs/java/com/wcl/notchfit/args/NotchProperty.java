/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, no longer served by any registry): what
 * was read of the display cutout.
 */
package com.wcl.notchfit.args;

public class NotchProperty
{
    private final boolean notchEnable;
    private final String manufacturer;
    private final int notchHeight;
    private final int notchWidth;

    public NotchProperty(boolean notchEnable, String manufacturer, int notchHeight, int notchWidth)
    {
        this.notchEnable = notchEnable;
        this.manufacturer = manufacturer;
        this.notchHeight = notchHeight;
        this.notchWidth = notchWidth;
    }

    public boolean isNotchEnable()
    {
        return notchEnable;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public int getNotchHeight()
    {
        return notchHeight;
    }

    public int getNotchWidth()
    {
        return notchWidth;
    }
}
