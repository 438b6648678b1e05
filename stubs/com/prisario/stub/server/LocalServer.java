package com.prisario.stub.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stands in for the servers the app talks to (lyric search and download, the album-art image
 * search, theme image downloads, the update check): one HTTP server on this machine's loopback
 * address, on a free port, whose handlers answer from the files of a data folder
 * (src/test/resources/server, or the system property "server.data"). The start command and the
 * tests start it and point the app's URL settings at start()'s address.
 */
public final class LocalServer {

    private static HttpServer server;

    private LocalServer() {
    }

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.start();
        }
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public static synchronized void handle(String path, HttpHandler handler) throws IOException {
        start();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException ignored) {
        }
        server.createContext(path, handler);
    }

    public static File getDataFolder() {
        return new File(System.getProperty("server.data", "src/test/resources/server"));
    }
}
