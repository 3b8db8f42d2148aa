/*
 * Parcelable record of one installed app: identity, version, label, size, timing and usage
 * figures, plus selection and install-state flags. equals and hashCode both use
 * getLocalApkInfoKey, so two records with the same package, versionCode and gray versionCode are
 * equal regardless of their other fields. Only 22 fields cross the parcel, and writeToParcel and
 * CREATOR must keep them in the same order and types. The remaining fields come back at their
 * initializer values, so a parceled copy has mGrayVersionCode 0.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.ysdk.libware.util.YSDKTextUtils;

/**
 *
 * 描述：应用宝部分应用信息
 */
public class LocalApkInfo implements Parcelable {
    // 非法的启动时间
    public static final int ILLEGAL_LAUNCH_TIME = -1;
    /**
     * 安装应用的APP TYPE
     */
    public static final byte APP_INSTALL_TYPE_NO_SYSTEM = 1; // 非系统应用
    /**
     * getAppType returns one of these two bytes, chosen by the FLAG_SYSTEM bit.
     */
    public static final byte APP_INSTALL_TYPE_SYSTEM = 2; // 系统应用

    /**
     * APP 安装位置
     */
    public static final int INSTALL_LOCATION_PHONE = 1;            //安装在手机上
    /**
     * Stored in the byte field mInstallLocation, so values must fit in a byte.
     */
    public static final int INSTALL_LOCATION_SDCARD = 2;           //安装在SD卡上


    /**
     * 应用Pkg Name
     */
    public String mPackageName;

    /**
     * 应用版本名
     */
    public String mVersionName;

    /**
     * 应用名称
     */
    public String mAppName;
    /**
     * 应用显示key，用于app排序
     */
    public String mSortKey;

    /**
     * icon 资源id
     */
    public int mAppIconRes;

    /**
     * versionCode
     */
    public int mVersionCode;

    /**
     * 应用使用次数
     */
    public int launchCount;

    /**
     * 应用标志
     */
    public int flags;

    /**
     * 应用大小(单位：字节)
     */
    public long occupySize = 0;


    /**
     * 应用安装Data
     */
    public long mInstallDate;

    /**
     * 数字签名
     */
    public String signature;

    /**
     * manifest.mf 摘要
     */
    public String manifestMd5;

    /**
     * 本地完整路径
     */
    public String mLocalFilePath;

    /**
     * 最近启动时间
     */
    public long mLastLaunchTime = ILLEGAL_LAUNCH_TIME;
    /**
     * 兼容历史
     */
    public long mFakeLastLaunchTime = ILLEGAL_LAUNCH_TIME;

    /**
     * 应用流量消耗
     */
    public long mDataUsage = 0;

    /**
     * 应用电量消耗
     */
    public long mBatteryUsage = 0;

    /**
     * 安装位置，默认安装在手机上
     */
    public byte mInstallLocation = INSTALL_LOCATION_PHONE;

    /**
     * uid
     */
    public int mUid;


    /**
     * APK 最后更新时间
     */
    public long mLastModified = 0;

    /**
     * Not parceled, so copies start at false.
     */
    public boolean mInstall = false;

    /**
     * 是否选中
     */
    public boolean mIsSelect = false;

    /**
     * LocalApkInfo实体类状态：
     */
    //初始状态
    public static final int APK_STATE_NORMAL = 1;
    //安装状态
    public static final int APK_STATE_INSTALL = APK_STATE_NORMAL + 1;
    //静默安装状态
    public static final int APK_STATE_SILENT_INSTALL = APK_STATE_INSTALL + 1;
    /**
     * Holds one of the APK_STATE_* values. It is not parceled, so copies start at
     * APK_STATE_NORMAL.
     */
    public int mApkState = APK_STATE_NORMAL;

    //应用的灰度VersionCode（若没有灰度版本，则为0）
    public int mGrayVersionCode = 0;

    /**
     * mIsInternalDownload, mIsEmpty, mIsHistory and mIsUpdateApk are not parceled and keep their
     * initializer values in copies.
     */
    public boolean mIsInternalDownload = true;

    public boolean mIsEmpty = false;

    public boolean mIsHistory = false;

    /**
     * Parceled as a 1/0 byte, between mIsSelect and mIsEnabled.
     */
    public boolean mIsSmartSelect = false;

    public boolean mIsUpdateApk = false;

    /**
     * APKListUtils' scan copies this from applicationInfo.enabled. It is the last byte in the
     * parcel.
     */
    public boolean mIsEnabled = true;

