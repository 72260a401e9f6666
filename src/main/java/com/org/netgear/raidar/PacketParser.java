/*
 * Builds a Device from one tab-separated discovery reply. parse splits the reply into fields and
 * takes the address, name, status block and OS or firmware data from fixed field positions. Each
 * line of the status block is split on "!!" or "::", and its first token picks a branch: model,
 * disk, volume, temperature, fan, UPS, PSU or erase. The private helpers keep no state; they write
 * into the Device or build one component object. Helpers return null for lines with fewer than
 * four tokens, and parse then leaves that component out.
 */
package com.org.netgear.raidar;

import com.org.netgear.Device;

import java.util.Scanner;
import java.util.regex.MatchResult;

public final class PacketParser {
	
	/**
	 * Checks every token against the key prefixes in order and strips the prefix with
	 * replaceFirst, which removes either "key=" or " key =", so "fw=6.10" becomes "6.10". A later
	 * token with the same key overwrites an earlier one, and only the descr value is trimmed.
	 */
	private static void parseModel(final String[] tokens, final Device device) {
		for(final String token : tokens) {
	     	// "mode=" and not "mode", so that tokens[0], "model", is not taken as the mode.
	     	if(token.startsWith("mode=")) {
				device.setMode(token.replaceFirst("mode=|\\smode\\s=", ""));
			} else if(token.startsWith("descr")) {
				device.setModel(token.replaceFirst("descr=|\\sdescr\\s=", "").trim());
			} else if(token.startsWith("arch")) {
				device.setArch(token.replaceFirst("arch=|\\sarch\\s=", ""));
			} else if(token.startsWith("jbod")) {
				device.setJbod(token.replaceFirst("jbod=|\\sjbod\\s=", ""));
			} else if(token.startsWith("sn")) {
				device.setSerial(token.replaceFirst("sn=|\\ssn\\s=", ""));
			} else if(token.startsWith("fw")) {
				device.setFirmware(token.replaceFirst("fw=|\\sfw\\s=", ""));
			} else if(token.startsWith("flags")) {
				int systemState = Device.SYSTEM_STATE_NORMAL;
				
				try {
					// The flags value is read as hexadecimal, so "flags=1a" gives 26.
					systemState = Integer.parseInt(token.replaceFirst("flags=|\\sflags\\s=", ""), 16);
				} catch(final NumberFormatException nfe) {
					//Malformed value: keep the default state
				}
				
				device.setSystemState(systemState);
			}			
		}
	}
	
	
	/**
	 * Finds the first decimal percentage with whitespace on both sides, so " 42.5% done" gives
	 * 42.5. "42%" has no decimal point and does not match. Scanner.match throws
	 * IllegalStateException when findInLine found nothing, which yields 0.0.
	 */
	private static double parseVolumeSyncPercentage(final String input) {
		
		double result = 0.0;
		final Scanner s = new Scanner(input);
		
		s.findInLine("\\s+(\\d+\\.\\d+)%\\s+");
		try {
			final MatchResult matchResult = s.match();
			result = Double.parseDouble(matchResult.group(1));			
		}
		catch(IllegalStateException ise) {
			
			result = 0.0;
		}
		
		s.close();
		
		return result;
	}
	
	/**
	 * The greedy group runs up to the last colon after "Volume", so " Volume data: 2 disks" gives
	 * "data". Without a match, match() throws and the name is "".
	 */
	private static String parseVolumeName(final String input) {
		
		String result = "";
		final Scanner s = new Scanner(input);
		
		s.findInLine("\\s+Volume\\s+(.+):");
		
		try {
			
			final MatchResult matchResult = s.match();
			result = matchResult.group(1);
		}
		catch(IllegalStateException ise) {
			
			result = "";
		}
		
		s.close();
		
		return result;

	}
	
