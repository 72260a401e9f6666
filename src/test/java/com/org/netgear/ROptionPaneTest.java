/*
 * Checks ROptionPane's message and input dialogs. Each test shows the dialog on the event thread
 * with invokeLater, answers it from the test thread through the Gui helpers, and receives the
 * return value through the answers queue.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ROptionPaneTest {

	/**
	 * With a capacity of one, add throws IllegalStateException if a result is still unpolled when
	 * the next one arrives. Each dialog's answer must therefore be taken before the next dialog is
	 * shown.
	 */
	private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(1);

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * Builds a visible JFrame on the event thread and returns a label inside it, to serve as the
	 * dialog's parent component.
	 */
	private JLabel parent() throws Exception {
		final JLabel inside = new JLabel();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(inside);
			frame.pack();
			frame.setVisible(true);
		});
		return inside;
	}

	@Test
	public void messageDialogOkAndCancel() throws Exception {
		final JLabel parent = parent();
		for (String button : new String[] { "OK", "Cancel" }) {
			SwingUtilities.invokeLater(() -> answers.add(ROptionPane.showMessageDialog(parent, "Disk 2 failed", "Notice", null)));
			Window dialog = Gui.dialog("Disk 2 failed");
			assertEquals(true, Gui.text(dialog).contains("Notice"));
			Gui.press(dialog, button);
			// poll waits up to 10 seconds and gives null on timeout, which then fails the
			// comparison.
			assertEquals(button.equals("OK") ? ROptionPane.OK_OPTION : ROptionPane.CANCEL_OPTION,
					answers.poll(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void inputDialogReturnsTheTypedText() throws Exception {
		final JLabel parent = parent();
		SwingUtilities.invokeLater(() -> answers.add(ROptionPane.showInputDialog(parent, "Type a name", "Name", null)));
		Gui.answer("Type a name", "unit-7");
		assertEquals("unit-7", answers.poll(10, TimeUnit.SECONDS));

		// Cancel gives null, not text.
		SwingUtilities.invokeLater(() -> answers.add(String.valueOf(ROptionPane.showInputDialog(parent, "Type a name", "Name", null))));
		Gui.press(Gui.dialog("Type a name"), "Cancel");
		assertEquals("null", answers.poll(10, TimeUnit.SECONDS));
	}
}
