/*
 * Builds buttons for the dialogs: a plain JButton on Mac, otherwise a RoundButton with a 6-pixel
 * radius, grey colors, a hand cursor and the application font.
 */
package com.org.netgear;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class SwingUtil
{
	public static JButton createButton(String txt, boolean active, ActionListener listener)
	{
		if( NResource.isMac() )
		{
			JButton btn = new JButton(txt);
			btn.addActionListener(listener);
			
			return btn;
		}
		else
		{
			RoundButton btn = new RoundButton(txt);
			btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btn.setRadius(6);
			btn.setBackground(new Color(237, 237, 237));
			btn.setForeground(new Color(127, 127, 127));
			btn.setBorderColor(new Color(217, 217, 217));
			btn.setFont(NResource.getNETGEARFont());
			btn.addActionListener(listener);
			btn.setFocusPainted(false);
			
			return btn;
		}
	}
	
	/**
	 * Builds the same button as createButton, then keeps its font family and style at size 12.
	 */
	public static JButton createSmallTextButton(String txt, boolean active, ActionListener listener)
	{
		JButton btn = createButton(txt, active, listener);
		
    	final Font font = btn.getFont();
    	btn.setFont(new Font(font.getName(), font.getStyle(), 12));
    	
    	return btn;
	}
}
