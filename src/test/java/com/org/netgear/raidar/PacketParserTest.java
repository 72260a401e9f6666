/*
 * Feeds hand-built discovery replies to PacketParser.parse and checks the Device it builds. reply
 * assembles the tab-separated text: MAC, host, IP, the block, the OS field, then any extra fields.
 * The block is a set of lines of !!-separated fields, starting with the model line in MODEL. Each
 * test varies one kind of line or field, including short, empty or unknown input, and checks the
 * values and defaults that come out.
 */
package com.org.netgear.raidar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.org.netgear.Device;

import java.util.List;

import org.junit.Test;

public class PacketParserTest {

	/**
	 * descr ends with a space, yet the test expects "Storage 316", so the parser trims it. flags
	 * is hex, so 1f reads as 31.
	 */
	private static final String MODEL = "model!!mode=pro!!descr=Storage 316 !!arch=x86!!jbod=1!!sn=SN42!!fw=6.4.2!!flags=1f";

	/**
	 * Fixes the MAC at 00:0d:a2:00:00:01 and the IP at 10.0.0.5. Each rest argument becomes one
	 * more tab-separated field after the OS field.
	 */
	private static String reply(String host, String block, String os, String... rest) {
		StringBuilder sb = new StringBuilder("00:0d:a2:00:00:01\t").append(host).append("\t10.0.0.5\t")
				.append(block).append('\t').append(os);
		for (String r : rest)
			sb.append('\t').append(r);
		return sb.toString();
	}

	@Test
	public void modelLineHostAndAddress() {
		Device d = PacketParser.parse(reply("nas1.lan", MODEL, "short"));
		// The name is the host up to its first dot, so nas1.lan gives nas1.
		assertEquals("nas1", d.getName());
		assertEquals("10.0.0.5", d.getAddress().get("00:0d:a2:00:00:01"));
		assertEquals("Storage 316", d.getModel());
		assertEquals("pro", d.getMode());
		assertEquals("x86", d.getArch());
		assertTrue(d.isJBod());
		assertEquals("SN42", d.getSerial());
		assertEquals("6.4.2", d.getFirmware());
		assertEquals(0x1f, d.getSystemState());

		assertEquals("--", PacketParser.parse(reply("", MODEL, "short")).getName());
		// A block of ten characters or fewer is not read at all.
		assertEquals("", PacketParser.parse(reply("n", "model!!sn", "short")).getModel());
	}

	@Test
	public void diskStatesPlaceholdersAndCounts() {
		// Index i of states must map to status code i, from ok as 0 to spare_inactive as 7.
		String[] states = { "ok", "warn", "dead", "resync", "life_support", "not_present", "awaiting_recovery",
				"spare_inactive" };
		StringBuilder block = new StringBuilder(MODEL);
		// All eight of these lines use channel 1, so disks are kept in line order, not by channel.
		for (String s : states)
			block.append("\ndisk!!1!!status=").append(s).append("!!descr=Disk ").append(s);
		block.append("\ndisk!!9!!status=ok!!descr=Disk with 3 ATA errors");
		block.append("\ndisk!!10");
		block.append("\ndisk!!11!!status=unknown!!descr=odd");
		Device d = PacketParser.parse(reply("n", block.toString(), "short"));

		List<Disk> disks = d.getDisks();
		int[] codes = { 0, 1, 2, 3, 4, 5, 6, 7 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(states[i], codes[i], disks.get(i).getStatus());
			assertEquals("Disk " + states[i], disks.get(i).getDescription());
		}
		// The ok disk whose description mentions ATA errors gets status 1, the code of warn.
		assertEquals(1, disks.get(8).getStatus());
		// The bare disk!!10 line becomes not_present, code 5, with the description Not available.
		assertEquals(5, disks.get(9).getStatus());
		assertEquals("Not available", disks.get(9).getDescription());
		// The unknown-status line is dropped, so 8 + 2 = 10 disks.
		assertEquals(10, disks.size());
		assertEquals(9, d.getDiskNum());
		// The channel count is 11 even though only 10 disks are kept.
		assertEquals(11, d.getChannelNum());
	}

