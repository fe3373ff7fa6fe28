package testsupport;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.rules.ExternalResource;

import backend.WalletServer;

/** The backend stand-in for one test class: {@code @ClassRule public static Backend backend = new Backend();} */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Exception {
        androidUrls();
        WalletServer.start();
    }

    @Override
    protected void after() {
        WalletServer.stop();
    }

    /**
     * URLs open as Android's HTTP stack opens them, with a space sent as %20; the JVM's own stack
     * sends it raw, which ends the request target at the space. Set once for the JVM.
     */
    private static void androidUrls() throws IOException {
        if (System.getProperties().putIfAbsent("test.android.urls", "set") != null) return;
        URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        return new URL(protocol.equals("https") ? https : http, u.toExternalForm().replace(" ", "%20")).openConnection();
                    }

                    @Override
                    protected int getDefaultPort() {
                        return protocol.equals("https") ? 443 : 80;
                    }
                });
    }
}
