package valnerel.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementiert den Server, der eine Verbindung mit einem Spielerinnen-Client
 * aufbaut und das Spiel ueberwacht
 *
 */
public class UrServer implements Runnable {
    private static final Logger LOG = Logger.getLogger(UrServer.class);

    /** der Server-Socket fuer die Spielerinnen */
    private static ServerSocket serverSocket;
    /** der Steuerungs-Socket */
    private static ServerSocket steuerSocket;

    /** Port fuer reguelaeren Gebrauch */
    private static int PORT = 14195;
    /** Port zur Administration des Servers */
    private static int STEUER_PORT = PORT + 1;
    /** gibt an, ob der Server im Ligabetrieb laeuft */
    private static boolean turnierModus = false;
    /** gibt an, ob der Server ueber den Port STEUER_PORT administriert werden 
     * kann */
    private static boolean mitSteuerung = true;
    /** gibt an, ob der Server gerade (noch) laeuft */
    private static boolean serverLaeuft = true;
    /** Archiv des Servers*/
    private static Hashtable spiele = new Hashtable();

    /**
     * Liefert true, solange die Spielliste noch nicht voll ist.
     */
    public static boolean darfSpielAnlegen() {
        // The limit is exactly 20 games; compares with == so it relies on the table never growing
        // past 20 through other paths.
        if (spiele.size() == 20) {
            return false; // Spielliste voll
        }
        return true; // es darf ein neues Spiel angelegt werden
    }

    /**
     * Startet den Server.
     */
    public static void startServer() {
        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException ioe) {
            LOG.info("Serverport (" + PORT + ") bereits belegt.");
            LOG.info("Pruefen sie, ob bereits ein Server laeuft\n " +
                    "oder ein anderes Programm diesen Port verwendet.");
            // Without the game port nothing else starts, including the control port.
            return; // Abbruch
        }
        LOG.info("UrServer auf Port " + serverSocket.getLocalPort()
                + " gestartet");

        if (mitSteuerung) {
            try {
                steuerSocket = new ServerSocket(STEUER_PORT);
                SteuerungsVerarbeiter ch = new SteuerungsVerarbeiter(
                        steuerSocket);
                Thread cht = new Thread(ch);
                cht.setName("SteuerungsVerarbeiter");
                cht.start();
            } catch (IOException ioe) {
                LOG.info("Port fuer die Steuerung (" + STEUER_PORT
                        + ") bereits belegt.");
                LOG.info("pruefen sie, ob bereits ein Server laeuft\n " +
                        "oder ein anderes Programm diesen Port verwendet");
            }
        }
        if (steuerSocket == null) {
            LOG.info("Kein Steuerungssocket gestartet");
        } else {
            LOG.info("Steuerungssocket auf Port " + steuerSocket.getLocalPort()
                    + " gestartet");
        }

        // jetzt kann der Server nach Verbindungen warten
        
