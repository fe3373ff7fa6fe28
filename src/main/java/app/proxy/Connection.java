package app.proxy;

import java.io.IOException;

import okio.Source;

public interface Connection {
    /**
     * Returns the source to read from.
     */
    Source openSource() throws IOException;

    void reset();
}
