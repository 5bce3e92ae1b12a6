package valnerel.client;

/**
   Die Amoeba Klasse repraesentiert eine Amoebe. Standardmaessig enthaelt
   es eine Variable, die angibt, der wievielte Schaden sich in dieser
   Amoebe befindet und eine weitere Variable, die repraesentiert zu
   welchem Spieler sie gehoert.
 */

public class Amoeba {
    /**
     * x and y are board indices with the row already inverted, set from outside; damage only grows
     * through incDamage or setDamage.
     */
    private int dmg = 0;
    private int plr;
    public int x, y;
    private int num;
    private Position scrpos;
    public Amoeba(int player, int number, int damage) {
	dmg = damage;
	plr = player;
	num = number;
    }
    public int getDamage() { return dmg; }
    public void incDamage() { dmg++; }
    public void setDamage(int d) { dmg = d; }
    public int getPlayer() { return plr; }
    public int getNumber() { return num; }
    public void setScreenPos(Position p) { scrpos = p; }
    public Position getScreenPos() { return scrpos; }
}
