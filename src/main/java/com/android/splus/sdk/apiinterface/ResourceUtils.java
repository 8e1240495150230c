package com.android.splus.sdk.apiinterface;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Finds the app's resources by name, so SDK code needs no generated R class. A name that does not
 * exist gives 0 (or "" for a string), which callers test for.
 */
public class ResourceUtils {

    /**
     * 根据名称和类型获取资源id
     * @param type "id"、"layout"、"string"、"drawable"、"anim"、"style"、"color"、"raw"……
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 根据id名称查找View；没有该id时返回null
     */
    public static <T extends View> T findViewByIdName(Activity activity, Class<T> clazz, String name) {
        int id = getId(activity, name);
        return id == 0 ? null : clazz.cast(activity.findViewById(id));
    }

    /**
     * raw资源的播放地址，例如 android.resource://包名/资源id
     */
    public static String getRawResourcePath(Context context, String name) {
        return "android.resource://" + context.getPackageName() + "/" + getResourceId(context, name, "raw");
    }

}
