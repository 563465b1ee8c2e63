package app.files;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A fresh RSA key pair with a self-signed X.509 v3 certificate (SHA256withRSA, ten years), for the
 * FTP server's FTPS keystore. The certificate is written in DER by hand, since the platform has
 * no public certificate builder.
 */
public class SelfSignedKeyPair {

    private static final String SUBJECT = "FS Explorer FTP Server";
    private static final long VALIDITY = 10L * 365 * 24 * 60 * 60 * 1000;

    // sha256WithRSAEncryption 1.2.840.113549.1.1.11
    private static final byte[] SHA256_WITH_RSA = {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b};
    // commonName 2.5.4.3
    private static final byte[] COMMON_NAME = {0x55, 0x04, 0x03};

    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    public SelfSignedKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            KeyPair keyPair = generator.generateKeyPair();
            this.privateKey = keyPair.getPrivate();
            this.certificate = createCertificate(keyPair);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to create a self-signed certificate", e);
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    private static X509Certificate createCertificate(KeyPair keyPair) throws GeneralSecurityException {
        byte[] algorithm = sequence(tlv(0x06, SHA256_WITH_RSA), tlv(0x05, new byte[0]));
        byte[] name = sequence(tlv(0x31, sequence(tlv(0x06, COMMON_NAME), tlv(0x0c, SUBJECT.getBytes()))));
        Date notBefore = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        Date notAfter = new Date(notBefore.getTime() + VALIDITY);
        byte[] serial = new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray();

        byte[] tbs = sequence(
                tlv(0xa0, tlv(0x02, new byte[]{2})),           // version v3
                tlv(0x02, serial),
                algorithm,
                name,                                           // issuer
                sequence(time(notBefore), time(notAfter)),
                name,                                           // subject
                keyPair.getPublic().getEncoded());              // SubjectPublicKeyInfo

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);

        byte[] der = sequence(tbs, algorithm, tlv(0x03, bits));
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, format.format(date).getBytes());
    }

    private static byte[] sequence(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return tlv(0x30, out.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else if (length < 0x10000) {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        } else {
            out.write(0x83);
            out.write(length >> 16);
            out.write(length >> 8);
            out.write(length);
        }
        out.write(value, 0, length);
        return out.toByteArray();
    }
}
