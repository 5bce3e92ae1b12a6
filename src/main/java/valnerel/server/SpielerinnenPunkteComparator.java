package valnerel.server;

import java.util.Comparator;

/**
 * Definiert, wie zwei Spielerinnen verglichen werden m&uuml;ssen, um die
 * Reihenfolge von ihnen nach der Anzahl der Biopunkte zu bestimmen.
 *
 *
 */
public class SpielerinnenPunkteComparator implements Comparator {

    /**
     * Gibt an, unter welchem Spiel die Spielerinnen ihrer Farbe nach definiert
     * sind.
     */
    private Spiel spiel;

    /**
     * Legt das Spiel fest, dessen Spielerinnen verglichen werden.
     *
     * @param spiel Gibt an, unter welchem Spiel die Spielerinnen ihrer Farbe
     * nach definiert sind.
     */
    public SpielerinnenPunkteComparator(Spiel spiel) {
        // The game is used to look up each player's points at the moment of comparison, not once
        // when the comparator is built.
        this.spiel = spiel;
    }

    /** Vergleicht zwei Spielerinnen
     * <br><br>
     * Vergleicht zwei Spielerinnen und teilt mit, welche mehr oder
     * weniger Biopunkte hat
     *
     * @param o1 Farbe der ersten Spielerin
     * @param o2 Farbe der zweiten Spielerin
     * @return Biopunkte der ersten Spielerin abz&uuml;glich der der zweiten
     * Spielerin
     */
    public int compare(Object o1, Object o2) {
        // The elements being sorted must be Integer colour numbers. Any other type throws a
        // ClassCastException.
        int spielerin1 = ((Integer) o1).intValue();
        int spielerin2 = ((Integer) o2).intValue();

        int punkteSpielerin1 = spiel.getSpielerin(spielerin1).getPunktzahl();
        int punkteSpielerin2 = spiel.getSpielerin(spielerin2).getPunktzahl();

        // Sorting with this order is ascending by points, for example 7 and 3 give 4. Plain
        // subtraction is enough as long as the points stay far from the int limits.
        return punkteSpielerin1 - punkteSpielerin2;
    }
}
