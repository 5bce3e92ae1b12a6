package valnerel.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * This animation is used to show the place where an amoeba spawned.
 * 
 * It is a simple implementation example for a subclass of the
 * <code>Animation</code> class.
 */

public class AmoebaSpawnAnimation extends Animation {
	
	/**
	 * This variable contains the current number for animation frame.
	 */
	private int frameno=0;
	
	/**
	 * This is the x coordinate of the first circle's bounding box.
	 * It starts at the field's x coordinate
	 * <strong>added by 20.</strong>
	 */
	private int x1;
	
	/**
	 * This is the y coordinate of the first circle's bounding box.
	 * It starts at the field's y coordinate
	 * <strong>added by 20.</strong>
	 */
	private int y1;
	
	/**
	 * This is the radius of the first circle drawn.
	 */
	private int radius1;
	
	/**
	 * The animation also consists of the second circle,
	 * so here is the second bounding box's x coordinate.
	 */
	private int x2;
	
	
	/**
	 * The second bounding box's y coordinate.
	 */
	private int y2;
	
	/**
	 * The second circle's radius.
	 */
	private int radius2;
	
	/**
	 * The animation is drawn at the position of a player.
	 * So, we have to init the class with these two values.
	 */
	private int player;
	private Position from;
	
	
	/**
	 * The constructor...
	 * @param _from the player's position
	 * @param plr the number of the acual player
	 */
	
	public AmoebaSpawnAnimation(Position _from, int plr) {
		this.x1 = _from.x + 20;
		this.y1 = _from.y + 20;
		this.radius1 = 3;
		this.x2 = _from.x + 20;
		this.y2 = _from.y + 20;
		this.radius2 = 1;
		this.player = plr;
		this.from = _from;
	
	}
	
	public int calcNextFrame() {
		this.frameno++;
		// frameno counts up once per call, so frames 1 to 4 grow the circles and the fifth call
		// reports the end.
		if (frameno>=5) {
			// Any value other than -1 marks the last frame; paint then only erases.
			return 1; // 5 frames
		}else {
			// drawOval takes width and height, so the radius fields act as diameters. Moving the
			// corner by half the growth keeps the centre fixed: 3+8=11 with x1 from+20-4=16, so
			// the centre stays near from+21.
			this.radius1+=8;
			this.x1-=4;
			this.y1-=4;
			
			// After four frames circle 1 is 35 wide at from+4, and circle 2 is 17 wide at from+12.
			// Both stay inside the 40x40 area saved below.
			this.radius2+=4;
			this.x2-=2;
			this.y2-=2;
			
		}
		return -1;
	}
	
	public void paint(Image img) {
		if(!(img instanceof BufferedImage))
			return;
		BufferedImage bimg = (BufferedImage)img; 
		Graphics2D g = (Graphics2D) bimg.getGraphics();
		g.setRenderingHint(
	               RenderingHints.KEY_ANTIALIASING, 
	               RenderingHints.VALUE_ANTIALIAS_ON);
		// Restoring comes before the end check, so the final call erases the last drawn frame.
		restoreBackground(bimg);
		if (frameno>=5) {
			g.dispose();
			return;
		}
		
		// The background must be saved before drawing, or the restore would put the circles back.
		// The area is the field's 40x40 box starting at from.
		saveBackground(bimg, new Rectangle(from.x, from.y, 40, 40));
		g.setColor(Color.black);
		g.drawOval(x1,y1,radius1,radius1);

		g.drawOval(x2,y2,radius2,radius2);
		g.dispose();
	}
}
