/*
 * Opens a frame nearly as tall as the screen that shows a help HTML page from a URL in a read-only
 * editor pane inside a scroll pane. If loading the page throws IOException, a warning with
 * fileName in place of {0} is shown and the frame is left without content. Closing the frame
 * disposes only this window.
 */
package com.org.netgear;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class NBrowser extends JFrame {

	private static final long serialVersionUID = -2238925431167212031L;

	private JEditorPane edit;

	public NBrowser(URL url, String fileName){
		Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
		// Full screen size less 100 pixels of height, e.g. 1920×1080 becomes 1920×980.
		dm.height -= 100;
		setSize(dm);
		setIconImage(NResource.getImageIcon("images/raidar32.png").getImage());
		setTitle(NResource.getString("helpBrowsing"));
		try {
			edit = new JEditorPane(url);
			edit.setEditable(false);
			edit.setFont(NResource.getNETGEARFont());

			JScrollPane scpane = new JScrollPane(edit);
			scpane.setBorder(BorderFactory.createEmptyBorder());
			Container c = getContentPane();
			c.setLayout(new BorderLayout());
			c.add(scpane);

		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, 
					NResource.getString("notFoundHelp").replace("{0}", fileName),
					NResource.getString("warning"),
					JOptionPane.WARNING_MESSAGE);    		
		}

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				NBrowser.this.dispose();
			}
		});
	}
}
