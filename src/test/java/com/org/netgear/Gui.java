package com.org.netgear;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows as a user would: buttons are pressed on the event thread without
 * waiting, since many open a modal dialog, and dialogs are found by the text they show.
 */
final class Gui {

	/** Shows a unit's panel in a window of its own, as the device list does. */
	static DevicePanel show(final Device device) throws Exception {
		final AtomicReference<DevicePanel> panel = new AtomicReference<DevicePanel>();
		SwingUtilities.invokeAndWait(() -> {
			DevicePanel p = new DevicePanel(device, () -> { });
			p.updatePanel();
			JFrame frame = new JFrame();
			frame.add(p);
			frame.pack();
			frame.setVisible(true);
			panel.set(p);
		});
		return panel.get();
	}

	static void press(Container c, String buttonText) throws Exception {
		final AbstractButton button = button(c, buttonText);
		if (button == null)
			fail("no button " + buttonText + " in " + text(c));
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Types into the first text field of c; with two, names the second (a password) too. */
	static void type(Container c, final String... texts) throws Exception {
		final java.util.List<JTextComponent> fields = new java.util.ArrayList<JTextComponent>();
		collect(c, fields);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
		});
	}

	private static void collect(Container c, java.util.List<JTextComponent> fields) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextComponent && ((JTextComponent) child).isEditable())
				fields.add((JTextComponent) child);
			else if (child instanceof Container)
				collect((Container) child, fields);
		}
	}

	/** Every text that c shows: labels, buttons and text fields. */
	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof Dialog)
			sb.append(((Dialog) c).getTitle()).append('\n');
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof AbstractButton)
				sb.append(((AbstractButton) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(text((Container) child));
		}
		return sb.toString();
	}

	/** Waits for a showing dialog whose text contains text. */
	static Window dialog(String text) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && text(w).contains(text))
					return w;
			Thread.sleep(100);
		}
		fail("no dialog shows " + text);
		return null;
	}

	/** Waits until no dialog is showing. */
	static void noDialog() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			boolean showing = false;
			for (Window w : Window.getWindows())
				showing |= w instanceof Dialog && w.isShowing();
			if (!showing)
				return;
			Thread.sleep(100);
		}
		fail("a dialog stays open");
	}

	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
