/*
 * Stand-in for the NotchFit library (com.wcl.notchfit, no longer served by any registry): how the
 * activity's window is laid out against the display cutout.
 */
package com.wcl.notchfit.args;

public enum NotchScreenType
{
    /** Content fills the screen, status bar hidden, drawn into the cutout area. */
    FULL_SCREEN,
    /** Content drawn under a translucent status bar and into the cutout area. */
    TRANSLUCENT,
    /** The window flags are left to the caller; the cutout area is still used. */
    CUSTOM
}
