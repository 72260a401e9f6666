/*
 * Checks Device's state-flag queries, rack-mount detection from the model text, and that a device
 * built by PacketParser survives Java serialization with its health, disk and volume parts.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.org.netgear.raidar.PacketParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class DeviceTest {

	private static Device withState(int state) {
		Device d = new Device();
		d.setSystemState(state);
		return d;
	}

	@Test
	public void stateFlags() {
		assertTrue(withState(Device.SYSTEM_STATE_NEW).isNewDevice());
		assertTrue(withState(Device.SYSTEM_STATE_NEW | Device.SYSTEM_STATE_ONLINE).isNewDevice());
		// The new flag counts as new on its own or together with online, but not when booting or
		// initrd is set alongside it.
		assertFalse(withState(Device.SYSTEM_STATE_NEW | Device.SYSTEM_STATE_BOOTING).isNewDevice());
		assertFalse(withState(Device.SYSTEM_STATE_NEW | Device.SYSTEM_STATE_INITRD).isNewDevice());
		assertFalse(withState(Device.SYSTEM_STATE_NORMAL).isNewDevice());

		assertTrue(withState(Device.SYSTEM_STATE_ONLINE).isOnline());
		assertFalse(withState(Device.SYSTEM_STATE_SUPPORT).isOnline());
		assertTrue(withState(Device.SYSTEM_STATE_BOOTING | Device.SYSTEM_STATE_NEW).isBooting());
		assertFalse(withState(Device.SYSTEM_STATE_INITRD).isBooting());
	}

	@Test
	public void rackMountByModelNumber() {
		String[] racks = { "1000", "1100", "1500", "2100", "2120", "3130", "3100", "3200", "3220", "4220", "5200", "4200" };
		for (String number : racks) {
			Device d = new Device();
			// A trailing letter after the model number still counts as rack mount.
			d.setModel("Storage " + number + "X");
			assertTrue(number, d.isRackMount());
		}
		Device desktop = new Device();
		desktop.setModel("Storage 716");
		assertFalse(desktop.isRackMount());
		// A fresh Device reports an empty model, not null, and is not rack mount.
		assertEquals("", new Device().getModel());
		assertFalse(new Device().isRackMount());
	}

	@Test
	public void serializesWithItsParts() throws Exception {
		// The input holds a tab-separated MAC, name and IP, then newline-separated component lines
		// whose kind, index and key=value fields are joined by !!.
		Device d = PacketParser.parse("00:0d:a2:00:00:01\tnas1\t127.0.0.2\tmodel!!descr=Storage 316!!fw=6.4.2"
				+ "\ndisk!!1!!status=ok!!descr=Disk 1\nvolume!!1!!status=ok!!descr=Volume data: RAID 5"
				+ "\npsu!!1!!status=ok!!descr=PSU 1\tshort");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(d);
		Device copy = (Device) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("ok", copy.getHealth().get(0).getStatus());
		assertEquals("Disk 1", copy.getDisks().get(0).getDescription());
		// The volume name data is taken from the description Volume data: RAID 5 and is still
		// there after the copy.
		assertEquals("data", copy.getVolumes().get(0).getName());
	}
}
