/*
 * Server-side state and turn control for one connected player: her bio points, 20 gene flags,
 * seven amoebae, dice, and the flags for the current phase. run() reads client messages through a
 * Nachrichten loop on its own thread. The game thread calls the phase methods, such as bewegen,
 * fressen, abwehr and berechnungGendefekte. Each phase method sends a request and blocks until the
 * reply handling sets zugAbgabe to the expected "done" number or the timeout thread ends, so the
 * two threads meet at zugAbgabe and the timeout thread's monitor. When no reply finishes in time,
 * most phase methods send error 29 and let the server perform and broadcast a default action.
 */
package valnerel.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Objekte dieser Klasse repraesentieren die Spielerin im Server.
 * Ueber diese Klasse werden alle Anfragen und entsprechende
 * Antworten organisiert.
 *
 * @see Spiel
 */
public class Spielerin implements Runnable {
    private static Logger LOG = Logger.getLogger(Spielerin.class);

    /**
     * Bio points start at 4. decBiopunkte refuses to go below zero, and every change is broadcast
     * as a BIOPUNKTE delta.
     */
    private int biopunkte;
    private Amoebe[] amoeben;
    /**
     * One flag per gene number 0 to 19. It is read by hatGen, getEmpfindlichkeit, getAlleGene and
     * getAnzahlGene.
     */
    private boolean[] gene;
    private Spiel spiel;
    private Socket spielerinSocket;
    /**
     * Set once, by setLost or when run() ends before the game ends. From then on
     * sendeAufforderungUndStarteTimeout sends this player nothing, so every phase falls back to
     * the server's default.
     */
    private boolean lost = false;
    private boolean spielEnde = false;
    private int farbe;
    private String name;
    /**
     * Handshake value between threads. A phase method stores the request number, reply handling
     * stores the matching finishing number, and 0 marks no open request.
     */
    private int zugAbgabe = 0;
    private int laufbahnPosition;
    private int wuerfelEins;
    private int wuerfelZwei;
    private int amoebeAmZug;
    /**
     * Colour stored through setParasitismus, with -1 meaning none; fressen clears it before each
     * feeding request.
     */
    private int parasitismus = -1;
    /**
     * Attacker's colour and amoeba while abwehr runs, and -1 otherwise.
     */
    private int gegnerinFarbe = -1;
    private int gegnerinAmoebe = -1;
    /**
     * True only while the second movement prompt is open, so reply handling can tell it from the
     * first.
     */
    private boolean zweitesMalBewegen = false;
    private Nachrichten nachrichten;
    private PrintWriter ausgang;
    private boolean ichWillRausAusDemSpiel = false;
    /**
     * Replaced for every request. Its monitor is what the game thread waits on and what
     * setZugAbgabe notifies.
     */
    private Thread timeoutThread;
    private Timeout timeout;
    private int punktzahl;
    private boolean hatGewuerfelt;
    private boolean verteidigungErfolgreich;
    private boolean fluchtErfolgreich;
    private boolean tentakelt;
    private boolean geklammert;
    private int geflohen;
    private Position positionVorFlucht;
    private boolean verteidigt;
    /**
     * Seven flags, one per own amoeba, that mark it as carried along by a clamp. The movement code
     * reads and clears them right after spiel.klammern.
     */
    private boolean[] klammerAmoeben;
    private boolean beendetMeldungGeschickt;
    private int[] tentakelNaehrstoffe;
    /**
     * Ensures the "no longer playing" notice is broadcast at most once, whichever of bereit or
     * sendeAufforderungUndStarteTimeout hits the lost state first.
     */
    private boolean lostMessageSent;
    
    /**
     * Amoebae are not created here. initAmoeben must follow once the colour is known.
     */
    public Spielerin(Spiel spiel, Socket spielerinSocket, PrintWriter ausgang) {
        this.spiel = spiel;
        this.spielerinSocket = spielerinSocket;
        this.ausgang = ausgang;
        biopunkte = 4;
        punktzahl = 0;
        gene = new boolean[20];
        Arrays.fill(gene, false);
        resetWuerfel();
        beendetMeldungGeschickt = false;
    } // Spielerin()
    
    /**
     * Builds seven amoebae with the current farbe, so setFarbe has to come first. Until this runs,
     * getAmoebe returns null and getAnzahlAmoebenAufSpielfeld returns 0.
     */
    public void initAmoeben() {
        amoeben = new Amoebe[7];
        klammerAmoeben = new boolean[7];
        for(int i = 0; i < amoeben.length; i++) {
            amoeben[i] = new Amoebe(farbe, i);
            klammerAmoeben[i] = false;
        }
    } // initAmoeben()
    
    /**
     * Reader loop on this player's own thread. A Nachrichten instance set earlier is kept, and one
     * is created only if none exists.
     */
    public void run() {
        if(nachrichten == null) {
            nachrichten = new Nachrichten(this);
        }
        // Runs until the player leaves, the game ends or she is marked lost. Each pass hands
        // incoming messages to the reply handling.
        while(!ichWillRausAusDemSpiel && !spielEnde && !lost) {
            nachrichten.bearbeiteNachrichten();
        }
        // Leaving the loop without spielEnde means the connection or client was lost. lost is set
        // directly here, without interrupting a running timeout.
        if(!spielEnde) {
            LOG.info("Wir haben vor Spielende eine Spielerin verloren :(");
            lost = true;
        }
        if(!spielerinSocket.isClosed()) {
            try {
                spielerinSocket.close();
            } catch(IOException e) {
                LOG.error("Kann den Spielerinnensocket nicht schliessen ...");
            }
        }
    } // run()
    
    /**
     * Idempotent, so a second call does nothing. It also interrupts a running timeout thread, the
     * same step a phase method uses to stop its timer early.
     */
    protected void setLost() {
        if(lost) return;
        lost = true;
        if(timeoutThread == null) return;
        if(timeoutThread.isAlive()) {
            synchronized(timeoutThread) {
                LOG.debug("Stoppe Timeout");
                timeoutThread.interrupt();
            }
        }
    } // setLost()
    
