package valnerel.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Ein Spiel: verwaltet Spielerinnen, Zuschauerinnen, Spielfeld, Genvorrat
 * und Umweltkarten und fuehrt in seinem eigenen Thread die Runden mit ihren
 * Phasen durch.
 *
 * @see Spielerin
 * @see Spielfeld
 */
public class Spiel implements Runnable {
    private static Logger LOG = Logger.getLogger(Spiel.class);

    /** Die Version des Servers */
    public static String version = "1.0";

    /**
     * One generator is shared by all games, for dice and for shuffling the deck.
     */
    private static Random zufall = new Random();

    private String name;
    private String passwort;
    private int timeout;
    private int anzahlSpielerinnen;
    private Spielerin[] spielerinnen;
    /**
     * The Vector synchronizes add and remove. Loops over it take a copy with toArray, so viewers
     * joining or leaving do not disturb them.
     */
    private Vector zuschauerinnen = new Vector();
    private Spielfeld spielfeld;
    /** Anzahl der noch vorhandenen Karten je Gen */
    private int[] genVorrat = new int[20];
    /** Die noch nicht gezogenen Umweltkarten */
    private Vector umweltkarten = new Vector();
    private Umweltkarte gueltigeUmweltkarte;
    private boolean[] laufbahnBelegt;
    private int mitfahrFarbe = -1;
    private int mitfahrAmoebe = -1;
    private int runde = 0;
    /** Der Spiel-Thread wurde ausgegeben, die Plaetze stehen fest */
    private volatile boolean gestartet = false;
    /**
     * Volatile, because run() and isSpielLaeuft() read it without holding the lock.
     */
    private volatile boolean spielBeendet = false;
    /** Im Turniermodus wird die Turnierdatei beim ersten Eintrag angelegt */
    private boolean mitTurnierDatei;
    private PrintWriter turnierDatei;

    /**
     * Legt ein neues Spiel an.
     *
     * @param anzahlSpielerinnen Anzahl der Plaetze (3 oder 4)
     * @param name Name des Spiels
     * @param passwort Passwort des Spiels
     * @param timeout Timeout fuer jede Aufforderung (in ms)
     */
    public Spiel(int anzahlSpielerinnen, String name, String passwort, int timeout) {
        // Der Spielfeld-Konstruktor liest die Anzahl der Plaetze
        this.anzahlSpielerinnen = anzahlSpielerinnen;
        this.name = name;
        this.passwort = passwort;
        this.timeout = timeout;
        spielerinnen = new Spielerin[anzahlSpielerinnen];
        // One entry per place, so getLaufbahnBelegt only accepts positions below
        // getAnzahlSpielerinnen().
        laufbahnBelegt = new boolean[anzahlSpielerinnen];
        spielfeld = new Spielfeld(this);
        for (int i = 0; i < genVorrat.length; i++) {
            // The number of cards per gene depends on the number of places.
            genVorrat[i] = GenMenge.getGen(i).getKartenanzahl(anzahlSpielerinnen);
        }
        // Die erste Umweltkarte liegt schon vor dem Start aus
        naechsteUmweltkarte();
        mitTurnierDatei = UrServer.isTurnierModus();
    }

    public String getName() {
        return name;
    }

    public String getPasswort() {
        return passwort;
    }

    public boolean pruefePasswort(String passwort) {
        // A null argument gives false. A game created with a null password throws here.
        return this.passwort.equals(passwort);
    }

    /** Liefert den Timeout in Millisekunden. */
    public int getTimeout() {
        return timeout;
    }

    /** Liefert die Anzahl der Plaetze. */
    public int getAnzahlSpielerinnen() {
        return anzahlSpielerinnen;
    }

    /** Liefert die Anzahl der besetzten Plaetze. */
    public synchronized int getAngemeldeteSpielerinnen() {
        int anzahl = 0;
        for (int i = 0; i < spielerinnen.length; i++) {
            if (spielerinnen[i] != null) {
                anzahl++;
            }
        }
        return anzahl;
    }

    /** true, wenn das Spiel begonnen hat und noch nicht beendet ist. */
    public boolean isSpielLaeuft() {
        return gestartet && !spielBeendet;
    }

    public boolean isSpielBeendet() {
        return spielBeendet;
    }

