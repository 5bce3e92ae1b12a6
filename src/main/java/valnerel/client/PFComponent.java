package valnerel.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Iterator;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * PFComponent.java
 *
 * This is a painting component. The Images-class should have loaded
 * all images needed for this. Each PFComponent observes one spielfeld,
 * it draws the food and amoebas living on that field.
 */

public class PFComponent extends JComponent
{
  static protected Logger log = Logger.getLogger(PFComponent.class);

  // the data this component displays
  private PFData data;

  // our dimensions
  protected int w, h;

  // size of amoeba icons
  private int ambsize = 40;

  // font for amoeba numbers
  private static final Font ambfont = new Font("Helvetica", Font.BOLD, 12);

  // use amoeba-icons or drawn ellipses
  protected boolean useicons = false;

  // use texture
  protected boolean usetexture = true;

  // dimensions of the texture part to use
  protected double tx1 = 0.0, ty1 = 0.0, tx2 = 1.0, ty2 = 1.0;

  /**
     * Creates a new PFComponent that uses PFData argument
   * for display
     */
  public PFComponent(PFData pfd)
  {
    // set data source
    data = pfd;
  }

  /**
   * Let PFComponent draw a part of the background texture.
   * The part is given in coordinates relative to the texture size,
   * (0.0, 0.0) is the upper left corner of the texture.
   */
  public void useTexture(boolean flag, double _tx1, double _ty1,
  double _tx2, double _ty2)
  {
  // set use flag and action
  usetexture = flag;

  // copy coords
  tx1 = _tx1;
  ty1 = _ty1;
  tx2 = _tx2;
  ty2 = _ty2;
  }

  /**
   * Let PFComponent use amoeba icons instead of plain ellipses
   */
  public void useIcons(boolean flag)
  { useicons = flag; }

  /**
   * Paints the background, the food squares and the amoebas in that order, so later layers cover
   * earlier ones; it also records each amoeba's screen position as a side effect.
   */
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

    // our position on screen
    Point loc = getLocation();

    // Width and height are the component's own, also when a partial repaint gives a smaller clip.
    w = getWidth();
    h = getHeight();

    // Texture coordinates are fractions of the background image; for a 200-pixel-wide image, tx1 =
    // 0.25 and tx2 = 0.5 select source columns 50 to 100.
    if (usetexture)
    {
    // draw background

    // rescale texture part coords to image coords
    long _tx1 = Math.round(Images.background.getWidth(this)*tx1);
    long _ty1 = Math.round(Images.background.getHeight(this)*ty1);
    long _tx2 = Math.round(Images.background.getWidth(this)*tx2);
    long _ty2 = Math.round(Images.background.getHeight(this)*ty2);

    // draw into our rectangle
    g.drawImage(Images.background, 0, 0, w, h,
    (int)_tx1, (int)_ty1, (int)_tx2, (int)_ty2,
    this);
    }
    else
    {
    g.setColor(Color.lightGray);
    g.fillRect(0, 0, w, h);
    }

    // draw border
    g.setColor(Color.black);
    g.drawRect(0, 0, w, h);

    // we don't actually observe any field, so draw gray
    if (data == null)
    {
    g.setColor(Color.gray);
    // The fill starts at 1 so the black border drawn just above stays visible along the top and
    // left.
    g.fillRect(1, 1, w-1, h-1);
    return;
    }

    if (!data.isValid())
    {
    // this is an invalid field, so draw gray
    g.setColor(Color.gray);
    g.fillRect(1, 1, w-1, h-1);
    return;
    }

    // display food, 10x10 squares on a 15 pixel grid, black borders,
    // player colors
    int x = 0, y = 0;

    // Food is drawn per player in order 0 to 3 and shares one cursor, so one player's squares
    // continue where the previous player's stopped.
    for (int i=0; i<4; i++)
    {
    // get consistent color
    g.setColor(SwingUI.playCols[i]);

    for (int k=data.getFood(i); k>0; k--)
    {
    // set player color and draw
    g.setColor(SwingUI.playCols[i]);

    g.fillRect(x*15+2, y*15+2, 10, 10);

    // set border color and draw
    g.setColor(Color.black);
    g.drawRect(x*15+2, y*15+2, 10, 10);

    // increase position
    y++;

    // Wraps to a new column once the next row would pass the bottom; with h = 100, y = 6 gives 102
    // > 95, so at most six squares fit per column.
    if (y*17 > h-5)
    { x++; y = 0; }
    }
    }

