package com.dalrozo.what;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/** A local HTTP server on 127.0.0.1 giving one status and body, and recording the last request. */
class LocalServer implements AutoCloseable {
    private final HttpServer server;
    volatile String lastPath;
    volatile String lastMethod;
    volatile String lastBody;
    volatile int requests;

    LocalServer(int status, String body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            lastPath = exchange.getRequestURI().getPath();
            lastMethod = exchange.getRequestMethod();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Routes https requests, the remote config's among them, to this server: test code alone. */
    void routeRemoteConfig() {
        System.setProperty("remote.config.port", String.valueOf(server.getAddress().getPort()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http://127.0.0.1:" + System.getProperty("remote.config.port") + u.getPath()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM; it reads the port from the property
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
