package valnerel.server;

import java.lang.reflect.Field;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Konstanten, die im gesamten Spiel verwendet werden
 * 
 */
public class Konstanten {

	/**
	 * Used only to log reflection failures while the reserved-prefix list is built in
	 * pruefeString.
	 */
	private static final Logger LOG = Logger.getLogger(Konstanten.class);

	/**
	 * Die Hilfe, die ein UrServer ausgibt, wenn er mit dem Parameter
	 * <code>hilfe</code> aufgerufen wird.
	 */
	public static final String HELP_OUTPUT = "Dies ist der UrServer\n" + "Version: "
			+ Spiel.version + "\n" + "\n"
			+ "Folgende Kommandozeilenparameter sind vorhanden:\n"
			+ "debug:          Startet den Server im Debugmodus. Das bedeutet, dass\n"
			+ "                alle vorhandenen Debugmeldungen ausgegeben werden.\n"
			+ "turnier:        Startet den Server im Turniermodus. Dies bedeutet, dass\n"
			+ "                eine Datei <spielname>-turnier.tor angelegt wird, in der\n"
			+ "                alle Aktionen dieses Spiels gespeichert sind.\n"
			+ "timeout=n:      Setzt den Timeout fuer das \"immerSpiel\"\n"
			+ "port=n:         Startet den Server auf Port n. Standardmaessig ist dies der\n"
			+ "                Port 14195. Der Steuerungssocket wird immer auf Port (port+1)\n"
			+ "                gestartet.\n" + "steuerung_aus:  Damit wird der Server ohne Steuerungssocket gestartet.\n"
			+ "version:        Gibt die Version des Servers aus.\n"
			+ "hilfe:          Gibt diese Hilfe aus.\n" + "\n"
			+ "Fehler im Server und Verbesserungsvorschlaege bitte an\n"
			+ "fehler@urserver.example schicken.";

	/** Der Timeout, der standardmaessig verwendet wird */
	public static final int DEFAULT_TIMEOUT = getMillisForMinutes(3);

	/** Der maximale Timeout, der beim Server angemeldet werden kann */
	public static final int MAX_TIMEOUT = getMillisForMinutes(15);

	/** Der Timeout fuer Testspiele */
	public static int TEST_TIMEOUT = getMillisForMinutes(10);

	/**
	 * Wie lange werden beendete Spiele noch aufgehoben? (30 Minuten, in
	 * Millisekunden)
	 */
	public static final int SCHLUSS_TIMEOUT = getMillisForMinutes(30);

	/** Gibt das Spielfeld mit true/false wieder */
	public static final boolean[][] SPIELFELD_BESCHREIBUNG = { { false, true, false, false, false },
			{ true, true, true, true, true }, { true, true, false, true, true },
			{ true, true, true, true, true }, { true, true, true, true, false } };

	/** Konstante fuer Tentakel, die nicht auf dem Spielfeld stehen */
	public static final Position NICHT_AUF_DEM_SPIELFELD = new Position(-1, -1);

	/**
	 * Nachrichten, die mit den Werten von Konstanten mit diesen Praefixen
	 * beginnen, duerfen von Spielerinnen nicht verwendet werden.
	 */
	private static final String[] VERBOTENE_STRINGS = { "BEFEHL", "MELDUNG" };

	/** Meldung, dass eine Spielerin akzeptiert wurde */
	public static String MELDUNG_SPIELERIN_AKZEPTIERT = "SPIELERIN_AKZEPTIERT";

	/** Alle Gene sind erstmal gueltig */
	public final static boolean[] GEN_GUELTIGKEIT = {true, true, true, true, 
		true, true, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true};

	/** Speichert Konstanten, die nicht verwendet werden duerfen */
	private static Vector konstanten;

	/**
	 * Converts minutes to milliseconds in int arithmetic. The static timeout initialisers above
	 * depend on it.
	 */
	private static int getMillisForMinutes(int minutes) {
		return minutes * 60 * 1000;
	}

	/**
	 * Erstellt einen Fehler, der an die Spielerinnen verschickt wird
	 * 
	 * @param fehlerNummer
	 * @return String aus Fehlerbezeichner und Nummer
	 */
	public static String fehlerMeldung(int fehlerNummer) {
		// Produces for example "FEHLER 28". This is the wire format players receive.
		return "FEHLER " + fehlerNummer;
	}

	/**
	 * Erstellt einen Fehler, der zu zusaetzlichen Informationen einen String
	 * enthaelt, der an die Spielerinnen verschickt wird
	 * 
	 * @param fehlerNummer
	 * @param zusatzMeldung
	 * @return String aus Fehlerbezeichner, Nummer und Zusatzmeldung
	 */
	public static String fehlerMeldung(int fehlerNummer, String zusatzMeldung) {
		// The extra text goes in double quotes, for example "FEHLER 13 \"Unerwartete Nachricht\"".
		// Quotes inside zusatzMeldung are not escaped.
		return "FEHLER " + fehlerNummer + " \"" + zusatzMeldung + "\"";
	}

