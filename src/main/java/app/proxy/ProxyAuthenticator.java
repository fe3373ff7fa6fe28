/*
 * Answers server and proxy authentication challenges by asking the JVM-wide java.net.Authenticator
 * for Basic credentials. Each method walks the response's challenges in order and skips any scheme
 * other than Basic. For the first challenge that gets a username and password, it returns a copy
 * of the original request with the encoded credentials in the matching header. Returning null
 * tells OkHttp no retry is possible. The shared instance holds no state.
 */
package app.proxy;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import com.squareup.okhttp.Challenge;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public final class ProxyAuthenticator implements com.squareup.okhttp.Authenticator {

    public static final com.squareup.okhttp.Authenticator instance = new ProxyAuthenticator();

    /**
     * Returns the {@link InetAddress} to be used for the given {@link URL}.
     */
    private InetAddress resolveAddress(Proxy proxy, URL url) throws IOException {
        // Through a non-direct proxy, the proxy's own address is reported. Otherwise the URL host
        // is resolved, which may perform a DNS lookup.
        return proxy != null && proxy.type() != Proxy.Type.DIRECT
                ? ((InetSocketAddress) proxy.address()).getAddress()
                : InetAddress.getByName(url.getHost());
    }

    /**
     * null if no authorization is possible.
     */
    @Override
    public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        List<Challenge> challenges = response.challenges();
        Request request = response.request();
        URL url = request.url();
        for (int i = 0, size = challenges.size(); i < size; i++) {
            Challenge challenge = challenges.get(i);
            if (!"Basic".equalsIgnoreCase(challenge.getScheme())) continue;

            // The cast needs a proxy with a socket address, so the host name and port handed on
            // are the proxy's, not the target's.
            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
            PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(proxyAddress.getHostName(),
                    resolveAddress(proxy, url), proxyAddress.getPort(), url.getProtocol(),
                    challenge.getRealm(), challenge.getScheme(), url, Authenticator.RequestorType.PROXY);

            // A null answer moves on to the next Basic challenge, so a later realm can still
            // succeed.
            if (auth == null) continue;

            String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
            return request.newBuilder().header("Proxy-Authorization", credential).build();
        }
        return null;
    }

    /**
     * null if no authorization is possible.
     */
    @Override
    public Request authenticate(Proxy proxy, Response response) throws IOException {
        List<Challenge> challenges = response.challenges();
        Request request = response.request();
        URL url = request.url();
        for (int i = 0, size = challenges.size(); i < size; i++) {
            Challenge challenge = challenges.get(i);
            if (!"Basic".equalsIgnoreCase(challenge.getScheme())) continue;

            // HttpUrl fills in the scheme's default port, so a URL with no explicit port reports
            // 80 or 443 instead of -1. RequestorType.SERVER lets the installed Authenticator tell
            // this case apart from the proxy case.
            PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
                    url.getHost(), resolveAddress(proxy, url), HttpUrl.get(url).port(),
                    url.getProtocol(), challenge.getRealm(), challenge.getScheme(), url, Authenticator.RequestorType.SERVER);
            if (auth == null) continue;

            String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
            return request.newBuilder().header("Authorization", credential).build();
        }
        return null;
    }
}
