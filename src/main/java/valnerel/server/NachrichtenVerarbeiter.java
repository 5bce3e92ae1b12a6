package valnerel.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Diese Klasse wird gestartet, wenn eine neue Verbindung vom Spieleserver
 * erhalten wurde. Folgende Aufgaben hat der Nachrichtenverarbeiter:
 * <ul>
 * <li>Eine neue Spielerin bei einem Spiel anmelden</li>
 * <li>Ein neues Spiel anlegen</li>
 * <li>Alle Spiele auflisten</li>
 * <li>Eine Zuschauerin bei einem Spiel anmelden</li>
 * </ul>
 * 
 * 
 */
public class NachrichtenVerarbeiter implements Runnable {

	/**
	 * Der Logger
	 */
	private static Logger LOG = Logger.getLogger(NachrichtenVerarbeiter.class);

	/**
	 * Das Socket, ueber das mit der anderen Seite verbunden ist
	 */
	private Socket spielerinnenSocket;

	/**
	 * Der Ausgabestrom, durch den der Output geht
	 */
	private PrintWriter ausgabe;

	/**
	 * Der Nachrichtenvorverarbeiter zum zerlegen der Nachrichten
	 */
	private NachrichtenVorverarbeiter nachVorver;

	/**
	 * Mein eigener Thread
	 */
	private Thread meinThread;

	/**
	 * Solange diese Variable true ist, laeuft die run()-Methode
	 */
	private boolean running = true;

	/**
	 * Erzeugt einen neuen Verarbeiter fuer eingehende Nachrichten
	 * 
	 * @param spielerinnenSocket
	 *            Das Socket, ueber das gesendet und empfangen wird
	 */
	public NachrichtenVerarbeiter(Socket spielerinnenSocket) {
		this.spielerinnenSocket = spielerinnenSocket;
		// The thread starts inside the constructor, so run() may begin before the caller gets the
		// object back.
		meinThread = new Thread(this);
		meinThread.setName("NV_" + spielerinnenSocket.getInetAddress().getHostAddress()
				+ ":" + spielerinnenSocket.getPort());
		meinThread.start();
	}

