package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The buttons that open a page in the desktop's web browser, against the storage-unit stand-in;
 * the stand-in browser (stubs/browser) writes each address it is asked to open to BROWSER_LOG.
 */
public class BrowserTest {

	@Rule
	public final StandIn unit = new StandIn();

	private static List<String> opened() throws Exception {
		File log = new File(System.getenv("BROWSER_LOG"));
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
	}

	/** Presses the button and returns the address that the browser was asked to open. */
	private static String open(DevicePanel panel, String key) throws Exception {
		int before = opened().size();
		Gui.press(panel, NResource.getString(key));
		for (int i = 0; i < 100; i++) {
			List<String> lines = opened();
			if (lines.size() > before)
				return lines.get(before);
			Thread.sleep(100);
		}
		fail("the browser was not asked to open a page for " + key);
		return null;
	}

	@Test
	public void adminPageOverHttpFromFirmware6AndHttpsBelow() throws Exception {
		assertEquals("http://127.0.0.4/admin", open(Gui.show(StandIn.device("bravo"), null), "adminPage"));
		assertEquals("https://127.0.0.6/admin", open(Gui.show(StandIn.device("delta"), null), "adminPage"));
	}

	@Test
	public void newUnitOffersOfflineAndCloudSetup() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("india"), null);
		assertEquals("http://127.0.0.11/admin", open(panel, "offlineSetup"));
		String cloud = open(panel, "cloudSetup");
		assertTrue(cloud, cloud.startsWith("https://") && cloud.endsWith("/client/index.html#page=discoverdevices"));
	}
}