    /**
     * Funktion zur Initialisierung und Vorbereitung der Spielerin
     * bzw. des Spiels.
     *
     * @return der gestartete Thread fuer den Timeout, oder null, wenn
     *         die Spielerin nicht mehr mitspielt
     */
    public Thread bereit() {
        // The readiness request gets three times the normal timeout. Unlike the other requests,
        // this method does not wait for the reply; it returns the started timer to the caller
        // instead.
        int timeoutInt = spiel.getTimeout() * 3;
        timeout = new Timeout(timeoutInt);
        timeoutThread = new Thread(timeout);
        
        String meldung = "ZUG_BEREIT";
        int zugNummer = 21;
        int zugNummerFertig = 22;
        
        if(!lost) {
            synchronized(timeoutThread) {
                timeoutThread.setName(
                        "Timeout_" + spiel.getName() + "_" + getFarbe() + "_" + getName());
                LOG.debug("Starte Timeout (" + timeoutInt + "ms) fuer: "
                        + meldung + " (" + zugNummer + "," + zugNummerFertig + ")");
                timeoutThread.start();
            }
            // zugAbgabe is set before the message goes out, so the reply handling already sees
            // step 21 when the answer arrives; 22 appears only in the log line.
            setZugAbgabe(zugNummer);
            send(meldung);
            return timeoutThread;
        } else if(!lostMessageSent) {
            spiel.sendAll("NACHRICHT " + farbe
                    + " Server teilt mit: Spielerin spielt ab sofort nicht mehr mit.");
            lostMessageSent = true;
        }
        
        return null;
    } // bereit()
    
    /**
     * Encodes the occupied slots as a 0/1 string; for example, [false, true, false] becomes
     * "ZUG_POSITION 010".
     */
    public int waehlePositionAufLaufbahn(boolean[] belegt) {
        String belegtStr = "";
        for(int i = 0; i < belegt.length; i++) {
            belegtStr += (belegt[i] ? "1" : "0");
        }
        String meldung = "ZUG_POSITION " + belegtStr;
        
        sendeAufforderungUndStarteTimeout(meldung, 19, 20);
        
        // Without reply 20, the server picks a random free slot. Spiel.wuerfeln(length) minus one
        // is used as a zero-based index and rerolled while occupied, which needs at least one free
        // slot.
        if(getZugAbgabe() != 20) {
            setLaufbahnPosition(Spiel.wuerfeln(belegt.length)-1);
            while(belegt[laufbahnPosition]) {
                setLaufbahnPosition(Spiel.wuerfeln(belegt.length)-1);
            }
            send(Konstanten.fehlerMeldung(29, "ZUG_POSITION"));
        }
        
        setZugAbgabe(0);
        
        // Holds either the value the reply handling stored through setLaufbahnPosition or the
        // randomly chosen one.
        return laufbahnPosition;
    } // waehlePositionAufLaufbahn()
    
    /**
     * The first round is requested as step 4 and the second as step 6, and both finish with 5.
     */
    public void setzeErsteAmoebenEin(boolean zweitesMal) {
        int warten = 4;
        if(zweitesMal) {
            warten = 6;
        }
        
        String meldung = "ZUG_AMOEBE_SETZEN";
        sendeAufforderungUndStarteTimeout(meldung, warten, 5);
        
        // Fallback: a free field from the game and a random amoeba not yet on the board. The
        // reroll loop needs at least one amoeba still off the field.
        if(getZugAbgabe() != 5) {
            send(Konstanten.fehlerMeldung(29, "ZUG_AMOEBE_SETZEN"));
            Position position = spiel.findeFreiePosition();
            int amoebenNummer = Spiel.wuerfeln(7) - 1;
            while(getAmoebe(amoebenNummer).istImSpielfeld()) {
                amoebenNummer = Spiel.wuerfeln(7) - 1;
            }
            spiel.getSpielfeld().setzeAmoebe(getFarbe(), amoebenNummer, position);
            spiel.sendAllServerAktion("AMOEBE_SETZEN "
                    + getFarbe() + " " + amoebenNummer
                    + " " + position.getX() + " " + position.getY(),
                    "Der Server hat die folgende Amoebe automatisch gesetzt:");
            spiel.sendAll("AMOEBE_SETZEN_ENDE "
                    + getFarbe());
            
            // With more than three players, the amoeba placed automatically in the first round
            // also gets a damage point; the second round does not.
            if(spiel.getAnzahlSpielerinnen() > 3 && !zweitesMal) {
                spiel.incSchadenspunkte(getFarbe(), amoebenNummer);
            }
        }
        
        setZugAbgabe(0);
    } // setzeErsteAmoebenEin()
    
