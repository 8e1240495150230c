/*
 * Loads remote images into ImageViews through three tiers: an in-memory LRU cache sized in
 * kilobytes, PNG files in the app cache directory named by the URL's MD5, and an HTTP download. A
 * memory hit is applied at once; otherwise a three-thread pool reads the disk or downloads, writes
 * new downloads to disk, and posts the bitmap to the main thread. The URL is stored as the
 * ImageView tag before the work starts and checked again on the main thread, so a reused view only
 * receives the image it last asked for.
 */
package com.android.splus.sdk.apiinterface.floatviewItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKImageLoader {
    private static volatile SDKImageLoader instance;
    private LruCache<String, Bitmap> memoryCache;
    private ExecutorService executorService;
    private File cacheDir;
    private Handler uiHandler;

    private SDKImageLoader(Context context) {
        // 初始化内存缓存 (最大内存的 1/8)
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        // 初始化磁盘缓存目录
        cacheDir = new File(context.getCacheDir(), "sdk_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 初始化线程池 (3个并发)
        executorService = Executors.newFixedThreadPool(3);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public static SDKImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (SDKImageLoader.class) {
                if (instance == null) {
                    // Only the application context is kept. The first caller's context decides the
                    // cache directory for the life of the process.
                    instance = new SDKImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, int placeholderResId) {
        if (url == null || url.isEmpty()) {
            if (placeholderResId != 0) {
                imageView.setImageResource(placeholderResId);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }

        // 设置TAG防止RecyclerView复用导致的错乱
        imageView.setTag(url);

        // 1. 尝试从内存加载
        Bitmap bitmap = memoryCache.get(url);
        // A memory hit sets the bitmap directly on the calling thread, which must be the main
        // thread because it touches the view.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // 2. 内存没有，在子线程加载磁盘或下载
        executorService.submit(() -> {
            String diskKey = hashKeyForDisk(url);
            File cacheFile = new File(cacheDir, diskKey);
            Bitmap result = null;

            // 尝试从磁盘加载
            if (cacheFile.exists()) {
                // decodeFile gives null for a missing or unreadable file, which sends the request
                // on to a download that then overwrites the file.
                result = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }

            // 3. 磁盘也没有，从网络下载
            if (result == null) {
                result = downloadImage(url);
                if (result != null) {
                    // 写入磁盘
                    saveToDisk(result, cacheFile);
                }
            }

            final Bitmap finalResult = result;
            // 4. 回到主线程更新UI
            uiHandler.post(() -> {
                // 再次检查TAG，防止复用视图加载了错乱图片
                if (url.equals(imageView.getTag())) {
                    // Bitmaps enter the memory cache only here, on the main thread, and only when
                    // the view still wants this URL; a stale result is dropped without being
                    // cached.
                    if (finalResult != null) {
                        // 放入内存缓存
                        memoryCache.put(url, finalResult);
                        imageView.setImageBitmap(finalResult);
                    } else if (placeholderResId != 0) {
                        imageView.setImageResource(placeholderResId);
                    } else {
                        imageView.setImageDrawable(null);
                    }
                }
            });
        });
    }

    private Bitmap downloadImage(String urlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Five-second limits on connecting and on each read. A timeout, an error status or an
            // undecodable body all give null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void saveToDisk(Bitmap bitmap, File file) {
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        boolean written = false;
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            // PNG ignores the quality value and stays lossless; a write failure is only logged, so
            // the image is simply not cached on disk.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            written = false;
            e.printStackTrace();
        }
        if (!written || !tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    private String hashKeyForDisk(String key) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] digest = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and padding to two digits turns byte 0x0A into "0a", so the
                // 16-byte digest always gives 32 hex characters; if MD5 is unavailable, the
                // decimal String hashCode is used instead.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
