package testsupport;

import org.junit.rules.ExternalResource;

import backend.WalletServer;

/** The backend stand-in for one test class: {@code @ClassRule public static Backend backend = new Backend();} */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Exception {
        WalletServer.start();
    }

    @Override
    protected void after() {
        WalletServer.stop();
    }
}
