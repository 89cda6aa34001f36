// Stand-in for Facebook's Graph server, an outside service: an HTTPS server on 127.0.0.1:443 that
// records each request and answers 200 with a short JSON body. Its certificate for
// graph.facebook.com is the JVM's key store, stubs/graph.p12.
package com.facebook.graph;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class GraphServer
{
    /** Each request as "METHOD path body". */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    public static HttpsServer start() throws Exception
    {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // The default provider's: under Robolectric the JDK's own TLS server fails.
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            // Always 200 whatever the request, unlike the real Graph API, which answers errors
            // with other codes.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}
