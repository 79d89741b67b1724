// Stand-in for the room-zip host (www.dropbox.com) in AssetManagingService's URLs: an HTTPS
// server on the loopback address (port 443, as the URLs carry none) serving its directory's file
// named as the URL path's last segment, or 404. Runs reach it only through JVM settings: a hosts
// file (jdk.net.hosts.file) and a trust store holding its self-signed www.dropbox.com certificate.
package roomhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RoomFileServer {

    private final File directory;
    private final int port;
    private final File keyStoreFile;
    private final char[] keyStorePassword;
    private HttpsServer server;

    /**
     * keyStoreFile is a PKCS12 key store with the server's key and certificate.
     */
    public RoomFileServer(File directory, int port, File keyStoreFile, String keyStorePassword) {
        this.directory = directory;
        this.port = port;
        this.keyStoreFile = keyStoreFile;
        this.keyStorePassword = keyStorePassword.toCharArray();
    }

    public synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, keyStorePassword);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keyStorePassword);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext("/", new FileHandler());
        httpsServer.start();
        server = httpsServer;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private class FileHandler implements HttpHandler {

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
                File file = new File(directory, name);
                if (name.isEmpty() || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                // 0 would mean a chunked body, -1 an empty one
                exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = exchange.getResponseBody()) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                exchange.close();
            }
        }
    }
}
