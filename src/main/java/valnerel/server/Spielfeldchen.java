package valnerel.server;

import java.util.Vector;

/**
 * Modelliert ein Spielfeldchen vom Spielfeld.
 *
 *
 * @invariant naehrstoffe != null
 */
public class Spielfeldchen {

    /**
     * Das Spielfeld, zu dem das Spielfeldchen geh&ouml;rt.
     *
     * @aggregation
     */
    private Spielfeld meinSpielfeld;
    /**
     * Alle Am&ouml;ben, die auf dem Feld stehen.
     *
     * @aggregation composite
     * @clientCardinality 0..*
     * @supplierCardinality 1
     */
    private Vector amoeben;
    /**
     * Alle N&auml;hrstoffe, die gerade auf dem Spielfeldchen liegen.
     */
    private int[] naehrstoffe;

    /**
     * Konstruktor. Erzeugt ein unbesetztes Spielfeldchen.
     *
     * @param meinSpielfeld Das Spielfeld, zu dem Spielfeldchen geh&ouml;rt.
     * @param anzahlSpielerinnen Anzahl der Spielerinnen, die am Spiel
     * teilnehmen.
     *
     * @pre meinSpielfeld != null
     * @post meinSpielfeld == meinSpielfeld
     */
    public Spielfeldchen(Spielfeld meinSpielfeld, int anzahlSpielerinnen) {
        this.meinSpielfeld = meinSpielfeld;

        // The same amoeba is never added twice, because Spielfeld.setzeAmoebe returns early when
        // the position does not change.
        amoeben = new Vector();


        // Each colour has one counter, so the array length is the number of players.
        naehrstoffe = new int[anzahlSpielerinnen];
        for (int i = 0; i < naehrstoffe.length; i++) {
            naehrstoffe[i] = 0;
        }
    }

    /**
     * Setzt eine neue Am&ouml;be auf das Spielfeldchen
     *
     * @param amoebe Amöbe die gesetzt werden soll.
     */
    public void setzeAmoebe(Amoebe amoebe) {
        amoeben.add(amoebe);
    }

    /**
     * Entfernt eine Am&ouml;be von dem Spielfeldchen.
     *
     * @param amoebe Amöbe die entfernt werden soll.
     */
    public void entferneAmoebe(Amoebe amoebe) {
        amoeben.remove(amoebe);
    }

    /**
     * Setzt einen Naehrstoff der Farbe farbe auf das Spielfeldchen
     *
     * @param farbe Farbe des zu setzenden Naehrstoffes.
     *
     * @require farbe >= 0 & farbe < naehrstoffe.length
     */
    public void setzeNaehrstoff(int farbe) {
        // There is no upper limit. The count only grows.
        naehrstoffe[farbe]++;
    }

    /**
     * Entfernt einen Naehrstoff der Farbe farbe von dem Spielfeldchen.
     *
     * @param farbe Farbe des zu entfernenden Naehrstoffes.
     *
     * @require farbe >= 0 & farbe < naehrstoffe.length
     */
    public void entferneNaehrstoff(int farbe) {
        // The count never goes below zero, so removing from an empty field does nothing.
        if (naehrstoffe[farbe] > 0) {
            naehrstoffe[farbe]--;
        }
    }

    /**
     * Gibt die Anzahl der Naehrstoffe einer Farbe zur&uuml;ck, die auf diesem
     * Spielfeldchen liegen.
     *
     * @param farbe Farbe, deren Anzahl zur&uuml;ckgegeben werden soll.
     * @return Anzahl der angeforderten N&auml;hrstoffe.
     *
     * @require farbe >= 0 & farbe < naehrstoffe.length
     */
    public int getAnzahlNaehrstoffe(int farbe) {
        return naehrstoffe[farbe];
    }

