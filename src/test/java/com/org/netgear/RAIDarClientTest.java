package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runners.model.Statement;

/** The main window, started as a user starts it, inside the project's LAN. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RAIDarClientTest {

	private static RAIDarClient client;

	@BeforeClass
	public static void start() throws Exception {
		// Fails the whole class before main runs unless the only interfaces are lo, lan0 and lan1,
		// so the search that main starts runs only on them.
		StandIn.assertInsideLan();
		RAIDarClient.main(new String[0]);
		// Polls up to 100 times, 50 ms apart, which is about 5 seconds. If no RAIDarClient frame
		// shows by then, client stays null and each test fails on its first use of it.
		for (int i = 0; i < 100 && client == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof RAIDarClient && f.isShowing())
					client = (RAIDarClient) f;
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void close() throws Exception {
		Gui.closeAll();
	}

	/** Waits until a component that shows text is on screen. */
	private static Component showing(final String text) throws InterruptedException {
		// Makes up to 300 tries, 100 ms apart, which is about 30 seconds, before the test fails. A
		// match that exists but is not yet showing keeps the loop waiting.
		for (int i = 0; i < 300; i++) {
			Component found = find(client, text);
			if (found != null && found.isShowing())
				return found;
			Thread.sleep(100);
		}
		fail("the window does not show " + text);
		return null;
	}

	/**
	 * Searches the component tree depth first. A label or text component matches on its exact
	 * text, and a DevicePanel matches on its device's name. The first match in child order wins,
	 * and null means no match.
	 */
	private static Component find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if ((child instanceof JLabel && text.equals(((JLabel) child).getText()))
					|| (child instanceof JTextComponent && text.equals(((JTextComponent) child).getText()))
					|| (child instanceof DevicePanel && text.equals(((DevicePanel) child).getDevice().getName())))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void a_startSearchesAtOnceThenListsNoDevices() throws Exception {
		assertEquals(NResource.getString("raidar"), client.getTitle());
		showing(NResource.getString("searchTitle"));
		showing(NResource.getString("nodevices"));
	}

	@Test
	public void b_aboutShowsTheVersion() throws Exception {
		Gui.press(client, NResource.getString("buttonAbout"));
		// The expected text is the aboutMsg resource with VERSION filled in by String.format, so
		// the dialog must show the current version exactly.
		Window about = Gui.dialog(String.format(NResource.getString("aboutMsg"), RAIDarClient.VERSION));
		Gui.press(about, "OK");
		Gui.noDialog();
	}

	@Test
	public void c_helpShowsThePageOrWarns() throws Exception {
		Gui.press(client, NResource.getString("buttonHelp"));
		NBrowser help = null;
		// Uses the same polling as start, with 100 tries 100 ms apart. help stays null if no
		// NBrowser frame shows.
		for (int i = 0; i < 100 && help == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof NBrowser && f.isShowing())
					help = (NBrowser) f;
			Thread.sleep(100);
		}
		// Assumes the browser's first content component is a scroll pane whose view is the
		// JEditorPane holding the page.
		JEditorPane page = (JEditorPane) ((JScrollPane) help.getContentPane().getComponent(0))
				.getViewport().getView();
		assertTrue(page.getPage().toString().endsWith("/helps/help.html"));
		assertTrue(page.getText().contains("Finding storage units"));

		// Opens a second NBrowser, on the event thread, for a page name with no help file. It must
		// raise the notFoundHelp warning with {0} replaced by that name.
		SwingUtilities.invokeLater(() -> new NBrowser(null, "help_xx_XX.html"));
		Window warning = Gui.dialog(NResource.getString("notFoundHelp").replace("{0}", "help_xx_XX.html"));
		Gui.press(warning, "OK");
	}

	@Test
	public void d_rescanFindsTheUnits() throws Throwable {
		// The stand-in, as a rule, closes the windows when it stops.
		StandIn unit = new StandIn();
		// Calling apply(...).evaluate() by hand runs the rule's before, then the body, then after,
		// as @Rule would. The unit process therefore runs only while rescan is pressed and
		// checked.
		unit.apply(new Statement() {
			public void evaluate() throws Throwable {
				Gui.press(client, NResource.getString("buttonRescan"));
				// alpha and juliet are the first and last of the ten names that UdpActionsTest
				// expects from discovery, so both showing means the list was filled.
				showing("alpha");
				showing("juliet");
			}
		}, null).evaluate();
	}
}
