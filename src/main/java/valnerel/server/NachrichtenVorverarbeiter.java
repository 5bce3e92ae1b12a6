package valnerel.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Reads a line-based protocol from one client socket. Every read marks the stream first, so a line
 * that does not match can be pushed back and read again by the next call.
 */
public class NachrichtenVorverarbeiter {

    private static Logger LOG = Logger.getLogger(NachrichtenVorverarbeiter.class);
    private BufferedReader parserBufRead;

    private Socket socket;

    public NachrichtenVorverarbeiter(Socket socket) {
        this.socket = socket;

        try {
            // The stream is decoded as UTF-8. If opening it fails, only an error is logged and the
            // reader stays null, so every later call would fail with a NullPointerException.
            parserBufRead = new BufferedReader(
                    new InputStreamReader(this.socket.getInputStream(), "UTF-8"));
        } catch (IOException e) {
            LOG.error("Fehler beim Erstellen des BufferedReader.");
        }
    }

    /**
     * Peeks at the next line without consuming it and returns its first word, or the whole line if
     * it has no space. It returns null at end of stream or after the socket was closed because of
     * a read error.
     */
    public String holeTeilnachricht() {
        try {
            // The mark allows reset only while at most 16384 characters have been read. A longer
            // line makes the reset fail with an IOException, which is handled as a dead reader.
            parserBufRead.mark(16384);
            String m = parserBufRead.readLine();
            // The reset always happens, so the caller can still read the full line with
            // holeInteger, holeString or akzeptiereNachricht.
            parserBufRead.reset();
            if (m == null) {
                return null;
            } else if (m.indexOf(' ') == -1) {
                return m;
            } else {
                return m.substring(0, m.indexOf(' '));
            }
        } catch (IOException e) {
            LOG.info("Der BufferedReader ist tot. Schliesse den Socket.");
            try {
                socket.close();
            } catch (IOException ex) {
                LOG.debug("Der Socket ist unsterblich. Weiss nicht mehr weiter!");
                // If even closing the socket fails, the whole server process ends with exit status
                // 42.
                System.exit(42);
            }
            return null;
        }
    }

    /**
     * Consumes a line that starts with s and parses the text after the first space as an int. If
     * the prefix does not match, or the stream has ended, the line is pushed back. On any other
     * failure the line stays consumed.
     */
    public int holeInteger(String s) throws FalschesDatumException {
        try {
            parserBufRead.mark(16384);
            String m = parserBufRead.readLine();
            if (m == null || !m.startsWith(s)) {
                parserBufRead.reset();
                throw new FalschesDatumException("Erwartet: \"" + s
                        + "\", gefunden: \"" + m + "\"");
            } else if (m.indexOf(' ') < 0) {
                throw new FalschesDatumException("Keine Zahl nach \"" + s + "\"");
            } else {
                String subString = m.substring(m.indexOf(' ')).trim();

                /* Sorge dafuer, dass die Zahl (momentan) nicht laenger als die
                 * laengste Zahl (Integer.MIN_VALUE) ist!
                 */
                int maxLength =
                        ("" + Integer.MIN_VALUE).length();
                // Only a text longer than any int, "-2147483648" with 11 characters, is cut down to
                // that length; every int, such as "123456789", is read whole, and parseInt refuses
                // a number past the int range.
                if (subString.length() > maxLength) {
                    String subStringNeu = subString.substring(
                            0, maxLength);
                    LOG.info(
                            "Verkuerze \"" + subString + "\" auf "
                            + "\"" + subStringNeu + "\".");
                    subString = subStringNeu;
                }

                return Integer.parseInt(subString);
            }
        } catch (NumberFormatException e) {
            throw new FalschesDatumException("Keine Zahl nach \"" + s + "\"");
        } catch (IOException e) {
            throw new FalschesDatumException("Lesefehler nach \"" + s + "\"");
        }
    }

    /**
     * Consumes a line starting with s and returns the trimmed rest after the first space, or "" if
     * the line has no space. A read error or the end of the stream throws FalschesDatumException.
     */
    public String holeString(String s) throws FalschesDatumException {
        try {
            parserBufRead.mark(16384);
            String m = parserBufRead.readLine();
            if (m == null || !m.startsWith(s)) {
                parserBufRead.reset();
                throw new FalschesDatumException("Erwartet: \"" + s
                        + "\", gefunden: \"" + m + "\"");
            } else {
                return m.indexOf(' ') < 0 ? "" : m.substring(m.indexOf(' ') + 1).trim();
            }
        } catch (IOException e) {
            throw new FalschesDatumException("Lesefehler nach \"" + s + "\"");
        }
    }

    /**
     * Consumes a line that must start with s; the rest of the line is ignored. A read error or the
     * end of the stream throws FalschesDatumException.
     */
    public void akzeptiereNachricht(String s) throws FalschesDatumException {
        try {
            parserBufRead.mark(16384);
            String m = parserBufRead.readLine();
            if (m == null || !m.startsWith(s)) {
                parserBufRead.reset();
                throw new FalschesDatumException("Erwartet: \"" + s
                        + "\", gefunden: \"" + m + "\"");
            }
        } catch (IOException e) {
            throw new FalschesDatumException("Lesefehler nach \"" + s + "\"");
        }
    }
}