	@Test
	public void volumesStateNameAndResync() {
		String block = MODEL + "\nvolume!!1!!status=ok!!descr=Volume data: RAID 5, 10% used"
				+ "\nvolume!!2!!status=resync!!descr=Volume media: resyncing 42.50% done"
				+ "\nvolume!!3!!status=ok!!descr=Volume C: RAID 1, 12.25% complete, 2 TB"
				+ "\nvolume!!4!!status=warn!!descr=Volume D: degraded"
				+ "\nvolume!!5!!status=dead!!descr=gone" + "\nvolume!!6";
		List<Volume> v = PacketParser.parse(reply("n", block, "short")).getVolumes();
		// The field-less volume!!6 line is not kept, so five volumes remain.
		assertEquals(5, v.size());
		// The name is the word between "Volume " and the colon. volume 5's descr "gone" has
		// neither, so its name is empty.
		assertEquals("data", v.get(0).getName());
		assertEquals(Volume.STATE_OK, v.get(0).getState());
		assertEquals("Volume data: RAID 5, 10% used", v.get(0).getDescription());
		assertEquals(Volume.STATE_RESYNCING, v.get(1).getState());
		// "42.50% done" parses to 42.5.
		assertEquals(42.5, v.get(1).getVolumeResyncingPercentage(), 0.001);
		// "ok" with "complete," counts as resyncing and its percentage is read.
		assertEquals(Volume.STATE_RESYNCING, v.get(2).getState());
		assertEquals(12.25, v.get(2).getVolumeResyncingPercentage(), 0.001);
		assertEquals(Volume.STATE_WARN, v.get(3).getState());
		assertFalse(v.get(3).isHealthy());
		assertEquals(Volume.STATE_DEAD, v.get(4).getState());
		assertEquals("", v.get(4).getName());
	}

	@Test
	public void fanTemperatureUpsPsuAndErase() {
		String block = MODEL + "\nfan!!1!!status=ok!!descr=SYS 900 RPM" + "\nfan!!2!!status=fail!!descr=SYS2 0 RPM"
				+ "\ntemp!!1!!status=warn!!descr=System 70C" + "\nups!!1!!status=not present!!descr=none"
				+ "\nups!!2!!status=fail!!descr=battery" + "\npsu!!1!!status=ok!!descr=PSU 1"
				+ "\npsu!!2!!status=fail!!descr=PSU 2" + "\npsu!!3!!status=ok!!descr=PSU 3"
				+ "\nerase!!time=480";
		Device d = PacketParser.parse(reply("n", block, "short"));
		assertEquals(Fan.STATE_OK, d.getFans().get(0).getState());
		assertEquals(Fan.STATE_FAIL, d.getFans().get(1).getState());
		assertFalse(d.getFans().get(1).isHealthy());
		assertEquals(TemperatureSensor.STATE_WARN, d.getTemperatureSensors().get(0).getState());
		assertEquals(Ups.STATE_NOT_PRESENT, d.getUpses().get(0).getState());
		assertEquals(Ups.STATE_FAIL, d.getUpses().get(1).getState());
		// A failed PSU turns every later PSU line into a warning, each added twice.
		StringBuilder psu = new StringBuilder();
		for (Device.Status s : d.getHealth())
			psu.append(s.getStatus()).append(' ');
		assertEquals("ok warn warn warn warn ", psu.toString());
		// The erase time is kept as text.
		assertEquals("480", d.getEraseTime());
	}

	@Test
	public void osStatusAgainstFirmwareField() {
		// After the OS field come "-", the OS-mode flag and then the more-options flag. In OS mode
		// the firmware still comes from the model line.
		Device setup = PacketParser.parse(reply("n", MODEL, "CLICK_SETUP", "-", "1", "1"));
		assertEquals("CLICK_SETUP", setup.getOsStatus());
		assertTrue(setup.isMoreOptions());
		assertEquals("6.4.2", setup.getFirmware());

		Device noMore = PacketParser.parse(reply("n", MODEL, "CLICK_SETUP", "-", "1", "0"));
		// The same reply with the last field 0 turns more options off.
		assertFalse(noMore.isMoreOptions());

		// With the OS-mode flag at 0, fw= in the OS field replaces the model line's 6.4.2, and the
		// status stays empty.
		Device normal = PacketParser.parse(reply("n", MODEL, "fw=6.10.3,state=ready,proto=1", "-", "0"));
		assertEquals("", normal.getOsStatus());
		assertEquals("6.10.3", normal.getFirmware());

		// Twenty characters or fewer without the flag: neither status nor firmware.
		Device shortField = PacketParser.parse(reply("n", MODEL, "fw=6.10.3,x"));
		assertEquals("", shortField.getOsStatus());
		assertEquals("6.4.2", shortField.getFirmware());

		// No OS field at all: the unit is still read.
		Device noOs = PacketParser.parse(reply("n", MODEL, ""));
		assertEquals("", noOs.getOsStatus());
		assertEquals("6.4.2", noOs.getFirmware());
	}
}
