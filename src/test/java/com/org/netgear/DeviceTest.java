package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
			d.setModel("Storage " + number + "X");
			assertTrue(number, d.isRackMount());
		}
		Device desktop = new Device();
		desktop.setModel("Storage 716");
		assertFalse(desktop.isRackMount());
		assertEquals("", new Device().getModel());
		assertFalse(new Device().isRackMount());
	}
}
