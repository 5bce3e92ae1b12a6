package valnerel.server;

import org.apache.log4j.Logger;

/**
 * Modelliert das Spielfeld.
 *
 *
 * @invariant spielfeldchen != null
 * @invariant meinSpiel !=null
 */
public class Spielfeld {

    private static Logger LOG = Logger.getLogger(Spielfeld.class);
    /**
     * Das Spiel, zu dem das Spielfeld geh&ouml;rt.
     *
     * @aggregation
     */
    private Spiel meinSpiel;
    /**
     * Die einzelnen Spielfeldchen. Ung&uuml;ltige Feldchen sind mit null
     * belegt.
     *
     * @aggregation composite
     * @clientCardinality 1..*
     */
    private Spielfeldchen[][] spielfeldchen;

    /**
     * Konstruktor. Erzeugt alle Spielfeldchen und legt auf jedes
     * Spielfeldchen 2 N&auml;hrstoffe jeder Farbe.
     *
     * @param meinSpiel Das Spiel, zu dem das Spielfeld geh&ouml;rt.
     *
     * @pre meinSpiel != null
     * @post meinSpiel = meinSpiel
     * @post spielfeldchen != null
     */
    public Spielfeld(Spiel meinSpiel) {
        // The field is a fixed 5x5 grid, indexed as [x][y] with y growing upwards.
        this.meinSpiel = meinSpiel;

        spielfeldchen = new Spielfeldchen[5][5];

        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                // Passe Zugriff an ein kartesisches Koordinatensystem an
                if (Konstanten.SPIELFELD_BESCHREIBUNG[5 - 1 - y][x]) {
                    // Only fields marked valid get an object. Invalid positions stay null, and
                    // every access to the grid depends on that.
                    spielfeldchen[x][y] = new Spielfeldchen(
                            this, meinSpiel.getAnzahlSpielerinnen());
                    // Auf jedes Feldchen kommen 2 Naehrstoffe jeder Farbe
                    for (int farbe = 0; farbe < meinSpiel.getAnzahlSpielerinnen();
                            farbe++) {
                        try {
                            // Each colour gets 2 nutrients, so with 3 players a field starts with
                            // 2,2,2. Spielfeldchen.setzeNaehrstoff never throws, so this catch is
                            // never reached.
                            setzeNaehrstoff(x, y, farbe, 2);
                        } catch (NaehrstoffNichtVorhandenException nnve) {
                            LOG.error("Vor Beginn des Spieles nicht genuegend Naehrstoffe vorhanden?! :(");
                        }
                    }
                }
            }
        }
    }

    /**
     * Setzt N&auml;hrstoffe auf ein Spielfeldchen.
     *
     * @param x X-Koordinate des Spielfeldchens, auf das Naehrstoffe gesetzt
     * werden sollen.
     * @param y Y-Koordinate des Spielfeldchens, auf das Naehrstoffe gesetzt
     * werden sollen.
     * @param farbe Farbe der N&auml;hrstoffe, die gelegt werden sollen.
     * @param anzahl Anzahl, der zu legenden N&auml;hrstoffe.
     *
     * @require spielfeldchen[x][y] != null
     * @require farbe >= 0 & farbe < getSpiel().getAnzahlSpielerinnen()
     */
    public void setzeNaehrstoff(int x, int y, int farbe, int anzahl) throws NaehrstoffNichtVorhandenException {
        // Adds one nutrient at a time. The grid cell must not be null, or this throws a
        // NullPointerException.
        for (int i = 0; i < anzahl; i++) {
            spielfeldchen[x][y].setzeNaehrstoff(farbe);
        }
    }

    /**
     * Entfernt N&auml;hrstoffe von einem Spielfeldchen.
     *
     * @param x X-Koordinate des Spielfeldchens von dem N&auml;hrstoffe
     * entfernt werden sollen.
     * @param y Y-Koordinate des Spielfeldchens von dem N&auml;hrstoffe
     * entfernt werden sollen.
     * @param farbe Farbe der Naehrstoffe, die entfernt werden sollen.
     * @param anzahl Anzahl der zu entfernenden N&auml;hrstoffe.
     *
     * @require farbe < getSpiel().getAnzahlSpielerinnen()
     */
    public void entferneNaehrstoff(int x, int y, int farbe, int anzahl) {
        // Removing more than are present is cut off at 0 by Spielfeldchen.entferneNaehrstoff, so
        // no error is raised.
        for (int i = 0; i < anzahl; i++) {
            spielfeldchen[x][y].entferneNaehrstoff(farbe);
        }
    }

    /**
     * Entfernt N&auml;hrstoffe von einem Spielfeldchen, die als Vektor
     * &uuml;bergeben werden.
     *
     * @param x X-Koordinate des Spielfeldchens von dem N&auml;hrstoffe
     * entfernt werden sollen.
     * @param y Y-Koordinate des Spielfeldchens von dem N&auml;hrstoffe
     * entfernt werden sollen.
     * @param naehrstoffe Der Vektor, in dem die zu entfernenden N&auml;hrstoffe
     * beschrieben werden.
     *
     * @require naehrstoffe != null & naehrstoffe.length = getSpiel()
     * .getAnzahlSpielerinnen()
     */
    public void entferneNaehrstoffe(int x, int y, int[] naehrstoffe) {
        // Index i is the colour, so naehrstoffe[i] nutrients of colour i are removed.
        for (int i = 0; i < naehrstoffe.length; i++) {
            entferneNaehrstoff(x, y, i, naehrstoffe[i]);
        }
    }

    /**
     * Pr&uuml;ft, ob auf einem Spielfeldchen ein bestimmter Vektor an
     * N&auml;hrstoffen vorhanden ist.
     *
     * @param x X-Koordinate des zu pr&uuml;fenden Spielfeldchens.
     * @param y Y-Koordinate des zu pr&uuml;fenden Spielfeldchens.
     * @param sollNaehrstoffe Ein Vektor, der die Menge an zu pr&uuml;fenden
     * N&auml;hrstoffen aus jeder Farbe beschreibt.
     * @return true, wenn auf dem Spielfeldchen mindestens die in sollNaehrstoffe
     * angegeben Anzahl aller Farben vorhanden sind, sonst false.
     *
     * @require sollNaehrstoffe != null & sollNaehrstoffe_length =
     * getSpiel().getAnzahlSpielerinnen()
     */
    public boolean pruefeAnzahlNaehrstoffe(int x, int y, int[] sollNaehrstoffe) {
        // A vector of the wrong length is logged and treated as "not enough", without an
        // exception.
        if (sollNaehrstoffe.length != meinSpiel.getAnzahlSpielerinnen()) {
            LOG.error("sollNaehrstoffe.length != Anzahl Spielerinnen");
            return false;
        } else {
            for (int i = 0; i < sollNaehrstoffe.length; i++) {
                // Compares each colour separately. It is true only if every colour reaches at
                // least the required amount, and an all-zero vector always gives true.
                if (spielfeldchen[x][y].getAnzahlNaehrstoffe(i) < sollNaehrstoffe[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Pr&uuml;ft, ob auf dem Spielfeldchen auf Position pos ein bestimmter
     * Vektor an N&auml;hrstoffen vorhanden ist.
     *
     * @param position Die Position des Spielfeldchens, das auf die N&auml;hrstoffe
     * gepr&uuml;ft wird.
     * @param sollNaehrstoffe Ein Vektor, der die Menge an zu pr&uuml;fenden
     * N&auml;hrstoffen aus jeder Farbe beschreibt.
     * @return true, wenn auf dem Spielfeldchen mindestens die in sollNaehrstoffe
     * angegebene Anzahl aller Farben vorhanden sind, sonst false.
     *
     * @require position gueltigePosition().
     * @require sollNaehrstoffe != null & sollNaehrstoffe.length =
     * getSpiel().getAnzahlSpielerinnen()
     */
    public boolean pruefeAnzahlNaehrstoffe(Position position, int[] sollNaehrstoffe) {
        return pruefeAnzahlNaehrstoffe(position.getX(), position.getY(), sollNaehrstoffe);
    }

    /**
     * Gibt die Position einer Am&ouml;be einer Spielerin zur&uuml;ck.
     *
     * @param farbe Die Spielerin, deren Am&ouml;be betrachtet werden soll.
     * @param amoebenNummer Die Am&ouml;benNummer der Am&ouml;be, deren Position
     * zur&uuml;ckgegeben werden soll.
     *
     * @return Die Position, auf der die Am&ouml;be steht.
     */
    public Position amoebenPosition(int farbe, int amoebenNummer) {
        return meinSpiel.getSpielerin(farbe).getAmoebe(amoebenNummer).getPosition();
    }

    /**
     * Pr&uuml;ft, ob eine Am&ouml;be am Rand des Spielfeldes in die Richtung
     * steht, in die sie getrieben wird. Das ist der Fall, wenn die Am&ouml;be
     * <ul> <li>am linken Rand steht und in die
     * 1. Str&ouml;mungsrichtung treibt</li> <li>am oberen Rand steht und in die 2.
     * Str&ouml;mungsrichtung treibt</li> <li>am rechten Rand steht und in die 3.
     * Str&ouml;mungsrichtung treibt</li> <li>am unteren Rand steht und in die 4.
     * Str&ouml;mungsrichtung treibt</li> </ul>
     *
     * @param farbe Die Farbe der Amoebe, deren Position am Rand gepr&uuml;ft
     * werden soll.
     * @param amoebenNummer Die Amoebennummer der Amoebe, deren Position am Rand
     * gepr&uuml;ft werden soll.
     * @param richtung Richtung, in die getrieben wird: 1, 2, 3 oder 4.
     * @return <code>true</code>, wenn die Am&ouml;be in der angegebenen Richtung
     * am Rand steht, sonst <code>false</code>; auch bei einer unbekannten
     * Richtung <code>false</code>.
     *
     * @require Richtung 1 2 3 oder 4 ist
     */
    public boolean positionAmRandInTreibungsRichtung(int farbe, int amoebenNummer, int richtung) {
        // Directions 1 to 4 mean left, up, right and down. Up is y+1 because y grows towards the
        // top.
        int x = amoebenPosition(farbe, amoebenNummer).getX();
        int y = amoebenPosition(farbe, amoebenNummer).getY();

        switch (richtung) {
            case 1:
                // A neighbour outside the grid or a null field both count as the edge.
                return !spielfeldchenGueltig(x - 1, y);
            case 2:
                return !spielfeldchenGueltig(x, y + 1);
            case 3:
                return !spielfeldchenGueltig(x + 1, y);
            case 4:
                return !spielfeldchenGueltig(x, y - 1);
            default:
                return false;
        }
    }

    /**
     * Setzt eine Am&ouml;be auf Position pos. Wenn die Position noch unbekannt
     * war, wird die Amöbe dort hingesetzt. Wird auf pos = NICHT_AUF_DEM_SPIELFELD
     * gesetzt, so wird die Am&ouml;be vom Spielfeld entfernt.
     *
     * @param farbe Farbe der zu setzenden Am&ouml;be.
     * @param amoebenNummer Nummer der zu setzenden Am&ouml;be.
     * @param position Position, auf die gesetzt werden soll.
     *
     * @require farbe>=0 & farbe < MAX_SPIELERINNEN
     */
    public void setzeAmoebe(int farbe, int amoebenNummer, Position position) {
        // Updates the field lists and the amoeba's own position together, so that the two always
        // match.
        Amoebe amoebe = meinSpiel.getSpielerin(farbe).getAmoebe(amoebenNummer);

        // Is eh,alles am richtigen Platz -> nicht setzen
        if (position.equals(amoebe.getPosition())) {
            // Setting an amoeba to the position it already has does nothing, so the field list
            // never gets it twice.
            return;
        }

        // Amoebe war noch nicht auf dem Spielfeld
        if (amoebe.getPosition().equals(Konstanten.NICHT_AUF_DEM_SPIELFELD)) {
            // Coming from NICHT_AUF_DEM_SPIELFELD, there is no old field to remove it from.
            spielfeldchen[position.getX()][position.getY()].setzeAmoebe(amoebe);
            amoebe.setPosition(position);
            // Amoebe soll nicht mehr auf dem Spielfeld sein
        } else if (position.equals(Konstanten.NICHT_AUF_DEM_SPIELFELD)) {
            spielfeldchen[amoebe.getPosition().getX()][amoebe.getPosition().getY()].entferneAmoebe(amoebe);
            // ruecksetzen is called instead of setPosition here.
            amoebe.ruecksetzen();
            // Amoebe ist bereits auf dem Spielfeld
        } else {
            // The amoeba is removed from the old field before it is added to the new one, so it is
            // never listed on both.
            spielfeldchen[amoebe.getPosition().getX()][amoebe.getPosition().getY()].entferneAmoebe(amoebe);
            spielfeldchen[position.getX()][position.getY()].setzeAmoebe(amoebe);
            amoebe.setPosition(position);
        }
    }

    /**
     * Setzt eine Am&ouml;be auf Position (x/y). Wenn die Position noch
     * unbekannt war, wird die Amöbe dort hingesetzt. Wird auf pos =
     * NICHT_AUF_DEM_SPIELFELD gesetzt, so wird die Am&ouml;be vom Spielfeld
     * entfernt.
     *
     * @param farbe Farbe der zu setzenden Am&ouml;be.
     * @param amoebenNummer Nummer der zu setzenden Am&ouml;be.
     * @param x X-Koordinate der neuen Position.
     * @param y Y-Koordinate der neuen Position.
     *
     * @require farbe>=0 & farbe < MAX_SPIELERINNEN
     */
    public void setzeAmoebe(int farbe, int amoebenNummer, int x, int y) {
        setzeAmoebe(farbe, amoebenNummer, new Position(x, y));
    }

    /**
     * Pr&uuml;ft ob auf dem Spielfeld an der Koordinate (x/y) ein g&uuml;ltiges
     * Spielfeldchen steht (also insbesondere nicht null ist).
     *
     * @param x X-Koordinate des zu pr&uuml;fenden Spielfeldchens.
     * @param y Y-Koordinate des zu pr&uuml;fenden Spielfeldchens.
     * @return True, genau dann wenn die Koordinaten im Spielfeld liegen und das
     * Spielfeldchen nicht null ist
     *
     * @ensure spielfeld[x][y] != null = resultat
     */
    public boolean spielfeldchenGueltig(int x, int y) {
        // The bounds check comes first, so neighbour lookups with -1 or 5 do not throw.
        if (x >= 0
                && y >= 0
                && x < 5
                && y < 5) {
            return spielfeldchen[x][y] != null;
        } else {
            return false;
        }
    }

    /**
     * Liefert ein String, der das Spielfeld beschreibt - so wie wir es uns f&uuml;r
     * das Statuspaket vorgestellt haben.
     *
     * @return Textuelle Beschreibung des Spielfeldes.
     */
    public String toString() {
        StringBuffer retStr = new StringBuffer();

        // Rows are written from the bottom (y=0), with one FELDCHEN line for each of the 25
        // positions, including invalid ones.
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                retStr.append("FELDCHEN");
                retStr.append(" ");
                retStr.append(x);
                retStr.append(" ");
                retStr.append(y);
                retStr.append(" ");
                Spielfeldchen spielfeldch = spielfeldchen[x][y];
                retStr.append(spielfeldch == null
                        ? "UNGUELTIG"
                        : spielfeldch.toString());
                retStr.append("\n");
            }
        }

        return retStr.toString();
    }

    /**
     * Liefert ein String, der das Spielfeld beschreibt - in der von uns
     * gefundenen Kurzfassung der Textdarstellung
     *
     * @return Textuelle Beschreibung des Spielfeldes.
     */
    public String toStringZwei() {
        StringBuffer retStr = new StringBuffer();

        // Beginne oben links (deswegen y = big)
        for (int y = 5 - 1; y >= 0; y--) {
            for (int x = 0; x < 5; x++) {
                retStr.append("(");
                Spielfeldchen spielfeldch = spielfeldchen[x][y];
                // Ungueltige Feldchen werden mit Leerzeichen auf die Breite
                // eines gueltigen Feldchens aufgefuellt
                if (spielfeldch == null) {
                    // With 3 players a valid field is 3*5+2=17 characters wide, so 17-9=8 spaces
                    // follow UNGUELTIG. With 1 player the count is negative and no spaces are
                    // added.
                    retStr.append("UNGUELTIG");
                    /* Breite eines gueltigen Feldchens: je Spielerin 5 Zeichen
                    ('.toStringZwei()') plus je ein Leerzeichen zwischen den
                    Spielerinnen.
                     */
                    int fehlendeLeerzeichen =
                            meinSpiel.getAnzahlSpielerinnen() * 5
                            + (meinSpiel.getAnzahlSpielerinnen() - 1);
                    fehlendeLeerzeichen -= "UNGUELTIG".length();
                    for (int i = 0; i < fehlendeLeerzeichen; i++) {
                        retStr.append(" ");
                    }
                } else {
                    retStr.append(spielfeldch.toStringZwei());
                }
                retStr.append(") ");
            }
            retStr.append("\n");
        }

        return retStr.toString();
    }

    /**
     * Gibt an, ob ein Spielfeldchen frei ist
     *
     * @param x X-Koordinate
     * @param y Y-Koordinate
     * @return true, wenn das Spielfeldchen frei ist
     */
    public boolean istFrei(int x, int y) {
        // An invalid (null) field is never free. The coordinates must be 0 to 4, or this throws.
        return ((spielfeldchen[x][y] != null) && (spielfeldchen[x][y].unbesetzt()));
    }

    /**
     * Liefert das Spiel, das auf dem hier beschriebenen Spielfeld stattfindet
     *
     * @return Das Spiel, unter dem das Spielfeld definiert ist
     */
    protected Spiel getSpiel() {
        return meinSpiel;
    }

    /**
     * Pr&uuml;ft, ob das gew&auml;hlte Spielfeldchen gew&auml;hlt werden darf
     *
     * @param x x-Koordinate des Spielfeldchens
     * @param y y-Koordinate des Spielfeldchens
     * @param farbe Farbe der Am&ouml;be
     * @param ersteAmoebe true, wenn die erste Am&ouml;be gesetzt wird
     * @param zweiteAmoebe true, wenn die zweite Am&ouml;be gesetzt wird
     * @return true, wenn das Spielfeldchen gew&auml;hlt werden darf
     */
    public boolean istGueltigesFeld(int x, int y, int farbe, boolean ersteAmoebe, boolean zweiteAmoebe) {
        // Feld existiert nicht
        if (spielfeldchen[x][y] == null) {
            // The coordinates must be 0 to 4. Only null fields are checked here, not the bounds.
            return false;
        }

        // Erste Amoebe wird gelegt -> nur pruefen, ob Koordinaten existieren
        if (ersteAmoebe) {
            // The first amoeba may go on any valid field, even one that already has an amoeba of
            // the same colour.
            return true;
        }

        // Auf dem Feldchen steht schon eine eigene Amoebe
        if (spielfeldchen[x][y].hatAmoebe(farbe)) {
            // Two amoebas of the same colour are never allowed on one field, except for the first
            // placement.
            return false;
        }

        // Ausser bei der zweiten Amoebe oder mit Gen 2 muss auf einem
        // Nachbarfeldchen eine eigene Amoebe liegen
        if (!zweiteAmoebe && !meinSpiel.getSpielerin(farbe).hatGen(2)) {
            // falls Links vorhanden, liegt auf ihm eigene Amöbe.
            if ((x != 0)
                    && (spielfeldchen[x - 1][y] != null)
                    && (spielfeldchen[x - 1][y].hatAmoebe(farbe))) {
                return true;
            }
            // falls Oben vorhanden, liegt auf ihm eigene Amöbe.
            if (((y + 1) != 5)
                    && (spielfeldchen[x][y + 1] != null)
                    && (spielfeldchen[x][y + 1].hatAmoebe(farbe))) {
                return true;
            }
            // falls Rechts vorhanden, liegt auf ihm eigene Amöbe.
            if (((x + 1) != 5)
                    && (spielfeldchen[x + 1][y] != null)
                    && (spielfeldchen[x + 1][y].hatAmoebe(farbe))) {
                return true;
            }
            // falls Unten vorhanden, liegt auf ihm eigene Amöbe.
            if ((y != 0)
                    && (spielfeldchen[x][y - 1] != null)
                    && (spielfeldchen[x][y - 1].hatAmoebe(farbe))) {
                return true;
            }
            return false;
        }

        return true;
    }
}
