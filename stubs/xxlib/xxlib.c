/*
 * Stand-in for the game's native library libxxlib.so (the engine's native part, not in this
 * project). It exports the four JNI entry points XAndroidWrap declares: nothing is initialised,
 * the build is not a debug build and no emulator breakpoint is probed.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_xclient_common_android_XAndroidWrap_InitToNative(JNIEnv *env, jclass cls, jobject assetManager)
{
}

JNIEXPORT jboolean JNICALL Java_xclient_common_android_XAndroidWrap_IsDebug(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_xclient_common_android_XAndroidWrap_UnloadLibrary(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_xclient_common_android_XAndroidWrap_QemuForkBkpt(JNIEnv *env, jclass cls, jint runTimes, jint hasRoot)
{
    return 0;
}
