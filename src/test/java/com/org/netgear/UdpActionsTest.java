/*
 * Tests discovery and each UDP command against the unit process that the StandIn rule starts
 * before every test and stops after it, so each test begins from units.txt's state. Scans go
 * through StandIn.scan, and UI actions go through a DevicePanel shown by Gui.show. A command's
 * effect is checked by waiting with unit.await for the line the unit process prints, or by
 * scanning again and reading the device.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.org.netgear.raidar.NASCommand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/** Discovery and the UDP actions, against the storage-unit stand-in. */
public class UdpActionsTest {

	@Rule
	public final StandIn unit = new StandIn();

	private static String s(String key) {
		return NResource.getString(key);
	}

	@Test
	public void discoveryListsEveryUnit() throws Exception {
		Map<String, Device> units = new TreeMap<String, Device>();
		for (Device d : StandIn.scan())
			units.put(d.getName(), d);
		// The TreeMap sorts the names, so the check does not depend on reply order, and it still
		// catches a missing or extra name.
		assertEquals("[alpha, bravo, charlie, delta, echo, foxtrot, golf, hotel, india, juliet]",
				units.keySet().toString());

		Device alpha = units.get("alpha");
		assertEquals("Storage 316", alpha.getModel());
		// getAddress maps each MAC to its IP, so alpha's two reply addresses appear as two
		// entries.
		assertEquals("127.0.0.2", alpha.getAddress().get("00:0d:a2:00:00:01"));
		assertEquals("127.0.0.3", alpha.getAddress().get("00:0d:a2:00:00:02"));
		assertEquals(3, alpha.getDisks().size());
		assertEquals("", alpha.getOsStatus());

		Device bravo = units.get("bravo");
		assertEquals(4, bravo.getChannelNum());
		assertEquals(3, bravo.getDiskNum());
		assertEquals(1, bravo.getDisks().get(2).getStatus());
		assertEquals(42.5, units.get("charlie").getVolumes().get(0).getVolumeResyncingPercentage(), 0.001);
		assertEquals("6.10.3", units.get("echo").getFirmware());
		assertEquals("CLICK_SETUP", units.get("foxtrot").getOsStatus());
		assertTrue(units.get("india").isNewDevice());
		// This address is not local, and the unreachable-address test below relies on that unit.
		assertEquals("192.0.2.99", units.get("juliet").getAddress().get("00:0d:a2:00:00:0b"));

		// A search closes the sockets it opened.
		int open = openSockets();
		StandIn.scan();
		// The check is less than or equal because other sockets may close meanwhile; a socket left
		// open by the search would raise the count.
		assertTrue(openSockets() <= open);
	}

	/**
	 * Reads Linux's /proc/self/fd, where an open socket's link target starts with socket:. The
	 * caught IOException covers a descriptor that closes between listing and reading.
	 */
	private static int openSockets() {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith("socket:"))
					n++;
			} catch (IOException e) {
				// closed while listed
			}
		}
		return n;
	}

	@Test
	public void locateMakesTheUnitBlink() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("delta"), null);
		Gui.press(panel, s("buttonLocate"));
		Gui.ok(s("blinkingMesg"));
		// The unit process prints "delta: locate" only when the locate command reaches delta's own
		// address, so this proves the packet arrived.
		unit.await("delta: locate");
	}

	@Test
	public void setupInstallsTheChosenVolume() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("foxtrot"), null);
		Gui.press(panel, s("setup"));
		final java.awt.Window setup = Gui.dialog(s("WelcomeInfo"));
		// The setup dialog must send the stop-timer command as it opens, before any choice is
		// made.
		unit.await("foxtrot: stop timer");
		Gui.press(setup, s("moreButton"));
		Gui.ok(s("XRAID2Helper"));
		Gui.press(setup, s("OfficeOption"));
		// The combo boxes are changed on the event thread. The first holds the RAID level and the
		// second the snapshot size in GB, as the awaited line below shows.
		SwingUtilities.invokeAndWait(() -> {
			List<JComboBox> lists = Gui.all(setup, JComboBox.class);
			lists.get(0).setSelectedItem("6");
			lists.get(1).setSelectedItem("25");
		});
		Gui.press(setup, s("goButton"));
		Gui.press(Gui.dialog(s("optionPanel")), "Ok");
		unit.await("foxtrot: set up: RAID level 6, snapshot space 25 GB");
		// Install clears the CLICK_SETUP status and leaves one volume named data, which a fresh
		// scan must show.
		Device after = StandIn.device("foxtrot");
		assertEquals("", after.getOsStatus());
		assertEquals("data", after.getVolumes().get(0).getName());
	}

	@Test
	public void armSetupSendsTheShownSnapshotSize() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("golf"), null);
		Gui.press(panel, s("setup"));
		Gui.press(Gui.dialog(s("WelcomeInfo")), s("goButton"));
		Gui.press(Gui.dialog(s("optionPanel")), "Ok");
		// Pressing go without changing anything must still send the snapshot size the dialog
		// shows: 0 GB with automatic RAID level 5 for golf.
		unit.await("golf: set up: RAID level 5, automatic RAID, snapshot space 0 GB");
	}

	@Test
	public void unreachableAddressGetsTheInvalidIpMessage() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("juliet"), null);
		Gui.press(panel, s("setup"));
		Gui.ok(s("invalidIp"));
		// printed checks the output once, without waiting, that no stop-timer command reached
		// juliet.
		assertFalse(unit.printed("juliet: stop timer"));
	}

	@Test
	public void formatWipesTheUsedDisks() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("hotel"), null);
		Gui.press(panel, s("buttonFormat"));
		// The lower-case word is refused and hotel keeps FAILURE_USED_DISKS; only the exact
		// "DESTROY" starts the format.
		Gui.answer(s("destroyConfirm"), "destroy");
		Gui.ok(s("wrongConfirm"));
		assertEquals("FAILURE_USED_DISKS", StandIn.device("hotel").getOsStatus());

		Gui.press(panel, s("buttonFormat"));
		Gui.answer(s("destroyConfirm"), "DESTROY");
		unit.await("hotel: used disks wiped");
		assertEquals("CLICK_SETUP", StandIn.device("hotel").getOsStatus());
	}

	@Test
	public void nasCommandSendsTheFormatPacket() throws Exception {
		// Sends the format command straight to hotel's address without the UI. The unit accepts it
		// because each test starts a fresh process in which hotel is in FAILURE_USED_DISKS.
		new NASCommand("127.0.0.10", "FACTORY_DEFAULT=1", NASCommand.FACTORY_FORMAT_COMMAND).run();
		unit.await("hotel: used disks wiped");
	}
}
