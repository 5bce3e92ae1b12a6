package valnerel.client;

/**
 * A position: a board field or a point on the screen.
 */
public class Position {
    /**
     * Fields are public and mutable, and equals is not overridden, so two positions are equal only
     * if they are the same object.
     */
    public int x, y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
