/*
 * A TextureView that OpenGL ES draws into from a thread of its own, with the calls of
 * GLSurfaceView that GLChromaKeyView uses. setRenderer starts the GL thread. While the view has a
 * surface and is not paused, the thread draws frame after frame, at most one each FRAME_MS. The
 * EGL context can be kept over a pause. The surface only exists in a hardware-accelerated window.
 */
package xclient.common.android;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
	/**
	 * Called on the GL thread, with the view's EGL context current.
	 */
	public interface Renderer
	{
		/**
		 * The EGL context is new, so GL objects are made again.
		 */
		void onSurfaceCreated();

		void onSurfaceChanged(int width, int height);

		void onDrawFrame();
	}

	private static final long FRAME_MS = 16;

	private int mClientVersion = 2;
	private int[] mConfigSpec = {8, 8, 8, 8, 16, 0};
	private boolean mPreserveContextOnPause = false;
	private Renderer mRenderer = null;

	/**
	 * Shared between the UI thread and the GL thread, guarded by mLock. mSurfaceInUse is true
	 * while the GL thread holds an EGL surface on mSurface, so the texture is not released under it.
	 */
	private final Object mLock = new Object();
	private SurfaceTexture mSurface = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mSizeChanged = false;
	private boolean mPaused = false;
	private boolean mExit = false;
	private boolean mSurfaceInUse = false;

	public GLTextureView(Context context)
	{
		super(context);
		setSurfaceTextureListener(this);
	}

	public void setEGLContextClientVersion(int version)
	{
		mClientVersion = version;
	}

	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil)
	{
		mConfigSpec = new int[] {red, green, blue, alpha, depth, stencil};
	}

	public void setPreserveEGLContextOnPause(boolean preserve)
	{
		mPreserveContextOnPause = preserve;
	}

	/**
	 * Call once: it starts the GL thread, which ends when the view leaves its window.
	 */
	public void setRenderer(Renderer renderer)
	{
		mRenderer = renderer;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				GuardedRun();
			}
		}, "GLTextureView").start();
	}

	public void onResume()
	{
		synchronized(mLock)
		{
			mPaused = false;
			mLock.notifyAll();
		}
	}

	public void onPause()
	{
		synchronized(mLock)
		{
			mPaused = true;
			mLock.notifyAll();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		synchronized(mLock)
		{
			mExit = true;
			mLock.notifyAll();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		synchronized(mLock)
		{
			mSurface = surface;
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		synchronized(mLock)
		{
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mLock.notifyAll();
		}
	}

	/**
	 * The view releases the texture once this returns, so it waits until the GL thread has let
	 * go of it.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		synchronized(mLock)
		{
			mSurface = null;
			mLock.notifyAll();
			while(mSurfaceInUse)
			{
				try
				{
					mLock.wait();
				}
				catch(InterruptedException ex)
				{
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	private void GuardedRun()
	{
		EGLDisplay display = EGL14.EGL_NO_DISPLAY;
		EGLConfig config = null;
		EGLContext context = EGL14.EGL_NO_CONTEXT;
		EGLSurface surface = EGL14.EGL_NO_SURFACE;
		try
		{
			while(true)
			{
				SurfaceTexture target;
				boolean sizeChanged;
				int width;
				int height;
				synchronized(mLock)
				{
					while(true)
					{
						if(surface != EGL14.EGL_NO_SURFACE && (mExit || mPaused || mSurface == null))
						{
							EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
							EGL14.eglDestroySurface(display, surface);
							surface = EGL14.EGL_NO_SURFACE;
						}
						if(surface == EGL14.EGL_NO_SURFACE && mSurfaceInUse)
						{
							mSurfaceInUse = false;
							mLock.notifyAll();
						}
						if(context != EGL14.EGL_NO_CONTEXT && (mExit || (mPaused && !mPreserveContextOnPause)))
						{
							EGL14.eglDestroyContext(display, context);
							context = EGL14.EGL_NO_CONTEXT;
						}
						if(mExit)
						{
							return;
						}
						if(!mPaused && mSurface != null)
						{
							break;
						}
						mLock.wait();
					}
					target = mSurface;
					mSurfaceInUse = true;
					sizeChanged = mSizeChanged;
					mSizeChanged = false;
					width = mWidth;
					height = mHeight;
				}
				boolean contextCreated = false;
				if(context == EGL14.EGL_NO_CONTEXT)
				{
					display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
					int[] version = new int[2];
					Check(EGL14.eglInitialize(display, version, 0, version, 1), "eglInitialize");
					config = ChooseConfig(display);
					int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL14.EGL_NONE};
					context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
					Check(context != null && context != EGL14.EGL_NO_CONTEXT, "eglCreateContext");
					contextCreated = true;
				}
				if(surface == EGL14.EGL_NO_SURFACE)
				{
					surface = EGL14.eglCreateWindowSurface(display, config, target, new int[] {EGL14.EGL_NONE}, 0);
					Check(surface != null && surface != EGL14.EGL_NO_SURFACE, "eglCreateWindowSurface");
					Check(EGL14.eglMakeCurrent(display, surface, surface, context), "eglMakeCurrent");
					sizeChanged = true;
				}
				if(contextCreated)
				{
					mRenderer.onSurfaceCreated();
				}
				if(sizeChanged)
				{
					mRenderer.onSurfaceChanged(width, height);
				}
				long start = SystemClock.uptimeMillis();
				mRenderer.onDrawFrame();
				if(!EGL14.eglSwapBuffers(display, surface))
				{
					Log.w("Unity", "GLTextureView | eglSwapBuffers 0x" + Integer.toHexString(EGL14.eglGetError()));
				}
				synchronized(mLock)
				{
					long rest = FRAME_MS - (SystemClock.uptimeMillis() - start);
					if(rest > 0 && !mExit)
					{
						mLock.wait(rest);
					}
				}
			}
		}
		catch(Exception ex)
		{
			Log.e("Unity", "GLTextureView | GL thread ends | " + ex);
		}
		finally
		{
			if(surface != EGL14.EGL_NO_SURFACE)
			{
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(display, surface);
			}
			if(context != EGL14.EGL_NO_CONTEXT)
			{
				EGL14.eglDestroyContext(display, context);
			}
			EGL14.eglReleaseThread();
			synchronized(mLock)
			{
				mSurfaceInUse = false;
				mLock.notifyAll();
			}
		}
	}

	private EGLConfig ChooseConfig(EGLDisplay display)
	{
		int renderable = mClientVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
		int[] attribs = {
			EGL14.EGL_RED_SIZE, mConfigSpec[0],
			EGL14.EGL_GREEN_SIZE, mConfigSpec[1],
			EGL14.EGL_BLUE_SIZE, mConfigSpec[2],
			EGL14.EGL_ALPHA_SIZE, mConfigSpec[3],
			EGL14.EGL_DEPTH_SIZE, mConfigSpec[4],
			EGL14.EGL_STENCIL_SIZE, mConfigSpec[5],
			EGL14.EGL_RENDERABLE_TYPE, renderable,
			EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		Check(EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) && count[0] > 0, "eglChooseConfig");
		return configs[0];
	}

	private static void Check(boolean ok, String what)
	{
		if(!ok)
		{
			throw new RuntimeException(what + " failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
	}
}
