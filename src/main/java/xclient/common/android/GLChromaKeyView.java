/*
 * Plays a video through MediaPlayer onto a transparent GL texture view, whose GLChromaKeyRender
 * draws each frame using parameters fetched from the host activity. Playback needs two events, in
 * either order: the renderer handing over its Surface and a data source being set. Whichever
 * arrives second calls startMediaPlayer, which prepares asynchronously and then starts.
 * mediaPlayState mirrors the player's own state so that play, pause, resume, stop, reset and
 * release only issue calls that are legal in that state. The view sizes itself from the video's
 * aspect ratio, a scale and a normalized centre point.
 */
package xclient.common.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

public class GLChromaKeyView extends GLTextureView {
    private static final String TAG = "GLChromaKeyView";
    private static final int GL_CONTEXT_VERSION = 2;
    //Media Player声明
    private MediaPlayer mediaPlayer;
    private OnVideoBeginListener onVideoBeginListener;
    private OnVideoEndListener onVideoEndListener;
    /**
     * Tracks the player lifecycle: NONE after construction or reset, PREPARED once prepareAsync
     * completes, then STARTED or PAUSED, STOPPED after stop or natural completion, and RELEASE
     * after release. Each transition in this class updates it right after the matching player
     * call.
     */
    private MediaPlayerStatus mediaPlayState = MediaPlayerStatus.MEDIA_NONE;
    /**
     * These two flags gate autostart. Neither is cleared in this class, so once both are true each
     * new source starts as soon as its metadata is read.
     */
    private boolean isSurfaceCreated = false;
    private boolean isMediaSourceSet = false;
    /**
     * Width divided by height of one displayed frame. It is kept from the previous source when a
     * new one has no readable size.
     */
    private float videoAspect = 9 / 16f;
    //绘图环境声明
    private GLChromaKeyRender render;
    //当前视频缩放大小
    public float videoScale = 1.0f;
    /**
     * Normalized placement of the scaled view inside the space its parent offers: 0 aligns left or
     * top, 0.5 centres, and 1 aligns right or bottom.
     */
    public float videoCenterX = 0.5f;
    public float videoCenterY = 0.5f;
    /**
     * Read when the player is created and applied again by ApplyChromaKeyParams.
     */
    public boolean videoLooping = false;

    public GLChromaKeyView(Context context) {
        super(context);
        initView();
    }

    /**
     * Pushes videoLooping and the activity's current parameters into the live player and renderer,
     * so call it after changing either. If the player refuses the speed, setPlaySpeed logs it and
     * the source-set path applies the speed again later.
     */
    public void ApplyChromaKeyParams() {
        if(mediaPlayer != null) {
            if (mediaPlayer.isLooping() != videoLooping){
                mediaPlayer.setLooping(videoLooping);
            }
        }
        if (render != null) {
            render.renderParam.CopyFrom(GetChromaKeyParam());
            setPlaySpeed(render.renderParam.PlaySpeed);
        }
    }

    public GLChromaKeyParam GetChromaKeyParam(){
        // Assumes the activity returned by XAndroidWrap is an XAndroidActivity; otherwise the cast
        // throws ClassCastException.
        return ((XAndroidActivity)XAndroidWrap.GetActivity()).GetTransitionParam();
    }

    public interface OnVideoBeginListener {
        void onVideoBegin();
    }

    public interface OnVideoEndListener {
        void onVideoEnd(boolean isCompletion);
    }

    //设置监听
    public void setOnVideoBeginListener(OnVideoBeginListener listener) {
        this.onVideoBeginListener = listener;
    }

    public void setOnVideoEndedListener(OnVideoEndListener listener) {
        this.onVideoEndListener = listener;
    }

