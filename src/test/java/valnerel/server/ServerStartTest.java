/*
 * Runs UrServer with command-line parameters and checks what it does. Short runs start it as a
 * separate process in a fresh directory, wait for it to exit, and check the exit code and
 * server.log. Long-running servers come from TestServer and are driven over text connections on
 * the game port and on the control port at port + 1. Each test ends its server in a finally block.
 */
package valnerel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import valnerel.server.TestServer.Verbindung;

/**
 * Die Kommandozeilenparameter des UrServers und sein Steuerungsport.
 */
public class ServerStartTest {

    /** Laesst den Server mit den Parametern laufen, bis er sich beendet. */
    private String lauf(int exitCode, String... parameter) throws Exception {
        // A new directory for each run, so the log that is read holds this run only.
        File verzeichnis = Files.createTempDirectory("urserver").toFile();
        Process p = TestServer.prozess(verzeichnis, parameter);
        // waitFor returns false if the process still runs after 20 seconds, which fails the test
        // instead of letting it hang.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertEquals(exitCode, p.exitValue());
        return new String(Files.readAllBytes(new File(verzeichnis, "server.log").toPath()), "UTF-8");
    }

    @Test
    public void hilfeUndVersion() throws Exception {
        // Both hilfe and a bad parameter print the help text at the head of the log; only the exit
        // code tells them apart, 0 here and 1 below.
        assertTrue(lauf(0, "debug", "hilfe").startsWith(Konstanten.HELP_OUTPUT));
        assertEquals(Spiel.version, lauf(0, "version").trim());
    }

    @Test
    public void falscherParameterZeigtDieHilfe() throws Exception {
        assertTrue(lauf(1, "port=abc").startsWith(Konstanten.HELP_OUTPUT));
    }

    @Test
    public void timeoutDebugUndOhneSteuerung() throws Exception {
        TestServer server = new TestServer("timeout=1234", "steuerung_aus", "debug");
        try {
            Verbindung v = server.verbinde();
            v.sende("STATUS spiel");
            assertTrue(v.bis("STATUS_ENDE spiel").contains("TIMEOUT 1234"));
            try {
                // With the control port switched off, this connection must be refused; if it
                // succeeds, the test fails.
                new Socket("localhost", server.port + 1).close();
                fail("Steuerungsport offen");
            } catch (IOException e) {
                // kein Steuerungsport
            }
            assertTrue(server.log().contains(" DEBUG "));
        } finally {
            server.beende();
        }
    }

    @Test
    public void steuerung() throws Exception {
        TestServer server = new TestServer();
        try {
            Verbindung spielerin = server.verbinde();
            spielerin.sende("TEILNEHMEN spiel", "PASSWORT passwd", "NAME wartet");
            assertEquals("SPIELERIN_AKZEPTIERT 0 spiel", spielerin.zeile());

            // The control connection answers WHOAREYOU with CGUI; RESTART ends the game the
            // waiting player joined, which reaches her as SPIEL_BEENDET.
            Verbindung steuerung = new Verbindung(server.port + 1);
            steuerung.sende("WHOAREYOU");
            steuerung.bis("CGUI");
            steuerung.sende("RESTART");
            steuerung.bis("Starte Server neu ...");
            spielerin.bis("SPIEL_BEENDET");
            steuerung.sende("QUIT");
            steuerung.bis("Bye!");
            // After QUIT the server closes the control connection, so the next read gives null.
            assertEquals(null, steuerung.zeile());

            // KILL on a new control connection ends the whole server process with exit code 0.
            new Verbindung(server.port + 1).sende("KILL");
            assertTrue(server.prozess.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, server.prozess.exitValue());
        } finally {
            server.beende();
        }
    }
}