    /**
     * Rebuilds a record by reading the parcel in exactly the order writeToParcel wrote it. Adding
     * a field means adding it at the same position in both places.
     */
    public static final Parcelable.Creator<LocalApkInfo> CREATOR = new Parcelable.Creator<LocalApkInfo>() {
        @Override
        public LocalApkInfo[] newArray(int size) {
            return new LocalApkInfo[size];
        }

        @Override
        public LocalApkInfo createFromParcel(Parcel source) {
            LocalApkInfo localApkInfo = new LocalApkInfo();
            localApkInfo.mPackageName = source.readString();
            localApkInfo.mVersionName = source.readString();
            localApkInfo.mAppName = source.readString();
            localApkInfo.mSortKey = source.readString();
            localApkInfo.mAppIconRes = source.readInt();
            localApkInfo.mVersionCode = source.readInt();
            localApkInfo.launchCount = source.readInt();
            localApkInfo.flags = source.readInt();
            localApkInfo.occupySize = source.readLong();
            localApkInfo.mInstallDate = source.readLong();
            localApkInfo.signature = source.readString();
            localApkInfo.manifestMd5 = source.readString();
            localApkInfo.mLocalFilePath = source.readString();
            localApkInfo.mLastLaunchTime = source.readLong();
            localApkInfo.mFakeLastLaunchTime = source.readLong();
            localApkInfo.mDataUsage = source.readLong();
            localApkInfo.mBatteryUsage = source.readLong();
            // Reads back the single byte written for mInstallLocation.
            localApkInfo.mInstallLocation = source.readByte();
            localApkInfo.mUid = source.readInt();
            // Booleans travel as bytes, and any nonzero byte reads as true.
            localApkInfo.mIsSelect = source.readByte() != 0;
            localApkInfo.mIsSmartSelect = source.readByte() != 0;
            localApkInfo.mIsEnabled = source.readByte() != 0;
            return localApkInfo;
        }
    };

    /**
     * The flags parameter is not used in the encoding.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mVersionName);
        dest.writeString(mAppName);
        dest.writeString(mSortKey);
        dest.writeInt(mAppIconRes);
        dest.writeInt(mVersionCode);
        dest.writeInt(launchCount);
        // "this." is needed because the parameter named flags shadows the field. Without it, the
        // parcel flags would be written instead of the app flags.
        dest.writeInt(this.flags);
        dest.writeLong(occupySize);
        dest.writeLong(mInstallDate);
        dest.writeString(signature);
        dest.writeString(manifestMd5);
        dest.writeString(mLocalFilePath);
        dest.writeLong(mLastLaunchTime);
        dest.writeLong(mFakeLastLaunchTime);
        dest.writeLong(mDataUsage);
        dest.writeLong(mBatteryUsage);
        dest.writeByte(mInstallLocation);
        dest.writeInt(mUid);
        dest.writeByte((byte) (mIsSelect ? 1 : 0));
        dest.writeByte((byte) (mIsSmartSelect ? 1 : 0));
        dest.writeByte((byte) (mIsEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof LocalApkInfo) {
            // TextUtils.equals treats two null keys as equal and one null key as unequal.
            return TextUtils.equals(((LocalApkInfo) o).getLocalApkInfoKey(), getLocalApkInfoKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal keys give equal hashes, and a null key hashes to 0.
        String key = getLocalApkInfoKey();
        return key == null ? 0 : key.hashCode();
    }

    /**
     * 包名为空时返回包名，否则返回包名+versionCode+灰度versionCode
     *
     * @return String Key
     */
    public String getLocalApkInfoKey() {
        // When the package name is empty, the key is that name itself, without version parts.
        if (YSDKTextUtils.ckIsEmpty(mPackageName)) {
            return mPackageName;
        }
        // Example: "com.example", versionCode 12, gray 0 gives "com.example_12_0".
        return mPackageName + "_" + mVersionCode + "_" + mGrayVersionCode;
    }

    /**
     * CREATOR builds every copy through this constructor, so field initializers supply the values
     * of all unparceled fields.
     */
    public LocalApkInfo() {
    }

    /**
     * 获取启动intent
     */
    public Intent getStartIntent(Context context) {
        // Returns null when the package has no launchable activity or is not installed.
        return context.getPackageManager().getLaunchIntentForPackage(mPackageName);
    }

    /**
     * 获取应用apptype的方法
     */
    public byte getAppType() {
        // (x&y)的结果只有0和1；
        // 0: apk是用户程序
        // 1: apk是系统程序
        return ((this.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? APP_INSTALL_TYPE_SYSTEM : APP_INSTALL_TYPE_NO_SYSTEM;
    }


}