	/**
	 * tokens[2] carries the status and tokens[3] the description. The status is matched by its
	 * suffix, and an unrecognised status stays STATE_NOT_PRESENT.
	 */
	private static Volume parseVolume(final String[] tokens) {
		if(tokens.length < 4 ) {
			return null;
		}
		
		final Volume volume = new Volume();
		
		//Evaluate volume status
		int state = Volume.STATE_NOT_PRESENT;
		
		if(tokens[2].trim().endsWith("ok")) {
			state = Volume.STATE_OK;
		}
		else if(tokens[2].trim().endsWith("resync")) {
			state = Volume.STATE_RESYNCING;
		}
		else if(tokens[2].trim().endsWith("warn")) {
			state = Volume.STATE_WARN;
		}
		else if(tokens[2].trim().endsWith("life_support")) {
			state = Volume.STATE_LIFE_SUPPORT;
		}
		else if(tokens[2].trim().endsWith("not_present")) {
			state = Volume.STATE_NOT_PRESENT;
		}
		else if(tokens[2].trim().endsWith("dead")) {
			state = Volume.STATE_DEAD;
		}
		
		// "descr=" is replaced by a space rather than removed, because parseVolumeName needs
		// leading whitespace: "descr=Volume data: ok" becomes " Volume data: ok", whose name is
		// "data".
		final String description = tokens[3].replaceFirst("descr=|\\sdescr\\s=", " ");
		
		
		volume.setDescription(description.trim());
		volume.setName(PacketParser.parseVolumeName(description));
		
		// An ok volume whose text contains "complete," is reported as resyncing, so a percentage
		// is read for it below.
		if(state == Volume.STATE_OK) {
			
			if(description.contains("complete,")) {
				
				state = Volume.STATE_RESYNCING;
			}
		}
		
		volume.setState(state);
		
		if(Volume.STATE_RESYNCING == state) {
			
			// A description with no percentage yields 0.0, and out-of-range values are clamped to
			// 0 to 100.
			double percentage = PacketParser.parseVolumeSyncPercentage(description);
			
			if(percentage < 0.0) {
				percentage = 0.0;
			}
			else if(percentage > 100.0) {
				percentage = 100;
			}
			
			volume.setVolumeResyncingPercentage(percentage);
		}
						
		return volume;
	}
	
	/**
	 * Only the suffixes "ok" and "fail" are recognised; anything else leaves the fan not present.
	 * The description keeps the leading space left by the descr replacement.
	 */
	private static Fan parseFan(final String[] tokens) {
		
		if(tokens.length < 4 ) {
			return null;
		}

		final Fan fan = new Fan();
		
		int state = Fan.STATE_NOT_PRESENT;
		
		if(tokens[2].trim().endsWith("ok")) {
			state = Fan.STATE_OK;
		}
		else if(tokens[2].trim().endsWith("fail")) {
			state = Fan.STATE_FAIL;
		}
		
		fan.setState(state);
		fan.setDescription(tokens[3].replaceFirst("descr=|\\sdescr\\s=", " "));

		return fan;
	}
	
	

	/**
	 * Recognises "ok" and "warn" suffixes only; other statuses stay not present.
	 */
	private static TemperatureSensor parseTemperatureSensor(final String[] tokens) {
		
		if(tokens.length < 4 ) {
			return null;
		}

		final TemperatureSensor temperatureSensor = new TemperatureSensor();
		
			int state = TemperatureSensor.STATE_NOT_PRESENT;
		
		if(tokens[2].trim().endsWith("ok")) {
			state = TemperatureSensor.STATE_OK;
		}
		else if(tokens[2].trim().endsWith("warn")) {
			state = TemperatureSensor.STATE_WARN;
		}
		
		temperatureSensor.setState(state);
		temperatureSensor.setDescription(tokens[3].replaceFirst("descr=|\\sdescr\\s=", " "));
				
		return temperatureSensor;
	}

