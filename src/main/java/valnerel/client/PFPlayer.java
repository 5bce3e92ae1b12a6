package valnerel.client;

/**
 * PFPlayer.java
 *
 * This class represents a Player, including his stats, like
 * player-name, genes, biopoints, points, total amoebas, etc.
 *
 * The data is slightly player-specific, since it contains
 * a gene info array.
 */
public class PFPlayer
{
  public String name;
  public int biopoints;
  public int points;
  public int genes;
  public int amoebas;

  /**
   * Index i corresponds to gene i in GenMenge; 50 must match the loop bound in PFPlayerComponent.
   */
  public boolean[] gentab = new boolean[50];

  public PFPlayer()
  {
    // starting biopoints
    biopoints = 4;

  for (int i=0; i<50; i++)
    gentab[i] = false;
  }
}
