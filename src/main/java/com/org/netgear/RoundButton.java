/*
 * Paints a JButton as a filled rounded rectangle with an outline, then lets Swing draw its text on
 * top; the setters for radius and border colour repaint at once.
 */
package com.org.netgear;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A button drawn as a rounded rectangle in its background colour, with a line of the border
 * colour around it.
 */
public class RoundButton extends JButton {

	private static final long serialVersionUID = 2209373628140913245L;

	/**
	 * Half the corner arc: paintComponent passes radius * 2, so 0 gives square corners and 8 gives
	 * an arc of 16.
	 */
	private int radius = 0;

	private Color borderColor = Color.GRAY;

	public RoundButton(String text) {
		super(text);
		setContentAreaFilled(false);
		setBorder(BorderFactory.createEmptyBorder(6, 14, 6, 14));
	}

	public void setRadius(int radius) {
		this.radius = radius;
		repaint();
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing on a copy keeps the antialiasing hint and the colours off g, which
		// super.paintComponent then uses for the text.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(getModel().isPressed() ? getBackground().darker() : getBackground());
		g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius * 2, radius * 2);
		g2d.setColor(borderColor);
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius * 2, radius * 2);
		g2d.dispose();
		super.paintComponent(g);
	}
}