	/**
	 * Verarbeitet die Nachrichten, die an den Server geschickt werden
	 */
	public void run() {
		// Nachrichtenpuffer anlegen
		nachVorver = new NachrichtenVorverarbeiter(spielerinnenSocket);
		// PrintWriter, um etwas durch das Socket zu schicken
		try {
			ausgabe = new PrintWriter(new OutputStreamWriter(spielerinnenSocket
					.getOutputStream(), "UTF-8"), true);
		} catch (IOException e) {
			LOG.error("Konnte PrintWriter nicht erstellen. Beende mich.");
			this.verbindungTrennen();
			// With no writer, the loop below never runs and the handler ends at once.
			running = false;
		}

		// run() laeuft solange das Socket verbunden ist und running gesetzt ist.
		while (this.spielerinnenSocket.isConnected() && this.running) {

			// Die naechste Nachricht holen
			String naechsteNachricht = nachVorver.holeTeilnachricht();

			// null means the peer closed the stream; the socket is closed too. continue re-checks
			// running, which ends the loop.
			if (naechsteNachricht == null) {
				LOG.info("Andere Seite ist tot ... beende Nachrichtenbearbeitung");
				this.verbindungTrennen();
				this.running = false;
				continue;
			}

			if (naechsteNachricht.equals("PING")) {
				try {
					nachVorver.akzeptiereNachricht("PING");
				} catch (FalschesDatumException fde) {
					// Kann ja gar nicht sein
					LOG.error("Huch?! Die Nachricht war doch da!");
				}
				this.send("PONG");
			} else if (naechsteNachricht.equals("VERSION")) {
				try {
					nachVorver.akzeptiereNachricht("VERSION");
				} catch (FalschesDatumException fde) {
					// Kann ja gar nicht sein
					LOG.error("Huch?! Die Nachricht war doch da!");
				}
				this.send("VERSION " + Spiel.version);
			} else if (naechsteNachricht.equals("TEILNEHMEN")) {
				try {
					// Sub-methods that parse a message consume its parts themselves through
					// holeString and holeInteger.
					this.teilnehmenAnSpiel();
				} catch (FalschesDatumException e) {
					this.send(Konstanten.fehlerMeldung(13, e.getMessage()));
				} catch (SpielBereitsVollException e) {
					this.send(Konstanten.fehlerMeldung(28));
				} catch (Exception e) {
					// Explizite Exception: Spiel nicht gefunden, ist schon
					// beendet oder das Passwort ist nicht richtig
					// Dann liegt jeweils eine Fehlermeldung des Servers vor,
					// die schon verschickt wurde.
				}
			} else if (naechsteNachricht.equals("ZUSCHAUEN")) {
				try {
					this.zuschauenBeiSpiel();
				} catch (FalschesDatumException e) {
					this.send(Konstanten.fehlerMeldung(13, e.getMessage()));
				} catch (SpielNichtVorhandenException e) {
					this.send(Konstanten.fehlerMeldung(27));
				} catch (SpielBeendetException e) {
					this.send(Konstanten.fehlerMeldung(26));
				}
			} else if (naechsteNachricht.equals("NEU")) {
				this.neuesSpiel();
			} else if (naechsteNachricht.equals("LISTE")) {
				this.listeSpiele();
			} else if (naechsteNachricht.equals("STATUS")) {
				try {
					this.zeigeSpielstatus();
				} catch (SpielNichtVorhandenException e) {
					this.send(Konstanten.fehlerMeldung(27, e.getMessage()));
				}
			} else if (naechsteNachricht.equals("ABMELDEN")) {
				this.verbindungTrennen();
				this.running = false;
			} else {
				try {
					// The message is consumed before it is answered, so an unknown message cannot
					// loop forever.
					nachVorver.akzeptiereNachricht(naechsteNachricht);
					// Blank lines are consumed silently and get no error reply.
					if (naechsteNachricht.trim().length() == 0) {
						// Leerzeile ignorieren
						continue;
					}
					this.send(Konstanten.fehlerMeldung(30, naechsteNachricht));
					LOG
							.debug("Ignoriere unbekannte Nachricht: "
									+ naechsteNachricht);
				} catch (FalschesDatumException fde) {
					LOG
							.warn("Problem mit Nachricht :( "
									+ fde.getMessage());
				}
			}
		}
		LOG.debug("Beende Nachrichtenverarbeiter.");
	}

	/**
	 * Verschickt den aktuellen Status des angefragten Spiels.
	 * 
	 * @throws SpielNichtVorhandenException
	 */
	private void zeigeSpielstatus() throws SpielNichtVorhandenException {
		LOG.debug("Spielstatus angefordert.");
		String name = null;
		try {
			name = nachVorver.holeString("STATUS");
		} catch (FalschesDatumException e) {
			// The message was already identified as STATUS, so this branch is not expected to run.
			// If it does, nothing is sent back.
			LOG.error("Ach du Schreck. Was soll das denn??");
			return;
		}
		LOG.debug("Spielstatus fuer Spiel \"" + name + "\"");
		if (!UrServer.spielVorhanden(name)) {
			throw new SpielNichtVorhandenException();
		}
		this.send(UrServer.getSpiel(name).spielStatus());
	}

	/**
	 * Gibt eine Liste alle Spiele zurueck und versendet sie.
	 */
	private void listeSpiele() {
		try {
			nachVorver.akzeptiereNachricht("LISTE");
		} catch (FalschesDatumException e) {
			// Die Nachricht wurde bereits als LISTE erkannt
		}
		this.send("SPIELE " + UrServer.getAnzahlSpiele());
		for (Enumeration spiele = UrServer.getSpielNamen(); spiele
				.hasMoreElements();) {
			Spiel aktuellesSpiel = UrServer.getSpiel((String) spiele
					.nextElement());
			int isPublic = 0;
			// An empty password marks the game as public (1). Any other password gives 0.
			if (aktuellesSpiel.getPasswort().length() == 0) {
				isPublic = 1;
			}
			int status = 0;
			if (aktuellesSpiel.isSpielLaeuft()) {
				status = 1;
			}
			// Checked after "running", so a finished game always reports 2 over 1. A game in
			// neither state reports 0.
			if (aktuellesSpiel.isSpielBeendet()) {
				status = 2;
			}
			this.send("SPIEL " + aktuellesSpiel.getName() + " " + isPublic
					+ " " + status + " "
					+ aktuellesSpiel.getAngemeldeteSpielerinnen() + " "
					+ aktuellesSpiel.getAnzahlSpielerinnen());
		}
	}
	
