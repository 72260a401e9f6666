/*
 * A modal dialog that shows an HTML diagnostics report in a read-only, scrollable text pane. It is
 * sized to the parent frame and centred on it.
 */
package com.org.netgear;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class DiagnosticDialog extends JDialog implements ActionListener {

	/**
	 * The parent must not be null, because its width and height set the dialog's size.
	 */
	public DiagnosticDialog(JFrame parent, String htmlMessage) {
		super(parent, NResource.getString("titleDiagnostics"), true);
		setIconImage(NResource.getImageIcon("images/raidar32.png").getImage());
		JTextPane edit = new JTextPane();
		edit.setContentType("text/html");
		edit.setText(htmlMessage);
		edit.setEditable(false);
		JScrollPane scpane = new JScrollPane(edit);
		scpane.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().add(scpane);
		
		// DISPOSE_ON_CLOSE and the windowClosing listener both dispose the dialog, so closing from
		// the title bar releases the window.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(parent.getWidth(), parent.getHeight());
		setLocationRelativeTo(parent);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}			
		});
	}

	
	/**
	 * Disposes the dialog whatever the event source.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		this.dispose();		
	}
	
}