    /**
     * One movement phase for one amoeba, with an optional second move. Both prompts use steps 7
     * and 8.
     */
    public void bewegen(int amoebenNummer) {
        resetWuerfel();
        // Tentacle state and old dice are cleared, so the fallback below only sees a roll made
        // during this prompt.
        setTentakelt(false);
        
        String meldung = "ZUG_BEWEGEN " + amoebenNummer;
        
        sendeAufforderungUndStarteTimeout(meldung, 7, 8);
        
        if(getZugAbgabe() != 8) {
            
            int richtung;
            
            // Fallback direction: without a roll the amoeba drifts via spiel.treiben, and with a
            // roll the first die decides through bewegenOderStehen.
            if(!hatGewuerfelt()) {
                richtung = spiel.treiben(getAmoebe(amoebenNummer).getPosition());
            } else {
                richtung = spiel.bewegenOderStehen(
                        getAmoebe(amoebenNummer).getPosition(), wuerfelEins);
            }
            
            send(Konstanten.fehlerMeldung(29,
                    "ZUG_BEWEGEN" + (hatGewuerfelt() ? " nach Wuerfeln" : "")));
            
            Position altePosition = getAmoebe(amoebenNummer).getPosition();
            
            try {
                bewegen(amoebenNummer, richtung);
            } catch(UngueltigeRichtungException e) {
                LOG.error("Server hat falsche Richtung berechnet :(");
            }
            
            String tentakelteNaehrstoffe = "";
            Amoebe aktuelleAmoebe = getAmoebe(amoebenNummer);
            
            // All-zero nutrient list with one entry per player; with four players it is "0:0:0:0".
            tentakelteNaehrstoffe = "0";
            for (int i = 1; i < spiel.getAnzahlSpielerinnen(); i++)
            {
            	tentakelteNaehrstoffe += ":0";
            }
            
            // spiel.klammern may flag amoebae of any player in their klammerAmoeben array. The
            // loop below moves each flagged amoeba in the same direction.
            spiel.klammern(this, aktuelleAmoebe, altePosition, richtung, tentakelteNaehrstoffe);
            
            String klammerString = "";
            boolean klammern = false;
            
            for (int i = 0; i < spiel.getAnzahlSpielerinnen(); i++)
            {
            	Spielerin klammerSpielerin = spiel.getSpielerin(i);
	            for (int j = 0; j < 7; j++)
	            {
	            	if(klammerSpielerin.isKlammerAmoeben(j))
	            	{
	            		klammern = true;
	            		// The flag is cleared before moving, so an amoeba is carried at most once
	            		// for this move.
	            		klammerSpielerin.resetKlammerAmoeben(j);
	            		try {
	            			spiel.bewegen(i, j, richtung);
	            		} catch (UngueltigeRichtungException e) {
	            			LOG.error("Warum auch immer: UngueltigeRichtungException im Klammern");
	            		}
	            		// Each carried amoeba adds one line such as "KLAMMERN 2 5" to the
	            		// broadcast movement.
	            		klammerString += "KLAMMERN "
	            		+ klammerSpielerin.getFarbe() + " " + j + "\n";
	            	}
	            }
	            // Every player's geklammert flag is cleared after the scan, whether or not she was
	            // clamped.
	            klammerSpielerin.setGeklammert(false);
            }
        
            spiel.sendAllServerAktion(spiel.bewegungsString(getFarbe(), amoebenNummer, richtung, false, false, null, klammern, klammerString),
        			"Der Server hat folgende Bewegung automatisch ausgefuehrt:");
        }
        
        // A second move is offered only with gene 3 or 16 and only if the player rolled during the
        // first prompt. Otherwise the phase ends here.
        if(!(hatGen(3) || hatGen(16)) ||
                !hatGewuerfelt()) {
            setZugAbgabe(0);
            return;
        }
        
        // The dice are reset so that the second prompt needs a fresh roll before the fallback can
        // move.
        resetWuerfel();
        
        zweitesMalBewegen = true;
        
        sendeAufforderungUndStarteTimeout(meldung, 7, 8);
        
        if(getZugAbgabe() != 8) {
            
            // If the second prompt times out without a roll, the amoeba simply stays where it is.
            if(!hatGewuerfelt()) {
                zweitesMalBewegen = false;
                setZugAbgabe(0);
                return;
            }
            
            int richtung = spiel.bewegenOderStehen(
                    getAmoebe(amoebenNummer).getPosition(), wuerfelEins);
            send(Konstanten.fehlerMeldung(29,
                    "ZUG_BEWEGEN nach Wuerfeln"));
            
            Position altePosition = getAmoebe(amoebenNummer).getPosition();
            
            try {
                bewegen(amoebenNummer, richtung);
            } catch(UngueltigeRichtungException e) {
                LOG.error("Server hat falsche Richtung berechnet :(");
            }
            
            String tentakelteNaehrstoffe = "";
            Amoebe aktuelleAmoebe = getAmoebe(amoebenNummer);
            
            tentakelteNaehrstoffe = "0";
            for (int i = 1; i < spiel.getAnzahlSpielerinnen(); i++)
            {
            	tentakelteNaehrstoffe += ":0";
            }
            
            spiel.klammern(this, aktuelleAmoebe, altePosition, richtung, tentakelteNaehrstoffe);
            
            String klammerString = "";
            boolean klammern = false;
            
            for (int i = 0; i < spiel.getAnzahlSpielerinnen(); i++)
            {
            	Spielerin klammerSpielerin = spiel.getSpielerin(i);
	            for (int j = 0; j < 7; j++)
	            {
	            	if(klammerSpielerin.isKlammerAmoeben(j))
	            	{
	            		klammern = true;
	            		klammerSpielerin.resetKlammerAmoeben(j);
	            		try {
	            			spiel.bewegen(i, j, richtung);
	            		} catch (UngueltigeRichtungException e) {
	            			LOG.error("Warum auch immer: UngueltigeRichtungException im Klammern");
	            		}
	            		klammerString += "KLAMMERN "
	            		+ klammerSpielerin.getFarbe() + " " + j + "\n";
	            	}
	            }
	            klammerSpielerin.setGeklammert(false);
            }
        
            spiel.sendAllServerAktion(spiel.bewegungsString(getFarbe(), amoebenNummer, richtung, false, false, null, klammern, klammerString),
        			"Der Server hat folgende Bewegung automatisch ausgefuehrt:");
        }
        
        // Cleared on both paths, so reply handling outside this phase never sees a second move.
        zweitesMalBewegen = false;
        setZugAbgabe(0);
    } // bewegen()
    
    /**
     * -1 on both dice together with hatGewuerfelt false marks that no roll has been made.
     */
    public void resetWuerfel() {
        wuerfelEins = -1;
        wuerfelZwei = -1;
        hatGewuerfelt = false;
    } // resetWuerfel()
    
    public boolean hatGewuerfelt() {
        return hatGewuerfelt;
    }
    
