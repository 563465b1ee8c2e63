package app.files;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads the signing certificates of an installed package and hashes them, for the app details
 * dialog.
 */
public abstract class CertificateUtils {

    /**
     * The package's signing certificates, or null when the package is not installed or a
     * signature can't be read as X.509.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static X509Certificate[] getCertificates(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo == null) return null;
                signatures = info.signingInfo.hasMultipleSigners()
                        ? info.signingInfo.getApkContentsSigners()
                        : info.signingInfo.getSigningCertificateHistory();
            } else {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null) return null;
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate[] certificates = new X509Certificate[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                certificates[i] = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signatures[i].toByteArray()));
            }
            return certificates;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Upper-case hex digest of the certificate's encoded form with the given algorithm (e.g. "MD5",
     * "SHA1"), or null when either is unavailable.
     */
    public static String certificateHash(X509Certificate certificate, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return FileHashes.toHex(digest.digest(certificate.getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }
}
