/*
 * Swing border that first fills the component's area with a background colour, then draws any of
 * the four edges chosen at construction, using the line colour and thickness. The edges are drawn
 * only when the Graphics is a Graphics2D. The two shorter constructors pass a thickness of 1 to
 * the full one, and the first also passes DEFAULT_BACKGROUND. The insets reserve 4 pixels above
 * and below and none at the sides, whichever lines are enabled.
 */
package com.org.netgear;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Line2D;

import javax.swing.border.AbstractBorder;

public class WidgetBorder extends AbstractBorder {
	private static final long serialVersionUID = 6698391140229630790L;

	/**
	 * Background used by the constructor that takes only a line colour.
	 */
	public static final Color DEFAULT_BACKGROUND = new Color(238, 238, 238);

	protected Color lineColor;

	private boolean leftLine = false;

	private boolean rightLine = false;

	private boolean bottomLine = false;

	private boolean topLine = false;

	private int thickness = 1;

	private Color background = null;

	public WidgetBorder(Color c, boolean topLine, boolean leftLine,
			boolean bottomLine, boolean rightLine) {
		this(c, DEFAULT_BACKGROUND, 1, topLine, leftLine, bottomLine, rightLine);
	}

	public WidgetBorder(Color c, Color background, boolean topLine,
			boolean leftLine, boolean bottomLine, boolean rightLine) {
		this(c, background, 1, topLine, leftLine, bottomLine, rightLine);
	}

	public WidgetBorder(Color c, Color background, int thickness,
			boolean topLine, boolean leftLine, boolean bottomLine,
			boolean rightLine) {

		lineColor = c;
		this.background = background;
		this.topLine = topLine;
		this.leftLine = leftLine;
		this.bottomLine = bottomLine;
		this.rightLine = rightLine;
		this.thickness = thickness;

	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

		g.setColor(background);

		// The fill starts at 0,0 with size w by h, not at x,y, so the whole area under the border
		// is painted before any line is drawn.
		g.fillRect(0, 0, w, h);

		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;

			// The stroke and colour are saved here and restored after drawing, so later painting
			// with the same Graphics sees its original state.
			Stroke oldStroke = g2d.getStroke();

			g2d.setStroke(new BasicStroke(thickness, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND));

			Color oldColor = g2d.getColor();
			g2d.setColor(lineColor);

			if (topLine) {
				g2d.draw(new Line2D.Float(0, 0, w, 0));
			}
			if (leftLine) {
				g2d.draw(new Line2D.Float(0, 0, 0, h));
			}
			if (bottomLine) {
				// The bottom and right lines sit at h - 1 and w - 1 so they stay inside the last
				// pixel row and column; for example, with h = 20 the bottom line is drawn at y =
				// 19.
				g2d.draw(new Line2D.Float(0, h - 1, w, h - 1));
			}
			if (rightLine) {
				g2d.draw(new Line2D.Float(w - 1, 0, w - 1, h));
			}

			g2d.setColor(oldColor);
			g2d.setStroke(oldStroke);
		}
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = 4;
		insets.bottom = 4;
		insets.left = 0;
		insets.right = 0;
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	public Color getLineColor() {
		return lineColor;
	}
}