    /**
     * Asks the client for the clamp decision, with the nutrient list in the same colon format as
     * the movement code. There is no server fallback, so what the reply handling did, if anything,
     * stands.
     */
    public void klammern(int amoebenNummer, Amoebe anAmoebe, int richtung,
    		String tentakelteNaehrstoffe) {
        
        String meldung = "ZUG_KLAMMERN " + amoebenNummer
        + " " + anAmoebe.getFarbe() + " " + anAmoebe.getNummer() + " "
        + richtung + " " + tentakelteNaehrstoffe;
        
        sendeAufforderungUndStarteTimeout(meldung, 15, 16);        
            
        setZugAbgabe(0);
    } // klammern()
    
    /**
     * Feeding request, steps 11 and 12. On timeout, the server tries a fixed meal from the field's
     * nutrients.
     */
    public void fressen(int amoebenNummer) {
        setParasitismus(-1);
        
        sendeAufforderungUndStarteTimeout("ZUG_FRESSEN " + amoebenNummer,
                11, 12);
        
        if(getZugAbgabe() != 12) {
            boolean amoebeHungert = false;
            
            send(Konstanten.fehlerMeldung(29, "ZUG_FRESSEN"));
            Position position = getAmoebe(amoebenNummer).getPosition();
            int anzahl = spiel.getAnzahlSpielerinnen();
            int[] naehrstoffe = new int[anzahl];
            // Three players: first it tries 2 of the next colour and 1 of the one after, then the
            // reverse. For farbe 1 the first try is "1:0:2". If neither is on the field, the
            // amoeba goes hungry.
            if(anzahl == 3) {
                naehrstoffe[farbe] = 0;
                naehrstoffe[(farbe+1)%anzahl] = 2;
                naehrstoffe[(farbe+2)%anzahl] = 1;
                if(!spiel.getSpielfeld().pruefeAnzahlNaehrstoffe(
                        position.getX(), position.getY(), naehrstoffe)) {
                    naehrstoffe[farbe] = 0;
                    naehrstoffe[(farbe+1)%anzahl] = 1;
                    naehrstoffe[(farbe+2)%anzahl] = 2;
                    if(!spiel.getSpielfeld().pruefeAnzahlNaehrstoffe(
                            position.getX(), position.getY(), naehrstoffe)) {
                        naehrstoffe[2] = 0;
                        naehrstoffe[1] = 0;
                        naehrstoffe[0] = 0;
                        amoebeHungert = true;
                    }
                }
            }
            // Four players: one nutrient of each foreign colour; for farbe 2 that is "1:1:0:1".
            // Otherwise the amoeba goes hungry. Only three- and four-player games get a fallback
            // meal here.
            if(anzahl == 4) {
                for(int i = 0; i < naehrstoffe.length; i++) {
                    naehrstoffe[i] = (i == farbe ? 0 : 1);
                }
                if(!spiel.getSpielfeld().pruefeAnzahlNaehrstoffe(
                        position.getX(), position.getY(), naehrstoffe)) {
                    naehrstoffe[3] = 0;
                    naehrstoffe[2] = 0;
                    naehrstoffe[1] = 0;
                    naehrstoffe[0] = 0;
                    amoebeHungert = true;
                }
            }
            
            String fressenString = naehrstoffe[0] + "";
            for(int i = 1; i < naehrstoffe.length; i++) {
                fressenString += ":" + naehrstoffe[i];
            }
            
            // Called with all zeros when the amoeba goes hungry, so the FRESSEN broadcast always
            // matches what was removed.
            spiel.getSpielfeld().entferneNaehrstoffe(
                    position.getX(), position.getY(), naehrstoffe);
            
            spiel.sendAllServerAktion("FRESSEN " + getFarbe()
                    + " " + amoebenNummer + " " + fressenString,
                    "Der Server hat automatisch fressen/hungern lassen:");
            
            if(amoebeHungert) {
                spiel.incSchadenspunkte(getFarbe(), amoebenNummer);
            } else {
                // After eating, up to two nutrients of the own colour are excreted. The exception
                // ends the loop when the supply runs out, so anzahl reports 0, 1 or 2 actually
                // placed.
                anzahl = 0;
                try {
                    for(int i = 0; i < 2; i++) {
                        spiel.getSpielfeld().setzeNaehrstoff(
                                position.getX(), position.getY(), getFarbe(), 1);
                        anzahl++;
                    }
                } catch(NaehrstoffNichtVorhandenException nnve) {
                    // Ignorieren
                }
                spiel.sendAll("NAEHRSTOFF " + getFarbe()
                        + " " + anzahl + " " + position.getX() + " " + position.getY());
            }
        }
        
        setZugAbgabe(0);
    } // fressen()
    