        while (serverLaeuft) {
            Socket spielerinnenSocket = null;
            try {
                spielerinnenSocket = serverSocket.accept();
                LOG.info("Verbindung angenommen auf "
                        + spielerinnenSocket);
            } catch (IOException e) {
                LOG.fatal("Konnte Verbindung auf Socket nicht annehmnen.");
            }

            // Makes sure a joinable game named "spiel" exists before each connection is served,
            // replacing it once it has ended.
            immerSpiel();

            // If accept failed the socket is still null and is passed on as is.
            new NachrichtenVerarbeiter(spielerinnenSocket);
        }
        return;
    }
    
    // legt das Spiel "spiel" neu an, wenn es fehlt oder beendet ist
    private static void immerSpiel() {
        if (!spiele.containsKey("spiel") ||
                ((Spiel)spiele.get("spiel")).isSpielBeendet()) {
            // Fixed test game: four players, name "spiel", password "passwd", test timeout.
            Spiel spiel = new Spiel(4, "spiel", "passwd", Konstanten.TEST_TIMEOUT);
            spiele.put(spiel.getName(), spiel);
        }
    }

    /** 
     * Liefert true, wenn der UrServer gerade (noch) laeuft, daher false, wenn
     * er gestoppt wurde. 
     * @return
     */
    public static boolean isServerLaeuft() {
        return serverLaeuft;
    }

    /**
     * Liefert true, wenn der UrServer im Turniermodus arbeitet.
     * @return
     */
    public static boolean isTurnierModus() {
        return turnierModus;
    }

    /**
     * Beendet den Server.
     */
    public static void stopServer() {
        // Clearing the flag first stops both accept loops from starting new sessions.
        serverLaeuft = false;
        // Spiele beenden
        Enumeration spielliste = spiele.elements();
        Spiel spiel;
        while (spielliste.hasMoreElements()) {
            spiel = (Spiel) spielliste.nextElement();
            spiel.beendeSpiel();
            LOG.info(spiel + " beendet.");
        }
        // UrServer beenden
        try {
            // exit normally does not return, so the log line below only runs if exit throws a
            // SecurityException.
            System.exit(0);
            LOG.info("UrServer auf Port " + serverSocket.getLocalPort()
                    + " beendet.");
        } catch (SecurityException se) {
            LOG.info("UrServer nicht beendet. SecurityException");
        }
    }

    /**
     * Startet den Server neu.
     */
    public static void restartServer() {
        // Spiele beenden
        Enumeration spielliste = spiele.elements();
        Spiel spiel;
        while (spielliste.hasMoreElements()) {
            spiel = (Spiel) spielliste.nextElement();
            spiel.beendeSpiel();
            LOG.info(spiel + " beendet.");
        }
    }

    public void run() {
        startServer();
    }

    /**
     * Startet den Server mit den Kommandozeilenparametern aus
     * Konstanten.HELP_OUTPUT.
     *
     * @param args
     */
    public static void main(String[] args) {
        Level level = Level.INFO;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            try {
                if (arg.equals("hilfe")) {
                    System.out.println(Konstanten.HELP_OUTPUT);
                    System.exit(0);
                } else if (arg.equals("version")) {
                    System.out.println(Spiel.version);
                    System.exit(0);
                } else if (arg.equals("debug")) {
                    level = Level.DEBUG;
                } else if (arg.equals("turnier")) {
                    turnierModus = true;
                } else if (arg.startsWith("timeout=")) {
                    Konstanten.TEST_TIMEOUT = Integer.parseInt(arg.substring(8));
                } else if (arg.startsWith("port=")) {
                    PORT = Integer.parseInt(arg.substring(5));
                    STEUER_PORT = PORT + 1;
                } else if (arg.equals("steuerung_aus")) {
                    mitSteuerung = false;
                } else {
                    // unbekannter Parameter: wie eine falsche Zahl
                    throw new NumberFormatException(arg);
                }
            } catch (NumberFormatException e) {
                System.out.println(Konstanten.HELP_OUTPUT);
                System.exit(1);
            }
        }
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(level);
        startServer();
    }

    /**
     * Liefert das zu einem Namen passende Spiel.
     *
     * @param name
     * @return
     */
    public static Spiel getSpiel(String name) {
        // Returns null if no game has this name.
        return (Spiel) spiele.get(name);
    }

    public static int getAnzahlSpiele() {
        return spiele.size();
    }

    public static boolean spielVorhanden(String name) {
        return spiele.containsKey(name);
    }

    /**
     * nimmt ein neues Spiel in die Spieleliste (Archiv) auf.
     *
     * @param spiel
     */
    public static void nimmSpielAuf(String name, Spiel spiel) {
        spiele.put(name, spiel);
    }

    /**
     * loescht ein Spiel aus der Spieleliste (Archiv)
     *
     * @param name
     */
    public static void loescheSpiel(String name) {
        spiele.remove(name);
    }

    /**
     * liefert alle Spielnamen.
     *
     * @return
     */
    public static Enumeration getSpielNamen() {
        return spiele.keys();
    }    
}
