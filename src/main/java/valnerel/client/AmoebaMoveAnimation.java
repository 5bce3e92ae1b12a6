/*
 * Draws one frame of an amoeba moving on a buffered image. It draws a triangle from the start
 * position toward the target, or a small circle when there is no target. calcNextFrame counts
 * frames and reports the end after ten. On every frame, paint first restores the background it
 * saved last time, then saves the area it is about to cover.
 */
package valnerel.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
   Klasse zum Anzeigen der Bewegung einer Amoebe zu einer anderen Position
*/

public class AmoebaMoveAnimation extends Animation {
    
    private static Logger log = Logger.getLogger(AmoebaMoveAnimation.class);
	
    private int frameno = 0;
    private Position from, to;
    private int player;

    /**
     * Both Position objects passed in are shifted by 20 pixels in place, so callers see the
     * change.
     */
    public AmoebaMoveAnimation(Position fromPos, Position toPos, int plr) {
	from = fromPos;
	from.x+= 20; from.y += 20;
	to = toPos;
	to.x+=20; to.y+= 20;
	player = plr;
    }

    public AmoebaMoveAnimation(Position fromPos, int plr){
	from = fromPos;
	from.x += 20;
	from.y += 20;
	player = plr;
    }

    /**
     * Returns -1 while running and 1 from the tenth call on.
     */
    public int calcNextFrame() {
	frameno++;
	// 10 Frames.
	if (frameno >= 10) return 1;
	return -1;
    }

    public void paint(Image img) {
	if (!(img instanceof BufferedImage)) return;
	BufferedImage bimg = (BufferedImage)img;       
	Graphics2D g = (Graphics2D)bimg.getGraphics();
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	// Restoring first erases the previous frame's shape; on the final frame nothing new is drawn,
	// so the image ends clean.
	restoreBackground(bimg);
	
	if (frameno >= 10) {
	    g.dispose();
	    return;
	}
	
	g.setColor(SwingUI.playCols[player]);
	
	if(to == null) {
	    //only draw amoeba
	    oldx = from.x;
	    oldy = from.y;
	    oldw = 10;
	    oldh = 10;
	    saveBackground(bimg, new Rectangle(from.x, from.y, 10, 10));
	    g.fillOval(from.x, from.y, 10, 10);
	    
	    g.setColor(Color.black);
	    g.drawOval(from.x, from.y, 10, 10);
	    g.dispose();
	    return;
	}
	else if(from.x == to.x && from.y == to.y) {
	    g.dispose();
	    return;
	}


	int x[] = new int[3];
	int y[] = new int[3];

	x[0] = to.x;
	y[0] = to.y;
	
	// The triangle's tip is at the target and its 10-pixel base crosses the start point at a right
	// angle to the move: a vertical move gets a horizontal base.
	if (from.x == to.x) {
	    x[1] = from.x-5;
	    x[2] = from.x+5;
	    y[1] = y[2] = from.y;
	}
	else {
	    x[1] = x[2] = from.x;
	    y[1] = from.y-5;
	    y[2] = from.y+5;
	}

	Polygon poly = new Polygon(x,y,3);
	Rectangle bounds = poly.getBounds();
	// Saving the bounds before filling lets the next frame undo this drawing.
	saveBackground(bimg, bounds);
	g.fillPolygon(poly);
	g.setColor(Color.black);	
	g.drawPolygon(poly);
	g.dispose();
    }
}
