package com.org.netgear;

import static org.junit.Assert.fail;

import com.org.netgear.raidar.Radar;
import com.org.netgear.raidar.RadarCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Runs the storage-unit stand-in of stubs/unit around each test (as a rule) or on demand, and
 * scans for its units as the program does; after each test it closes the test's windows. The
 * tests run inside the project's LAN (stubs/lan), as Surefire starts them there.
 */
final class StandIn extends ExternalResource {

	private Process process;
	private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void before() throws Exception {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/unit/StorageUnit.java",
				"stubs/unit/units.txt").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (IOException e) {
				// the stand-in was stopped
			}
		});
		reader.setDaemon(true);
		reader.start();
		await("ready");
	}

	@Override
	protected void after() {
		try {
			Gui.closeAll();
			process.destroy();
			process.waitFor(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a line of the stand-in's output that contains text, and returns it. */
	String await(String text) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			synchronized (lines) {
				for (String line : lines)
					if (line.contains(text))
						return line;
			}
			Thread.sleep(100);
		}
		fail("the stand-in did not print " + text + ": " + lines);
		return null;
	}

	boolean printed(String text) {
		synchronized (lines) {
			for (String line : lines)
				if (line.contains(text))
					return true;
		}
		return false;
	}

	/**
	 * Fails unless this JVM runs inside the project's LAN, whose only interfaces are loopback
	 * and lan0/lan1, so that no discovery broadcast leaves this machine.
	 */
	static void assertInsideLan() throws IOException {
		List<String> names = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			names.add(ni.getName());
		Collections.sort(names);
		if (!names.equals(Arrays.asList("lan0", "lan1", "lo")))
			fail("not inside the project's LAN (stubs/lan): interfaces " + names);
	}

	/** One discovery run, as RAIDarClient starts it. */
	static List<Device> scan() throws Exception {
		assertInsideLan();
		final List<Device> found = new ArrayList<Device>();
		final CountDownLatch done = new CountDownLatch(1);
		new Radar(new RadarCallback() {
			public void Done(List<Device> devices) {
				found.addAll(devices);
				done.countDown();
			}
		}).start();
		done.await(30, TimeUnit.SECONDS);
		return found;
	}

	static Device device(String name) throws Exception {
		for (Device d : scan())
			if (d.getName().equals(name))
				return d;
		fail("no unit named " + name);
		return null;
	}
}