    /**
     * Gene defects arise when the summed sensitivity of the owned genes exceeds the ozone layer
     * thickness of the current environment card. With sensitivity 7 and thickness 4 the difference
     * is 3; at 0 or below there is no request.
     */
    public void berechnungGendefekte() {
        int diffbiopunkte = getEmpfindlichkeit() - spiel.getGueltigeUmweltkarte().getOzonschichtdicke();
        if(diffbiopunkte <= 0) {
            return;
        }
        
        sendeAufforderungUndStarteTimeout("ZUG_GENDEFEKTE", 13, 14);
        
        if(getZugAbgabe() != 14) {
            send(Konstanten.fehlerMeldung(29, "ZUG_GENDEFEKTE"));
            // Recomputed after the prompt, because genes given up through the reply handling lower
            // getEmpfindlichkeit.
            diffbiopunkte = getEmpfindlichkeit() - spiel.getGueltigeUmweltkarte().getOzonschichtdicke();
            if(diffbiopunkte > 0) {

                spiel.kommentarInTurnierDatei("Server hat automatisch Gendefekte ausgeglichen:");                
                
                // Up to two thirds of the difference, rounded down and capped at the bio points,
                // is paid with bio points; the rest is covered by giving up random owned genes.
                // With difference 3 and 4 bio points, 2 may be paid. Removing a gene worth 2
                // leaves 1, which is then paid.
                int mitBiopunkten = (diffbiopunkte * 2) / 3;
                if(mitBiopunkten > biopunkte) {
                    mitBiopunkten = biopunkte;
                }
                
                boolean[] abgeben = new boolean[20];
                Arrays.fill(abgeben, false);
                while(diffbiopunkte > mitBiopunkten) {
                    int i_teGen = Spiel.wuerfeln(20) - 1;
                    if(hatGen(i_teGen) && !abgeben[i_teGen]) {
                        diffbiopunkte -= GenMenge.getGen(i_teGen).getEmpfAbgabeWert();
                        abgeben[i_teGen] = true;
                    }
                }
                // The loop ends with the difference at or below mitBiopunkten, which is at most
                // biopunkte, so this deduction stays within the available points.
                if(diffbiopunkte > 0) {
                    try {
                        decBiopunkte(diffbiopunkte);
                    } catch(NichtGenuegendBiopunkteException nge) {
                        LOG.error("Biopunkt reichen angeblich nicht. Kann nicht sein. Bug suchen.");
                    }
                }
                // Genes are removed only after the loop, and each one is listed as an "ABGEBEN n"
                // line between DEFEKT_AUSGLEICHEN and DEFEKT_AUSGLEICHEN_ENDE.
                StringBuffer abgebenStr = new StringBuffer();
                for(int i = 0; i < abgeben.length; i++) {
                    if(abgeben[i]) {
                        entferneGen(i);
                        abgebenStr.append("ABGEBEN");
                        abgebenStr.append(" ");
                        abgebenStr.append(i);
                        abgebenStr.append("\n");
                    }
                }
                
                spiel.sendAll("DEFEKT_AUSGLEICHEN " + getFarbe() + "\n"
                        + abgebenStr.toString() + "DEFEKT_AUSGLEICHEN_ENDE"
                        + " " + getFarbe());

                
            }
        }
        
        setZugAbgabe(0);        
    } // berechnungGendefekte()
    
    /**
     * Regular placement uses request 3 and finishes with 5. The fallback places nothing and only
     * broadcasts the end marker.
     */
    public void setzeAmoebenEin() {
        sendeAufforderungUndStarteTimeout("ZUG_AMOEBE_SETZEN",
                3,
                5);
        
        if(getZugAbgabe() != 5) {
            send(Konstanten.fehlerMeldung(29, "ZUG_AMOEBE_SETZEN"));
            spiel.sendAll("AMOEBE_SETZEN_ENDE " + getFarbe());
        }
        
        setZugAbgabe(0);
    } // setzeAmoebenEin()
    
    /**
     * The fallback broadcasts an empty purchase block, so on timeout the player buys no genes.
     */
    public void kaufeNeueGene() {
        sendeAufforderungUndStarteTimeout("ZUG_GEN_KAUFEN", 17, 18);
        
        if(getZugAbgabe() != 18) {
            send(Konstanten.fehlerMeldung(29, "ZUG_GEN_KAUFEN"));
            spiel.sendAll("GEN_KAUFEN " + getFarbe()
                    + "\n" + "GEN_KAUFEN_ENDE" + " " + getFarbe());
        }
        
        setZugAbgabe(0);
    } // kaufeNeueGene()
    
