/*
 * Builds DevicePanel and SetupDialog for units made in memory and checks what a user would see:
 * the details and health lines, the disk tooltips, and which buttons appear for each OS status,
 * system state, model and firmware level. Each panel is filled with updatePanel before it is read.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.org.netgear.raidar.Disk;
import com.org.netgear.raidar.Fan;
import com.org.netgear.raidar.Volume;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Test;

public class DevicePanelTest {

	/**
	 * These are literal button texts for a 6.x unit in normal state, in order, so they must match
	 * the strings bundle.
	 */
	private static final String HEALTHY_BUTTONS = "Admin page, Download logs, Diagnostics, Reboot, Enable SSH, Restart admin UI";

	private static Device unit(String firmware, String os) {
		Device d = new Device();
		d.setModel("Storage 316");
		d.setName("alpha");
		d.setSerial("SN1");
		d.setFirmware(firmware);
		d.setOsStatus(os);
		d.addAddress("00:0d:a2:00:00:01", "127.0.0.2");
		return d;
	}

	private static DevicePanel panel(Device d) {
		DevicePanel p = new DevicePanel(d, null);
		p.updatePanel();
		return p;
	}

	/** The buttons a user sees, in order. */
	private static String buttons(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && child.isVisible())
				sb.append(sb.length() > 0 ? ", " : "").append(((AbstractButton) child).getText());
			else if (child instanceof Container) {
				String inner = buttons((Container) child);
				if (!inner.isEmpty())
					sb.append(sb.length() > 0 ? ", " : "").append(inner);
			}
		}
		return sb.toString();
	}

	private static String s(String key) {
		return NResource.getString(key);
	}

	@Test
	public void healthyUnitShowsItsDetails() {
		Device d = unit("6.4.2", "");
		// A second address checks that every address is listed, each as its IP followed by its MAC
		// in upper case.
		d.addAddress("00:0d:a2:00:00:02", "127.0.0.3");
		d.addDisk(new Disk(0, "Channel 1: 4 TB"));
		d.addDisk(new Disk(2, "Channel 2: dead"));
		d.addVolume(new Volume(Volume.STATE_OK, "Volume data: ok"));
		DevicePanel p = panel(d);
		String text = Gui.text(p);
		for (String shown : new String[] { "Storage 316", "alpha", "SN1", s("healthy"), "6.4.2",
				"127.0.0.2 (00:0D:A2:00:00:01)", "127.0.0.3 (00:0D:A2:00:00:02)" })
			assertTrue(shown, text.contains(shown));
		assertEquals(HEALTHY_BUTTONS, buttons(p));

		StringBuilder tips = new StringBuilder();
		collectTips(p, tips);
		// Each disk's description becomes a label tooltip, in disk order; the trailing bar comes
		// from collectTips.
		assertEquals("Channel 1: 4 TB|Channel 2: dead|", tips.toString());
	}

	private static void collectTips(Container c, StringBuilder tips) {
		for (Component child : c.getComponents()) {
			// JLabel is itself a Container, so a label is also searched after its tooltip is
			// taken.
			if (child instanceof JLabel && ((JLabel) child).getToolTipText() != null)
				tips.append(((JLabel) child).getToolTipText()).append('|');
			if (child instanceof Container)
				collectTips((Container) child, tips);
		}
	}

	@Test
	public void unhealthyComponentsAndResync() {
		Device d = unit("6.4.2", "");
		d.addVolume(new Volume(Volume.STATE_WARN, "Volume data: degraded"));
		d.addFan(new Fan(Fan.STATE_FAIL, "SYS fan failed"));
		String text = Gui.text(panel(d));
		assertTrue(text.contains("Volume data: degraded"));
		assertTrue(text.contains("SYS fan failed"));
		// One warning volume or one failed fan is enough to remove the healthy line.
		assertFalse(text.contains(s("healthy")));

		Device r = unit("6.4.2", "");
		Volume v = new Volume(Volume.STATE_RESYNCING, "Volume data: resync");
		v.setName("data");
		v.setVolumeResyncingPercentage(42.5);
		r.addVolume(v);
		DevicePanel p = panel(r);
		text = Gui.text(p);
		// Progress is shown by formatting syncProgress with the volume name and percentage, here
		// data and 42.5; a resync still leaves every normal button.
		assertTrue(text.contains(String.format(s("syncProgress"), "data", 42.5)));
		assertTrue(text.contains(s("syncMsg")));
		assertFalse(text.contains(s("healthy")));
		assertEquals(HEALTHY_BUTTONS, buttons(p));
	}

	@Test
	public void osStatusesAndTheirButtons() {
		Device booting = unit("6.4.2", "");
		booting.setSystemState(Device.SYSTEM_STATE_BOOTING);
		DevicePanel p = panel(booting);
		assertTrue(Gui.text(p).contains(s("booting")));
		assertEquals("", buttons(p));

		assertEquals(s("setup"), buttons(panel(unit("6.4.2", "CLICK_SETUP"))));

		p = panel(unit("6.4.2", "FAILURE_USED_DISKS"));
		assertTrue(Gui.text(p).contains(s("dirtyDisks")));
		assertTrue(Gui.text(p).contains(s("dirtyWarn")));
		assertEquals(s("buttonFormat"), buttons(p));

		p = panel(unit("6.4.2", "Support:4711"));
		assertTrue(Gui.text(p).contains(s("remoteSupport")));
		// A Support status shows its code directly after debugcode, so Support:4711 gives
		// debugcode followed by :4711, while TELNET-42 further down gives a colon and a space
		// before 42.
		assertTrue(Gui.text(p).contains(s("debugcode") + ":4711"));
		assertEquals(HEALTHY_BUTTONS, buttons(p));

		// Each pair is an OS status and the text it must show; none of these statuses leaves a
		// visible button.
		String[][] noButtons = { { "BOOT", s("booting") }, { "UPDATE", s("updating") },
				{ "TELNET-42", s("techSupport") }, { "TESTING_DISKS", s("TESTING_DISKS") },
				{ "TFTP_REQ", s("TFTP_REQ") } };
		for (String[] status : noButtons) {
			p = panel(unit("6.4.2", status[0]));
			assertTrue(status[0], Gui.text(p).contains(status[1]));
			assertEquals(status[0], "", buttons(p));
		}
		assertTrue(Gui.text(panel(unit("6.4.2", "TELNET-42"))).contains(s("debugcode") + ": 42"));
	}

	@Test
	public void newUnitButtons() {
		Device desktop = unit("6.7.0", "");
		desktop.setSystemState(Device.SYSTEM_STATE_NEW | Device.SYSTEM_STATE_ONLINE);
		// A new, online desktop unit offers offline and cloud setup; a rack model such as Storage
		// 2120 offers offline setup only.
		assertEquals(s("offlineSetup") + ", " + s("cloudSetup"), buttons(panel(desktop)));

		Device rack = unit("6.7.0", "");
		rack.setModel("Storage 2120");
		rack.setSystemState(Device.SYSTEM_STATE_NEW | Device.SYSTEM_STATE_ONLINE);
		assertEquals(s("offlineSetup"), buttons(panel(rack)));
	}

	@Test
	public void firmwareLevelsChooseTheButtons() {
		// Numbers, not characters: 6.10.3 is later than 6.2.3.
		assertEquals(HEALTHY_BUTTONS, buttons(panel(unit("6.10.3", ""))));
		// 6.2.0 and 6.3.2 show only the admin page button, while 5.3.12 adds Locate and 6.4.2
		// shows the full set.
		assertEquals("Admin page", buttons(panel(unit("6.2.0", ""))));
		assertEquals("Admin page", buttons(panel(unit("6.3.2", ""))));
		assertEquals("Admin page, Locate", buttons(panel(unit("5.3.12", ""))));
	}

	/** The setup dialog's RAID level list for a unit waiting for setup. */
	private static String levels(String arch, int disks) {
		Device d = unit("6.4.2", "CLICK_SETUP");
		d.setArch(arch);
		d.setDiskNum(disks);
		d.setMoreOptions(true);
		SetupDialog dialog = new SetupDialog(d);
		// The RAID level list is the first JComboBox in the dialog's component tree.
		JComboBox<?> list = Gui.all(dialog, JComboBox.class).get(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getItemCount(); i++)
			sb.append(i > 0 ? ", " : "").append(list.getItemAt(i));
		dialog.dispose();
		return sb.toString();
	}

	@Test
	public void setupOffersEveryLevelOnce() {
		String auto = s("RAID_Auto");
		// Each level appears once: the arm unit with five disks offers JBOD, the x86 unit with
		// eight offers 10, and both lists start with the automatic choice and end with None.
		assertEquals(auto + ", 0, 1, 5, 6, JBOD, None", levels("arm", 5));
		assertEquals(auto + ", 0, 1, 5, 6, 10, None", levels("x86", 8));
	}
}
