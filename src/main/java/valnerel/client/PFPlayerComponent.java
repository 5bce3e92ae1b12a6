package valnerel.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import valnerel.server.GenMenge;

public class PFPlayerComponent extends PFComponent
{
  // the player data we display
  private PFPlayer player;
  // the player number
  private int number;

  /**
   * Creates a new PFPlayerComponent that displays
   * the player-information PFPlayer argument.
   */
  public PFPlayerComponent(PFPlayer plr, int num)
  {
    super(null);

    player = plr;
    number = num;
  }

  public boolean isNull()
  {
    // A null player makes paint show the placeholder text instead of stats.
    return player == null;
  }

  public void update(PFPlayer plr)
  {
  player = plr;
  }

  public void paint(Graphics g)
  {
    // no graphics object? can't paint...
    if (g == null) return;

    // enable anti-aliasing when possible
    if (g instanceof Graphics2D)
    {
    Graphics2D g2d = (Graphics2D)g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    // our size, also when a partial repaint gives a smaller clip
    w = getWidth();
    h = getHeight();

    // draw gray box with black border
    g.setColor(Color.lightGray);
    g.fillRect(0, 0, w, h);
    g.setColor(Color.black);
    g.drawRect(0, 0, w, h);

    // display player information
    if(!isNull())
    {
    // name (id)
    g.drawString(player.name+" ("+number+")", 10, 14);

    // biopoints and points
    g.drawString("BP: "+player.biopoints+" P: "+player.points, 10, 28);

    // gene info
    g.drawString("Gene:", 10, 42);

    int ypos = 56;

    // Each owned gene adds one 14-pixel text line, so many genes can run past the bottom of the
    // box.
    for (int i=0; i<50; i++)
    if (player.gentab[i])
    {
    g.drawString(GenMenge.getGen(i).getName(),10,ypos);
    ypos = ypos+14;
    }

    // fill player color
    g.setColor(SwingUI.playCols[number]);

    // draw icon
    Images.playerIcons[number].paintIcon(this, g, w-41, 1);

    // draw a filled circle in player color
    g.fillOval(w-62,20,20,20);
    }
    else
    {
    // draw info string
    g.setColor(Color.black);
    g.drawString("Kein Spieler.", 10, 14);
    }
  }
}
