// Stand-in for the web host of the image that BoostingScreen times, which can't be reached here: a
// small HTTP server on 127.0.0.1 that answers every GET with one file's bytes (404 when there is no
// file). The body follows the headers after a given wait, as on a slow network. Point the JVM at it
// with http.proxyHost=127.0.0.1 and http.proxyPort=port().
package imagehost;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ImageHost implements AutoCloseable {
    private final ServerSocket server;
    private final Path file;
    private final long waitMillis;

    public ImageHost(Path file, long waitMillis) throws IOException {
        this.file = file;
        this.waitMillis = waitMillis;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(this::serve, "image-host");
        accepter.setDaemon(true);
        accepter.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                readRequest(client.getInputStream());
                boolean found = Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : new byte[0];
                client.getOutputStream().write(head(found, body.length));
                Thread.sleep(waitMillis);
                client.getOutputStream().write(body);
            } catch (IOException | InterruptedException e) {
                // A closed server ends the loop; a dropped client is left to retry.
            }
        }
    }

    private static void readRequest(InputStream in) throws IOException {
        int last = 0, c;
        while ((c = in.read()) != -1) {
            last = (last << 8 | c) & 0xFFFFFFFF;
            if (last == 0x0D0A0D0A) {
                return;
            }
        }
    }

    private static byte[] head(boolean found, int length) {
        return ((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
