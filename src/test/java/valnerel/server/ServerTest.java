/*
 * Tests the running server over its text protocol. One TestServer in tournament mode with timeout
 * 300 is shared by every test in the class; it is started once before them and ended once after.
 * Each test opens its own connections and, except for the lobby check of the game spiel, uses
 * games under its own names, so the tests don't depend on each other. neuesSpiel registers a game
 * and besetze fills it with players who get colours 0, 1, … in the order they join. Two tests skip
 * the server and connect a raw socket pair straight to NachrichtenVorverarbeiter or Spielerin.
 */
package valnerel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import valnerel.server.TestServer.Verbindung;

/**
 * Der laufende Server ueber seine Textverbindung: Lobby, Teilnehmen,
 * Zuschauen und ein Spiel, in dem niemand antwortet; dazu das Lesen einer
 * Verbindung, die mitten in einer Nachricht abreisst.
 */
public class ServerTest {

    private static TestServer server;

    @BeforeClass
    public static void starte() throws Exception {
        server = new TestServer("timeout=300", "turnier");
    }

    @AfterClass
    public static void beende() {
        server.beende();
    }

    private Verbindung neuesSpiel(int anzahl, String name) throws Exception {
        Verbindung v = server.verbinde();
        // The four request lines go out together; the server answers with a single
        // SPIEL_ANGEMELDET line.
        v.sende("NEU " + anzahl, "NAME " + name, "PASSWORT pw", "TIMEOUT 300");
        assertEquals("SPIEL_ANGEMELDET " + name, v.zeile());
        return v;
    }

    private Verbindung[] besetze(String spiel, int anzahl) throws Exception {
        Verbindung[] spielerinnen = new Verbindung[anzahl];
        for (int i = 0; i < anzahl; i++) {
            spielerinnen[i] = server.verbinde();
            spielerinnen[i].sende("TEILNEHMEN " + spiel, "PASSWORT pw", "NAME s" + i);
            // Colours are handed out in the order of joining, so the i-th connection is expected
            // to get colour i.
            assertEquals("SPIELERIN_AKZEPTIERT " + i + " " + spiel, spielerinnen[i].zeile());
        }
        return spielerinnen;
    }

    @Test
    public void lobby() throws Exception {
        Verbindung v = server.verbinde();
        v.sende("PING", "VERSION", "LISTE");
        assertEquals("PONG", v.zeile());
        assertEquals("VERSION " + Spiel.version, v.zeile());
        // The SPIELE line gives the number of game lines that follow, and exactly that many are
        // read.
        int anzahl = Integer.parseInt(v.zeile().substring("SPIELE ".length()));
        List<String> spiele = new ArrayList<String>();
        for (int i = 0; i < anzahl; i++) {
            spiele.add(v.zeile());
        }
        assertTrue(spiele.contains("SPIEL spiel 0 0 0 4"));

        v.sende("STATUS spiel");
        List<String> status = v.bis("STATUS_ENDE spiel");
        assertEquals("STATUS spiel", status.get(0));
        assertTrue(status.contains("TIMEOUT 300"));
        assertTrue(status.contains("ANZAHL_SPIELERINNEN 0 4"));

        v.sende("NEU 3", "NAME lobby", "PASSWORT pw", "TIMEOUT 500");
        assertEquals("SPIEL_ANGEMELDET lobby", v.zeile());
        // A game of five places is refused with an error line.
        v.sende("NEU 5");
        assertEquals("FEHLER 4", v.zeile());
        v.sende("STATUS nirgends");
        // Only the start of the line is checked, since the error may carry more text after its
        // number.
        assertTrue(v.zeile().startsWith("FEHLER 27"));
    }

    @Test
    public void teilnehmenUndSeineFehler() throws Exception {
        Verbindung v = neuesSpiel(3, "drei");
        v.sende("TEILNEHMEN drei", "PASSWORT falsch");
        assertEquals("FEHLER 8", v.zeile());
        v.sende("TEILNEHMEN nirgends", "PASSWORT pw");
        assertEquals("FEHLER 27", v.zeile());

        Verbindung[] spielerinnen = besetze("drei", 3);
        // Waiting for ZUG_BEREIT makes sure the game is full and has started before a fourth
        // player tries to join.
        spielerinnen[0].bis("ZUG_BEREIT");
        v.sende("TEILNEHMEN drei", "PASSWORT pw", "NAME zuviel");
        assertEquals("FEHLER 28", v.zeile());
    }