	/**
	 * Erstellt ein neues Spiel mit den uebergebenen Parametern.
	 */
	private void neuesSpiel() {
		LOG.debug("Neues Spiel beantragt.");
		try {
			if(!UrServer.darfSpielAnlegen()) {
				LOG.info("Es darf kein weiteres Spiel angemeldet werden");
				this.send(Konstanten.fehlerMeldung(15));
				// NEU is consumed here, because the early return skips holeInteger, which would
				// otherwise consume it.
				nachVorver.akzeptiereNachricht("NEU");
				return;
			}

			int anzSp = nachVorver.holeInteger("NEU");

			// Only 3 or 4 players are allowed, matching the counts the Konstanten helpers support.
			if (anzSp < 3 || anzSp > 4) {
				this.send(Konstanten.fehlerMeldung(4));
				LOG.debug("Anzahl Spielerinnen muss zwischen 3 und 4 liegen.");
				return;
			}

			String name = null;
			try {
				name = nachVorver.holeString("NAME");
			} catch (FalschesDatumException e) {
				// Dann stecken wir fest, da der Puffer bereits veraendert
				// wurde.
				// Also raeumen wir lieber auf ;)
				nachVorver.akzeptiereNachricht(nachVorver
						.holeTeilnachricht());
				throw new FalschesDatumException("Unerwartete Nachricht");
			}
			// \w* accepts an empty name, which is handled below by generating one.
			if (!name.matches("\\w*")) {
				throw new FalschesDatumException("Name enthaelt ungueltige Zeichen");
			}
			Konstanten.pruefeString(name);
			// Namenlaenge reduzieren
			if (name.length() > 15) {
				// A name longer than 15 characters keeps only its first 14. A 20-character name
				// becomes 14.
				String nameneu = name.substring(0, 14);
				LOG.info("Verkuerze \"" + name + "\" auf \"" + nameneu
						+ "\".");
				name = nameneu;
			}

			String passwort = null;
			try {
				passwort = nachVorver.holeString("PASSWORT").trim();
			} catch (FalschesDatumException e) {
				// Dann stecken wir fest, da der Puffer bereits veraendert
				// wurde.
				// Also raeumen wir lieber auf ;)
				nachVorver.akzeptiereNachricht(nachVorver
						.holeTeilnachricht());
				throw new FalschesDatumException("Unerwartete Nachricht");
			}
			if (!passwort.matches("\\w*")) {
				throw new FalschesDatumException(
						"Passwort enthaelt ungueltige Zeichen");
			}
			Konstanten.pruefeString(passwort);
			// Passwortlaenge reduzieren
			if (passwort.length() > 15) {
				String passwortneu = passwort.substring(0, 14);
				LOG.info("Verkuerze Passwort.");
				passwort = passwortneu;
			}
			// Wenn der Name leer ist, finde einen passenden aus
			if (name.length() == 0) {
				int i = 0;
				// Tries unbenannt0, unbenannt1 and so on until it finds a name that no registered
				// game has.
				name = "unbenannt" + (i++);
				while (UrServer.spielVorhanden(name)) {
					name = "unbenannt" + (i++);
				}
				LOG.info("Namenloses Spiel, vergebe Namen: " + name);
			}

			int timeout = 0;
			try {
				timeout = nachVorver.holeInteger("TIMEOUT");
			} catch (FalschesDatumException e) {
				// Dann stecken wir fest, da der Puffer bereits veraendert
				// wurde.
				// Also raeumen wir lieber auf ;)
				nachVorver.akzeptiereNachricht(nachVorver
						.holeTeilnachricht());
				throw new FalschesDatumException();
			}

			// Timeout darf nicht 0 sein oder kleiner als 100
			if (timeout == 0) {
				// 0 selects the default of 180000 ms. Values from 1 to 99 become 100. Values above
				// 900000 are capped.
				timeout = Konstanten.DEFAULT_TIMEOUT;
			}
			if (timeout < 100) {
				timeout = 100;
			}
			// Timeout darf nicht unmenschlich lang sein
			if (timeout > Konstanten.MAX_TIMEOUT) {
				timeout = Konstanten.MAX_TIMEOUT;
			}
			try {
				NachrichtenVerarbeiter.neuesSpielAnmelden(anzSp, name, passwort, timeout);
				LOG.info("Neues Spiel " + name + " erzeugt mit " + anzSp
						+ " Spielern und Timeout " + timeout);
				this.send("SPIEL_ANGEMELDET " + name);
			} catch (NameBereitsVergebenException e) {
				LOG.debug("Ein Spiel dieses Namens existiert bereits");
				this.send(Konstanten.fehlerMeldung(16));
				return;
			}

		} catch (FalschesDatumException e) {
			LOG.debug("Fehler in der Anmeldung: " + e.getMessage());
			this.send(Konstanten.fehlerMeldung(13, e.getMessage()));
		}
	}

