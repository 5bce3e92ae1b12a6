/*
 * Checks the game rules on Spiel directly, without a network. Each player is a Spielerin with no
 * socket, whose messages go to a StringWriter in ausgaben, so what each colour was told can be
 * checked as text. spiel(n) fills every place, which also starts the game. The tests then place
 * amoebas on the Spielfeld, change genes and points, and call one rule method at a time.
 */
package valnerel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

/**
 * Die Regeln, die das Spiel selbst haelt.
 */
public class SpielTest {

    private Spiel spiel;
    private Spielfeld feld;
    /**
     * Index i holds everything sent to the player of colour i.
     */
    private StringWriter[] ausgaben;

    /** Ein Spiel mit anzahl Plaetzen, die alle besetzt sind. */
    private void spiel(int anzahl) throws Exception {
        // The last argument is the timeout; feld is the board of this game.
        spiel = new Spiel(anzahl, "test", "pw", 100);
        feld = spiel.getSpielfeld();
        ausgaben = new StringWriter[anzahl];
        for (int i = 0; i < anzahl; i++) {
            // Filling the last place starts the game, as plaetze shows.
            nimmAuf(i);
        }
    }

    private Spielerin nimmAuf(int i) throws SpielBereitsVollException {
        ausgaben[i] = new StringWriter();
        // A null socket: this Spielerin only writes to its StringWriter.
        Spielerin s = new Spielerin(spiel, null, new PrintWriter(ausgaben[i]));
        s.setName("s" + i);
        spiel.nimmSpielerinAuf(s);
        return s;
    }

    private Spielerin sp(int farbe) {
        return spiel.getSpielerin(farbe);
    }

    private Position position(int farbe, int amoebe) {
        return sp(farbe).getAmoebe(amoebe).getPosition();
    }

    @Test
    public void plaetze() throws Exception {
        spiel = new Spiel(3, "test", "pw", 100);
        ausgaben = new StringWriter[3];
        Spielerin s0 = nimmAuf(0);
        Spielerin s1 = nimmAuf(1);
        assertTrue(ausgaben[1].toString().startsWith("SPIELERIN_AKZEPTIERT 1 test"));
        assertTrue(ausgaben[0].toString().contains("SPIELERIN_ANGEMELDET 1 s1"));
        // No thread exists while places are still free.
        assertNull(spiel.getThread());

        // vor dem Start wird der Platz wieder frei
        spiel.entferneSpielerin(s0);
        assertTrue(ausgaben[1].toString().contains("SPIELERIN_ABGEMELDET 0"));
        assertFalse(spiel.gueltigeFarbe(0));
        // The freed colour 0 is handed out again to the next player.
        assertEquals(0, nimmAuf(0).getFarbe());
        nimmAuf(2);

        // getThread hands out the game's thread once; the next call gives null.
        Thread t = spiel.getThread();
        assertNotNull(t);
        assertNull(spiel.getThread());
        assertTrue(spiel.isSpielLaeuft());
        try {
            nimmAuf(2);
            fail("Spiel ist voll");
        } catch (SpielBereitsVollException e) {
            // erwartet
        }
        // nach dem Start bleibt der Platz besetzt
        spiel.entferneSpielerin(s1);
        // After the start the player is removed but colour 1 stays valid.
        assertTrue(spiel.gueltigeFarbe(1));
    }

