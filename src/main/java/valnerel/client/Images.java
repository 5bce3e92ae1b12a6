package valnerel.client;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/*
 * Images.java
 *
 * This class stores file names for all images used.
 * The method loadImages() loads the images and keeps each one
 * referenced by an Image or ImageIcon object.
 */

public abstract class Images
{
  static private Logger log = Logger.getLogger(Images.class);

  // array of icons for players
  static public ImageIcon[] playerIcons = new ImageIcon[4];

  // background tile
  static public Image background = null;

  // ImageIcons for toolbar buttons
  static public ImageIcon iplay, ipause, istepf, istepb, ifast, islow;

  // if an image wasn't found, a black box will be drawn instead
  private static final ImageIcon DUMMY =
    new ImageIcon(new BufferedImage(40, 40, BufferedImage.TYPE_3BYTE_BGR));

  /**
   * Must run before any icon can be drawn; the two diagonals are drawn onto the shared
   * placeholder, so every missing resource shows the same crossed box.
   */
  public static void loadImages()
  {
  // draw X on box
  DUMMY.getImage().getGraphics().drawLine(0, 0, 40, 40);
  DUMMY.getImage().getGraphics().drawLine(0, 40, 40, 0);

  // Slot i holds the icon for player i; painting code indexes this array by player number, so it
  // must stay exactly four entries, 0 to 3.
  playerIcons[0] = getIcon(Images.class.getResource("player0.gif"));
  playerIcons[1] = getIcon(Images.class.getResource("player1.gif"));
  playerIcons[2] = getIcon(Images.class.getResource("player2.gif"));
  playerIcons[3] = getIcon(Images.class.getResource("player3.gif"));


  iplay = getIcon(Images.class.getResource("tb_play.gif"));
  ipause = getIcon(Images.class.getResource("tb_pause.gif"));
  istepf = getIcon(Images.class.getResource("tb_stepf.gif"));
  istepb = getIcon(Images.class.getResource("tb_stepb.gif"));
  ifast = getIcon(Images.class.getResource("tb_fast.gif"));
  islow = getIcon(Images.class.getResource("tb_slow.gif"));

  // The background is loaded as a plain Image because painting reads its width and height to map
  // texture coordinates.
  background = getImage(Images.class.getResource("backgnd0.jpg"));
  }

  /**
   * A null URL from getResource or a failed load is logged and answered with the placeholder, so
   * callers get a non-null icon when an exception is raised.
   */
  private static ImageIcon getIcon(URL name)
  {
    try
    {
      log.debug("Loading icon " + name);
      ImageIcon ret = new ImageIcon(name);
      if (ret.getImageLoadStatus() == MediaTracker.COMPLETE) return ret;

      log.error("Couldn't load icon: " + name);
      return DUMMY;
    }
    catch (Exception e)
    {
      log.error(e);

      log.error("Couldn't find icon: " + name);


      return DUMMY;
    }
  }

  private static Image getImage(URL name)
  {
    try
    {
      log.debug("Loading image " + name);
      // ImageIO.read returns null when no registered reader understands the data, which falls
      // through to the placeholder below.
      BufferedImage ret = ImageIO.read(name);


      if (ret != null) return ret;

      return DUMMY.getImage();
    }
    catch (Exception e)
    {
      log.error(e);

      log.error("Couldn't find image: " + name);


      return DUMMY.getImage();
    }
  }
}
