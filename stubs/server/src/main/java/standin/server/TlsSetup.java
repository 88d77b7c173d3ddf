// Stand-in for the app's servers, which cannot be had here (see stubs/server/README.md).
package standin.server;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The https side of the server stand-in. The app fixes its hosts to https; this JVM reaches them
 * through its standard proxy settings: https.proxyHost/Port name a listener that takes the proxy's
 * CONNECT and answers inside TLS with a certificate for the four hosts, made at run time by
 * keytool and trusted through javax.net.ssl.trustStore; http.proxyHost/Port name the plain
 * listener (for the hosts the code calls over plain http). Requests to localhost bypass the proxy.
 */
public final class TlsSetup {
    static final String PASSWORD = "standin";
    static final String SAN = "dns:moment.talderex.com,dns:api.talderex.com,dns:www.talderex.com,dns:help.talderex.com";
    private static SSLSocketFactory sFactory;

    private TlsSetup() {
    }

    static MockWebServer start(final StandInServer server, File workDir) throws IOException {
        MockWebServer tls = new MockWebServer();
        tls.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return server.handle(request);
            }

            @Override
            public MockResponse peek() {
                // every connection opens with a CONNECT that turns into TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        tls.useHttps(prepare(workDir), true);
        tls.setProtocolNegotiationEnabled(false);
        tls.start();
        System.setProperty("https.proxyHost", tls.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        System.setProperty("http.proxyHost", server.http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return tls;
    }

    /** The settings start() made, as JVM flags for an app started in another JVM. */
    public static String jvmFlags() {
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort",
                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
            sb.append(sb.length() == 0 ? "" : " ").append("-D").append(key).append('=').append(System.getProperty(key));
        }
        return sb.toString();
    }

    /**
     * Makes (or reuses, for 300 of its 365 days) the key and trust store in workDir and names the
     * trust store in javax.net.ssl.trustStore. TLS clients keep the trust they first load, so a JVM
     * has one such pair, and this must run before its first https call (startTls calls it).
     */
    public static synchronized SSLSocketFactory prepare(File workDir) throws IOException {
        if (sFactory != null) {
            return sFactory;
        }
        File keyStore = new File(workDir, "standin-server.p12");
        File trustStore = new File(workDir, "standin-trust.p12");
        try {
            if (!trustStore.exists() || System.currentTimeMillis() - keyStore.lastModified() > 300L * 86400000L) {
                workDir.mkdirs();
                keyStore.delete();
                trustStore.delete();
                File cert = new File(workDir, "standin-server.crt");
                keytool(workDir, keyStore, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                        "-dname", "CN=moment.talderex.com, O=stand-in", "-ext", "SAN=" + SAN, "-keypass", PASSWORD);
                keytool(workDir, keyStore, "-exportcert", "-rfc", "-file", cert.getPath());
                keytool(workDir, trustStore, "-importcert", "-noprompt", "-file", cert.getPath());
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return sFactory = new Tls12(context.getSocketFactory());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Server sockets limited to TLS 1.2: MockWebServer 2.7.5 knows no later version. */
    static final class Tls12 extends SSLSocketFactory {
        final SSLSocketFactory d;

        Tls12(SSLSocketFactory delegate) {
            d = delegate;
        }

        static Socket tls12(Socket s) {
            ((SSLSocket) s).setEnabledProtocols(new String[]{"TLSv1.2"});
            return s;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException {
            return tls12(d.createSocket(s, host, port, close));
        }

        @Override
        public Socket createSocket(String h, int p) throws IOException {
            return tls12(d.createSocket(h, p));
        }

        @Override
        public Socket createSocket(String h, int p, InetAddress l, int lp) throws IOException {
            return tls12(d.createSocket(h, p, l, lp));
        }

        @Override
        public Socket createSocket(InetAddress h, int p) throws IOException {
            return tls12(d.createSocket(h, p));
        }

        @Override
        public Socket createSocket(InetAddress h, int p, InetAddress l, int lp) throws IOException {
            return tls12(d.createSocket(h, p, l, lp));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return d.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return d.getSupportedCipherSuites();
        }
    }

    /** Runs the JDK's keytool on one PKCS12 store (alias standin); its output goes to keytool.log. */
    static void keytool(File workDir, File store, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool")
                .getPath(), "-alias", "standin", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD));
        command.addAll(1, Arrays.asList(args));
        File log = new File(workDir, "keytool.log");
        if (new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed, see " + log);
        }
    }
}
