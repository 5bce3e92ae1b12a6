package valnerel.server;

/**
 * Eine Position (x/y) im Spielfeld. Die y-Achse zeigt nach oben.
 */
public class Position {

    /**
     * There are no setters, so a Position never changes after construction.
     */
    private int x;
    private int y;

    /**
     * Erzeugt eine Position aus den Koordinaten.
     *
     * @param x X-Koordinate
     * @param y Y-Koordinate
     */
    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Erzeugt eine Kopie der angegebenen Position.
     *
     * @param position die zu kopierende Position
     */
    public Position(Position position) {
        // A null position throws NullPointerException here.
        this(position.x, position.y);
    }

    /** Gibt die X-Koordinate zurueck. */
    public int getX() {
        return x;
    }

    /** Gibt die Y-Koordinate zurueck. */
    public int getY() {
        return y;
    }

    /**
     * Zwei Positionen sind gleich, wenn ihre Koordinaten gleich sind.
     */
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Position)) {
            return false;
        }
        Position p = (Position) o;
        return x == p.x && y == p.y;
    }
}
