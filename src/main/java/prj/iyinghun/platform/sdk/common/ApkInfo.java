/*
 * Reads facts about the installed APK through PackageManager and the APK file itself. Each getter
 * stands alone and turns every failure into "" or 0 instead of throwing, so callers never need a
 * try block.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Facts about the installed APK: signature md5, META-INF files, app name, package name and
 * version.
 */
public class ApkInfo {

    /**
     * md5 of the first signing certificate (its hex text, as Signature.toCharsString gives it);
     * "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignMd5Str(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures; only the first certificate is used below.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // No signatures gives "" rather than an md5 of nothing.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // The hash is taken over the certificate's hex text, not its raw bytes, so a server
            // comparing values must hash the same text form.
            String md5 = Cryptography.md5(signatures[0].toCharsString());
            return md5 == null ? "" : md5;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return "";
        }
    }

    /**
     * The trimmed text of META-INF/name inside the APK file; "" when the file or the entry is
     * missing or unreadable.
     */
    public static String getMetaInfFile(Context context, String name) {
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the installed APK, which is a zip archive.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            // Entries are looked up by full path, so name "channel" reads META-INF/channel.
            ZipEntry entry = zipFile.getEntry("META-INF/" + name);
            if (entry == null) {
                return "";
            }
            InputStream in = zipFile.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the entry in 1024-byte chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Trimming drops surrounding whitespace and newlines, so a file holding "abc\n" yields
            // "abc".
            return new String(out.toByteArray(), "UTF-8").trim();
        } catch (Throwable e) {
            // Unlike the other getters here, this one returns "" without logging.
            return "";
        } finally {
            // The finally block closes the archive on every path, including the early return for a
            // missing entry.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    public static String getAppName(Context context) {
        try {
            // loadLabel resolves the label resource, falling back to the package name when there
            // is no label.
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return "";
        }
    }

    public static String getApkPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return "";
        }
    }

    public static String getApkVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the package info cannot be read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            BnLog.catchLog(e);
            return 0;
        }
    }
}
