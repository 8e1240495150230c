package com.weltedex.zg.gp;

import android.os.Bundle;

import xclient.platform.weltedex.android.weltedexAndroidActivity;

/**
 * All behaviour comes from weltedexAndroidActivity; this subclass adds nothing.
 */
public class GameAndroid extends weltedexAndroidActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
