/*
 * Renderer of GLChromaKeyView. The video player draws into a SurfaceTexture bound to an
 * external-OES texture; each frame that texture is drawn over the whole view, and pixels close to
 * the key colour become transparent. renderParam drives the shader: the key colour, Cutoff (the
 * chroma distance below which a pixel is fully keyed out), Feathering (the width of the soft edge
 * above it), Sharpening (0 keeps that edge soft, 1 makes it hard), Despill and DespillLuma (how far
 * edge pixels lose the key's tint, and the share of their luma they keep) and FadeAlpha (the alpha
 * of the whole picture). With the split-alpha render tag the frame holds the colour in its left
 * half and the alpha, as grey, in its right half, and no colour is keyed out.
 */
package xclient.common.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLChromaKeyRender implements GLTextureView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
	public static final String RENDER_TAG_SPLITALPHA = "splitalpha";

	public interface OnSurfacePrepareListener
	{
		/**
		 * Called on the UI thread with the surface the video is to be drawn into; the listener
		 * owns it.
		 */
		void surfacePrepared(Surface surface);
	}

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"uniform mat4 uTexMatrix;\n" +
			"uniform float uSplit;\n" +
			"varying vec2 vColorCoord;\n" +
			"varying vec2 vAlphaCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  float x = aTexCoord.x * (1.0 - 0.5 * uSplit);\n" +
			"  vColorCoord = (uTexMatrix * vec4(x, aTexCoord.y, 0.0, 1.0)).xy;\n" +
			"  vAlphaCoord = (uTexMatrix * vec4(x + 0.5, aTexCoord.y, 0.0, 1.0)).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"uniform samplerExternalOES uTexture;\n" +
			"uniform vec3 uKey;\n" +
			"uniform float uCutoff, uFeathering, uSharpening, uDespill, uDespillLuma, uAlpha, uSplit;\n" +
			"varying vec2 vColorCoord;\n" +
			"varying vec2 vAlphaCoord;\n" +
			"vec2 chroma(vec3 c) {\n" +
			"  return vec2(dot(c, vec3(-0.169, -0.331, 0.5)), dot(c, vec3(0.5, -0.419, -0.081)));\n" +
			"}\n" +
			"void main() {\n" +
			"  vec3 rgb = texture2D(uTexture, vColorCoord).rgb;\n" +
			"  float a;\n" +
			"  if (uSplit > 0.5) {\n" +
			"    a = texture2D(uTexture, vAlphaCoord).r;\n" +
			"  } else {\n" +
			"    float edge = smoothstep(uCutoff, uCutoff + max(uFeathering, 0.001), distance(chroma(rgb), chroma(uKey)));\n" +
			"    float s = 0.5 * clamp(uSharpening, 0.0, 0.99);\n" +
			"    a = smoothstep(s, 1.0 - s, edge);\n" +
			"    float luma = dot(rgb, vec3(0.299, 0.587, 0.114));\n" +
			"    rgb = mix(rgb, vec3(luma * uDespillLuma), uDespill * (1.0 - edge));\n" +
			"  }\n" +
			"  a *= uAlpha;\n" +
			"  gl_FragColor = vec4(rgb * a, a);\n" +
			"}\n";

	/**
	 * A triangle strip over the whole view: x, y, then u, v.
	 */
	private static final float[] QUAD = {
		-1f, -1f, 0f, 0f,
		1f, -1f, 1f, 0f,
		-1f, 1f, 0f, 1f,
		1f, 1f, 1f, 1f
	};

	/**
	 * Copied into on the UI thread and read on the GL thread at each frame.
	 */
	public final GLChromaKeyParam renderParam = new GLChromaKeyParam();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final FloatBuffer mQuad;
	private final float[] mTexMatrix = new float[16];
	private OnSurfacePrepareListener mListener = null;
	private SurfaceTexture mSurfaceTexture = null;
	private volatile boolean mFrameAvailable = false;
	private boolean mHasFrame = false;
	private int mProgram;
	private int mTexture;
	private int aPosition;
	private int aTexCoord;
	private int uTexMatrix;
	private int uTexture;
	private int uKey;
	private int uCutoff;
	private int uFeathering;
	private int uSharpening;
	private int uDespill;
	private int uDespillLuma;
	private int uAlpha;
	private int uSplit;

	public GLChromaKeyRender()
	{
		mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mQuad.put(QUAD).position(0);
		Matrix.setIdentityM(mTexMatrix, 0);
	}

	public void setOnSurfacePrepareListener(OnSurfacePrepareListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onSurfaceCreated()
	{
		mProgram = CreateProgram();
		aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
		aTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		uTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
		uTexture = GLES20.glGetUniformLocation(mProgram, "uTexture");
		uKey = GLES20.glGetUniformLocation(mProgram, "uKey");
		uCutoff = GLES20.glGetUniformLocation(mProgram, "uCutoff");
		uFeathering = GLES20.glGetUniformLocation(mProgram, "uFeathering");
		uSharpening = GLES20.glGetUniformLocation(mProgram, "uSharpening");
		uDespill = GLES20.glGetUniformLocation(mProgram, "uDespill");
		uDespillLuma = GLES20.glGetUniformLocation(mProgram, "uDespillLuma");
		uAlpha = GLES20.glGetUniformLocation(mProgram, "uAlpha");
		uSplit = GLES20.glGetUniformLocation(mProgram, "uSplit");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTexture = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// A new context means a new texture, so the player gets a new surface bound to it.
		if(mSurfaceTexture != null)
		{
			mSurfaceTexture.release();
		}
		mSurfaceTexture = new SurfaceTexture(mTexture);
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mHasFrame = false;
		final Surface surface = new Surface(mSurfaceTexture);
		// The player is driven on the UI thread, so the surface is handed over there.
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(mListener != null)
				{
					mListener.surfacePrepared(surface);
				}
				else
				{
					surface.release();
				}
			}
		});
	}

	@Override
	public void onSurfaceChanged(int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame()
	{
		if(mFrameAvailable)
		{
			mFrameAvailable = false;
			mSurfaceTexture.updateTexImage();
			mSurfaceTexture.getTransformMatrix(mTexMatrix);
			mHasFrame = true;
		}
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if(!mHasFrame)
		{
			return;
		}
		GLChromaKeyParam p = renderParam;
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexture);
		GLES20.glUniform1i(uTexture, 0);
		GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, mTexMatrix, 0);
		GLES20.glUniform3f(uKey, p.KeyRed, p.KeyGreen, p.KeyBlue);
		GLES20.glUniform1f(uCutoff, p.Cutoff);
		GLES20.glUniform1f(uFeathering, p.Feathering);
		GLES20.glUniform1f(uSharpening, p.Sharpening);
		GLES20.glUniform1f(uDespill, p.Despill);
		GLES20.glUniform1f(uDespillLuma, p.DespillLuma);
		GLES20.glUniform1f(uAlpha, p.FadeAlpha);
		GLES20.glUniform1f(uSplit, p.isRenderTag(RENDER_TAG_SPLITALPHA) ? 1f : 0f);
		mQuad.position(0);
		GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(aPosition);
		mQuad.position(2);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		mFrameAvailable = true;
	}

	private static int CreateProgram()
	{
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, LoadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, LoadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0)
		{
			throw new RuntimeException("GLChromaKeyRender | link | " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private static int LoadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0)
		{
			Log.e("Unity", "GLChromaKeyRender | shader | " + GLES20.glGetShaderInfoLog(shader));
			throw new RuntimeException("GLChromaKeyRender | shader compile failed");
		}
		return shader;
	}
}
