package valnerel.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PFMessageComponent extends PFComponent
{
  // the text area itself
  private JTextArea ta = new JTextArea();
  // the scroll pane to contain it
  private JScrollPane jsp;

  /**
   * Creates a new, empty PFMessageComponent.
   */
  public PFMessageComponent()
  {
    super(null);

    ta.setEditable(false);

    jsp = new JScrollPane(ta);
    setLayout(new BorderLayout());
    add(jsp, BorderLayout.CENTER);
  }

  /**
   * Appends msg in chunks of at most 25 characters, each ending with a newline; an empty msg still
   * appends one empty line because the loop body runs once.
   */
  public void message(String msg)
  {
    // whole text, until now

    String buffer = ta.getText();

    // write msg to buffer, but ensure every line is max. 25 chars

    int i = 0, last = 0;

    do
    {
      last = Math.min(i+25, msg.length());

      buffer += msg.substring(i, last);

      i += 25;

      buffer += "\n";
    }
    while (i < msg.length());

    // set buffer to text
    ta.setText(buffer);

    // Puts the caret at the start of the last chunk, which scrolls the view to the newest text;
    // for a 30-character message that chunk is its last 5 characters and the newline.
    ta.setCaretPosition(ta.getText().length() - (last - (i - 25)) - 1);
  }

  /**
   * Paint scrollpane w/ text.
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

    // our size, also when a partial repaint gives a smaller clip
    w = getWidth();
    h = getHeight();

    // The scroll pane is painted directly instead of through the usual child painting, then the
    // border is drawn over it.
    jsp.paint(g);

    // draw border
    g.setColor(Color.black);
    g.drawRect(0, 0, w, h);
  }
}