    public Spielfeld getSpielfeld() {
        return spielfeld;
    }

    public Spielerin getSpielerin(int farbe) {
        // There is no bounds check, and a free seat returns null. Use gueltigeFarbe to test a
        // colour first.
        return spielerinnen[farbe];
    }

    /** true, wenn der Platz dieser Farbe besetzt ist. */
    public boolean gueltigeFarbe(int farbe) {
        return farbe >= 0 && farbe < anzahlSpielerinnen && spielerinnen[farbe] != null;
    }

    public Umweltkarte getGueltigeUmweltkarte() {
        return gueltigeUmweltkarte;
    }

    public boolean getLaufbahnBelegt(int position) {
        return laufbahnBelegt[position];
    }

    public int getMitfahrFarbe() {
        // This is -1 except while klammern is asking others to cling.
        return mitfahrFarbe;
    }

    public int getMitfahrAmoebe() {
        return mitfahrAmoebe;
    }

    public String toString() {
        return "Spiel " + name;
    }

    /**
     * Nimmt eine Spielerin auf dem freien Platz mit der kleinsten Farbe auf.
     *
     * @throws SpielBereitsVollException wenn alle Plaetze besetzt sind oder
     *             das Spiel schon begonnen hat
     */
    public synchronized void nimmSpielerinAuf(Spielerin spielerin) throws SpielBereitsVollException {
        int farbe = 0;
        while (farbe < anzahlSpielerinnen && spielerinnen[farbe] != null) {
            farbe++;
        }
        // The check comes after the search. A free seat is still refused once the game has
        // started.
        if (gestartet || spielBeendet || farbe == anzahlSpielerinnen) {
            throw new SpielBereitsVollException();
        }
        // The seat is filled before sendAll, so the new player gets SPIELERIN_ANGEMELDET about
        // herself too, after the acceptance.
        spielerinnen[farbe] = spielerin;
        spielerin.setFarbe(farbe);
        spielerin.initAmoeben();
        spielerin.send(Konstanten.MELDUNG_SPIELERIN_AKZEPTIERT + " " + farbe + " " + name);
        sendAll("SPIELERIN_ANGEMELDET " + farbe + " " + spielerin.getName());
    }

    /**
     * Liefert, sobald alle Plaetze besetzt sind, genau einmal einen neuen,
     * noch nicht gestarteten Thread fuer dieses Spiel, sonst null.
     */
    public synchronized Thread getThread() {
        // gestartet is set under the lock, so only one caller ever gets the thread and must start
        // it. From then on seats are neither given nor freed.
        if (gestartet || spielBeendet || getAngemeldeteSpielerinnen() < anzahlSpielerinnen) {
            return null;
        }
        gestartet = true;
        return new Thread(this, "Spiel_" + name);
    }

    /**
     * Meldet eine Spielerin ab. Vor dem Start wird ihr Platz frei, danach
     * bleibt er besetzt.
     */
    public synchronized void entferneSpielerin(Spielerin spielerin) {
        if (spielBeendet) {
            return;
        }
        // The message goes out before the seat is freed, so the leaving player receives it too.
        sendAll("SPIELERIN_ABGEMELDET " + spielerin.getFarbe());
        // The identity check leaves the seat alone if it no longer holds this player.
        if (!gestartet && spielerinnen[spielerin.getFarbe()] == spielerin) {
            spielerinnen[spielerin.getFarbe()] = null;
        }
    }

    public void nimmZuschauerinAuf(Zuschauerin zuschauerin) {
        zuschauerinnen.add(zuschauerin);
        // A new viewer receives her own join message, but a removed viewer does not get her leave
        // message.
        sendAll("ZUSCHAUERIN_ANGEMELDET " + zuschauerin.getName());
    }

    public void entferneZuschauerin(Zuschauerin zuschauerin) {
        zuschauerinnen.remove(zuschauerin);
        sendAll("ZUSCHAUERIN_ABGEMELDET " + zuschauerin.getName());
    }

