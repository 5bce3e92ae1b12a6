/*
 * Maps a card number from 0 to 10 to a fixed pair of movement direction and ozone layer thickness,
 * readable through getters and toString.
 */
package valnerel.server;

/**
 * Umweltkarten
 *
 */

public class Umweltkarte {

    private int bewegungsrichtung;
    private int ozonschichtdicke;

    /**
     * Konstruktor
     * @param nummer
     */
    public Umweltkarte(int nummer) {
        // Each case fixes both fields, and cards 6 and 7 share the same pair. Any other number,
        // negatives included, throws a RuntimeException, so no card exists with unset fields.
        switch(nummer) {
        case 0:
            bewegungsrichtung = 1;
            ozonschichtdicke = 12;
            break;
        case 1:
            bewegungsrichtung = 1;
            ozonschichtdicke = 9;
            break;
        case 2:
            bewegungsrichtung = 1;
            ozonschichtdicke = 6;
            break;
        case 3:
            bewegungsrichtung = 2;
            ozonschichtdicke = 11;
            break;
        case 4:
            bewegungsrichtung = 2;
            ozonschichtdicke = 9;
            break;
        case 5:
            bewegungsrichtung = 3;
            ozonschichtdicke = 8;
            break;
        case 6:
            bewegungsrichtung = 3;
            ozonschichtdicke = 10;
            break;
        case 7:
            bewegungsrichtung = 3;
            ozonschichtdicke = 10;
            break;
        case 8:
            bewegungsrichtung = 4;
            ozonschichtdicke = 10;
            break;
        case 9:
            bewegungsrichtung = 4;
            ozonschichtdicke = 13;
            break;
        case 10:
            bewegungsrichtung = 5;
            ozonschichtdicke = 14;
            break;
        default:
            throw new RuntimeException("Diese Umweltkarte " + nummer + " gibt es nicht.");
        }
    }

    /**
     * gibt die Bewegungsrichtung der Suppentroepfchen zurueck.
     * @return
     */
    public int getBewegungsrichtung(){
        return bewegungsrichtung;
    }

    /**
     * gibt die Ozonschichtdicke zurueck.
     * @return
     */
    public int getOzonschichtdicke(){
        return ozonschichtdicke;
    }

    /** 
     * Liefert die String-Repraesentation der Umweltkarte.
     */
    public String toString(){
        // For example, card 5 gives direction 3 and thickness 8, which prints as "3 8".
        return bewegungsrichtung + " " + ozonschichtdicke;
    }
}