    @Test
    public void richtungenUndRaender() throws Exception {
        spiel(4);
        feld.setzeAmoebe(0, 0, 1, 1);
        spiel.bewegen(0, 0, 2);
        // Direction 2 from (1,1) leads to (1,2).
        assertEquals(new Position(1, 2), position(0, 0));
        try {
            spiel.bewegen(0, 0, 3); // (2,2) ist ungueltig
            fail("ungueltiges Feld");
        } catch (UngueltigeRichtungException e) {
            // A refused move leaves the amoeba where it was.
            assertEquals(new Position(1, 2), position(0, 0));
        }
        spiel.bewegen(0, 0, 1);
        spiel.bewegen(0, 0, 4);
        spiel.bewegen(0, 0, 5);
        // From (1,2) the directions 1, 4 and 5 end at (0,1).
        assertEquals(new Position(0, 1), position(0, 0));

        // Direction 1 from (0,1) and direction 6 from (1,1) both give 5, while direction 3 from
        // (1,1) stays 3.
        assertEquals(5, spiel.bewegenOderStehen(new Position(0, 1), 1));
        assertEquals(5, spiel.bewegenOderStehen(new Position(1, 1), 6));
        assertEquals(3, spiel.bewegenOderStehen(new Position(1, 1), 3));

        // Treiben: am Rand in Treibrichtung bleibt die Amoebe stehen
        int drift = spiel.getGueltigeUmweltkarte().getBewegungsrichtung();
        // Indexed by drift - 1, so this holds only for a drift from 1 to 5.
        int[][] rand = { { 0, 1 }, { 1, 4 }, { 4, 1 }, { 1, 0 }, { 1, 1 } };
        assertEquals(5, spiel.treiben(new Position(rand[drift - 1][0], rand[drift - 1][1])));
        assertEquals(drift, spiel.treiben(new Position(1, 1)));
    }

    @Test
    public void mussHungern() throws Exception {
        spiel(4);
        feld.setzeAmoebe(0, 0, 1, 1);
        // drei fremde Farben liegen da
        assertFalse(spiel.mussHungern(0, 0));
        // die eigene Farbe zaehlt nicht
        feld.entferneNaehrstoff(1, 1, 3, 2);
        assertTrue(spiel.mussHungern(0, 0));
        // Ersatzkost: zwei Farben, dafuer vier Stueck
        sp(0).kaufeGen(6);
        assertFalse(spiel.mussHungern(0, 0));
        feld.entferneNaehrstoff(1, 1, 2, 1);
        assertTrue(spiel.mussHungern(0, 0));
        // Parasitismus an einer fremden Amoebe, deren Besitzerin Biopunkte hat
        sp(0).kaufeGen(14);
        feld.setzeAmoebe(1, 0, 1, 1);
        assertFalse(spiel.mussHungern(0, 0));
        // Once the owner of the other amoeba has lost four biopoints, parasitism no longer saves
        // the amoeba from hunger.
        sp(1).decBiopunkte(4);
        assertTrue(spiel.mussHungern(0, 0));
        // Genuegsamkeit: eine Farbe und ein Stueck weniger
        sp(0).kaufeGen(12);
        assertFalse(spiel.mussHungern(0, 0));
    }

    @Test
    public void todUndSchadensgrenze() throws Exception {
        spiel(4);
        feld.setzeAmoebe(0, 0, 1, 1);
        // One damage point leaves the amoeba on the board; the second makes amoebeToeten remove
        // it.
        spiel.incSchadenspunkte(0, 0);
        spiel.amoebeToeten(0, 0, false);
        assertTrue(sp(0).getAmoebe(0).istImSpielfeld());
        spiel.incSchadenspunkte(0, 0);
        spiel.amoebeToeten(0, 0, false);
        assertFalse(sp(0).getAmoebe(0).istImSpielfeld());
        // Colour 1 receives the two damage lines, the removal and the food line in exactly this
        // order.
        assertTrue(ausgaben[1].toString().contains("AMOEBE_SCHADEN 0 0\nAMOEBE_SCHADEN 0 0\nAMOEBE_ENTFERNT 0 0\nNAEHRSTOFF 0 2 1 1\n"));
        assertTrue(feld.toString().contains("FELDCHEN 1 1 -:4 -:4 -:4 -:4"));

        // mit Lebenserwartung erst bei drei Schadenspunkten
        sp(1).kaufeGen(11);
        feld.setzeAmoebe(1, 0, 3, 3);
        spiel.incSchadenspunkte(1, 0);
        spiel.incSchadenspunkte(1, 0);
        spiel.amoebeToeten(1, 0, false);
        assertTrue(sp(1).getAmoebe(0).istImSpielfeld());
        spiel.incSchadenspunkte(1, 0);
        spiel.amoebeToeten(1, 0, false);
        assertFalse(sp(1).getAmoebe(0).istImSpielfeld());

        // gefressen: sofort, ein Naehrstoff jeder Farbe
        feld.setzeAmoebe(2, 0, 0, 0);
        spiel.amoebeToeten(2, 0, true, 1);
        // Field (0,0) of a new game holds 2 of each colour, as ServerTest's board shows, so the
        // eaten amoeba adds one of each to make 3.
        assertTrue(feld.toString().contains("FELDCHEN 0 0 -:3 -:3 -:3 -:3"));
    }