    /**
     * Liefert einen String, der das Spielfeldchen beschreibt - so wie wir das
     * f&uuml;r das Statuspaket vorgestellt haben. Beispiel: 0,2:2 -:1 3:0
     *
     * Je Farbe stehen die Nummern der Amoeben dieser Farbe (durch Kommas
     * getrennt, oder "-" wenn keine da ist), dahinter nach ":" die Anzahl der
     * Naehrstoffe dieser Farbe. Die Farben sind durch Leerzeichen getrennt.
     *
     * @return Einen String mit der obigen Darstellung.
     */
    public String toString() {
        StringBuffer retString = new StringBuffer();
        // For 3 players with amoebas 0 and 2 of colour 0, the output is "0,2:2 -:1 3:0" style
        // text: amoeba numbers or "-", then ":" and the nutrient count.
        for (int farbe = 0;
                farbe < meinSpielfeld.getSpiel().getAnzahlSpielerinnen();
                farbe++) {
            // Wurde schon eine Amoebe dieser Farbe angefuegt?
            boolean angefuegt = false;
            for (int i = 0; i < amoeben.size(); i++) {
                Amoebe amoebe = (Amoebe) amoeben.elementAt(i);
                if (amoebe.getFarbe() == farbe) {
                    retString.append(amoebe.getNummer());
                    // Komma ist ueberfluessig, wird spaeter wieder entfernt
                    retString.append(",");
                    angefuegt = true;
                }
            }
            if (angefuegt) {
                // Entferne das ueberfluessige Komma nach der letzten Amoebe
                retString.deleteCharAt(retString.length() - 1);
            } else {
                // Zu dieser Farbe waren keine Amoeben da
                retString.append("-");
            }
            retString.append(":");
            retString.append(naehrstoffe[farbe]);
            retString.append(" ");

        }
        // Ueberfluessiges Leerzeichen entfernen
        retString.deleteCharAt(retString.length() - 1);

        return retString.toString();
    }

    /**
     * Liefert einen String, der das Spielfeldchen beschreibt in einer sch&ouml;nen Kurzdarstellung.
     * Beispiel:
     * 00:01 01:02 01:00 00:00 00:00
     * Wobei das erste immer die Anzahl der Amoeben ist. Die Amoeben-Bezeichner 
     * halten wir für nicht sehr notwendig.
     *
     * @return Einen String mit der obigen Darstellung.
     */
    public String toStringZwei() {
        StringBuffer retString = new StringBuffer();
        for (int farbe = 0;
                farbe < naehrstoffe.length;
                farbe++) {

            int anzahl = 0;
            for (int i = 0; i < amoeben.size(); i++) {
                Amoebe amoebe = (Amoebe) amoeben.elementAt(i);
                if (amoebe.getFarbe() == farbe) {
                    anzahl++;
                }
            }
            // Pads to two digits so that every column has the same width, for example 3 becomes
            // "03". From 100 upwards the column gets wider.
            if (anzahl < 10) {
                retString.append("0");
            }
            retString.append(anzahl);
            retString.append(":");

            if (naehrstoffe[farbe] < 10) {
                retString.append("0");
            }
            retString.append(naehrstoffe[farbe]);
            retString.append(" ");

        }
        // Ueberfluessiges Leerzeichen entfernen
        retString.deleteCharAt(retString.length() - 1);

        return retString.toString();
    }

    /**
     * Sagt, ob das Feldchen unbesetzt ist. Unbesetzt ist es, wenn es keine
     * Am&ouml;be enth&auml;lt
     *
     * @return <code>true</code>, wenn kein "Amoebe-Element" im Vektor "amoeben" ist
     */
    public boolean unbesetzt() {
        // An empty list means free, whatever nutrients are on the field.
        return (0 == amoeben.size());
    }

    /**
     * Gibt an, ob das Feldchen eine Amoebe der angegebenen Farbe enthält.
     *
     * @param farbe Die gesuchte Farbe.
     * @return <code>true</code>, wenn ein "Amoebe-Element" im Vektor "amoeben"
     * ist, das der angegebenen Farbe entspricht
     *
     * @require farbe>=0 & farbe < MAX_SPIELERINNEN
     */
    public boolean hatAmoebe(int farbe) {
        // Linear search that stops at the first amoeba of the requested colour.
        for (int i = 0; i < amoeben.size(); i++) {
            if (((Amoebe) (amoeben.elementAt(i))).getFarbe() == farbe) {
                return true;
            }
        }
        return false;
    }
}