	/**
	 * The not-present status is matched as "not present" with a space, while volumes use
	 * "not_present".
	 */
	private static Ups parseUps(final String[] tokens) {
		
		if(tokens.length < 4 ) {
			return null;
		}
		
		final Ups ups = new Ups();
		
		int state = Ups.STATE_NOT_PRESENT;
		
		if(tokens[2].trim().endsWith("ok")) {
			state = Ups.STATE_OK;
		}
		else if(tokens[2].trim().endsWith("not present")) {
			state = Ups.STATE_NOT_PRESENT;
		}
		else if(tokens[2].trim().endsWith("warn")) {
			state = Ups.STATE_WARN;
		}
		else if(tokens[2].trim().endsWith("fail")) {
			state = Ups.STATE_FAIL;
		}
		
		ups.setState(state);
		ups.setDescription(tokens[3].replaceFirst("descr=|\\sdescr\\s=", " "));

	    return ups;
	}
	/**
	 * Field indexes 0 to 3 are read without a length check, so a reply with fewer fields throws
	 * ArrayIndexOutOfBoundsException. The OS field, index 4, may be missing.
	 */
	public static Device parse(String packet) {
		// A split limit of 0 drops trailing empty fields, so the length of items depends on how
		// many trailing fields are filled.
		String items[] = packet.split("\t", 0);
		
		if(items.length < 1) { return null; }
		
		Device dv = new Device();
		
		dv.addAddress(items[0], items[2]);
		
		int diskNum = 0;
		int channelNum = 0;
		// An empty host name becomes "--"; otherwise only the part before the first dot is kept,
		// so "nas1.local" gives "nas1".
		if(items[1].isEmpty())
			dv.setName("--");
		else
			dv.setName(items[1].split("\\.", 0)[0]);
		// The status block is parsed only when field 3 has more than ten characters; shorter
		// blocks give a Device with no components and zero counts.
		if(items[3].length() > 10) {
			String[] buffer = items[3].split("\n");
			boolean psu=true;
			for(int i=0; i<buffer.length; i++) {
				// The separators may be mixed, so "x!!y::z" splits into x, y and z.
				String[] tokens = buffer[i].split("!!|::");
				if(tokens[0].equalsIgnoreCase("model")) {
					parseModel(tokens, dv);
				} else if(tokens[0].equalsIgnoreCase("disk")) {
					// Each recognised status suffix maps to its own Disk state number. An
					// unrecognised status adds no disk and is not counted. A description ending in
					// "ATA errors" gives state 1 whatever the status. A line without a description
					// adds a "Not available" disk that diskNum does not count, while channelNum
					// counts every disk line.
					if(tokens.length > 3 && !tokens[3].endsWith("ATA errors")) {
						if(tokens[2].trim().endsWith("ok")) {
							dv.addDisk(new Disk(0, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("resync")) {
							dv.addDisk(new Disk(3, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("warn")) {
							dv.addDisk(new Disk(1, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("life_support")) {
							dv.addDisk(new Disk(4, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("awaiting_recovery")) {
							dv.addDisk(new Disk(6, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("spare_inactive")) {
							dv.addDisk(new Disk(7, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("not_present")) {
							dv.addDisk(new Disk(5, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						} else if(tokens[2].trim().endsWith("dead")) { 
							dv.addDisk(new Disk(2, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
							diskNum++;
						}
					} else if (tokens.length > 3 && tokens[3].endsWith("ATA errors")) {
						dv.addDisk(new Disk(1, tokens[3].replaceFirst("descr=|\\sdescr\\s=", "")));
						diskNum++;
						
					} else {						
						dv.addDisk(new Disk(5, "Not available"));
					}
					channelNum++;

				} else if(tokens[0].equalsIgnoreCase("volume")) {
					Volume v = parseVolume(tokens);
					if(v != null) {
						dv.addVolume(v);
					}
				} else if(tokens[0].equalsIgnoreCase("temp")) {
					TemperatureSensor t = parseTemperatureSensor(tokens);
					if(t != null) {
						dv.addTemperatureSensor(t);
					}
				} else if(tokens[0].equalsIgnoreCase("fan")) {
					Fan f = parseFan(tokens);
					if(f != null) {
						dv.addFan(f);
					}
				} else if(tokens[0].equalsIgnoreCase("ups")) {
					Ups u = parseUps(tokens);
					if(u != null) {
						dv.addUps(u);
					}
				}else if(tokens[0].equalsIgnoreCase("psu")) {					
					// psu turns false at the first PSU line that is not ok and never turns back,
					// so every later PSU line adds a "warn" status even when it reports ok.
					if(tokens[2].trim().endsWith("ok") && psu) {
						dv.addStatus("PSU", "ok");
					}
					else {
						dv.addStatus("PSU", "warn");
						psu=false;
					}
					if(!psu)
						dv.addStatus("PSU", "warn");

				} else if(tokens[0].equalsIgnoreCase("boot")) {
					
				} else if(tokens[0].equalsIgnoreCase("erase")) {
					// The erase time comes from the second token with its "time=" prefix removed.
					dv.setEraseTime(tokens[1].trim().replaceFirst("time=|\\stime\\s=", ""));
				}
				
			}
		}

		dv.setChannelNum(channelNum);
		dv.setDiskNum(diskNum);
		// When field 6 is "1", field 4 is the OS status and a field 7 of "1" turns on more
		// options. Otherwise a field 4 longer than 20 characters is split on "=" or ",", and its
		// second piece replaces any firmware taken from the model line: "version=6.10.3,build=x"
		// gives "6.10.3".
		if(items.length > 4) {
			if(items.length>6 && items[6].trim().equalsIgnoreCase("1")) {
				String osStatus = items[4].trim();
				dv.setOsStatus(osStatus);
				if(items.length>7 && items[7].trim().equalsIgnoreCase("1")) {
					dv.setMoreOptions(true);
				}
			} else if(items[4].length() > 20){
					String[] osv = items[4].split("=|,");
					dv.setFirmware(osv[1].trim());
			}
		}

		return dv;
		
	}
}
