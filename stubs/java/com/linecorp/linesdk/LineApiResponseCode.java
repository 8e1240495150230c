/*
 * Stand-in for the LINE SDK's result codes (the LINE SDK is not served by any registry). Only the
 * codes LineModel compares with.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode
{
    SUCCESS,
    CANCEL
}
