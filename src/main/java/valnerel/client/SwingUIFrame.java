package valnerel.client;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * This is the main window of the java swing based user interface. It contains
 * elements to calculate and display animations, step through games and manage
 * playback speed.
 */
public class SwingUIFrame extends javax.swing.JFrame implements ActionListener {

	/**
	 * Fires every 100 ms once started; setDelay starts it and changes its interval.
	 */
	private javax.swing.Timer timer = new javax.swing.Timer(100, this);

	private java.util.Vector ani = new java.util.Vector();
	
	private java.awt.image.BufferedImage ibuffer, tempbuffer;
	
	private java.awt.Graphics2D g2d; 

	private SwingUI ui;

	/**
	 * Logger for this class.
	 */
    private static Logger log = Logger.getLogger(SwingUIFrame.class);
	
	/**
	 * Starts as true, so isWorking reports busy until the first timer tick finds the animation
	 * list empty.
	 */
	private boolean working = true;

	/**
	 * Starts paused; frames are computed only after play, a speed change or stepForward clears
	 * this flag.
	 */
	private boolean pause = true;

	/**
	 * Constructs a new class object for the use with a {@link SwingUI} class
	 * object
	 * 
	 * @param _ui
	 *            the ui for the current game
	 */
	public SwingUIFrame(String title, SwingUI _ui) {
		super(title);
		ui = _ui;

		timer.setRepeats(true);
		ibuffer =
			new java.awt.image.BufferedImage(
					1024,
					768,
					java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
		tempbuffer =
			new java.awt.image.BufferedImage(
					1024,
					768,
					java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
		
	}

	/**
	 * Method to respond to timer events. Calculates and draws the next
	 * animation frame.
	 * 
	 * @param e
	 *            the event object managed by the event hierarchy
	 */
	public void actionPerformed(ActionEvent e) {
		// The replay thread adds animations meanwhile; Vector.add takes the list's lock, so the
		// tick holds it while it walks the list. An exception here would stop the timer for good.
		if (e.getSource() == timer) synchronized (ani) {
			//Check if animation is over
			if (ani.isEmpty()) {
				// Cleared even while paused, so with nothing queued stepForward returns after a
				// single sleep.
				working = false;
				return;
			}
			working = true;
			//Calculate next animation frame
			if (!pause) {
				java.util.Iterator it = ani.iterator();
				while (it.hasNext()) {
					Animation a = (Animation) it.next();
					int res = a.calcNextFrame();
					// 1: animation finished, paint its last frame and drop it
					if (res == 1) {
						// A finished animation paints its last frame into the main buffer before
						// it is removed, so that frame stays on screen.
						a.paint(ibuffer);
						// Removal through the iterator avoids a ConcurrentModificationException
						// while the list is being walked.
						it.remove();
					}
				}
				//draw
				java.awt.Graphics2D aniG =
					(java.awt.Graphics2D) ibuffer.getGraphics();
					
				aniG.setRenderingHint(
						java.awt.RenderingHints.KEY_ANTIALIASING,
						java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
				it = ani.iterator();
				while (it.hasNext()) {
					Animation a = (Animation) it.next();
					a.paint(ibuffer);
				}
				aniG.dispose();
				
				Graphics screen = super.getGraphics();
				screen.drawImage(
								ibuffer,
								0,
								0,
								this);
				screen.dispose();
			}
		}
	}

	/**
	 * Shows the state of the calculations. If no animation is left it returns
	 * false, it returns true if either done a frame or waiting for the next
	 * frame.
	 * 
	 * @return the state of the calculation works
	 */
	public boolean isWorking() {
		return working;
	}

	/**
	 * Defines the delay between two animations frames. If the delay input
	 * variable is lower then zero (leads to the setting of pause to true)
	 * 
	 * @param delay
	 *            the delay between two animation frames
	 */
	public void setDelay(int delay) {
		if (delay < 0) {
			pause = true;
		} else {
			pause = false;
			if (!timer.isRunning()) {
				timer.start();
			}
			log.debug("Timer delay set to " + delay);
			timer.setDelay(delay);
		}
	}

	/**
	 * Returns the current delay between two animation frames.
	 * 
	 * @return the delay between two animation frames currently used.
	 */
	public int getDelay() {
		log.debug("Timer delay requested, is " + timer.getDelay());
		return timer.getDelay();
	}

	/**
	 * Leaves pause mode until the pending animations are done, blocking the
	 * caller meanwhile, and then pauses again.
	 */
	public void stepForward() {
		pause = false;
		// Polls every 100 ms; working is updated only by timer ticks, so the timer must run.
		if (!timer.isRunning()) {
			timer.start();
		}
		do {
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				
			}
		} while (isWorking());
		// Pauses again after the queue has run empty, so each press plays only the animations
		// pending at that time.
		pause = true;
	}

	/**
	 * Adds another animation at the end of the animation list of this class
	 * 
	 * @param a
	 *            an {@link Animation} class object that defines the action to be
	 *            performed.
	 */
	public void addAnimation(Animation a) {
		ani.add(a);
	}

	/**
	 * Drops all pending animations, so that none is played on a changed board.
	 */
	public void clearAnimations() {
		ani.clear();
	}

	/**
	 * Returns a graphics object of the internal image buffer instead of the
	 * screen, so components paint into the buffer.
	 * 
	 * @return a graphics object of the internal image buffer
	 */
	public Graphics getGraphics(){
		// Overridden so that Swing painting through this frame lands in the offscreen buffer;
		// direct screen drawing here goes through super.getGraphics.
		return ibuffer.getGraphics();
	}
	
	public Graphics getBuffer(){
		return tempbuffer.getGraphics();
	}

	public void updateImage(Rectangle part){
		// Copies the region from the top left corner of the spare buffer, where the component
		// painted itself, to its frame position in the main buffer.
		Graphics g = ibuffer.getGraphics();
		g.drawImage(tempbuffer,part.x,part.y,
				part.x+part.width,part.y+part.height,0,0,part.width,
				part.height,this);
		g.dispose();
		// Then copies the same region from the main buffer to the screen.
		g = super.getGraphics();
		g.drawImage(ibuffer,part.x,part.y,
				part.x+part.width,part.y+part.height,part.x,part.y,
				part.x+part.width,part.y+part.height,this);
		g.dispose();
	}
	public void paint(Graphics g){
		g2d=(java.awt.Graphics2D) ibuffer.getGraphics();
		
		g2d.setRenderingHint(
				java.awt.RenderingHints.KEY_ANTIALIASING,
				java.awt.RenderingHints.VALUE_ANTIALIAS_ON);			
		// The whole frame is drawn into the buffer with antialiasing first and then copied to the
		// screen in one piece.
		super.paint(g2d);
		g2d.dispose();
		java.awt.Graphics superG=super.getGraphics();
		superG.drawImage(ibuffer,0,0,this);
		superG.dispose();
	}


}