    /**
     * Defence of an amoeba that another player's amoeba tries to eat. zugAbgabe and amoebeAmZug
     * are saved first and restored at the end, so the step that was interrupted continues
     * unchanged.
     */
    public void abwehr(int amoebenNummer, int gegenFarbe, int gegenAmoebe) {
        gegnerinFarbe = gegenFarbe;
        gegnerinAmoebe = gegenAmoebe;
        verteidigungErfolgreich = false;
        fluchtErfolgreich = false;
        setGeflohen(0);
        setVerteidigt(false);
        positionVorFlucht = getAmoebe(amoebenNummer).getPosition();
        
        int zugAbgabeVorher = getZugAbgabe();
        
        resetWuerfel();
        int amoebeVorher = getAmoebeAmZug();
        
        // Flight needs gene 5 and either bio points or gene 8, while defence needs gene 4 and at
        // least one bio point. If neither is possible, the amoeba is killed without a prompt.
        boolean darfFliehen = hatGen(5) && (getBiopunkte() > 0 ||
                hatGen(8));
        boolean darfVerteidigen = hatGen(4) && getBiopunkte() > 0;
        if(darfFliehen || darfVerteidigen) {
            setAmoebeAmZug(amoebenNummer);
            
            // wasDarf tells the client what is allowed: 0 for flight only, 1 for defence only, 2
            // for both.
            int wasDarf = -1;
            if(darfFliehen && !darfVerteidigen) {
                wasDarf = 0;
            }
            if(!darfFliehen && darfVerteidigen) {
                wasDarf = 1;
            }
            if(darfFliehen && darfVerteidigen) {
                wasDarf = 2;
            }
            
            spiel.sendAll("ABWEHR " + getFarbe() + " " + amoebenNummer);
            sendeAufforderungUndStarteTimeout("ZUG_ABWEHR "
                    + amoebenNummer + " " + gegenFarbe + " " + gegenAmoebe
                    + " " + wasDarf,
                    9, 10);
            if(getZugAbgabe() != 10) {
                send(Konstanten.fehlerMeldung(29, "ZUG_ABWEHR"));
                // Fallback flight: only if flight is allowed and the player rolled during the
                // prompt. The amoeba then moves like in bewegen, with the clamp handling and the
                // flight flag set in bewegungsString.
                if(darfFliehen && hatGewuerfelt()) {
                	int richtung = spiel.bewegenOderStehen(getAmoebe(amoebenNummer).getPosition(), wuerfelEins);
	                Position altePosition = getAmoebe(amoebenNummer).getPosition();
	                
	                try {
	                    bewegen(amoebenNummer, richtung);
	                } catch(UngueltigeRichtungException e) {
	                    LOG.error("Server hat falsche Richtung berechnet :(");
	                }
	                
	                String tentakelteNaehrstoffe = "";
	                Amoebe aktuelleAmoebe = getAmoebe(amoebenNummer);
	
	                tentakelteNaehrstoffe = "0";
	                for (int i = 1; i < spiel.getAnzahlSpielerinnen(); i++)
	                {
	                    tentakelteNaehrstoffe += ":0";
	                }
	                
	                spiel.klammern(this, aktuelleAmoebe, altePosition, richtung, tentakelteNaehrstoffe);
	                
	                String klammerString = "";
	                boolean klammern = false;
	                
	                for (int i = 0; i < spiel.getAnzahlSpielerinnen(); i++)
	                {
	                	Spielerin klammerSpielerin = spiel.getSpielerin(i);
	                	for (int j = 0; j < 7; j++)
	                	{
	                		if(klammerSpielerin.isKlammerAmoeben(j))
	                		{
	                			klammern = true;
	                			klammerSpielerin.resetKlammerAmoeben(j);
	                			try {
	                				spiel.bewegen(i, j, richtung);
	                			} catch (UngueltigeRichtungException e) {
	                				LOG.error("Warum auch immer: UngueltigeRichtungException im Klammern");
	                			}
	                			klammerString += "KLAMMERN "
	                			+ klammerSpielerin.getFarbe() + " " + j + "\n";
	                		}
	                	}
	                	klammerSpielerin.setGeklammert(false);
	                }
	            
	                spiel.sendAllServerAktion(spiel.bewegungsString(getFarbe(), amoebenNummer, richtung, true, false, null, klammern, klammerString),
	            			"Der Server hat folgende Bewegung automatisch ausgefuehrt:");
                }
            }
            // Flight counts as successful whenever the amoeba's position changed, whether the
            // client moved it or the fallback did.
            fluchtErfolgreich = !getAmoebe(amoebenNummer).getPosition().equals(positionVorFlucht);
            if(darfVerteidigen) {
                // verteidigungErfolgreich can only have become true through
                // setVerteidigungErfolgreich during the prompt, because it was cleared at the
                // start.
                if(verteidigungErfolgreich) {
                    spiel.sendAll("VERTEIDIGUNG_ERFOLGREICH "
                            + getFarbe() + " " + amoebenNummer);
                } else {
                    spiel.sendAll("VERTEIDIGUNG_ERFOLGLOS "
                            + getFarbe() + " " + amoebenNummer);
                }
            }
        }
        // On success, the attacker gets an all-zero FRESSEN and a damage point. Otherwise the
        // defending amoeba is killed.
        if(verteidigungErfolgreich || fluchtErfolgreich) {
            int anzahl = spiel.getAnzahlSpielerinnen();
            String fressenString = "0";
            for (int i = 1; i < anzahl; i++)
            {
            	fressenString += ":0";
            }
            spiel.sendAll("FRESSEN "
                    + gegenFarbe + " " + gegenAmoebe + " " + fressenString);
            spiel.incSchadenspunkte(gegenFarbe, gegenAmoebe);
        } else {
            spiel.amoebeToeten(getFarbe(), amoebenNummer, true, 1);
        }
        // Defence state is cleared so the getters report no running defence, then the saved step
        // and amoeba are restored.
        verteidigungErfolgreich = false;
        fluchtErfolgreich = false;
        positionVorFlucht = Konstanten.NICHT_AUF_DEM_SPIELFELD;
        gegnerinAmoebe = -1;
        gegnerinFarbe = -1;
        setAmoebeAmZug(amoebeVorher);
        setZugAbgabe(zugAbgabeVorher);
    } // abwehr()
    
    /**
     * Aggression phase, steps 1 and 2. On timeout only the error is sent, with no default action.
     */
    public void aggressionTodesfaelle() {
        sendeAufforderungUndStarteTimeout("ZUG_AGGRESSION", 1, 2);
        
        if (getZugAbgabe() != 2)	send(Konstanten.fehlerMeldung(29,
        				"ZUG_AGGRESSION"));
        
        
        setZugAbgabe(0);
        
    } // aggressionTodesfaelle()
    
    /**
     * Extends the current request's timer by one base timeout. It needs a request to have been
     * started, because timeout is null before that.
     */
    public void incTimeoutMilliseconds() {
        synchronized(timeout) {
            timeout.incMilliseconds(spiel.getTimeout());
        }
    } // incTimeoutMilliseconds()
    
    /**
     * Resets the current timer to one base timeout; like incTimeoutMilliseconds, it needs a
     * started request.
     */
    public void setTimeoutMilliseconds() {
        synchronized(timeout) {
            timeout.setMilliseconds(spiel.getTimeout());
        }
    } // setTimeoutMilliseconds()
    
    /**
     * Core handshake used by every phase method except bereit. It starts a fresh timer, stores
     * zugNummer, sends the request, then waits until the reply handling stores zugNummerFertig or
     * the timer thread ends.
     */
    private void sendeAufforderungUndStarteTimeout(String meldung,
            int zugNummer, int zugNummerFertig) {
        int timeoutInt = spiel.getTimeout();
        timeout = new Timeout(timeoutInt);
        timeoutThread = new Thread(timeout);
        
        if(!lost) {
            synchronized(timeoutThread) {
                timeoutThread.setName(
                        "Timeout_" + spiel.getName() + "_" + getFarbe() + "_" + getName());
                LOG.debug("Starte Timeout (" + timeoutInt + "ms) fuer: "
                        + meldung + " (" + zugNummer + "," + zugNummerFertig + ")");
                timeoutThread.start();
            }
            // Set before sending, so a fast reply already finds the expected step.
            setZugAbgabe(zugNummer);
            send(meldung);
            
            // Woken by setZugAbgabe's notifyAll or by the timer thread terminating, since a
            // terminating Java thread notifies waiters on its own monitor. The condition is
            // rechecked on every wake-up.
            while(getZugAbgabe() != zugNummerFertig && timeoutThread.isAlive()) {
                try {
                    synchronized(timeoutThread) {
                        timeoutThread.wait();
                    }
                } catch(InterruptedException e) {
                    LOG.error("Timeout interrupted.");
                }
            }
            // A reply arrived before the timer ended, so the timer is interrupted instead of left
            // running.
            if(timeoutThread.isAlive()) {
                synchronized(timeoutThread) {
                    LOG.debug("Stoppe Timeout");
                    timeoutThread.interrupt();
                }
            }
        } else if(!lostMessageSent) {
            spiel.sendAll("NACHRICHT " + farbe
                    + " Server teilt mit: Spielerin spielt ab sofort nicht mehr mit.");
            lostMessageSent = true;
        }
    } // sendeAufforderungUndStarteTimeout()
    
