package valnerel.client;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class stores information about a field.
 */
public class PFData
{
  static private Logger log = Logger.getLogger(PFData.class);

  // amoebas are stored here
  private volatile Vector amoebas = new Vector();
  // food is stored here
  private int[] food = new int[4];
  // is this field valid? (=contained in current level)
  private boolean valid = true;

  // our position (redundant check, in ex redundum.)
  int x, y;

  // feld attraktivitaet und beeinflusste attraktivitaet
  int attractivity, influencedAttractivity;

  public PFData(int x, int y)
  { this.x = x; this.y = y; }

  /**
   * Mark this field as valid or invalid, i.e. whether
   * it is contained in current level
   */
  public void setValid(boolean val)
  { valid = val; }

  /**
   * Returns validity of this field, i.e. if it is contained
   * in current level (defined by level file).
   */
  public boolean isValid()
  { return valid; }

  /**
   * Produces a new amoeba and places it on this field.
   */
  public void placeAmoeba(int player, int number)
  {     if (!isValid()) log.warn("PFData.placeAmoeba on ("+x+","+y+"): invalid field!");
        // A freshly placed amoeba starts with damage 0; the warning does not stop it being added
        // to an invalid field.
        Amoeba a = new Amoeba(player,number,0);
        // The amoeba's x and y are overwritten with this field's position, so moving an amoeba
        // means placing it on the new field.
        amoebas.add(a); a.x = x; a.y = y; }
  public void placeAmoeba(Amoeba amb)
  { amoebas.add(amb); amb.x = x; amb.y = y; }

  /**
   * Checks if this field contains an amoeba of a certain player w/ number
   */
  public boolean containsAmoeba(int player, int number)
  {
    Iterator it = amoebas.iterator();
    Amoeba a;
    while (it.hasNext())
    { a = (Amoeba)it.next();
      if ((a.getPlayer() == player) &&
          (a.getNumber() == number)) return true; }
    return false;
  }

  /**
   * Checks if this field contains an amoeba of a certain player
   */
  public boolean containsAmoebaFromPlayer(int player)
  {
    Iterator it = amoebas.iterator();
    Amoeba a;
    while (it.hasNext())
    { a = (Amoeba)it.next();
      if (a.getPlayer() == player) return true; }
    return false;
  }

  /**
   * Returns amoeba if contained in this field.
   */
  public Amoeba getAmoeba(int player, int number)
  {
    Iterator it = amoebas.iterator();
    Amoeba a;
    while (it.hasNext())
    { a = (Amoeba)it.next();
      if ((a.getPlayer() == player) &&
          (a.getNumber() == number)) return a; }
    return null;
  }

  /**
   * Returns the number of amoebas on this field.
   */
  public int getAmoebaCount()
  {
  return amoebas.size();
  }

  /**
     * Removes amoeba w/ number of certain player from this field.
   * If amoeba not here, nothing happens.
   */
  public void removeAmoeba(int player, int number)
  {
  // All matching amoebas are removed, not just the first, should duplicates of player and number
  // exist.
  Iterator it = amoebas.iterator();
  Amoeba a;
  while (it.hasNext())
  { a = (Amoeba)it.next();
    if ((a.getPlayer() == player) &&
    (a.getNumber() == number))
    it.remove();
  }
  }

  /**
   * Places more food on this field
   */
  public void placeFood(int player, int amount)
  { food[player] += amount; }

  /**
   * Eats given amount of food.
   * Takes one amount for each colour of the game, 3 or 4.
   */
  public void eatFood(int[] amounts)
  {
        for (int i=0; i<amounts.length; i++)
        {
      // Overeating is clamped to zero; for example, eating 5 from 3 logs the attempt and leaves 0.
      food[i] -= amounts[i];
      if (food[i]<0)
      {
                log.warn("eatFood: trying to eat "+amounts[i]+" from "+(amounts[i]+food[i])+" of color "+i);
             food[i] = 0;
      }
        }
  }

  /**
   * Places more food on this field.
   * Takes one amount for each colour of the game, 3 or 4.
   */
  public void placeFood(int[] amounts)
  {
        for (int i=0; i<amounts.length; i++)
        {
      food[i] += amounts[i];
        }
  }

  /**
   * Returns the amount of food of a certain player on this field.
   */
  public int getFood(int player)
  { return food[player]; }

  /**
   * Returns an iterator on this field's contained amoebas.
   */
  public Iterator getAmoebaIterator()
  { return amoebas.iterator(); }

  /**
   * Returns an array of this field's contained amoebas.
   */
  public Amoeba[] getAmoebaArray()
  {
  // Copies into a typed array so callers can iterate without holding the vector's iterator while
  // it changes.
  Object[] temp1 = amoebas.toArray();
  Amoeba[] temp2 = new Amoeba[temp1.length];

  for (int i=0; i<temp1.length; i++)
  {
    temp2[i] = (Amoeba)temp1[i];
    }

    return temp2;
  }
}