    private void initView() {
        // In a layout editor no player or renderer is created, so mediaPlayer stays null; the
        // source setters test for that.
        if (isInEditMode())
            return;

        setEGLContextClientVersion(GL_CONTEXT_VERSION);
        // Requests RGBA with 8 bits per channel and a 16-bit depth buffer. The alpha channel,
        // together with setOpaque(false), lets keyed-out pixels show the views behind.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0); // 透明色
        setPreserveEGLContextOnPause(true); //暂停时保留OpenGL context
        setOpaque(false);
        // The player must exist before the renderer is set up, because the surface callback below
        // calls setSurface on it.
        initMediaPlayer();
        render = new GLChromaKeyRender();
        render.renderParam.CopyFrom(GetChromaKeyParam());
        render.setOnSurfacePrepareListener(new GLChromaKeyRender.OnSurfacePrepareListener() {
            @Override
            public void surfacePrepared(Surface surface) {
                // Runs once the renderer has its Surface; if a source is already set, this is the
                // second start condition.
                isSurfaceCreated = true;
                mediaPlayer.setSurface(surface);
                // Surface.release drops only this Java object's reference; the surface has already
                // been handed to the player.
                surface.release();
                if (isMediaSourceSet) {
                    startMediaPlayer();
                }
            }
        });
        setRenderer(render);

        bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height drives the size: the offered height times videoScale, with the width following
        // from videoAspect. The offered width is used only for placement. Example: a 1080x1920
        // offer with scale 0.5 and aspect 9/16 gives sHeight 960 and sWidth 540, so translation X
        // is (1080-540)*0.5 = 270 and Y is (1920-960)*0.5 = 480. The original measure modes are
        // kept with the new sizes.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int oWidth = MeasureSpec.getSize(widthMeasureSpec);
        int oHeight = MeasureSpec.getSize(heightMeasureSpec);
        //视频应用缩放后的大小
        int sHeight = (int) (oHeight * videoScale);
        int sWidth = (int) (sHeight * videoAspect);
        //按中心点定位
        setTranslationX((oWidth - sWidth)*videoCenterX);
        setTranslationY((oHeight - sHeight)*videoCenterY);

        super.onMeasure(MeasureSpec.makeMeasureSpec(sWidth, widthMode), MeasureSpec.makeMeasureSpec(sHeight, heightMode));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps playback in step with the view: only a paused player resumes, and onPause only
        // pauses a started one.
        resumeMedia();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMedia();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release, the player object stays in the field with state RELEASE, which resetMedia
        // skips.
        releaseMedia();
    }

    /**
     * 文件地址
     */
    public void setVideoFromAssets(String assetName) {
        if (mediaPlayer == null) {
            return;
        }
        // setDataSource is only legal on an idle player. resetMedia returns any player that is not
        // released to idle.
        resetMedia();
        AssetFileDescriptor fileDescription = null;
        try {
            // openFd only works for assets stored uncompressed in the package; otherwise it throws
            // an IOException, which is logged and leaves the player idle.
            fileDescription = getContext().getAssets().openFd(assetName);
            mediaPlayer.setDataSource(fileDescription.getFileDescriptor(),
                    fileDescription.getStartOffset(),
                    fileDescription.getLength());
            // The retriever reads the same byte range separately to get the frame size;
            // onDataSourceSet releases it.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fileDescription.getFileDescriptor(),fileDescription.getStartOffset(),fileDescription.getLength());
            onDataSourceSet(mediaMetadataRetriever);
        } catch (IOException e) {
            logError(e.getMessage() + " | " + e.toString());
        } finally {
            if (fileDescription != null) {
                try {
                    // Closing the descriptor is allowed once setDataSource has returned, because
                    // the player and retriever no longer depend on this handle.
                    fileDescription.close();
                } catch (IOException e) {
                    logError(e.getMessage() + " | " + e.toString());
                }
            }
        }
    }

    public void setVideoByUrl(String url) {
        if (mediaPlayer == null) {
            return;
        }
        resetMedia();
        try {
            mediaPlayer.setDataSource(url);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The empty map sends no extra request headers. An unreadable URL makes the retriever
            // throw IllegalArgumentException, which is caught below.
            mediaMetadataRetriever.setDataSource(url,new HashMap<String,String>());
            onDataSourceSet(mediaMetadataRetriever);
        } catch (IOException | IllegalArgumentException e) {
            logError(e.getMessage() + " | " + e.toString());
        }
    }

