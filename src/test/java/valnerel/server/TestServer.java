/*
 * Launches the UrServer as a separate JVM in a fresh temporary directory on a free port, waits
 * until it accepts connections, and offers line-based text connections to it. The constructor
 * picks the port, builds the command through prozess and then polls the port until it can connect.
 * log reads the combined output file, and beende stops the process. Verbindung wraps one socket in
 * a UTF-8 reader and writer.
 */
package valnerel.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Startet den UrServer wie eine Benutzerin: als eigenen Prozess mit
 * Kommandozeilenparametern, in einem eigenen Arbeitsverzeichnis.
 */
public class TestServer {

    public final int port;
    public final File verzeichnis;
    public final Process prozess;

    public TestServer(String... optionen) throws Exception {
        // Binding to port 0 lets the operating system pick a free port; the socket is closed again
        // so the server process can bind it.
        try (ServerSocket frei = new ServerSocket(0)) {
            port = frei.getLocalPort();
        }
        verzeichnis = Files.createTempDirectory("urserver").toFile();
        List<String> parameter = new ArrayList<String>(Arrays.asList(optionen));
        parameter.add("port=" + port);
        prozess = prozess(verzeichnis, parameter.toArray(new String[0]));
        // Polls up to 100 times with 100 ms pauses, giving the server about 10 seconds; the first
        // successful connect returns, and the probe socket is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("UrServer startet nicht");
    }

    /** Startet java valnerel.server.UrServer mit den Parametern; die Ausgabe geht nach server.log. */
    public static Process prozess(File verzeichnis, String... parameter) throws IOException {
        // Uses the same Java installation as the tests, with a classpath built from the locations
        // holding UrServer and the log4j Logger.
        List<String> befehl = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp",
                pfad(UrServer.class) + File.pathSeparator + pfad(Logger.class),
                "valnerel.server.UrServer"));
        befehl.addAll(Arrays.asList(parameter));
        // Standard error is merged into standard output, and both land in server.log inside the
        // working directory, which log() reads back.
        return new ProcessBuilder(befehl).directory(verzeichnis).redirectErrorStream(true)
                .redirectOutput(new File(verzeichnis, "server.log")).start();
    }

    private static String pfad(Class klasse) {
        try {
            // Going through toURI decodes escaped characters in the location URL, such as %20,
            // before it becomes a file path.
            return new File(klasse.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String log() throws IOException {
        return new String(Files.readAllBytes(new File(verzeichnis, "server.log").toPath()), "UTF-8");
    }

    public Verbindung verbinde() throws IOException {
        return new Verbindung(port);
    }

    public void beende() {
        prozess.destroy();
    }

    /** Eine Textverbindung, wie nc sie oeffnet. */
    public static class Verbindung {
        private final BufferedReader ein;
        private final PrintWriter aus;

        public Verbindung(int port) throws IOException {
            Socket socket = new Socket("localhost", port);
            // Each read blocks for at most 20 seconds, then throws SocketTimeoutException instead
            // of hanging.
            socket.setSoTimeout(20000);
            ein = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Autoflush makes each println go out immediately.
            aus = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
        }

        public void sende(String... zeilen) {
            for (int i = 0; i < zeilen.length; i++) {
                aus.println(zeilen[i]);
            }
        }

        /** Die naechste Zeile, null am Ende der Verbindung. */
        public String zeile() throws IOException {
            return ein.readLine();
        }

        /** Liest bis zu der Zeile, die mit ende aufhoert, und liefert alle gelesenen Zeilen. */
        public List<String> bis(String ende) throws IOException {
            List<String> zeilen = new ArrayList<String>();
            String zeile;
            // The matching line is included, and it only has to end with ende: bis("OK") on lines
            // "a" and "b OK" returns both.
            do {
                zeile = ein.readLine();
                if (zeile == null) {
                    throw new IOException("Verbindung zu, erwartet: " + ende + " nach " + zeilen);
                }
                zeilen.add(zeile);
            } while (!zeile.endsWith(ende));
            return zeilen;
        }
    }
}
