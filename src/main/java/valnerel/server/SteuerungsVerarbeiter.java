/*
 * Serves the server's control port on its own thread. run accepts one connection at a time and
 * refuses any peer whose address differs from what localhost resolves to. Local peers get a
 * command menu and are handed to a message loop that reads through a per-connection
 * NachrichtenVorverarbeiter and dispatches KILL, RESTART, QUIT and WHOAREYOU, answering anything
 * else with an error line. KILL and RESTART act on UrServer's static state, whose running flag
 * also ends the accept loop. Each recognised command is acknowledged to the preprocessor before it
 * is acted on.
 */
package valnerel.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SteuerungsVerarbeiter implements Runnable {

	private static Logger LOG = Logger.getLogger(SteuerungsVerarbeiter.class);

	/**
	 * The listening socket handed in by UrServer.startServer; it is only accepted on here and
	 * never closed.
	 */
	private ServerSocket steuerungsSocket;

	public SteuerungsVerarbeiter(ServerSocket controlSocket) {
		this.steuerungsSocket = controlSocket;
	}

	/**
	 * bearbeiteNachrichten runs on this same thread, so the next accept waits until the current
	 * session ends. Any IOException ends the whole process with status -27.
	 */
	public void run() {
		while (UrServer.isServerLaeuft()) {
			Socket entfernterSteuerungsSocket;
			try {
				entfernterSteuerungsSocket = steuerungsSocket.accept();
				LOG.debug("Verbindung angenommen auf "
						+ entfernterSteuerungsSocket);

				PrintWriter pw = erstellePrintWriterFuerSocket(entfernterSteuerungsSocket);
				if (!entfernterSteuerungsSocket.getInetAddress().equals(
						InetAddress.getByName("localhost"))) {
					if (pw != null) {
						pw
								.write("Sie duerfen diesen UrServer nicht steuern ...\n");
						// The writer's autoflush covers only println, so every write here and
						// below needs an explicit flush.
						pw.flush();
					}
					closeConnection(entfernterSteuerungsSocket);
					continue;
				}
				// willkommen
				if (pw != null) {
					pw.write("Willkommen auf dem Steuerungsport dieses UrServers!\n");
					pw.write("Vorhandene Befehle (Gross- und Kleinschreibung sind relevant!):\n");
					pw.write("  KILL - stoppt den Server.\n");
					pw.write("  RESTART - startet den Server neu.\n");
					pw.write("  QUIT - beendet diese Verbindung.\n");
					pw.write("\n> ");
					pw.flush();
				} // if
				// Built per connection and passed to each handler, so all of them acknowledge
				// through the same preprocessor.
				NachrichtenVorverarbeiter parser = new NachrichtenVorverarbeiter(
						entfernterSteuerungsSocket);
				bearbeiteNachrichten(entfernterSteuerungsSocket, parser);
			} catch (IOException e) {
				LOG.fatal("Konnte Socket nicht oeffnen.");
				System.exit(-27);
			} // try
		} // while
	} // run()

	/**
	 * bekommt zeilenweise die Steuerungsbefehle und fuehrt sie aus.
	 * Unbekannte Nachrichten werden gemeldet und ignoriert.
	 * 
	 * @param rCS
	 *            - der Steuerungssocket der Gegenseite
	 * @param nVv
	 *            - der Nachrichtenvorverarbeiter dieses Sockets
	 */
	private synchronized void bearbeiteNachrichten(Socket rCS,
			NachrichtenVorverarbeiter nVv) {
		// Commands match the whole message exactly and case-sensitively, so "kill" or "KILL "
		// falls to the unknown branch.
		String naechsteNachricht;
		LOG.debug("Bearbeite Nachrichten fuer: " + rCS);
		// isConnected stays true even after close, so the null check below normally ends the loop,
		// not this condition.
		while (rCS.isConnected()) {
			// naechste Nachricht einlesen
			naechsteNachricht = nVv.holeTeilnachricht();

			if (naechsteNachricht == null) {
				LOG
						.info("Andere Seite ist tot ... beende Nachrichtenbearbeitung");
				// After QUIT or KILL the socket is already closed; the check avoids sending a
				// second Bye.
				if (!rCS.isClosed())
					closeConnection(rCS);
				return;
			}

			// Entsprechende Methode aufrufen
			if (naechsteNachricht.equals("KILL")) {
				killServer(rCS, nVv);
			} else if (naechsteNachricht.equals("RESTART")) {
				restartServer(rCS, nVv);
			} else if (naechsteNachricht.equals("QUIT")) {
				quitConnection(rCS, nVv);
			} else if (naechsteNachricht.equals("WHOAREYOU")) {
				// WHOAREYOU quittieren
				try {
					nVv.akzeptiereNachricht(naechsteNachricht);
				} catch (FalschesDatumException wde) {
				}
				// Kennung zurueckschicken
				PrintWriter pw = erstellePrintWriterFuerSocket(rCS);
				if (pw != null) {
					// The identifier reply carries no prompt, unlike the unknown-message reply.
					pw.write("CGUI\n");
					pw.flush();
				}
			} else {
				// unbekannte Nachricht zurueckschicken
				PrintWriter pw = erstellePrintWriterFuerSocket(rCS);
				if (pw != null) {
					pw.write("FEHLER NACHRICHT UNBEKANNT: \""
							+ naechsteNachricht + "\"\n");
					pw.write("> ");
					pw.flush();
				}
				// unbekannte stumpf akzeptieren
				try {
					// Unknown text is acknowledged like a known command, after the error reply has
					// been sent.
					nVv.akzeptiereNachricht(naechsteNachricht);
				} catch (FalschesDatumException wde) {
				}
				LOG.debug("Ignoriere unbekannte Nachricht: "
						+ naechsteNachricht);
			} // else
		} // while
	} // bearbeiteNachrichten()

	/**
	 * Stoppt den Server.
	 * 
	 * @param rCS
	 *            - der Steuerungssocket der Gegenseite
	 * @param nVv
	 *            - der Nachrichtenvorverarbeiter dieses Sockets
	 */
	private synchronized void killServer(Socket rCS, NachrichtenVorverarbeiter nVv) {
		// It acknowledges, then announces, then calls UrServer.stopServer, which calls
		// System.exit(0). closeConnection is reached only if exit throws SecurityException.
		try {
			nVv.akzeptiereNachricht("KILL");
		} catch (FalschesDatumException wde) {
		}
		// PrintWriter holen
		PrintWriter pw = erstellePrintWriterFuerSocket(rCS);

		if (pw != null) {
			pw.write("Stoppe Server ...\n");
			pw.flush();
		} // if
		UrServer.stopServer();
		closeConnection(rCS);
	} // killServer()

	/**
	 * Ends every game in UrServer's archive but leaves serverLaeuft alone. This connection stays
	 * open with a fresh prompt, and the server keeps accepting.
	 */
	private synchronized void restartServer(Socket rCS, NachrichtenVorverarbeiter nVv) {
		// RESTART quittieren
		try {
			nVv.akzeptiereNachricht("RESTART");
		} catch (FalschesDatumException wde) {
		}
		// PrintWriter holen
		PrintWriter pw = erstellePrintWriterFuerSocket(rCS);

		if (pw != null) {
			pw.write("Starte Server neu ...\n> ");
			pw.flush();
		} // if
		UrServer.restartServer();
	} // restartServer()

	private synchronized void quitConnection(Socket rCS,	NachrichtenVorverarbeiter nVv) {
		// QUIT quittieren
		try {
			nVv.akzeptiereNachricht("QUIT");
		} catch (FalschesDatumException wde) {
		}
		closeConnection(rCS);
	} // quitConnection()

	/**
	 * Sends Bye before closing; a failed close is only logged.
	 */
	private synchronized void closeConnection(Socket rCS) {
		PrintWriter pw = erstellePrintWriterFuerSocket(rCS);
		if (pw != null) {
			pw.write("Bye!\n");
			pw.flush();
		}
		try {
			rCS.close();
		} catch (IOException e) {
			LOG.error("Konnte Socket nicht schliessen ", e);
		}
	} // closeConnection()

	/**
	 * @param rCS
	 *            - welcher Socket?
	 * @return ein PrintWriter auf den Socket oder null, falls er nicht
	 *         erstellt werden konnte
	 */
	private synchronized static PrintWriter erstellePrintWriterFuerSocket(
			Socket rCS) {
		// Each call wraps the socket stream in a new UTF-8 writer. getOutputStream fails on a
		// closed socket, and then null is returned, which is why every caller checks for null.
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new OutputStreamWriter(rCS.getOutputStream(),
					"UTF-8"), true);
		} catch (IOException e) {
			LOG.error("Konnte PrintWriter nicht erstellen: " + e);
		}
		return pw;
	} // erstellePrintWriterFuerSocket()
}