	/**
	 * Legt ein neues Spiel an, das angemeldet werden kann und nimmt es beim
	 * UrServer auf.
	 * 
	 * @param anzSp
	 *            Anzahl Spielerinnen
	 * @param name
	 *            Name des Spiels
	 * @param passwd
	 *            Passwort des Spiels
	 * @param timeout
	 *            Timeout (in ms) für das Spiel
	 * @throws NameBereitsVergebenException
	 *             wenn ein nicht beendetes Spiel unter dem selben Namen bereits
	 *             exisitert.
	 */
	private static synchronized void neuesSpielAnmelden(int anzSp, String name, String passwd, int timeout) throws NameBereitsVergebenException{

		if (UrServer.spielVorhanden(name)) {
			Spiel s = UrServer.getSpiel(name);
			// A game named exactly "spiel" is ended first, so its name can always be taken over by
			// a new game.
			if(s.getName().equals("spiel")) {
				s.beendeSpiel();
			}
			// Only a finished game may be replaced under the same name. A running or waiting game
			// blocks it.
			if(!s.isSpielBeendet()) {
				throw new NameBereitsVergebenException();
			}
		}

		Spiel spiel = new Spiel(anzSp, name, passwd, timeout);
		// Registers the game under the given name, replacing any finished game that had it.
		UrServer.nimmSpielAuf(name, spiel);
	}
	
	/**
	 * Nimmt eine Spielerin bei einem Spiel auf und startet alle Threads,
	 * die dazu notwendig sind.
	 * @throws Exception Spiel nicht gefunden, Spiel schon beendet oder falsches Passwort
	 * @throws SpielBereitsVollException 
	 */
	private void teilnehmenAnSpiel() throws FalschesDatumException,
			SpielBereitsVollException, Exception {
		LOG.debug("Neue Spielerin meldet sich an.");
		String name = nachVorver.holeString("TEILNEHMEN");
		String passwort = nachVorver.holeString("PASSWORT");
		// The password is cut the same way as in neuesSpiel, so a long password still matches the
		// stored one.
		if (passwort.length() > 15) {
			passwort = passwort.substring(0, 14);
		}
		Spiel spiel = UrServer.getSpiel(name);
		if (spiel == null) {
			LOG.debug("Spiel " + name + " nicht vorhanden");
			this.send(Konstanten.fehlerMeldung(27));
			throw new Exception();
		}

		if (spiel.isSpielBeendet()) {
			LOG.debug("Das Spiel ist schon beendet. Anmeldung unmoeglich.");
			this.send(Konstanten.fehlerMeldung(26));
			throw new Exception();
		}

		if (!spiel.pruefePasswort(passwort)) {
			LOG.debug("Falsches Passwort");
			this.send(Konstanten.fehlerMeldung(8));
			throw new Exception();
		}
		
		String spielerinName = null;
		try {
			spielerinName = nachVorver.holeString("NAME");
		} catch (FalschesDatumException e) {
			// Dann stecken wir fest, da der Puffer bereits veraendert wurde.
			// Also raeumen wir lieber auf ;)
			nachVorver.akzeptiereNachricht(nachVorver.holeTeilnachricht());
			throw new FalschesDatumException("Unerwartete Nachricht");
		}
		// Requires at least one character. Spaces are allowed, but no other whitespace.
		if (!spielerinName.matches("[\\S ]+")) {
			throw new FalschesDatumException(
					"Name ist zu kurz oder enthaelt ungueltige Zeichen");
		}
		Konstanten.pruefeString(spielerinName);

		if (spielerinName.length() > 15) {
			String nameneu = spielerinName.substring(0, 14);
			LOG.info("Verkuerze \"" + spielerinName + "\" auf \"" + nameneu
					+ "\".");
			spielerinName = nameneu;
		}

		// The Spielerin takes over the socket and the writer from here on.
		Spielerin spielerin = new Spielerin(spiel, spielerinnenSocket, ausgabe);
		spielerin.setName(spielerinName);
		spiel.nimmSpielerinAuf(spielerin);
		Thread t = new Thread(spielerin, spiel.getName() + "_" + spielerin.getFarbe() + "_" + spielerinName);
		t.start();
		Thread spielThread = spiel.getThread();
		// getThread may return null. When it does not, that thread is started here.
		if(spielThread != null) {
			spielThread.start();
		}
		// The socket now belongs to the Spielerin thread. This reader stops so that the two do not
		// compete for incoming data.
		this.running = false;

	}
	