    @Test
    public void punkteUndZugreihenfolge() throws Exception {
        spiel(4);
        for (int i = 0; i < 5; i++) {
            // Five amoebas of colour 0 on x 0, at y 1, 2, 3, 1, 2.
            feld.setzeAmoebe(0, i, 0, 1 + i % 3);
        }
        sp(0).kaufeGen(0);
        sp(0).kaufeGen(1);
        sp(0).kaufeGen(7);
        sp(0).kaufeGen(9);
        assertEquals(3 + 1, spiel.punkteDerRunde(sp(0)));
        for (int i = 0; i < 8; i++) {
            sp(1).kaufeGen(i);
        }
        // Colour 1 has no amoebas and eight genes, and still gets 4.
        assertEquals(0 + 4, spiel.punkteDerRunde(sp(1)));

        sp(0).setPunktzahl(30);
        sp(1).setPunktzahl(5);
        sp(2).setPunktzahl(12);
        sp(3).setPunktzahl(20);
        // Points 30, 5, 12 and 20 for colours 0 to 3: sorted from fewest points, 5, 12, 20, 30
        // gives the order 1, 2, 3, 0.
        assertEquals(Arrays.asList(1, 2, 3, 0), spiel.reihenfolge());
    }

    @Test
    public void genvorrat() throws Exception {
        spiel(3);
        // In a game of three, gene 12 is not in stock at all; a game of four has it.
        assertFalse(spiel.genNochVorhanden(12));
        spiel(4);
        assertTrue(spiel.genNochVorhanden(12));
        // Buying through Spiel takes the gene from the stock; entferneGen on the player puts it
        // back.
        spiel.kaufeGen(0, 12);
        assertTrue(sp(0).hatGen(12));
        assertFalse(spiel.genNochVorhanden(12));
        sp(0).entferneGen(12);
        assertTrue(spiel.genNochVorhanden(12));
    }

    @Test
    public void klammernFragtNurAndereMitGen10() throws Exception {
        spiel(4);
        feld.setzeAmoebe(0, 0, 1, 1);
        feld.setzeAmoebe(1, 3, 1, 1);
        feld.setzeAmoebe(2, 0, 1, 1);
        sp(1).kaufeGen(10);
        Position alt = position(0, 0);
        // After direction 3 the amoeba is off its old field, which klammern gets as alt.
        spiel.bewegen(0, 0, 3);
        spiel.klammern(sp(0), sp(0).getAmoebe(0), alt, 3, "0:0:0:0");
        // Only colour 1, who has gene 10, is asked; colour 2 stands on the same field but receives
        // no ZUG_KLAMMERN.
        assertTrue(ausgaben[1].toString().contains("ZUG_KLAMMERN 3 0 0 3 0:0:0:0"));
        assertFalse(ausgaben[2].toString().contains("ZUG_KLAMMERN"));
        // No one has answered, so no colour rides along.
        assertEquals(-1, spiel.getMitfahrFarbe());

        // stehen bleiben nimmt niemanden mit
        ausgaben[1].getBuffer().setLength(0);
        spiel.klammern(sp(2), sp(2).getAmoebe(0), position(2, 0), 5, "0:0:0:0");
        assertFalse(ausgaben[1].toString().contains("ZUG_KLAMMERN"));
    }
}
