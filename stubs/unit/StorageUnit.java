/*
 * Stand-in for the network storage units, a device this machine lacks. It is not the units' own
 * software: it answers the program's real protocol from the state that units.txt describes, and
 * changes that state as the program's commands ask.
 *  - UDP 22081: a discovery request (flag 0, sid 0xFFFFFFFF) gets one reply per unit address, in
 *    the packet layout and tab-separated text the program parses; locate (4), install (8), stop
 *    timer (9) and format (10) sent to a unit's address act on that unit.
 *  - HTTPS 443 on each unit's address (a self-signed certificate made with keytool at start):
 *    /admin, and /dbbroker?reboot | start_svc=ssh | start_svc=readynasd | start_svc=remote-access
 *    | diagnostics | download_logs=1, behind the unit's Basic credentials.
 *  - HTTP 80 on each unit's address: /admin.
 * An address that this machine does not hold only shows in the discovery replies.
 * Run as root inside the project's LAN: java stubs/unit/StorageUnit.java stubs/unit/units.txt
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StorageUnit {

	static final int PORT = 22081;
	static final int HEADER_LEN = 28;
	static final long LIST_SID = 0xFFFFFFFFL;
	static final long BOOT_MILLIS = 20000;
	static final String STORE_PASS = "standin";

	/** One unit as units.txt describes it, and as the commands since have changed it. */
	static class Unit {
		String host = "";
		List<String[]> nics = new ArrayList<>();
		String model = "", serial = "", arch = "", mode = "pro", jbod = "0", firmware = "";
		String os = "", user = "", password = "", erase = "";
		int flags;
		boolean more;
		List<String[]> parts = new ArrayList<>();
		List<String> events = new ArrayList<>();
		long bootUntil;
		boolean ssh;

		String name() {
			return host.split("\\.")[0];
		}

		synchronized void event(String text) {
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text;
			events.add(line);
			System.out.println(name() + ": " + text);
		}

		synchronized String osStatus() {
			return System.currentTimeMillis() < bootUntil ? "BOOT" : os;
		}

		List<String[]> parts(String kind) {
			List<String[]> found = new ArrayList<>();
			for (String[] p : parts)
				if (p[0].equals(kind))
					found.add(p);
			return found;
		}

		int presentDisks() {
			int n = 0;
			for (String[] d : parts("disk"))
				if (!d[1].equals("empty") && !d[1].equals("not_present"))
					n++;
			return n;
		}

		/** The tab-separated discovery text for one of the unit's addresses. */
		synchronized String reply(String mac, String ip) {
			StringBuilder block = new StringBuilder("model!!mode=").append(mode).append("!!descr=").append(model)
					.append("!!arch=").append(arch).append("!!jbod=").append(jbod).append("!!sn=").append(serial)
					.append("!!fw=").append(firmware).append("!!flags=").append(Integer.toHexString(flags));
			for (String kind : new String[] { "disk", "volume", "temp", "fan", "ups", "psu" }) {
				int count = 0;
				for (String[] p : parts(kind)) {
					block.append('\n').append(kind).append("!!").append(++count);
					if (!p[1].equals("empty"))
						block.append("!!status=").append(p[1]).append("!!descr=").append(p[2]);
				}
			}
			if (!erase.isEmpty())
				block.append("\nerase!!time=").append(erase);
			String status = osStatus();
			boolean osMode = !status.isEmpty();
			return String.join("\t", mac, host, ip, block.toString(),
					osMode ? status : "fw=" + firmware + ",state=ready,proto=1", "-", osMode ? "1" : "0",
					more ? "1" : "0");
		}

		synchronized void install(String command) {
			Map<String, String> values = new LinkedHashMap<>();
			for (String line : command.split("\n")) {
				String[] kv = line.split("=", 2);
				if (kv.length == 2)
					values.put(kv[0].trim(), kv[1].trim());
			}
			String xraid = values.get("XRAID_MODE"), snapshot = values.get("SNAPSHOT"), level = values.get("RAIDLEVEL");
			if (values.size() != 3 || !String.valueOf(xraid).matches("-?\\d+")
					|| !String.valueOf(snapshot).matches("\\d+") || !String.valueOf(level).matches("-?\\d+")) {
				event("install refused, malformed command: " + command.replace("\n", "\\n"));
				return;
			}
			if (!os.equals("CLICK_SETUP")) {
				event("install ignored, the unit is not waiting for setup");
				return;
			}
			parts.removeIf(p -> p[0].equals("volume"));
			if (xraid.equals("-1")) {
				event("erasing every disk; the unit waits for setup again");
				return;
			}
			int n = presentDisks();
			int raid = Integer.parseInt(level);
			if (raid == -1)
				raid = n >= 3 ? 5 : n == 2 ? 1 : 0;
			String layout = raid == -255 ? null : raid == -99 ? "JBOD" : "RAID level " + raid;
			os = "";
			if (layout == null) {
				event("set up with no volume");
				return;
			}
			String auto = xraid.equals("1") ? "automatic RAID, " : "";
			parts.add(new String[] { "volume", "ok",
					"Volume data: " + layout + ", " + auto + "snapshot space " + snapshot + " GB, 0% used" });
			event("set up: " + layout + ", " + auto + "snapshot space " + snapshot + " GB");
		}

		synchronized void format(String command) {
			if (!command.trim().equals("FACTORY_DEFAULT=1")) {
				event("format refused, malformed command: " + command);
				return;
			}
			if (!os.equals("FAILURE_USED_DISKS")) {
				event("format ignored, the disks are not from another unit");
				return;
			}
			parts.removeIf(p -> p[0].equals("volume"));
			os = "CLICK_SETUP";
			event("used disks wiped; the unit waits for setup");
		}

		synchronized String diagnostics() {
			StringBuilder html = new StringBuilder("<html><body><h2>Diagnostics of ").append(name()).append("</h2>");
			html.append("<p>Model ").append(model).append(", serial ").append(serial).append(", firmware ")
					.append(firmware).append(", SSH ").append(ssh ? "on" : "off").append("</p><h3>Findings</h3><ul>");
			int problems = 0;
			for (String[] p : parts)
				if (!p[1].equals("ok") && !p[1].equals("empty") && !p[1].equals("not present")) {
					html.append("<li>").append(p[0]).append(' ').append(p[1]).append(": ").append(p[2]).append("</li>");
					problems++;
				}
			if (problems == 0)
				html.append("<li>No problems found.</li>");
			html.append("</ul><h3>Components</h3><table>");
			for (String[] p : parts)
				html.append("<tr><td>").append(p[0]).append("</td><td>").append(p[1]).append("</td><td>")
						.append(p.length > 2 ? p[2] : "").append("</td></tr>");
			html.append("</table><h3>Events</h3><pre>").append(String.join("\n", events)).append("</pre></body></html>");
			return html.toString();
		}

		/** A zip holding the unit's log: its events, then an hourly health record of 30 days. */
		synchronized byte[] logs() throws IOException {
			StringBuilder log = new StringBuilder();
			for (String e : events)
				log.append(e).append('\n');
			long now = System.currentTimeMillis();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:00");
			for (int hour = 30 * 24; hour > 0; hour--)
				for (String[] p : parts)
					log.append(f.format(new Date(now - hour * 3600000L))).append(" health ").append(p[0]).append(' ')
							.append(p[1]).append(' ').append(p.length > 2 ? p[2] : "").append('\n');
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.setLevel(Deflater.NO_COMPRESSION);
				zip.putNextEntry(new ZipEntry("system.log"));
				zip.write(log.toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		}
	}

	final List<Unit> units;
	final Random random = new Random();

	StorageUnit(List<Unit> units) {
		this.units = units;
	}

	static List<Unit> read(File file) throws IOException {
		List<Unit> units = new ArrayList<>();
		Unit u = null;
		for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] kv = line.split(":", 2);
			String key = kv[0].trim(), value = kv.length > 1 ? kv[1].trim() : "";
			if (key.equals("unit")) {
				u = new Unit();
				u.host = value;
				units.add(u);
				continue;
			}
			switch (key) {
			case "nic": u.nics.add(value.split("\\s+")); break;
			case "model": u.model = value; break;
			case "serial": u.serial = value; break;
			case "arch": u.arch = value; break;
			case "mode": u.mode = value; break;
			case "jbod": u.jbod = value; break;
			case "firmware": u.firmware = value; break;
			case "flags": u.flags = Integer.parseInt(value, 16); break;
			case "os": u.os = value; break;
			case "more": u.more = value.equals("1"); break;
			case "admin": String[] up = value.split("\\s+"); u.user = up[0]; u.password = up[1]; break;
			case "erase": u.erase = value; break;
			default:
				String[] sd = value.split("\\|", 2);
				u.parts.add(new String[] { key, sd[0].trim(), sd.length > 1 ? sd[1].trim() : "" });
			}
		}
		return units;
	}

	static long checksum(byte[] b, int len) {
		long sum = 0;
		for (int i = 4; i < len; i++)
			sum += b[i] & 0xFF;
		return sum;
	}

	static byte[] packet(long cid, long sid, int flag, byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(flag);
		out.writeInt((int) cid);
		out.writeInt((int) sid);
		out.writeInt(HEADER_LEN + data.length);
		out.writeInt(0);
		out.write(data);
		byte[] b = bytes.toByteArray();
		ByteBuffer.wrap(b).putInt(0, (int) checksum(b, b.length));
		return b;
	}

	/** Answers the datagrams of one socket; unit is null for the socket that takes broadcasts. */
	void serveUdp(DatagramSocket socket, Unit unit) {
		byte[] buf = new byte[2048 + HEADER_LEN];
		while (true) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				ByteBuffer h = ByteBuffer.wrap(buf, 0, in.getLength());
				if (in.getLength() < HEADER_LEN)
					continue;
				long sum = h.getInt(0) & 0xFFFFFFFFL;
				int flag = h.getInt(8);
				long cid = h.getInt(12) & 0xFFFFFFFFL, sid = h.getInt(16) & 0xFFFFFFFFL;
				int length = Math.min(h.getInt(20), in.getLength());
				if (sum != checksum(buf, length)) {
					System.out.println("dropped a packet with a wrong checksum from " + in.getSocketAddress());
					continue;
				}
				String data = new String(buf, HEADER_LEN, Math.max(0, length - HEADER_LEN), StandardCharsets.UTF_8);
				if (flag == 0 && sid == LIST_SID) {
					for (Unit u : units)
						if (unit == null || u == unit)
							for (String[] nic : u.nics) {
								byte[] out = packet(cid, LIST_SID, 0, u.reply(nic[0], nic[1]).getBytes(StandardCharsets.UTF_8));
								socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
							}
				} else if (unit == null) {
					System.out.println("command " + flag + " sent to no unit's address, ignored");
				} else if (flag == 4) {
					unit.event("locate: the unit's lights blink");
				} else if (flag == 9) {
					unit.event("stop timer: setup timer stopped");
				} else if (flag == 8) {
					unit.install(data);
				} else if (flag == 10) {
					unit.format(data);
				} else {
					unit.event("unknown command flag " + flag + " ignored");
				}
			} catch (IOException e) {
				System.out.println("udp: " + e.getMessage());
			}
		}
	}

	static boolean older(String firmware, String than) {
		return Arrays.compare(Arrays.stream(firmware.split("\\.")).mapToInt(Integer::parseInt).toArray(),
				Arrays.stream(than.split("\\.")).mapToInt(Integer::parseInt).toArray()) < 0;
	}

	static boolean authorized(HttpExchange ex, Unit u) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic "))
			return false;
		try {
			String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			return pair.equals(u.user + ":" + u.password);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void send(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, text.startsWith("<html") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8",
				text.getBytes(StandardCharsets.UTF_8));
	}

	void serveHttp(HttpExchange ex, Unit u) throws IOException {
		ex.getRequestBody().readAllBytes();
		if (!authorized(ex, u)) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + u.name() + "\"");
			send(ex, 401, "<result>unauthorized</result>");
			return;
		}
		String path = ex.getRequestURI().getPath();
		String query = String.valueOf(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/admin")) {
			send(ex, 200, "<html><body><h2>" + u.name() + "</h2><p>Admin page of the stand-in unit " + u.model
					+ ", firmware " + u.firmware + ".</p></body></html>");
			return;
		}
		if (!path.equals("/dbbroker")) {
			send(ex, 404, "<result>not found</result>");
			return;
		}
		if ((query.equals("diagnostics") || query.equals("download_logs=1")) && older(u.firmware, "6.2.3")) {
			send(ex, 404, "<result>not supported below firmware 6.2.3</result>");
			return;
		}
		switch (query) {
		case "reboot":
			synchronized (u) {
				u.bootUntil = System.currentTimeMillis() + BOOT_MILLIS;
			}
			u.event("reboot: the unit restarts");
			break;
		case "start_svc=ssh":
			synchronized (u) {
				u.ssh = true;
			}
			u.event("ssh service started");
			break;
		case "start_svc=readynasd":
			u.event("admin UI service restarted");
			break;
		case "start_svc=remote-access":
			synchronized (u) {
				u.os = "Support:" + (1000 + random.nextInt(9000));
			}
			u.event("remote access started, status " + u.osStatus());
			break;
		case "diagnostics":
			u.event("diagnostics read");
			send(ex, 200, u.diagnostics());
			return;
		case "download_logs=1":
			String file = "System_log-" + u.name() + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".zip";
			u.event("logs downloaded as " + file);
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file);
			send(ex, 200, "application/zip", u.logs());
			return;
		default:
			send(ex, 400, "<result>unknown request " + query + "</result>");
			return;
		}
		send(ex, 200, "<result>ok</result>");
	}

	static SSLContext selfSigned() throws Exception {
		File dir = Files.createTempDirectory("unit-cert").toFile();
		File store = new File(dir, "unit.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "unit", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=storage unit",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASS, "-keypass", STORE_PASS)
				.inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, STORE_PASS.toCharArray());
		}
		store.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static DatagramSocket udp(SocketAddress at) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.setBroadcast(true);
		s.bind(at);
		return s;
	}

	void start() throws Exception {
		SSLContext ssl = selfSigned();
		DatagramSocket any = udp(new InetSocketAddress(PORT));
		new Thread(() -> serveUdp(any, null)).start();
		for (Unit u : units)
			for (String[] nic : u.nics) {
				InetAddress addr = InetAddress.getByName(nic[1]);
				DatagramSocket own;
				try {
					own = udp(new InetSocketAddress(addr, PORT));
				} catch (IOException e) {
					System.out.println(u.name() + ": " + nic[1] + " is not held here; it only shows in discovery");
					continue;
				}
				new Thread(() -> serveUdp(own, u)).start();
				HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", ex -> serveHttp(ex, u));
				https.setExecutor(Executors.newCachedThreadPool());
				https.start();
				HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 0);
				http.createContext("/admin", ex -> serveHttp(ex, u));
				http.start();
			}
		System.out.println("ready: " + units.size() + " units");
	}

	public static void main(String[] args) throws Exception {
		new StorageUnit(read(new File(args.length > 0 ? args[0] : "stubs/unit/units.txt"))).start();
	}
}
