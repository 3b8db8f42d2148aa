/*
 * Installs two packages into Robolectric's package manager, each backed by a temporary zip holding
 * only META-INF/MANIFEST.MF, and checks that APKListUtils lists them with the MD5 of that
 * manifest. The list must also survive a Parcel round trip through LocalApkInfo.CREATOR, and
 * YYBUtils must then find the installed version of com.tencent.android.qqdownloader. The last test
 * checks that an entry with a package name never equals one without.
 */
package com.tencent.ysdk.shell.libware.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class APKListUtilsTest {

    /**
     * Returns the hex MD5 of the manifest bytes, which getLocalApkInfos must report as manifestMd5
     * when it reads the zip named by sourceDir.
     */
    private String install(Context ctx, String pkg) throws Exception {
        byte[] manifest = ("Manifest-Version: 1.0\nName: " + pkg + "\n").getBytes("UTF-8");
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(manifest);
        zip.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        // Signum 1 keeps the digest positive, and %032x restores leading zeros BigInteger drops: a
        // digest starting with byte 0x0f would otherwise print 31 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(manifest)));
    }

    @Test
    public void listsInstalledPackagesWithManifestMd5AndParcelsThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, String> md5s = new HashMap<String, String>();
        md5s.put("com.example.game", install(ctx, "com.example.game"));
        md5s.put("com.tencent.android.qqdownloader", install(ctx, "com.tencent.android.qqdownloader"));

        List<LocalApkInfo> list = new APKListUtils(ctx).getLocalApkInfos(ctx);
        Parcel parcel = Parcel.obtain();
        // The position is reset to 0 after writing so createTypedArray reads from the start.
        parcel.writeTypedArray(list.toArray(new LocalApkInfo[0]), 0);
        parcel.setDataPosition(0);
        // Other packages, such as the test app itself, may be listed; only the two installed here
        // are checked and removed, so an empty map means both were found.
        for (LocalApkInfo info : parcel.createTypedArray(LocalApkInfo.CREATOR)) {
            String md5 = md5s.remove(info.mPackageName);
            if (md5 != null) {
                assertEquals(md5, info.manifestMd5);
            }
        }
        assertTrue(md5s.isEmpty());

        // init comes before the YYBUtils lookup, which must give the versionName "1.0" set in
        // install().
        YSDKSystem.getInstance().init(Robolectric.setupActivity(Activity.class));
        assertEquals("1.0", YYBUtils.getInstalledYYBInfo().versionName);
    }

    @Test
    public void anEntryWithoutAPackageMatchesNoOther() {
        LocalApkInfo game = new LocalApkInfo();
        game.mPackageName = "com.example.game";
        // Equality must fail when only one side has a package name.
        assertFalse(game.equals(new LocalApkInfo()));
    }
}