    /**
     * Synchronized so lines written by the game thread and the reader thread do not interleave,
     * with a flush after each line.
     */
    public synchronized void send(String s) {
        ausgang.println(s);
        ausgang.flush();
    } // send()
    
    public void bewegen(int amoebenNummer, int richtung) throws UngueltigeRichtungException {
        spiel.bewegen(getFarbe(), amoebenNummer, richtung);
    } // bewegen()
    
    /**
     * Setting lost and spielEnde ends run()'s loop. SPIEL_BEENDET goes out at most once and not
     * when the player asked to leave. The player is then removed from the game and her socket is
     * closed.
     */
    public void beendeSpiel(boolean aufEigenenWunsch) {
        setLost();
        spielEnde = true;
        ichWillRausAusDemSpiel = aufEigenenWunsch;
        if(!aufEigenenWunsch && !beendetMeldungGeschickt) {
            send("SPIEL_BEENDET");
            beendetMeldungGeschickt = true;
        }
        
        spiel.entferneSpielerin(this);
        
        try {
            spielerinSocket.close();
        } catch(IOException e) {
            LOG.error("Konnte Socket nicht schliessen.");
        }
    } // beendeSpiel()
    
    public boolean isLost() {
        return lost;
    } // isLost()
    
    public int getFarbe() {
        return farbe;
    } // getFarbe()
    
    public void setFarbe(int farbe) {
        this.farbe = farbe;
    } // setFarbe()
    
    public String getName() {
        return name;
    } // getName()
    
    public void setName(String name) {
        this.name = name;
    } // setName()
    
    public Socket getSpielerinSocket() {
        return spielerinSocket;
    } // getSpielerinSocket()
    
    /**
     * Null before initAmoeben; valid numbers are 0 to 6.
     */
    public Amoebe getAmoebe(int amoebenNummer) {
        if(amoeben == null) return null;
        return amoeben[amoebenNummer];
    } // getAmoebe()
    
    public Spiel getSpiel() {
        return spiel;
    } // getSpiel()
    
    public String toString() {
        return farbe + " " +  name;
    } // toString()
    
    /**
     * Synchronized because the reply handling writes it from the reader thread while
     * waehlePositionAufLaufbahn reads it.
     */
    public synchronized void setLaufbahnPosition(int position) {
        LOG.debug("Setze Position fuer Spielerin " + getFarbe() + " auf " + position);
        laufbahnPosition = position;
    } // setLaufbahnPosition()
    
    public int getBiopunkte() {
        return biopunkte;
    } // getBiopunkte()
    
    /**
     * A zero change sends nothing; otherwise the difference is broadcast, for example "BIOPUNKTE 2
     * 3" for +3.
     */
    public void incBiopunkte(int biopunkte) {
        if(biopunkte == 0) {
            return;
        }
        int anzahlVorher = getBiopunkte();
        this.biopunkte += biopunkte;
        spiel.sendAll("BIOPUNKTE " + getFarbe()
                + " " + (getBiopunkte()-anzahlVorher));
    } // incBiopunkte()
    
    /**
     * Throws and leaves the points unchanged if the result would be negative. Taking 2 broadcasts
     * "BIOPUNKTE 1 -2" for colour 1.
     */
    public void decBiopunkte(int biopunkte) throws NichtGenuegendBiopunkteException {
        if(biopunkte == 0) {
            return;
        }
        if(this.biopunkte - biopunkte < 0) {
            throw new NichtGenuegendBiopunkteException(
                    "Die Spielerin hat nicht mehr genuegend Biopunkte.");
        }
        this.biopunkte -= biopunkte;
        spiel.sendAll("BIOPUNKTE " + getFarbe()
                + " -" + biopunkte);
    } // decBiopunkte()
    
    public int getPunktzahl() {
        return punktzahl;
    }

    /**
     * The local punktzahl is not changed here; this forwards to the game, and the local value
     * changes only through setPunktzahl.
     */
    public void incPunktzahl(int punkte) {
        LOG.debug("Erhoehe Punktzahl der Farbe " + getFarbe() + " ("
                + getPunktzahl() + "P.) um " + punkte + " P.");
        spiel.incPunktzahl(farbe, punkte);
    } // incPunktzahl()
    
    protected void setPunktzahl(int punkte) {
        punktzahl = punkte;
    } // setPunktzahl()
    
    /**
     * Both dice are rolled together, and hatGewuerfelt stays true until resetWuerfel, which the
     * movement and defence fallbacks check.
     */
    public void wuerfeln() {
        wuerfelEins = Spiel.wuerfeln();
        wuerfelZwei = Spiel.wuerfeln();
        hatGewuerfelt = true;
    } // wuerfeln()
    
    public int getWuerfelEins() {
        return wuerfelEins;
    } // getWuerfelEins()
    
    public int getWuerfelZwei() {
        return wuerfelZwei;
    } // getWuerfelZwei()
    
    public synchronized int getZugAbgabe() {
        return zugAbgabe;
    } // getZugAbgabe()

    /**
     * Synchronized with getZugAbgabe. Before the first request there is no timer thread, so the
     * value is only stored.
     */
    public synchronized void setZugAbgabe(int zugAbgabe) {
        LOG.debug("zugAbgabe := " + zugAbgabe);
        this.zugAbgabe = zugAbgabe;
        if(timeoutThread == null) return;
        synchronized(timeoutThread) {
            timeoutThread.notifyAll();
        }
    } // setZugAbgabe()
    
    public boolean hatGen(int genNummer) {
        return gene[genNummer];
    } // hatGen()
    