	/**
	 * ueberprueft, ob ein String mit irgendeiner der verbotenen oder
	 * reservierten Konstanten beginnt.
	 * 
	 * @param s
	 *            Der String, der ueberprueft wird
	 * @throws FalschesDatumException
	 *             , wenn der String mit einer verbotenen Konstanten beginnt
	 */
	public static void pruefeString(String s) throws FalschesDatumException {

		// Wenn die Liste der Konstanten bisher leer ist, lege sie an
		if (Konstanten.konstanten == null) {
			// The list is built once, on the first call, and reused on every later call.
			Konstanten.konstanten = new Vector();

			// Alle Konstanten auslesen
			Field[] felder = Konstanten.class.getFields();

			// getFields returns only public fields, so private constants are never reserved. The
			// field name must start with BEFEHL or MELDUNG, and the field must be a String. The
			// stored value is the field's trimmed value, not its name.
			for (int i = 0; i < felder.length; i++) {
				Field field = felder[i];
				for (int j = 0; j < VERBOTENE_STRINGS.length; j++) {
					String verbKonst = VERBOTENE_STRINGS[j];

					if (field.getName().startsWith(verbKonst)
							&& field.getType().getName()
									.equals("java.lang.String")) {
						try {
							// The argument to get is ignored for static fields. A non-static match
							// would throw IllegalArgumentException, which is logged and skipped.
							Konstanten.konstanten.add(field.get(Konstanten.class)
									.toString().trim());
						} catch (IllegalArgumentException e) {
							LOG.error(e);
						} catch (IllegalAccessException e) {
							LOG.error(e);
						}
					}
				}
			}
		}

		// Prefix match: any input that begins with a reserved value is rejected, for example
		// "SPIELERIN_AKZEPTIERT xyz".
		for (int i = 0; i < konstanten.size(); i++) {
			String konstante = (String) Konstanten.konstanten.elementAt(i);
			if (s.startsWith(konstante)) {
				throw new FalschesDatumException("Verbotener String");
			}
		}
	}

	/**
	 * Ist der angegebene Punktestand in der Zielzone?
	 * 
	 * @param punkte
	 * @return true wenn in Zielzone
	 */
	public static boolean inZielzone(int punkte) {
		// Scores of 42 and higher are in the goal zone. A score of 41 is not.
		return punkte > 41;
	}

	/**
	 * Berechnet aus der Anzahl zur Spielenden Spielerinnen, wieviele
	 * verschiedene Naehrstoffkarten im Spiel sind.
	 * 
	 * @param anzahlSpielerinnen
	 *            Anzahl Spielerinnen - muss 3 oder 4 sein! Sonst gibt es -1
	 *            zurueck!
	 * @return Anzahl verschiedener Naehrstoffe
	 */
	public static int anzahlVerschiedeneNaehrstoffe(int anzahlSpielerinnen) {
		// 3 players give 2 nutrient types and 4 players give 3. Any other count gives -1, so
		// callers must check the count first.
		switch (anzahlSpielerinnen) {
		case 3:
			return 2;
		case 4:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Berechnet aus der Anzahl zur Spielenden Spielerinnen, wieviele
	 * Naehrstoffkarten eine Spierlerin jeweils verdauen muss.
	 * 
	 * @param anzahlSpielerinnen
	 *            Anzahl Spielerinnen - muss 3 oder 4 sein! Sonst gibt es -1
	 *            zurueck!
	 * @return Anzahl zu fressender Naehrstoffe
	 */
	public static int anzahlZuFressendeNaehrstoffe(int anzahlSpielerinnen) {
		// Both valid player counts need 3 cards. Any other count gives -1.
		switch (anzahlSpielerinnen) {
		case 3:
		case 4:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * Berechnet die Anzahl der Tentakel, die beim Laichen auf das Feld gesetzt
	 * werden.
	 * 
	 * @param anzahlSpielerinnen
	 * @return Anzahl der Tentakel, bei anderer Anzahl als 3 oder 4 -1
	 */
	public static int getAnzahlTentakelNaehrstoffe(int anzahlSpielerinnen) {
		// Same mapping as anzahlVerschiedeneNaehrstoffe: 3 gives 2 and 4 gives 3, otherwise -1.
		switch (anzahlSpielerinnen) {
		case 3:
			return 2;
		case 4:
			return 3;
		default:
			return -1;
		}
	}
}
