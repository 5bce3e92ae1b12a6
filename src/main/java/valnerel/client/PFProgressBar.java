package valnerel.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * PFProgressBar - this is a component that displays
 * the players progress towards winning.
 */
public class PFProgressBar extends JComponent
{
  // all player data
  private PFPlayer[] players;

  // goal- and path-length
  private int goallength, pathlength;

  // width and height
  private int w, h;

  public PFProgressBar(PFPlayer[] plrs, int pl, int gl)
  {
  // Zero lengths are replaced by 1 so the division in paint cannot divide by zero.
  goallength = (gl==0)?1:gl;
  pathlength = (pl==0)?1:pl;
  players = plrs;

  setMinimumSize(new Dimension(100, 40));
  setPreferredSize(new Dimension(200, 40));
  }

  /**
   * Paint the progress bar, figuring out player colors.
   */
  public void paint(Graphics g)
  {
  if (g == null) return;

  // our size, also when a partial repaint gives a smaller clip
  w = getWidth();
  h = getHeight()-1;

  // fill background
  g.setColor(Color.lightGray);
  g.fillRect(0,0,w,h);

  // draw border
  g.setColor(Color.black);
  g.drawRect(0,0,w,h);

  // Each path step gets incw pixels; with w = 200 and pathlength 10, steps are 20 pixels wide, and
  // a path longer than w leaves incw at 0 and draws nothing.
  int incw = w/pathlength;

  if (incw == 0) return;

  int x;

  // fill actual path
  for(x = 0; x/incw < pathlength-goallength; x+=incw)
  {
  for(int i=0; i<4; i++)
  if (players[i]!=null && players[i].points-1 == x/incw) { g.setColor(SwingUI.playCols[i]); i = 4; }
  else g.setColor(Color.lightGray);

  g.fillRect(x,0,incw,h);
  }

  // fill goal
  for(; x/incw < pathlength; x+=incw)
  {
  for(int i=0; i<4; i++)
  if (players[i]!=null && players[i].points-1 == x/incw) { g.setColor(SwingUI.playCols[i]); i = 4; }
  else g.setColor(Color.gray);

  g.fillRect(x,0,incw,h);
  }

  // draw borders
  g.setColor(Color.black);
  for(x = 0; x/incw < pathlength; x+=incw)
  g.drawRect(x,0,incw,h);
  }

  public void setLengths(int pl, int gl)
  {
  goallength = (gl==0)?1:gl;
  pathlength = (pl==0)?1:pl;
  }

  public void setPlayers(PFPlayer[] plrs)
  {
  players = plrs;
  }
}
