/*
 * Checks DeviceBrowser.updateDevices on units built in memory: the order of the panels it shows,
 * how user names and passwords pass by name from one scan's units to the next, and the text shown
 * for a null list.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

public class DeviceBrowserTest {

	private static Device unit(String name, String model) {
		Device d = new Device();
		d.setName(name);
		d.setModel(model);
		d.setFirmware("6.4.2");
		d.addAddress("mac-" + name, "127.0.0.2");
		return d;
	}

	/**
	 * Reads back the devices of the DevicePanel children in display order and skips any other
	 * component.
	 */
	private static List<Device> shown(DeviceBrowser browser) {
		List<Device> devices = new ArrayList<Device>();
		for (Component c : browser.getComponents())
			if (c instanceof DevicePanel)
				devices.add(((DevicePanel) c).getDevice());
		return devices;
	}

	@Test
	public void panelsSortedByModel() {
		DeviceBrowser browser = new DeviceBrowser(null);
		Device b = unit("b", "Storage 516"), a = unit("a", "Pro 6"), c = unit("c", "Storage 102");
		browser.updateDevices(new ArrayList<Device>(Arrays.asList(b, a, c)));
		// The expected order matches plain string order of the models: Pro 6, Storage 102, Storage
		// 516.
		assertEquals(Arrays.asList(a, c, b), shown(browser));
	}

	@Test
	public void credentialsCarriedOverByName() {
		DeviceBrowser browser = new DeviceBrowser(null);
		Device first = unit("alpha", "Storage 316");
		first.setUserName("admin");
		first.setPassword("secret");
		Device other = unit("bravo", "Storage 204");
		other.setUserName(null);
		other.setPassword(null);
		browser.updateDevices(new ArrayList<Device>(Arrays.asList(first, other)));

		// A scan that finds nothing keeps the last list, so its credentials still carry over.
		browser.updateDevices(new ArrayList<Device>());
		Device again = unit("alpha", "Storage 316");
		Device otherAgain = unit("bravo", "Storage 204");
		Device stranger = unit("charlie", "Storage 202");
		browser.updateDevices(new ArrayList<Device>(Arrays.asList(again, otherAgain, stranger)));

		assertEquals("admin", again.getUserName());
		assertEquals("secret", again.getPassword());
		// A null user name that is carried over stays null, while charlie, which has no earlier
		// unit of that name, ends with an empty one.
		assertNull(otherAgain.getUserName());
		assertEquals("", stranger.getUserName());
	}

	@Test
	public void noDevicesText() {
		DeviceBrowser browser = new DeviceBrowser(null);
		browser.updateDevices(null);
		// A null list leaves exactly one child, a JTextArea with the nodevices text.
		assertEquals(1, browser.getComponentCount());
		assertTrue(browser.getComponent(0) instanceof JTextArea);
		assertEquals(NResource.getString("nodevices"), ((JTextArea) browser.getComponent(0)).getText());
	}
}