    // display amoebas
    // stored amoeba-positions are our location plus the
    // position inside this component, which makes mouse-picking
    // a little bit more efficient.
    // updateAllScreenPos should be called on resize, due to the
    // arrangement of the amoebas. Note: x,y here are relative
    // to our PFComponent.

    // where to draw the first amoeba
    x = w - ambsize - 1;
    // Amoebas fill columns from the right edge leftwards, top to bottom, each slot 42 pixels tall.
    y = 1;

    // amoeba counter
    int ctr = 0;

    g.setFont(ambfont);

    Amoeba[] ambs = data.getAmoebaArray();

    while (ctr < ambs.length)
    {
      Amoeba amb = ambs[ctr++];

    // The stored position adds the component's location, so it is in parent coordinates for mouse
    // picking, not in this component's coordinates.
    amb.setScreenPos(new Position(loc.x + x, loc.y + y));

    if (useicons)
    {
    // paint amoeba icon if enabled
    Images.playerIcons[amb.getPlayer()].paintIcon(this, g, x, y);

    // write black border
    g.setColor(Color.black);
    // The same label is drawn twice, black offset by one pixel and then white, to give the text a
    // shadow against the icon.
    g.drawString(amb.getNumber()+":"
    +amb.getDamage(),
    x+15, y+38);

    // write white upper text
    g.setColor(Color.white);
    g.drawString(amb.getNumber()+":"
    +amb.getDamage(),
    x+14, y+37);
    }
    else
    {
    g.setColor(SwingUI.playCols[amb.getPlayer()]);

    g.fillOval(x, y, 40, 40);

    g.setColor(Color.lightGray);
    g.fillOval(x+10, y+12, 5, 4);
    g.fillOval(x+25, y+12, 5, 4);

    g.setColor(Color.black);
    g.drawOval(x, y, 40, 40);
    g.drawOval(x+10, y+12, 5, 4);
    g.drawOval(x+25, y+12, 5, 4);

    // The mouth shape follows the damage value; any value outside 0 to 3 draws no mouth.
    switch(amb.getDamage())
    {
    case 0: g.drawArc(x+8, y+24, 23, 8, 180, 180);
       break;
    case 1: g.drawLine(x+12, y+30, x+28, y+30);
       break;
    case 2: g.drawArc(x+8, y+27, 23, 8, 0, 180);
       break;
    case 3: g.drawOval(x+8, y+26, 23, 8);
       break;
    }

    g.drawString(amb.getNumber()+"", x+17, y+25);
    }

    // get next position
    y += ambsize + 2;

    // This layout must match updateAllScreenPos exactly, or picking positions will disagree with
    // what is drawn.
    if (y > h-ambsize)
    {
      // we've reached the bottom of the window,
      // start at the next row
      y = 1;
      x -= ambsize;
    }
    }
  }

  /**
   * Update all amoeba screen positions. This should be called
   * on resize to correctly place all amoebas, and to let
   * them know where they are on the window for mouse picking.
     */
  public void updateAllScreenPos()
  {
  // we don't actually observe any field,
  // so there is no update
  if (data == null) return;

  // where to draw the first amoeba
  // (for an explanation, see comment
  // in paint() above)
  int x = w - ambsize - 1;
  // Uses the w and h from the last paint, so it is only correct after at least one paint at the
  // current size.
  int y = 1;

  // our position on screen
  Point loc = getLocation();

  Iterator it = data.getAmoebaIterator();
  Amoeba amb;

  while (it.hasNext())
  {
    amb = (Amoeba)it.next();

    // update position
    amb.setScreenPos(new Position(loc.x + x, loc.y + y));

    // get next position
    y += ambsize + 2;

    if (y > h-ambsize)
    {
      // bottom of window reached
      y = 1;
      x -= ambsize;
    }
  }
  }
}
