package valnerel.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Repräsentiert eine Zuschauerin, die einem Spiel zusieht und dort
 * Spielfeld und Status abfragen darf.
 * 
 */
public class Zuschauerin implements Runnable {
    private static Logger LOG = Logger.getLogger(Zuschauerin.class);
    /** Nachrichtenvorverarbeiter */
    private NachrichtenVorverarbeiter nachVorVer;
    /** das momentane Spiel */
    private Spiel spiel;

    private Socket zuschauerinSocket;
    private String name;
    private PrintWriter ausgabe;
    private boolean spielEnde = false;
    private boolean ichWillRausAusDemSpiel = false; // Abmelden oder nicht

    /**
     * @param spiel in dem Spiel, in dem ich mich befinde
     * @param socket mein persoenlicher Socket
     */
    public Zuschauerin(Spiel spiel, Socket socket, PrintWriter ausgabe) {
        zuschauerinSocket = socket;
        this.spiel = spiel;
        this.ausgabe = ausgabe;
        nachVorVer = new NachrichtenVorverarbeiter(socket);
    }

    /**
     * gibt den Namen der Zuschauerin zurueck.
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * setzt den Namen der Zuschauerin.
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Schickt uebers Netz zum Zuschauerinnen-Client eine Nachricht
     *
     * @param s - die Nachricht
     */
    public synchronized void send(String s) {
        ausgabe.println(s);
        ausgabe.flush();
    }

    /**
     * die Zuschauerin aus dem Spiel entfernen und den Socket schliessen
     *
     * @param aufEigenenWunsch - ob das Spiel auf eigenen Wunsch oder
     *            unsanktioniert beendet wurde
     */
    public void beendeSpiel(boolean aufEigenenWunsch) {
        // Only an ending not asked for by the spectator is announced with SPIEL_BEENDET, and
        // println does not flush, so it may not be sent before the socket closes.
        if (!aufEigenenWunsch) {
            ausgabe.println("SPIEL_BEENDET");
        }
        ichWillRausAusDemSpiel = aufEigenenWunsch;
        // Setting spielEnde stops the read loop in run and keeps run from removing the spectator a
        // second time.
        spielEnde = true;

        // Zuschauerin aus dem Spiel entfernen
        spiel.entferneZuschauerin(this);

        socketSchliessen();
    }

    /** Schliesst den Socket der Zuschauerin. */
    private void socketSchliessen() {
        try {
            zuschauerinSocket.close();
        } catch (IOException e) {
            LOG.error("Konnte den Zuschauerinsocket nicht schliessen.");
        }
    }

    /*
     * Sendet Status und Spielfeld und analysiert danach die eingehenden
     * Nachrichten.
     *
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Zuschauerin soll gleich wissen, woran sie ist.
        try {
            // Status and field go out first so the client knows the state without asking; a
            // missing game shows up as a NullPointerException.
            sendeSpielstatus();
            sendeSpielfeld();
        } catch (NullPointerException npe) {
            // spiel nicht erzeugt
            LOG.debug("Spiel noch nicht erzeugt.");
        }
        try {
            // getInputStream throws once the socket is closed, which ends the loop through the
            // catch below.
            while (!ichWillRausAusDemSpiel && spielEnde != true &&
               (zuschauerinSocket.getInputStream()) != null) {
               bearbeiteNachrichten();
            }
        } catch (IOException e) {
            LOG.debug("Der Socket ist jetzt ganz weg.");
        }
        // Reached without beendeSpiel only when the connection dropped, so the spectator still has
        // to be removed here.
        if(spielEnde == false) {
            // die Zuschauerin hat die Verbindung unerlaubt beendet
            LOG.debug("Habe eine Zuschauerin verloren");
            // Zuschauerin aus dem Spiel entfernen
            spiel.entferneZuschauerin(this);
        }

        LOG.debug("Beende mich.");
    } // run()

    /**
     * Zuschauerin moechte Spielstatus haben
     */
    private void sendeSpielstatus() {
        LOG.debug("Sende Status an: " + name);
        send(spiel.spielStatus());
    }

    /**
     * Zuschauerin moechte Spielfeld haben
     */
    private void sendeSpielfeld() {
        try {
            LOG.debug("Sende Spielfeld an: " + name);
            // The field is framed by a header with its 5 by 5 size and an end marker.
            send(
                    "SPIELFELD 5 5\n"
                    + spiel.getSpielfeld().toString()
                    + "SPIELFELD_ENDE"
                );
        } catch (NullPointerException npe) {
            // spiel nicht erzeugt
            LOG.debug("Spiel noch nicht erzeugt.");
            send(Konstanten.fehlerMeldung(26));
        }
    }
    
    /**
     * Liest eine Nachricht vom Zuschauer-Client und verarbeitet sie
     */
    public void bearbeiteNachrichten() {
        // naechste Nachricht einlesen
        String naechsteNachricht = nachVorVer.holeTeilnachricht();
        // Null means the peer is gone; the socket is closed, so the caller's next stream access
        // ends its loop.
        if (naechsteNachricht == null) {
            // andere Seite ist tot
            socketSchliessen();
            return;
        }

        try {
            // Every message is acknowledged, including unknown ones, which are then silently
            // ignored.
            nachVorVer.akzeptiereNachricht(naechsteNachricht);
        } catch (FalschesDatumException e) {
           LOG.debug(e.toString());
        }

        // Entsprechende Methode aufrufen
        if (naechsteNachricht.equals("ABMELDEN")) { // ABMELDEN?
            LOG.info("Melde mich am Server ab: " + name + ".");
            beendeSpiel(true);
        } else if (naechsteNachricht.equals("SPIELFELD")) { // SPIELFELD?
            sendeSpielfeld();
        } else if (naechsteNachricht.equals("STATUS")) { // STATUS?
            sendeSpielstatus();
        }
    } // bearbeiteNachrichten()
} // Zuschauerin