    /**
     * Beendet das Spiel (nur beim ersten Aufruf): meldet alle ab, schliesst
     * die Turnierdatei und nimmt das Spiel nach SCHLUSS_TIMEOUT vom Server.
     */
    public void beendeSpiel() {
        // Only the call that flips the flag continues. Later calls, and any entferneSpielerin,
        // return at once.
        synchronized (this) {
            if (spielBeendet) {
                return;
            }
            spielBeendet = true;
        }
        LOG.info(this + " wird beendet.");
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            if (spielerinnen[i] != null) {
                spielerinnen[i].beendeSpiel(false);
            }
        }
        Object[] zuschauende = zuschauerinnen.toArray();
        for (int i = 0; i < zuschauende.length; i++) {
            ((Zuschauerin) zuschauende[i]).beendeSpiel(false);
        }
        synchronized (this) {
            if (turnierDatei != null) {
                turnierDatei.println("SPIEL_BEENDET");
                turnierDatei.close();
                turnierDatei = null;
            }
            // This stops later sendAll calls from opening the tournament file again.
            mitTurnierDatei = false;
        }
        Thread loeschen = new Thread("Loeschen_" + name) {
            public void run() {
                try {
                    Thread.sleep(Konstanten.SCHLUSS_TIMEOUT);
                } catch (InterruptedException e) {
                    return;
                }
                // Removes the game only if the name still maps to this object, so a new game with
                // the same name survives. An interrupt skips the removal.
                if (UrServer.getSpiel(name) == Spiel.this) {
                    UrServer.loescheSpiel(name);
                }
            }
        };
        // As a daemon this thread does not keep the JVM alive.
        loeschen.setDaemon(true);
        loeschen.start();
    }

    /**
     * Schickt eine Nachricht an alle Spielerinnen und Zuschauerinnen, im
     * Turniermodus auch in die Turnierdatei.
     */
    public synchronized void sendAll(String s) {
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            if (spielerinnen[i] != null) {
                spielerinnen[i].send(s);
            }
        }
        Object[] zuschauende = zuschauerinnen.toArray();
        for (int i = 0; i < zuschauende.length; i++) {
            ((Zuschauerin) zuschauende[i]).send(s);
        }
        inTurnierDatei(s);
    }

    private synchronized void inTurnierDatei(String s) {
        // The file is opened on the first message, overwriting any file of the same name. If that
        // fails, tournament logging stays off for the rest of the game.
        if (mitTurnierDatei && turnierDatei == null) {
            try {
                turnierDatei = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(name + "-turnier.tor"), "UTF-8"));
                // Am Kopf der Datei steht der Spielstatus mit Name und Laufbahn
                turnierDatei.println(spielStatus());
            } catch (IOException e) {
                LOG.error("Konnte Turnierdatei nicht anlegen: " + e);
                mitTurnierDatei = false;
            }
        }
        if (turnierDatei != null) {
            turnierDatei.println(s);
            // Flushed after every line, so the file stays complete even if it is never closed.
            turnierDatei.flush();
        }
    }

    /** Schreibt im Turniermodus einen Kommentar in die Turnierdatei. */
    public void kommentarInTurnierDatei(String text) {
        inTurnierDatei("# " + text);
    }

    /** Eine Aktion des Servers: Kommentar in die Turnierdatei, dann an alle. */
    public void sendAllServerAktion(String aktion, String kommentar) {
        // The comment is written first, so it comes before the action in the file.
        kommentarInTurnierDatei(kommentar);
        sendAll(aktion);
    }

    /**
     * Liefert den Spielstatus als Block von STATUS bis STATUS_ENDE.
     */
    public synchronized String spielStatus() {
        StringBuffer s = new StringBuffer();
        s.append("STATUS " + name + "\n");
        s.append("TIMEOUT " + timeout + "\n");
        // Gives occupied seats, then total places. The number of nutrient colours equals the
        // number of places.
        s.append("ANZAHL_SPIELERINNEN " + getAngemeldeteSpielerinnen() + " " + anzahlSpielerinnen + "\n");
        s.append("ANZAHL_NAEHRSTOFFE " + anzahlSpielerinnen + "\n");
        s.append("ANZAHL_AMOEBEN 7\n");
        s.append("LAENGE_LAUFBAHN 50\n");
        s.append("LAENGE_ZIELZONE 8\n");
        if (gueltigeUmweltkarte != null) {
            s.append("UMWELTKARTE " + gueltigeUmweltkarte + "\n");
        }
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            Spielerin sp = spielerinnen[i];
            if (sp == null) {
                continue;
            }
            s.append("SPIELERIN " + i + "\n");
            s.append("NAME " + sp.getName() + "\n");
            s.append("PUNKTE " + sp.getPunktzahl() + "\n");
            s.append("BIOPUNKTE " + sp.getBiopunkte() + "\n");
            s.append("AMOEBEN " + sp.getAnzahlAmoebenAufSpielfeld() + "\n");
            for (int j = 0; j < 7; j++) {
                if (sp.getAmoebe(j).istImSpielfeld()) {
                    s.append("AMOEBE " + j + " " + sp.getAmoebe(j).getSchadenspunkte() + "\n");
                }
            }
            s.append("GENE " + sp.getAnzahlGene() + "\n");
            for (int j = 0; j < 20; j++) {
                if (sp.hatGen(j)) {
                    s.append("GEN " + j + "\n");
                }
            }
        }
        Object[] zuschauende = zuschauerinnen.toArray();
        for (int i = 0; i < zuschauende.length; i++) {
            s.append("ZUSCHAUERIN " + ((Zuschauerin) zuschauende[i]).getName() + "\n");
        }
        // The last line has no trailing newline.
        s.append("STATUS_ENDE " + name);
        return s.toString();
    }

    /**
     * Liefert den Spielstatus lesbar fuer eine Person am Terminal.
     */
    public synchronized String telnetSpielStatus() {
        StringBuffer s = new StringBuffer();
        s.append("Spiel " + name + ", Runde " + runde + ", "
                + getAngemeldeteSpielerinnen() + " von " + anzahlSpielerinnen + " Spielerinnen\n");
        // No null check is needed, since the constructor always draws a card.
        s.append("Umweltkarte: Treiben " + gueltigeUmweltkarte.getBewegungsrichtung()
                + ", Ozonschicht " + gueltigeUmweltkarte.getOzonschichtdicke() + "\n");
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            Spielerin sp = spielerinnen[i];
            if (sp != null) {
                s.append("Spielerin " + sp + ": Punkte " + sp.getPunktzahl() + ", Biopunkte "
                        + sp.getBiopunkte() + ", Gene: " + sp.getAlleGene() + "\n");
            }
        }
        s.append(spielfeld.toStringZwei());
        return s.toString();
    }

    /** Wuerfelt eine Zahl von 1 bis 6. */
    public static int wuerfeln() {
        return wuerfeln(6);
    }

    /** Wuerfelt eine Zahl von 1 bis n. */
    public static int wuerfeln(int n) {
        // Gives 1 to n. nextInt throws IllegalArgumentException for n of 0 or less.
        return zufall.nextInt(n) + 1;
    }

    /**
     * Liefert das Ziel eines Schrittes von position in richtung (1 links,
     * 2 oben, 3 rechts, 4 unten, 5 stehen) oder null, wenn es kein gueltiges
     * Spielfeldchen ist.
     */
    private Position ziel(Position position, int richtung) {
        int x = position.getX();
        int y = position.getY();
        switch (richtung) {
        case 1:
            x--;
            break;
        case 2:
            // Up raises y, because the y axis points upwards.
            y++;
            break;
        case 3:
            x++;
            break;
        case 4:
            y--;
            break;
        // Standing still returns the same field if it is valid.
        case 5:
            break;
        default:
            return null;
        }
        return spielfeld.spielfeldchenGueltig(x, y) ? new Position(x, y) : null;
    }

    /**
     * Bewegt eine Amoebe um ein Feld in die angegebene Richtung.
     *
     * @throws UngueltigeRichtungException wenn das Ziel kein gueltiges
     *             Spielfeldchen ist
     */
    public void bewegen(int farbe, int amoebe, int richtung) throws UngueltigeRichtungException {
        Position neu = ziel(getSpielerin(farbe).getAmoebe(amoebe).getPosition(), richtung);
        if (neu == null) {
            throw new UngueltigeRichtungException("Richtung " + richtung + " ungueltig.");
        }
        // Only moves the amoeba; no message is sent.
        spielfeld.setzeAmoebe(farbe, amoebe, neu);
    }

    /**
     * Liefert die Richtung, in die eine Amoebe auf position treibt: die der
     * Umweltkarte, oder 5, wenn sie dort das Spielfeld verliesse.
     */
    public int treiben(Position position) {
        return bewegenOderStehen(position, gueltigeUmweltkarte.getBewegungsrichtung());
    }

    /**
     * Liefert die gewuerfelte Richtung (1-4), wenn sie auf dem Spielfeld
     * bleibt, sonst 5.
     */
    public int bewegenOderStehen(Position position, int wuerfel) {
        // Any direction that leaves the board, or is not 1 to 5, gives 5.
        return ziel(position, wuerfel) == null ? 5 : wuerfel;
    }

    /** Liefert ein zufaelliges gueltiges Spielfeldchen ohne Amoeben. */
    public Position findeFreiePosition() {
        Vector frei = new Vector();
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (spielfeld.istFrei(x, y)) {
                    frei.add(new Position(x, y));
                }
            }
        }
        // With 3 free fields, wuerfeln(3) gives 1 to 3, which indexes 0 to 2. With no free field,
        // nextInt(0) throws.
        return (Position) frei.elementAt(wuerfeln(frei.size()) - 1);
    }

    /**
     * Fragt jede andere Spielerin mit Gen 10, deren Amoeben auf altePosition
     * stehen, ob diese sich an die bewegte Amoebe klammern.
     */
    public void klammern(Spielerin bewegt, Amoebe amoebe, Position altePosition,
            int richtung, String naehrstoffe) {
        // A stationary amoeba takes no riders.
        if (richtung == 5) {
            return;
        }
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            Spielerin s = spielerinnen[i];
            if (s == null || s == bewegt || s.isLost() || !s.hatGen(10)) {
                continue;
            }
            for (int j = 0; j < 7; j++) {
                // Each of her amoebas on the old field is asked on its own.
                if (!s.hatAmoebeAufSpielfeldchen(altePosition, j)) {
                    continue;
                }
                // The callee reads the ridden amoeba from these fields. The amoeba at turn is
                // restored afterwards, so the caller's own turn is unaffected.
                mitfahrFarbe = amoebe.getFarbe();
                mitfahrAmoebe = amoebe.getNummer();
                int amoebeVorher = s.getAmoebeAmZug();
                s.setAmoebeAmZug(j);
                s.klammern(j, amoebe, richtung, naehrstoffe);
                s.setAmoebeAmZug(amoebeVorher);
            }
        }
        // Reset even when nobody clung.
        mitfahrFarbe = -1;
        mitfahrAmoebe = -1;
    }

    /**
     * Liefert den Block BEWEGUNG ... BEWEGUNG_ENDE.
     */
    public String bewegungsString(int farbe, int amoebe, int richtung, boolean flucht,
            boolean tentakelt, String naehrstoffe, boolean klammern, String klammerString) {
        return "BEWEGUNG " + farbe + " " + amoebe + " " + richtung + "\n"
                + (flucht ? "FLUCHT\n" : "")
                + (tentakelt ? "TENTAKEL " + naehrstoffe + "\n" : "")
                + (klammern ? klammerString : "")
                + "BEWEGUNG_ENDE " + farbe + " " + amoebe;
    }

    /** Gibt einer Amoebe einen Schadenspunkt. */
    public void incSchadenspunkte(int farbe, int amoebe) {
        getSpielerin(farbe).getAmoebe(amoebe).incSchadenspunkte();
        // Only counts the damage. Dying is handled by amoebeToeten.
        sendAll("AMOEBE_SCHADEN " + farbe + " " + amoebe);
    }

    public void amoebeToeten(int farbe, int amoebe, boolean immer) {
        amoebeToeten(farbe, amoebe, immer, 2);
    }

    /**
     * Toetet eine Amoebe auf dem Spielfeld, wenn immer gesetzt ist oder sie
     * zu viele Schadenspunkte hat (2, mit Gen 11: 3), und legt anzahl
     * Naehrstoffe jeder Farbe auf ihr Feld.
     */
    public void amoebeToeten(int farbe, int amoebe, boolean immer, int anzahl) {
        Spielerin s = getSpielerin(farbe);
        Amoebe a = s.getAmoebe(amoebe);
        if (!a.istImSpielfeld()) {
            return;
        }
        // Gen 11 raises the limit: without it 2 damage kills, with it 3.
        int grenze = s.hatGen(11) ? 3 : 2;
        if (!immer && a.getSchadenspunkte() < grenze) {
            return;
        }
        // Read before the amoeba is removed from the board.
        Position p = a.getPosition();
        spielfeld.setzeAmoebe(farbe, amoebe, Konstanten.NICHT_AUF_DEM_SPIELFELD);
        sendAll("AMOEBE_ENTFERNT " + farbe + " " + amoebe);
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            try {
                spielfeld.setzeNaehrstoff(p.getX(), p.getY(), i, anzahl);
            } catch (NaehrstoffNichtVorhandenException e) {
                LOG.error("Naehrstoffe nicht vorhanden: " + e);
            }
            // Sent even if setzeNaehrstoff failed.
            sendAll("NAEHRSTOFF " + i + " " + anzahl + " " + p.getX() + " " + p.getY());
        }
    }

    /**
     * Liefert true, wenn auf dem Feld der Amoebe keine Mahlzeit liegt, die
     * sie ohne zu hungern fressen darf.
     */
    public boolean mussHungern(int farbe, int amoebe) {
        Spielerin s = getSpielerin(farbe);
        Position p = s.getAmoebe(amoebe).getPosition();
        int farben = Konstanten.anzahlVerschiedeneNaehrstoffe(anzahlSpielerinnen);
        int noetigeFarben = farben;
        int noetigeStuecke = Konstanten.anzahlZuFressendeNaehrstoffe(anzahlSpielerinnen);
        // Gen 12 needs one colour and one piece fewer. Gen 14 gives the same again when parasitism
        // applies, so both can stack.
        if (s.hatGen(12)) {
            noetigeFarben--;
            noetigeStuecke--;
        }
        // Parasitismus an einer fremden Amoebe, deren Besitzerin Biopunkte hat
        boolean parasitismus = false;
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            // Parasitism needs a foreign amoeba on the same field whose owner has more than 0
            // biopoints.
            if (i != farbe && spielerinnen[i] != null && spielerinnen[i].getBiopunkte() > 0
                    && spielerinnen[i].hatAmoebeAufSpielfeldchen(p)) {
                parasitismus = true;
            }
        }
        if (s.hatGen(14) && parasitismus) {
            noetigeFarben--;
            noetigeStuecke--;
        }
        // fremde Naehrstoffe auf dem Feld, absteigend
        Vector vorrat = new Vector();
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            int n = anzahlNaehrstoffe(p, i);
            // Own nutrients never count, and colours with 0 pieces are left out.
            if (i != farbe && n > 0) {
                vorrat.add(new Integer(n));
            }
        }
        Collections.sort(vorrat, Collections.reverseOrder());
        // so viele Farben wie erlaubt
        int k = Math.min(farben, vorrat.size());
        // Example with 3 colours and 3 pieces needed, and foreign counts 2, 1, 0: the list is [2,
        // 1], k = 2 < 3, so this test fails. At least one foreign colour is always required.
        if (k >= Math.max(noetigeFarben, 1) && summe(vorrat, k) >= noetigeStuecke) {
            return false;
        }
        // Ersatzkost: eine Farbe weniger, ein Stueck mehr
        k = noetigeFarben - 1;
        return !(s.hatGen(6) && k >= 1 && k <= vorrat.size()
                && summe(vorrat, k) >= noetigeStuecke + 1);
    }

    /** Zaehlt die Naehrstoffe einer Farbe auf einem Feld. */
    private int anzahlNaehrstoffe(Position p, int farbe) {
        int[] naehrstoffe = new int[anzahlSpielerinnen];
        // Returns one less than the first count that pruefeAnzahlNaehrstoffe rejects, so -1 if it
        // rejects 0.
        while (spielfeld.pruefeAnzahlNaehrstoffe(p, naehrstoffe)) {
            naehrstoffe[farbe]++;
        }
        return naehrstoffe[farbe] - 1;
    }

    /**
     * k must not exceed the size of zahlen.
     */
    private static int summe(Vector zahlen, int k) {
        int summe = 0;
        for (int i = 0; i < k; i++) {
            summe += ((Integer) zahlen.elementAt(i)).intValue();
        }
        return summe;
    }

    /** Erhoeht die Punktzahl einer Spielerin und meldet den neuen Stand. */
    public void incPunktzahl(int farbe, int punkte) {
        Spielerin s = getSpielerin(farbe);
        s.setPunktzahl(s.getPunktzahl() + punkte);
        // Sends the new total, not the increase.
        sendAll("PUNKTE " + farbe + " " + s.getPunktzahl());
    }

    /** Eine Spielerin kauft ein Gen, eine Karte weniger im Vorrat. */
    public synchronized void kaufeGen(int farbe, int gen) {
        getSpielerin(farbe).kaufeGen(gen);
        // The stock is not checked here. genNochVorhanden reports whether a card is left.
        genVorrat[gen]--;
    }

    public synchronized boolean genNochVorhanden(int gen) {
        return genVorrat[gen] > 0;
    }

    /** Ein abgegebenes Gen kommt in den Vorrat zurueck. */
    public synchronized void entferneGen(int gen) {
        genVorrat[gen]++;
    }

    /** Zieht die naechste Umweltkarte, ein aufgebrauchter Stapel wird neu gemischt. */
    private void naechsteUmweltkarte() {
        if (umweltkarten.isEmpty()) {
            // The deck has 11 cards, 0 to 10. A drawn card leaves the deck, so none repeats until
            // all are used and the deck is reshuffled.
            for (int i = 0; i <= 10; i++) {
                umweltkarten.add(new Umweltkarte(i));
            }
            Collections.shuffle(umweltkarten, zufall);
        }
        gueltigeUmweltkarte = (Umweltkarte) umweltkarten.remove(0);
    }

    /** Die Farben der besetzten Plaetze, nach Punkten aufsteigend. */
    Vector reihenfolge() {
        Vector farben = new Vector();
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            if (spielerinnen[i] != null) {
                farben.add(new Integer(i));
            }
        }
        Collections.sort(farben, new SpielerinnenPunkteComparator(this));
        return farben;
    }

    private Spielerin spielerinAn(Vector reihenfolge, int i) {
        return getSpielerin(((Integer) reihenfolge.elementAt(i)).intValue());
    }

    /** true, wenn keine Spielerin mehr mitspielt. */
    private boolean alleVerloren() {
        // Also true when no seat is occupied.
        for (int i = 0; i < anzahlSpielerinnen; i++) {
            if (spielerinnen[i] != null && !spielerinnen[i].isLost()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Der Spielablauf: Bereitschaft, Startpositionen, erste Amoeben, dann
     * Runden mit sechs Phasen, bis eine Spielerin in der Zielzone ist.
     */
    public void run() {
        sendAll("SPIEL_BEGINNT");
        sendAll("UMWELTKARTE " + gueltigeUmweltkarte);
        // The board goes only into the tournament file, not to clients.
        inTurnierDatei("SPIELFELD 5 5\n" + spielfeld.toString() + "SPIELFELD_ENDE");

        // Bereitschaft
        Thread[] timeouts = new Thread[anzahlSpielerinnen];
        for (int i = 0; i < anzahlSpielerinnen && !spielBeendet; i++) {
            // After the start no seat is cleared, so every entry is set. All prompts go out before
            // any waiting, so the players answer in parallel within one timeout.
            timeouts[i] = spielerinnen[i].bereit();
        }
        for (int i = 0; i < anzahlSpielerinnen && !spielBeendet; i++) {
            Thread t = timeouts[i];
            // Polls every 100 ms until code 22 arrives or the timeout thread ends.
            while (t != null && spielerinnen[i].getZugAbgabe() != 22 && t.isAlive()) {
                synchronized (t) {
                    try {
                        t.wait(100);
                    } catch (InterruptedException e) {
                        LOG.error("Warten auf Bereitschaft unterbrochen.");
                    }
                }
            }
            if (spielerinnen[i].getZugAbgabe() != 22) {
                spielerinnen[i].setLost();
            }
            // Cleared so that later prompts do not see the old code.
            spielerinnen[i].setZugAbgabe(0);
        }

        // Startpositionen
        for (int i = 0; i < anzahlSpielerinnen && !spielBeendet; i++) {
            // The starting field is also the starting score. Fields already taken are passed in
            // for the choice.
            int position = spielerinnen[i].waehlePositionAufLaufbahn(laufbahnBelegt);
            laufbahnBelegt[position] = true;
            spielerinnen[i].setPunktzahl(position);
            sendAll("POSITION " + i + " " + position);
        }

        // Erste Amoeben: in Zugreihenfolge, dann rueckwaerts
        Vector reihenfolge = reihenfolge();
        for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
            spielerinAn(reihenfolge, i).setzeErsteAmoebenEin(false);
        }
        for (int i = reihenfolge.size() - 1; i >= 0 && !spielBeendet; i--) {
            spielerinAn(reihenfolge, i).setzeErsteAmoebenEin(true);
        }

        while (!spielBeendet) {
            if (alleVerloren()) {
                LOG.info("Keine Spielerin spielt mehr mit.");
                beendeSpiel();
                return;
            }
            runde++;
            sendAll("RUNDE " + runde);
            // Recomputed every round from the current scores.
            reihenfolge = reihenfolge();

            // Phase 1: Bewegung und Ernaehrung
            for (int i = 0; i < reihenfolge.size(); i++) {
                Spielerin s = spielerinAn(reihenfolge, i);
                for (int nr = 0; nr < 7 && !spielBeendet; nr++) {
                    if (!s.getAmoebe(nr).istImSpielfeld()) {
                        continue;
                    }
                    s.setAmoebeAmZug(nr);
                    s.bewegen(nr);
                    // Eats only if the amoeba is still on the board after moving.
                    if (s.getAmoebe(nr).istImSpielfeld() && !spielBeendet) {
                        s.fressen(nr);
                    }
                }
            }

            // Phase 2: Umweltveraenderung
            if (spielBeendet) {
                return;
            }
            // The card changes after movement, so drift in phase 1 uses the previous round's card.
            naechsteUmweltkarte();
            sendAll("UMWELTKARTE " + gueltigeUmweltkarte);
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                spielerinAn(reihenfolge, i).berechnungGendefekte();
            }

            // Phase 3: Gene kaufen
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                spielerinAn(reihenfolge, i).incBiopunkte(10);
                spielerinAn(reihenfolge, i).kaufeNeueGene();
            }

            // Phase 4: Zellteilung
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                spielerinAn(reihenfolge, i).setzeAmoebenEin();
            }

            // Phase 5: Todesfaelle
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                Spielerin s = spielerinAn(reihenfolge, i);
                for (int nr = 0; nr < 7; nr++) {
                    // With immer false this only kills amoebas at their damage limit, leaving 2
                    // nutrients of each colour.
                    amoebeToeten(s.getFarbe(), nr, false);
                }
            }
            // Aggression deaths are handled after all regular deaths.
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                if (spielerinAn(reihenfolge, i).hatGen(18)) {
                    spielerinAn(reihenfolge, i).aggressionTodesfaelle();
                }
            }

            // Phase 6: Punkte
            boolean zielErreicht = false;
            for (int i = 0; i < reihenfolge.size() && !spielBeendet; i++) {
                Spielerin s = spielerinAn(reihenfolge, i);
                incPunktzahl(s.getFarbe(), punkteDerRunde(s));
                // Everyone still scores in the round a player reaches the goal zone. The game ends
                // afterwards, and the set flag ends the loop.
                zielErreicht |= Konstanten.inZielzone(s.getPunktzahl());
            }
            if (zielErreicht) {
                beendeSpiel();
            }
        }
    }

    /**
     * Punkte fuer Phase 6: je Amoebe auf dem Spielfeld ueber zwei einen,
     * je Gen ueber zwei einen (hoechstens 4); Gen 7 zaehlt nicht.
     */
    int punkteDerRunde(Spielerin s) {
        // Example: 5 amoebas and 7 genes including gen 7 give 3 + min(4, 6 - 2) = 7 points.
        int amoeben = Math.max(0, s.getAnzahlAmoebenAufSpielfeld() - 2);
        int gene = s.getAnzahlGene() - (s.hatGen(7) ? 1 : 0);
        return amoeben + Math.min(4, Math.max(0, gene - 2));
    }
}
