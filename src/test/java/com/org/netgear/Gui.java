package com.org.netgear;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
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
	static DevicePanel show(final Device device, final ISearch search) throws Exception {
		final AtomicReference<DevicePanel> panel = new AtomicReference<DevicePanel>();
		SwingUtilities.invokeAndWait(() -> {
			DevicePanel p = new DevicePanel(device, search);
			p.updatePanel();
			JFrame frame = new JFrame();
			frame.add(p);
			frame.pack();
			frame.setVisible(true);
			panel.set(p);
		});
		return panel.get();
	}

	/** Every component of type within c, in tree order. */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Presses the button whose text, without HTML tags, is text. */
	static void press(Container c, String text) throws Exception {
		for (final AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(String.valueOf(b.getText()).replaceAll("<[^>]*>", ""))) {
				SwingUtilities.invokeLater(() -> b.doClick());
				// Returns once the click has run, or has opened a modal dialog.
				SwingUtilities.invokeAndWait(() -> { });
				return;
			}
		fail("no button " + text + " in " + text(c));
	}

	/**
	 * Waits for the dialog that shows text, types the texts into its editable fields in order,
	 * and presses OK.
	 */
	static void answer(String text, final String... texts) throws Exception {
		Window dialog = dialog(text);
		final List<JTextComponent> fields = new ArrayList<JTextComponent>();
		for (JTextComponent f : all(dialog, JTextComponent.class))
			if (f.isEditable())
				fields.add(f);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
		});
		press(dialog, "OK");
	}

	/** Every text that c shows: its title, labels, buttons and text fields. */
	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof Dialog)
			sb.append(((Dialog) c).getTitle()).append('\n');
		for (Component child : all(c, Component.class)) {
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof AbstractButton)
				sb.append(((AbstractButton) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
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
		String showing = "";
		for (int i = 0; i < 300; i++) {
			showing = "";
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					showing += text(w);
			if (showing.isEmpty())
				return;
			Thread.sleep(100);
		}
		fail("a dialog stays open: " + showing);
	}

	/** Answers a message dialog that shows text with OK. */
	static void ok(String text) throws Exception {
		press(dialog(text), "OK");
	}

	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
