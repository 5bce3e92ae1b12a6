package valnerel.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Shows the drift direction as an arrow and the ozone value; it has no field data, so the base
 * paint draws the gray "no field" box first.
 */
public class PFDriftDisplay extends PFComponent
{
  int drift = 0; // kein wind
  int ozone = 0;

  /**
   * Each arrow is a seven-point polygon inside an 80-pixel area; the first point is the tip.
   */
  int xArrowN[] =   // arrow pointing north
  { 50, 25, 35,
      35, 65, 65, 75 };
  int yArrowN[] =
  { 10, 30, 30,
      50, 50, 30, 30 };
  int xArrowW[] =   // arrow pointing west
  { 10, 30, 30,
      50, 50, 30, 30 };
  int yArrowW[] =
  { 50, 25, 35,
      35, 65, 65, 75 };
  int xArrowE[] =  // arrow piointing east
  { 50, 30, 30,
      10, 10, 30, 30 };
  int yArrowE[] =
  { 50, 25, 35,
      35, 65, 65, 75 };
  int xArrowS[] = // arrow pointing south
  { 50, 25, 35,
      35, 65, 65, 75 };
  int yArrowS[] =
  { 50, 30, 30,
      10, 10, 30, 30 };

  // we use this font to draw the text of the ozone
  Font ozoneFont = new Font("Helvetica",Font.BOLD,22);

  // contruct PFDriftDisplay by calling the constructor-
  // function of PFComponent
  public PFDriftDisplay()
  {
    super(null);
  }

  public void setOzone(int oz)
  {
    ozone = oz;
  }

  public void setDrift(int dr)
  {
    drift = dr;
  }

  public void paint(Graphics g)
  {
    // no graphics object? can't paint...
    if (g == null) return;

    // draw the background
    super.paint(g);

    // print the arrow
    switch (drift)
    {
    // Drift codes: 1 west, 2 north, 3 east, 4 south, 5 a circle; 0 and other values draw no
    // symbol.
    case 1:
      g.setColor(Color.red);
      g.fillPolygon(xArrowW, yArrowW, 7);
      g.setColor(Color.black);
      g.drawPolygon(xArrowW, yArrowW, 7);
      break;
    case 2:
      g.setColor(Color.red);
      g.fillPolygon(xArrowN, yArrowN, 7);
      g.setColor(Color.black);
      g.drawPolygon(xArrowN, yArrowN, 7);
      break;
    case 3:
      g.setColor(Color.red);
      g.fillPolygon(xArrowE, yArrowE, 7);
      g.setColor(Color.black);
      g.drawPolygon(xArrowE, yArrowE, 7);
      break;
    case 4:
      g.setColor(Color.red);
      g.fillPolygon(xArrowS, yArrowS, 7);
      g.setColor(Color.black);
      g.drawPolygon(xArrowS, yArrowS, 7);
      break;
    case 5:
      g.setColor(Color.red);
      g.fillOval(10, 10, 50, 50);
      g.setColor(Color.black);
      // The outline is one pixel smaller than the fill so it sits on the filled disc's edge.
      g.drawOval(10, 10, 49, 49);
      break;
    }

    // print the ozone
    g.setColor(Color.white);
    g.setFont(ozoneFont);
    // The ozone number is always drawn, even with no drift symbol.
    g.drawString(""+ozone, 70, 70);
  }
}
