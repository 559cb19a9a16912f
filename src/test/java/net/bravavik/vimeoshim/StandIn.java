package net.bravavik.vimeoshim;

import java.io.IOException;

import vimeostandin.VimeoApiStandIn;

/** The one Vimeo stand-in of the test run, and the setting that points VimeoShim at it. */
public final class StandIn {
    public static final long FREE = 1000000;
    private static VimeoApiStandIn server;

    private StandIn() {
    }

    public static synchronized VimeoApiStandIn get() throws IOException {
        if (server == null) {
            server = new VimeoApiStandIn(0, FREE, 2 * FREE).start();
            System.setProperty("vimeo.api.url", server.baseUrl());
        }
        return server;
    }
}
