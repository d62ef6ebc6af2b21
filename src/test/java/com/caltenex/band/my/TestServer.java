package com.caltenex.band.my;

import com.caltenex.band.my.server.ApiServerStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one API server stand-in of the test JVM: RetrofitClient keeps the server URL for the whole
 * JVM, so every test class asks here. Started once, it sets the system property band.server.
 */
public final class TestServer {

    private static ApiServerStandIn server;

    private TestServer() {
    }

    public static synchronized ApiServerStandIn get() {
        if (server == null) {
            try {
                server = ApiServerStandIn.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("band.server", server.baseUrl());
        }
        return server;
    }
}