    @Test
    public void ohneAntwortZiehtDerServerBisAlleVerlorenSind() throws Exception {
        neuesSpiel(3, "stumm");
        Verbindung[] spielerinnen = besetze("stumm", 3);
        // No one answers, so the server acts for the players after each timeout until the game
        // ends; all lines up to SPIEL_BEENDET come from one player's connection.
        List<String> zeilen = spielerinnen[2].bis("SPIEL_BEENDET");
        int positionen = 0;
        int gesetzt = 0;
        for (String zeile : zeilen) {
            positionen += zeile.startsWith("POSITION ") ? 1 : 0;
            gesetzt += zeile.startsWith("AMOEBE_SETZEN ") ? 1 : 0;
        }
        assertEquals(3, positionen);
        // Six AMOEBE_SETZEN lines for three POSITION lines: two per position.
        assertEquals(6, gesetzt);
        assertTrue(zeilen.contains("FEHLER 29 \"ZUG_POSITION\""));
    }

    /** Ein verbundenes Socketpaar: [Client, Server]. */
    private static Socket[] socketpaar() throws Exception {
        // Port 0 lets the system pick a free port; try-with-resources closes only the listening
        // socket, while the connected pair stays open.
        try (ServerSocket ss = new ServerSocket(0)) {
            Socket client = new Socket("localhost", ss.getLocalPort());
            return new Socket[] { client, ss.accept() };
        }
    }

    @Test
    public void neunstelligeZahlBleibtGanz() throws Exception {
        Socket[] paar = socketpaar();
        // The PrintWriter flushes on println, so the line is on the socket before the reader asks
        // for it.
        new PrintWriter(paar[0].getOutputStream(), true).println("TIMEOUT 123456789");
        // A nine-digit value must come back whole.
        assertEquals(123456789, new NachrichtenVorverarbeiter(paar[1]).holeInteger("TIMEOUT"));
        paar[0].close();
    }

    @Test(timeout = 20000)
    public void genKaufenOhneEndeMarkiertDieSpielerinAlsVerloren() throws Exception {
        Socket[] paar = socketpaar();
        // The Spielerin reads from the server end of the pair; run is called directly in the test
        // thread, not as a started thread.
        Spielerin s = new Spielerin(new Spiel(3, "test", "pw", 100), paar[1],
                new PrintWriter(new StringWriter()));
        s.setZugAbgabe(17);
        PrintWriter aus = new PrintWriter(paar[0].getOutputStream(), true);
        aus.println("GEN_KAUFEN");
        aus.println("GEN 1");
        // Closing the client end breaks off the GEN_KAUFEN block before it is ended; the 20 second
        // timeout guards against run never returning.
        paar[0].close();
        s.run();
        assertTrue(s.isLost());
    }

    @Test
    public void zuschauen() throws Exception {
        neuesSpiel(4, "schau");
        Verbindung z = server.verbinde();
        z.sende("ZUSCHAUEN schau", "NAME z");
        assertTrue(z.bis("STATUS_ENDE schau").contains("STATUS schau"));
        List<String> feld = z.bis("SPIELFELD_ENDE");
        assertEquals("SPIELFELD 5 5", feld.get(0));
        // 27 lines fit the header, one FELDCHEN line for each of the 25 fields of a 5 by 5 board,
        // and the end line.
        assertEquals(27, feld.size());
        assertTrue(feld.contains("FELDCHEN 0 0 -:2 -:2 -:2 -:2"));
        assertTrue(feld.contains("FELDCHEN 4 4 UNGUELTIG"));

        // STATUS and SPIELFELD without a game name on a watching connection refer to the watched
        // game, and the status now lists the watcher.
        z.sende("STATUS", "SPIELFELD");
        assertTrue(z.bis("STATUS_ENDE schau").contains("ZUSCHAUERIN z"));
        assertEquals(27, z.bis("SPIELFELD_ENDE").size());

        Verbindung nichtDa = server.verbinde();
        nichtDa.sende("ZUSCHAUEN nirgends");
        assertEquals("FEHLER 27", nichtDa.zeile());
    }
}