    /**
     * Names of the owned genes in number order, each followed by a space.
     */
    public String getAlleGene() {
        String genString = "";
        for(int i = 0; i < 20; i++) {
            if(hatGen(i)) {
                genString += GenMenge.getGen(i).getName() + " ";
            }
        }
        return genString;
    } // getAlleGene()
    
    /**
     * Only sets the flag; bio point cost and broadcasts are not handled here.
     */
    public void kaufeGen(int genNummer) {
        gene[genNummer] = true;
    } // kaufeGen()
    
    /**
     * Clears the flag and tells the game which gene number was given up.
     */
    public void entferneGen(int genNummer) {
        gene[genNummer] = false;
        spiel.entferneGen(genNummer);
    } // entferneGen()

    /**
     * Sum of the sensitivities of all owned genes; berechnungGendefekte compares it against the
     * ozone thickness.
     */
    public int getEmpfindlichkeit() {
        int empfindlichkeit = 0;
        for(int i = 0; i < 20; i++) {
            if(gene[i]) {
                empfindlichkeit += GenMenge.getGen(i).getEmpfindlichkeit();
            }
        }
        return empfindlichkeit;
    } // getEmpfindlichkeit()

    /**
     * Unlike getAnzahlAmoebenAufSpielfeld, this expects initAmoeben to have run.
     */
    public boolean hatAmoebenAufSpielfeld() {
        for(int i = 0; i < amoeben.length; i++) {
            if(amoeben[i].istImSpielfeld()) {
                return true;
            }
        }
        return false;
    } // hatAmoebenAufSpielfeld()
    
    public int getAnzahlAmoebenAufSpielfeld() {
        if(amoeben == null) return 0;
        
        int anzahl = 0;
        for(int i = 0; i < amoeben.length; i++) {
            if(amoeben[i].istImSpielfeld()) {
                anzahl++;
            }
        }
        return anzahl;
    } // getAnzahlAmoebenAufSpielfeld()

    public int getAmoebeAmZug() {
        return amoebeAmZug;
    } // getAmoebeAmZug()
    
    public void setAmoebeAmZug(int amoebeAmZug) {
        this.amoebeAmZug = amoebeAmZug;
    } // setAmoebeAmZug()
    
    public boolean hatAmoebeAufSpielfeldchen(Position position) {
        for(int i = 0; i < amoeben.length; i++) {
            if(amoeben[i].getPosition().equals(position)) {
                return true;
            }
        }
        return false;
    } // hatAmoebeAufSpielfeldchen()
    
    /**
     * Checks only the given amoeba number 0 to 6.
     */
    public boolean hatAmoebeAufSpielfeldchen(Position position, int amoebe) {
        return amoeben[amoebe].getPosition().equals(position);
    } // hatAmoebeAufSpielfeldchen()
    
    public void setParasitismus(int gegenFarbe) {
        parasitismus = gegenFarbe;
    } // setParasitismus()
    
    public int getParasitismus() {
        return parasitismus;
    } // getParasitismus()
    
    public boolean isZweitesMalBewegen() {
        return zweitesMalBewegen;
    } // isZweitesMalBewegen()
    
    public int getGegnerinFarbe() {
        return gegnerinFarbe;
    } // getGegnerinFarbe()
    
    public int getGegnerinAmoebe() {
        return gegnerinAmoebe;
    } // getGegnerinAmoebe()

    /**
     * Only sets the flag; abwehr clears it before its prompt and again afterwards.
     */
    public void setVerteidigungErfolgreich() {
        verteidigungErfolgreich = true;
    } // setVerteidigungErfolgreich()
    
    public int getAnzahlGene() {
        int anzahlGene = 0;
        for(int i = 0; i < gene.length; i++) {
            if(gene[i]) {
                anzahlGene++;
            }
        }
        return anzahlGene;
    } // getAnzahlGene()
    
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public int[] getTentakelNaehrstoffe()
	{
		return tentakelNaehrstoffe;
	}
	
	public void setTentakelNaehrstoffe(int[] tentakelNaehrstoffe)
	{
		this.tentakelNaehrstoffe = tentakelNaehrstoffe;
	}
	
	public boolean isTentakelt()
	{
		return tentakelt;
	}
	
	public void setTentakelt(boolean tentakelt)
	{
		this.tentakelt = tentakelt;
	}
	
	public void setGeklammert(boolean geklammert)
	{
		this.geklammert = geklammert;
	}
	
	/**
	 * Index is the amoeba number 0 to 6, as scanned by the clamp loops after spiel.klammern.
	 */
	public boolean isKlammerAmoeben(int i)
	{
		return klammerAmoeben[i];
	}
	
	public void setKlammerAmoeben(int i)
	{
		this.klammerAmoeben[i] = true;
	}
	
	public void resetKlammerAmoeben(int i)
	{
		this.klammerAmoeben[i] = false;
	}
	
	/**
	 * abwehr resets this to 0 before each defence prompt.
	 */
	public void setGeflohen(int geflohen)
	{
		this.geflohen = geflohen;
	}
	
	public int getGeflohen()
	{
		return geflohen;
	}
	
	public boolean isVerteidigt()
	{
		return verteidigt;
	}
	
	public void setVerteidigt(boolean verteidigt)
	{
		this.verteidigt = verteidigt;
	}
	
	/**
	 * Position at the start of the current defence; after abwehr it is
	 * Konstanten.NICHT_AUF_DEM_SPIELFELD.
	 */
	public Position getPositionVorFlucht()
	{
		return positionVorFlucht;
	}
	
	/**
	 * beendeSpiel uses this flag so SPIEL_BEENDET is sent at most once.
	 */
	public boolean isBeendetMeldungGeschickt()
	{
		return beendetMeldungGeschickt;
	}
	
	public void setBeendetMeldungGeschickt(boolean beendetMeldungGeschickt)
	{
		this.beendetMeldungGeschickt = beendetMeldungGeschickt;
	}

}
