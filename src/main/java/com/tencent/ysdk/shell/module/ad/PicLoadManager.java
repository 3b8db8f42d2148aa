/*
 * Loads pictures by URL through two caches: a map from URL to soft-referenced Bitmap, and a file
 * in the app cache directory named by the URL's MD5, which is downloaded when absent.
 * asyncLoadImage and asyncCacheImage both run this lookup in an AsyncTask's background step and
 * report on the main thread through PicLoadListener; the first also puts the image into an
 * ImageView. A file that fails to decode is deleted so the next lookup downloads it again.
 */
package com.tencent.ysdk.shell.module.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Closer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载图片类，用于缓存内存，文件等.
 */
public class PicLoadManager {

    // 缓存于内存中
    private static ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    /**
     * Returns the cached file, or null when it cannot be created; an existing file is returned as
     * is, with no expiry check.
     */
    private static File loadFromFileCache(String path) {

        // 转换成MD5值
        String fileName = MD5.toMD5(path);
        String cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir()
                .toString();
        //生成file对象
        File file = new File(cacheDir, fileName);
        //文件不存在则去下载
        if (!file.exists()) {
            // The download goes to a temporary file that takes the cache name only when complete,
            // so a download cut off midway is never taken for the picture. On any download error
            // it is deleted, so the next call retries.
            File part = new File(cacheDir, fileName + ".tmp");
            try {
                // A temporary file left by an earlier attempt is reused, since FileOutputStream
                // truncates it before writing.
                part.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                // A malformed path throws here and takes the same cleanup path as a failed
                // download.
                URL url = new URL(path);
                is = url.openConnection().getInputStream();
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024];
                int qty = 0;
                os = new FileOutputStream(part);
                while (true) {
                    qty = is.read(bytes);
                    if (qty == -1) {
                        break;
                    }
                    os.write(bytes, 0, qty);
                }
                // Closed before the rename so every byte is written before the file becomes
                // visible under its cache name.
                os.close();
                // A failed rename is turned into an IOException so the catch block deletes the
                // temporary file.
                if (!part.renameTo(file)) {
                    throw new IOException("can't rename " + part);
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                // 下载失败时删除不完整的缓存文件
                part.delete();
                return null;
            } finally {
                // Runs on every path, so the streams are released after success and after failure.
                Closer.closeStream(os);
                Closer.closeStream(is);
            }
        } else {
            return file;
        }
    }

    // 加载图片
    private static Bitmap loadFromMemoryCache(String path) {
        // The garbage collector may clear a soft reference under memory pressure; the picture is
        // then rebuilt from the file cache.
        SoftReference<Bitmap> reference = cache.get(path);
        Bitmap bm = null;
        if (reference != null) {
            bm = reference.get();
        }
        if (null == bm) {
            // May download over the network, so the async loaders call this only from their
            // background step.
            File file = loadFromFileCache(path);
            bm = file2Bitmap(file);
            if (bm != null) {
                // Only a decoded picture is kept in memory; a null result leaves the map
                // untouched.
                cache.put(path, new SoftReference<Bitmap>(bm));
            } else if (file != null) {
                // A cached file that does not decode is downloaded again on the next call.
                file.delete();
            }
        }
        return bm;
    }

    // 根据文件获取图片
    private static Bitmap file2Bitmap(File file) {
        Bitmap bm = null;
        // A failed download yields null and no decode is attempted.
        if (null == file) {
            return null;
        } else {
            bm = decodeSampledBitmapFromFile(file);
        }
        return bm;
    }

    /**
     * url是缓存key，view是显示图片的容器
     */
    public static void asyncLoadImage(final String url, final ImageView view, final PicLoadListener listener) {
        // An empty URL reports onError at once on the caller's thread and starts no task.
        if (TextUtils.isEmpty(url)) {
            Logger.d("Image url is empty");
            if (null != listener) {
                listener.onError();
            }
            return;
        }

        // doInBackground runs on a worker thread, while onPostExecute runs on the main thread,
        // where touching the ImageView is allowed.
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                try {
                    if (o != null && o instanceof Bitmap) {
                        // The picture is set before onSuccess, so the listener runs after the
                        // image is in place.
                        view.setImageBitmap((Bitmap) o);

                        if (null != listener) {
                            listener.onSuccess();
                        }
                    } else {
                        if (null != listener) {
                            listener.onError();
                        }
                        Logger.e("Image can`t be load");
                        Logger.e("Url:" + url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    // Any failure in the lookup leaves bitmap null, which onPostExecute treats as
                    // a load error.
                    bitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onError();
                    }
                }

                return bitmap;
            }
        }.execute();


    }

    /**
     * url是缓存key
     */
    public static void asyncCacheImage(final String url, final PicLoadListener listener) {
        // Runs the same lookup as asyncLoadImage without a view, filling the file and memory
        // caches for later loads.
        if (TextUtils.isEmpty(url)) {
            Logger.d("Image url is empty");
            if (null != listener) {
                listener.onError();
            }
            return;
        }

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.d("Image cache: " + url);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null && o instanceof Bitmap) {
                    Logger.d("Image cached: " + url);
                    if (null != listener) {
                        listener.onSuccess();
                    }
                } else {
                    Logger.e("Image can`t be load");
                    Logger.e("Url:" + url);
                    if (null != listener) {
                        listener.onError();
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadFromMemoryCache(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onError();
                    }
                }
                return bitmap;
            }
        }.execute();

    }

    /**
     * Returns the largest power of two for which both half-dimensions divided by it still exceed
     * the request. Example: a 2000x1000 image with reqWidth 500 and reqHeight 250 has halves 1000
     * and 500; at 1 both exceed, so it doubles to 2, and at 2 the height gives 250, which is not
     * above 250, so 2 is returned. An image no larger than the request gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap createScaleBitmap(Bitmap src, int dstWidth,
                                            int dstHeight, int inDensity) {
        // createScaledBitmap may return the source itself when no scaling is needed; otherwise the
        // source is recycled and must not be used afterwards.
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth,
                dstHeight, false);
        if (src != dst) {
            src.recycle();
        }
        return dst;
    }

    private static Bitmap decodeSampledBitmapFromFile(File file) {
        // inJustDecodeBounds is false, so the full pixels are decoded; a file that cannot be
        // decoded gives null, and loadFromMemoryCache then deletes it.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Both asyncLoadImage and asyncCacheImage report through this; apart from the empty-URL case,
     * onPostExecute calls it on the main thread.
     */
    public interface PicLoadListener {

        void onSuccess();

        void onError();
    }

}
