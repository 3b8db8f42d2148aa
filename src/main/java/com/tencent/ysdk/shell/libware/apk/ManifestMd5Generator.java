/*
 * Computes the MD5 of an APK's manifest entry and tries a backslash-separated entry name when the
 * forward-slash one is absent. Any IOException, such as a missing or non-zip file, yields "". The
 * entry stream and the zip are closed in finally.
 */
package com.tencent.ysdk.shell.libware.apk;

import com.tencent.ysdk.libware.file.Closer;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * 描述：ManifestMd5生产器
 */
public class ManifestMd5Generator {

    /**
     * 获取apk中MANIFEST.MF的MD5
     *
     * @param localFilePath apk路径
     */
    public static String getMd5(String localFilePath) {
        String manifestMd5Value = "";
        ZipFile zipFile = null;
        InputStream in = null;
        try {
            // The ZipFile is opened before the existence check, so a missing file throws here and
            // the method returns "".
            zipFile = new ZipFile(localFilePath);
            if (new File(localFilePath).exists()) {
                // 兼容两种路径分隔符
                ZipEntry manifestFile = zipFile.getEntry("META-INF/MANIFEST.MF");
                if (manifestFile == null) {
                    // Tried only when the usual entry name is absent.
                    manifestFile = zipFile.getEntry("META-INF\\MANIFEST.MF");
                }
                if (manifestFile != null) {
                    in = new BufferedInputStream(zipFile.getInputStream(manifestFile));
                    // The string format of the digest is decided by MD5.getInputStreamMd5.
                    manifestMd5Value = MD5.getInputStreamMd5(in);
                }

            }
        } catch (IOException e) {
        } finally {
            // The stream is closed before the zip, and close failures are ignored.
            Closer.closeStream(in);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }

        return manifestMd5Value;
    }
}
