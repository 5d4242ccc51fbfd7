package host;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Permission;
import java.security.cert.CertificateFactory;

import ctrip.business.controller.CtripConfig;
import stubserver.HttpGateway;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once on loopback and points the app at them through its own settings. */
public final class Servers {
    private static StubServer server;

    private Servers() {
    }

    /** The running stand-in; the JVM's proxy setting sends the app's HTTP to its gateway. */
    public static synchronized StubServer get() {
        if (server == null) {
            keepTheTestProcess();
            try {
                server = StubServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.useAsProxy();
            installCa();
            // the chat client connects to the chat service the way HTTP goes through the proxy
            System.setProperty("xmpp.proxyHost", "127.0.0.1");
            System.setProperty("xmpp.proxyPort", String.valueOf(server.chatPort()));
        }
        return server;
    }

    /**
     * As on a test phone with the test servers' CA installed: the platform's trust store (the JVM's, which
     * Android's TLS provider here reads for its defaults) holds the stand-in's CA beside the usual ones.
     */
    private static void installCa() {
        try {
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            KeyStore store = KeyStore.getInstance(cacerts, (char[]) null);
            store.setCertificateEntry("stubserver-ca", HttpGateway.ca());
            File file = File.createTempFile("trusted-ca", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", store.getType());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app ends its process in places (exit after an update, a crash handed to the crash SDK); in a test
     * JVM that would end every test in it without a word, so there it becomes an exception the test sees.
     */
    @SuppressWarnings("removal")
    private static void keepTheTestProcess() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire")) return;
                }
                throw new SecurityException("the app ended its process with status " + status);
            }
        });
    }

    /** Writes the socket and chat server settings the app reads (its debug IP-config preferences). */
    public static StubServer pointAppAtStandIns() {
        StubServer s = get();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor sys = app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit();
        sys.putString("androidPhoneEnvIP", "127.0.0.1").putInt("androidPhoneEnvPort", s.socketPort())
                .putString("iphone_payment_server_Ip", "127.0.0.1").putInt("iphone_payment_server_Port", s.socketPort()).commit();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        app.getSharedPreferences("chat_cfg_v1", Context.MODE_PRIVATE).edit().putString("AppEnv", "127.0.0.1").commit();
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = s.socketPort();
        CtripConfig.PAYMENT_IP_TEST = "127.0.0.1";
        CtripConfig.PAYMENT_PORT_TEST = s.socketPort();
        // as on a phone, the installed app carries the certificate its updates (the stand-in's too) are signed with
        try (InputStream pem = Servers.class.getClassLoader().getResourceAsStream("data/local/app-signer.pem")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return s;
    }
}
