package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own backend servers (one in-process HTTP server for all of them).
 * start() binds 127.0.0.1 on a free port and points the JVM's HTTP proxy at it, so every
 * HttpURLConnection of the app reaches it unchanged; each request goes to the service registered
 * for its Host header (without the port; a "*.domain" entry takes every host under domain). An area
 * adds its service with one line in SERVICES.
 */
public class BackendServer {

    private static final Map<String, HttpHandler> SERVICES = new LinkedHashMap<String, HttpHandler>();

    static {
        SERVICES.put("ads.example", new AdService());
        SERVICES.put("*.chatapp.example", new AppService());
        SERVICES.put("sipserver.example", new AppService());
        // the other hosts the app names (service.example, api.example, blog.app.example, ...) are AppService's too
        SERVICES.put("*.example", new AppService());
        // WeChat's sign-in API (https): AccountService answers it
        SERVICES.put("api.weixin.qq.com", new AppService());
    }

    private static HttpServer server;

    /**
     * Starts the server once and returns its port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: " + e, e);
            }
            serve(server);
            startHttps();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return server.getAddress().getPort();
    }

    /** Routes each request the server takes, on a thread of its own. */
    private static void serve(HttpServer http) {
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * The https side: the JVM's https proxy is a CONNECT tunnel into an HttpsServer with the same
     * routes, whose certificate (made by the JDK's keytool for the https hosts the app names) is
     * the one the JVM trusts.
     */
    private static void startHttps() {
        try {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            store.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-validity", "30",
                    "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com").inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(store), "standin".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
            final ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = tunnel.accept();
                            InputStream in = client.getInputStream();
                            // the CONNECT request's head, up to its empty line
                            for (int last = 0, c; (c = in.read()) >= 0 && !(c == '\n' && last == '\n'); ) {
                                last = c == '\r' ? last : c;
                            }
                            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                            final Socket target = new Socket("127.0.0.1", https.getAddress().getPort());
                            pipe(client.getInputStream(), target);
                            pipe(target.getInputStream(), client);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in https: " + e, e);
        }
    }

    private static void pipe(final InputStream from, final Socket to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    from.transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed
                }
            }
        }).start();
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getRequestURI().getHost();
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler service = SERVICES.get(host);
        // "*.example.org" serves every host under example.org
        for (int dot = host.indexOf('.'); service == null && dot >= 0; dot = host.indexOf('.', dot + 1)) {
            service = SERVICES.get("*" + host.substring(dot));
        }
        try {
            if (service == null) {
                reply(exchange, 404, "text/plain", ("no stand-in for host " + host).getBytes("UTF-8"));
            } else {
                service.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /**
     * Sends a whole reply; the helper for the services.
     */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A solid-colour PNG (the colour follows seed): the stand-ins' images. */
    static byte[] png(int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x404040 | (seed & 0x3F3F3F)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