	/**
	 * Nimmt eine Zuschauerin bei einem Spiel auf.
	 * @throws SpielBeendetException 
	 */
	private void zuschauenBeiSpiel() throws FalschesDatumException, SpielNichtVorhandenException, SpielBeendetException {
		LOG.debug("Neue Zuschauerin meldet sich an.");
		String name = nachVorver.holeString("ZUSCHAUEN");
		Spiel spiel = UrServer.getSpiel(name);
		if (spiel == null) {
			LOG.debug("Spiel " + name + " nicht vorhanden");
			throw new SpielNichtVorhandenException();
		}

		if (spiel.isSpielBeendet()) {
			LOG.debug("Das Spiel ist schon beendet.");
			throw new SpielBeendetException();
		}

		String zuschauerinName = null;
		try {
			zuschauerinName = nachVorver.holeString("NAME");
		} catch (FalschesDatumException e) {
			// Dann stecken wir fest, da der Puffer bereits veraendert wurde.
			// Also raeumen wir lieber auf ;)
			nachVorver.akzeptiereNachricht(nachVorver.holeTeilnachricht());
			throw new FalschesDatumException("Unerwartete Nachricht");
		}
		if (!zuschauerinName.matches("[\\S ]+")) {
			throw new FalschesDatumException(
					"Name ist zu kurz oder enthaelt ungueltige Zeichen");
		}
		Konstanten.pruefeString(zuschauerinName);

		if (zuschauerinName.length() > 15) {
			String nameneu = zuschauerinName.substring(0, 14);
			LOG.info("Verkuerze \"" + zuschauerinName + "\" auf \"" + nameneu
					+ "\".");
			zuschauerinName = nameneu;
		}

		// The Zuschauerin takes over the socket and the writer in the same way as a Spielerin.
		Zuschauerin zuschauerin = new Zuschauerin(spiel, spielerinnenSocket,
				ausgabe);
		zuschauerin.setName(zuschauerinName);
		spiel.nimmZuschauerinAuf(zuschauerin);
		Thread t = new Thread(zuschauerin);
		t.setName("Zuschauerin_" + zuschauerinName);
		t.start();
		// Ownership of the socket passes to the Zuschauerin thread, so this loop ends.
		this.running = false;
		LOG.debug("Aus Zuschauerin anmelden raus.");
	}
	
	/**
	 * Trennt die Verbindung zur Spielerin, also schliesst einfach das Socket.
	 */
	private void verbindungTrennen() {
		try {
			spielerinnenSocket.close();
		} catch (IOException ioe) {
			LOG.error("Konnte Spielerinnensocket nicht schliessen!");
		}
	}

	/**
	 * Verschickt einen String an die andere Seite durch das 
	 * PrintWriter-Objekt
	 * @param s
	 */
	private void send(String s) {
		// The writer was created with autoflush, so println already flushes. The explicit flush
		// keeps the send immediate either way.
		ausgabe.println(s);
		ausgabe.flush();
	}

}