    public void setVideoFromFile(FileDescriptor fileDescriptor) {
        if (mediaPlayer == null) {
            return;
        }
        resetMedia();
        try {
            mediaPlayer.setDataSource(fileDescriptor);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fileDescriptor);
            onDataSourceSet(mediaMetadataRetriever);
        } catch (IOException e) {
            logError(e.getMessage() + " | " + e.toString());
        }
    }

    /**
     * offset and length select a byte range inside the descriptor, as with a packed asset.
     */
    public void setVideoFromFile(FileDescriptor fileDescriptor, int offset, int length) {
        if (mediaPlayer == null) {
            return;
        }
        resetMedia();
        try {
            mediaPlayer.setDataSource(fileDescriptor, offset, length);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(fileDescriptor, offset, length);
            onDataSourceSet(mediaMetadataRetriever);
        } catch (IOException e) {
            logError(e.getMessage() + " | " + e.toString());
        }
    }

    public void setVideoFromMediaDataSource(MediaDataSource mediaDataSource) {
        if (mediaPlayer == null) {
            return;
        }
        resetMedia();
        mediaPlayer.setDataSource(mediaDataSource);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mediaDataSource);
        onDataSourceSet(mediaMetadataRetriever);
    }

    /**
     * 文件地址
     */
    public void setVideoFromUri(Context context, Uri uri) {
        if (mediaPlayer == null) {
            return;
        }
        resetMedia();
        try {
            mediaPlayer.setDataSource(context, uri);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            onDataSourceSet(mediaMetadataRetriever);
        } catch (IOException e) {
            logError(e.getMessage() + " | " + e.toString());
        }
    }

    //设置视频源
    private void onDataSourceSet(MediaMetadataRetriever metadataRetriever) {
        // If the source has no video width or height, extractMetadata returns null and parseInt
        // throws NumberFormatException. The size then counts as 0 and the previous aspect stays.
        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (NumberFormatException e) {
            logError(e.getMessage() + " | " + e.toString());
        } finally {
            releaseRetriever(metadataRetriever);
        }
        // With the split-alpha tag each frame holds two halves side by side, so only half the
        // width is displayed. For example, a 2160x1920 source gives 1080/1920 = 0.5625. A width of
        // 0 stays 0, which keeps the previous aspect.
        calculateVideoAspectRatio(GetChromaKeyParam().isRenderTag(GLChromaKeyRender.RENDER_TAG_SPLITALPHA) ? width / 2 : width, height);
        // An idle player refuses a speed, so the one set before the source is applied now.
        setPlaySpeed(GetChromaKeyParam().PlaySpeed);

        // Marks the second start condition. If the surface already exists, preparation begins at
        // once; otherwise surfacePrepared begins it.
        isMediaSourceSet = true;
        if (isSurfaceCreated) {
            startMediaPlayer();
        }
    }

    /**
     * 计算纵横比
     */
    private void calculateVideoAspectRatio(int width, int height) {
        // Zero sizes left by a failed metadata read keep the old aspect. Layout is still requested
        // so that onMeasure applies the scale and centre again.
        if (width > 0 && height > 0) {
            videoAspect = 1.0f * width / height;
        }
        requestLayout();
        invalidate();
    }

    private void releaseRetriever(MediaMetadataRetriever metadataRetriever) {
        try {
            // Failures here are only logged, so the aspect calculation and start still run.
            metadataRetriever.release();
        } catch (Exception e) {
            logError("release retriever: " + e.getMessage());
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setLooping(videoLooping);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    // stop moves the completed player to the stopped state, so a later playMedia
                    // must prepare again. The end listener receives true to mark natural
                    // completion. With looping on, this listener is not called.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    logError("stop on completion: " + e.getMessage());
                }
                mediaPlayState = MediaPlayerStatus.MEDIA_STOPPED;
                if (onVideoEndListener != null) {
                    onVideoEndListener.onVideoEnd(true);
                }
            }
        });
    }

    private void prepareMediaAsync(final MediaPlayer.OnPreparedListener onPreparedListener) {
        // Preparation is only issued from the idle or stopped state. The wrapper records PREPARED
        // before calling the given listener, and each call replaces the previous wrapper.
        if (mediaPlayer != null && mediaPlayState == MediaPlayerStatus.MEDIA_NONE ||
                mediaPlayState == MediaPlayerStatus.MEDIA_STOPPED) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayState = MediaPlayerStatus.MEDIA_PREPARED;
                    onPreparedListener.onPrepared(mediaPlayer);
                }
            });
            mediaPlayer.prepareAsync();
        }
    }

    private void startMediaPlayer() {
        prepareMediaAsync(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playMedia();
            }
        });
    }

    /**
     * Acts by state. PREPARED starts and reports the beginning. STOPPED prepares again, then
     * starts and reports once ready. PAUSED resumes without a report. NONE, STARTED and RELEASE
     * are ignored.
     */
    public void playMedia() {
        if (mediaPlayer != null) {
            switch (mediaPlayState) {
                case MEDIA_PREPARED:
                    mediaPlayer.start();
                    mediaPlayState = MediaPlayerStatus.MEDIA_STARTED;

                    if (onVideoBeginListener != null) {
                        onVideoBeginListener.onVideoBegin();
                    }
                    break;
                case MEDIA_STOPPED:
                    prepareMediaAsync(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Uses the outer field, which is the same player the callback
                            // parameter names.
                            GLChromaKeyView.this.mediaPlayer.start();
                            mediaPlayState = MediaPlayerStatus.MEDIA_STARTED;

                            if (onVideoBeginListener != null) {
                                onVideoBeginListener.onVideoBegin();
                            }
                        }
                    });
                    break;
                case MEDIA_PAUSED:
                    mediaPlayer.start();
                    mediaPlayState = MediaPlayerStatus.MEDIA_STARTED;
                    break;
            }
        }
    }

    public void resumeMedia() {
        if (mediaPlayer != null && mediaPlayState == MediaPlayerStatus.MEDIA_PAUSED) {
            mediaPlayer.start();
            mediaPlayState = MediaPlayerStatus.MEDIA_STARTED;
        }
    }

    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayState == MediaPlayerStatus.MEDIA_STARTED) {
            mediaPlayer.pause();
            mediaPlayState = MediaPlayerStatus.MEDIA_PAUSED;
        }
    }

    public void stopMedia() {
        // Only a started or paused player is stopped; one that has completed is already marked
        // STOPPED.
        if (mediaPlayer != null &&
                (mediaPlayState == MediaPlayerStatus.MEDIA_STARTED ||
                        mediaPlayState == MediaPlayerStatus.MEDIA_PAUSED)) {
            mediaPlayer.stop();
            mediaPlayState = MediaPlayerStatus.MEDIA_STOPPED;
        }
    }

    /**
     * A released player is left as it is.
     */
    public void resetMedia() {
        if (mediaPlayer != null && mediaPlayState != MediaPlayerStatus.MEDIA_RELEASE) {
            // reset returns the player to idle, so a new setDataSource, then prepare and start,
            // must follow before playback.
            mediaPlayer.reset();
            mediaPlayState = MediaPlayerStatus.MEDIA_NONE;
        }
    }

    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayState = MediaPlayerStatus.MEDIA_RELEASE;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public MediaPlayerStatus getMediaState() {
        return mediaPlayState;
    }

    public boolean isPlaying() {
        return mediaPlayState == MediaPlayerStatus.MEDIA_STARTED;
    }

    public boolean isPaused() {
        return mediaPlayState == MediaPlayerStatus.MEDIA_PAUSED;
    }

    public boolean isStopped() {
        return mediaPlayState == MediaPlayerStatus.MEDIA_STOPPED;
    }

    public boolean isReleased() {
        return mediaPlayState == MediaPlayerStatus.MEDIA_RELEASE;
    }

    public int getMediaCurPosition(){
        // Position and duration are in milliseconds.
        return mediaPlayer.getCurrentPosition();
    }

    public int getMediaLength(){
        return mediaPlayer.getDuration();
    }

    public void seekMediaPlayMs(int value){
        // The seek completes asynchronously and is reported through the listener given to
        // setOnSeekCompleteListener.
        mediaPlayer.seekTo(value);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener){
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener){
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public boolean setPlaySpeed(float speed) {
        // PlaybackParams exists from API 23, so on older devices, or with no player, this returns
        // false. If the player's state refuses new params, the exception is logged and false is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (mediaPlayer != null) {
                    PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                    playbackParams.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(playbackParams);
                    return true;
                }
            } catch (Exception e) {
                logError("set Play Speed: " + e.getMessage());
            }
        }
        return false;
    }

    private void logError(String errorString) {
        String errorTag = "GLChromaKeyView | ";
        if (errorString == null) {
            errorString = "";
        }
        // Logs under the tag "Unity" with the class name as prefix; a null message becomes just
        // the prefix.
        Log.e("Unity", errorTag + errorString);
    }

    /**
     * 视频播放状态
     */
    private enum MediaPlayerStatus {
        MEDIA_NONE, MEDIA_PREPARED, MEDIA_STARTED, MEDIA_PAUSED, MEDIA_STOPPED, MEDIA_RELEASE
    }
}
