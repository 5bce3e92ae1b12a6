package valnerel.client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * This abstract class should allow you to define your
 * own animation with some basic technical support from this
 * superclass.
 * 
 * Use paint(Image img) for the drawing action and
 * use this.restoreBackground(); and this.saveBackground();
 * to prevent you from having to know where you placed the Pixels
 * in the specified draw method. All you need to do in your sub_
 * class is to implement the calculation to the next frame and the
 * drawing action.
 * 
 * An example implementation is the subclass
 * <code>AmoebaSpawnAnimation</code> (the showing up of an amoeba 
 * on the board).
 */

public abstract class Animation implements ImageObserver {

	protected BufferedImage oldimg = null;
	protected int oldx = 0;
	protected int oldy = 0;
	protected int oldw = 0;
	protected int oldh = 0;

	public abstract void paint(Image g);
	
	// returns -1 if the animation lasts at least one frame
	// any other return value means that this is the last frame of the animation
	public abstract int calcNextFrame();
	
	/**
	 * Copies the last saved area back onto bimg. It does nothing until saveBackground has run
	 * once.
	 */
	public void restoreBackground(BufferedImage bimg) {
		Graphics g = bimg.getGraphics();
		if(oldimg != null)
			g.drawImage(oldimg, oldx, oldy, oldw, oldh, this);
		g.dispose();
	}
	
	public void saveBackground(BufferedImage bimg, Rectangle bounds) {
	    // This widens the caller's Rectangle by one pixel. drawOval(x,y,w,h) covers w+1 by h+1
	    // pixels, so a 40x40 box needs 41x41 saved.
	    bounds.width++; 									// HACK!!!
	    bounds.height++; 									// HACK!!!
		// The buffer is sized on the first call only. Later bounds must not be larger, or the copy
		// is cut off.
		if(oldimg == null)
			oldimg = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = oldimg.getGraphics();
		g.drawImage(bimg, 0, 0, bounds.width, bounds.height, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, this);
		g.dispose();
	    oldx = bounds.x;
	    oldy = bounds.y;
	    oldw = bounds.width;
	    oldh = bounds.height;
	}

	/**
	 * Returning false tells AWT that no further updates for this image are wanted.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Only necessary if we cannot be sure that images are completed immediately
		return false;
	}
	
}
