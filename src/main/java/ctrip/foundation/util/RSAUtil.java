package ctrip.foundation.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature checks of downloaded packages: SHA256withRSA over the file's bytes, the signature
 * given Base64 encoded. The general public key is this build's own package-signing key (the
 * stand-in server holds its private half).
 */
public class RSAUtil {
    private static final String GENERAL_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyxn7g++amTA20kMUgR8QhgRisGC6DFWJaqeHm1MZo3A6+fS/Jcb2whvFS85g41Flm6u04geNNDRaRiRx31ooMwKu8kBFev4YQ86ZR0VIkU/kerfTVOsACAbn8gsokUMGHQYmJaRnUJKd3WmGLLFb1n8swPPnEzgN2X+Wh7cejqQIDAQAB";

    public static PublicKey getGeneralPubKey() throws Exception {
        byte[] der = Base64.decode(GENERAL_PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static boolean RSAVerifyBySHA256(File file, PublicKey publicKey, String signBase64) throws Exception {
        if (file == null || publicKey == null || StringUtil.emptyOrNull(signBase64)) {
            return false;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                signature.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return signature.verify(Base64.decode(signBase64, Base64.DEFAULT));
    }

    public static boolean RSAVerifyBySHA256(byte[] data, PublicKey publicKey, String signBase64) throws Exception {
        if (data == null || publicKey == null || StringUtil.emptyOrNull(signBase64)) {
            return false;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(data);
        return signature.verify(Base64.decode(signBase64, Base64.DEFAULT));
    }
}
