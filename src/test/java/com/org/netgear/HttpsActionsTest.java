/*
 * Drives a unit's panel through login and the HTTPS actions against the StandIn rule's unit: admin
 * UI restart, log download, diagnostics, reboot, remote support and SSH. Each test presses a
 * button, answers the dialogs through Gui in the order they appear, and checks either the closing
 * message or a line that the unit prints, awaited through the rule.
 */
package com.org.netgear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/** Login and the HTTPS actions, started from a unit's panel against the storage-unit stand-in. */
public class HttpsActionsTest {

	@Rule
	public final StandIn unit = new StandIn();

	private static String s(String key) {
		return NResource.getString(key);
	}

	/**
	 * Answers the authInfo dialog by typing the name and the password into its first two editable
	 * fields and pressing OK.
	 */
	private static void login(String name, String password) throws Exception {
		Gui.answer(s("authInfo"), name, password);
	}

	@Test
	public void loginPathsAndRestartAdminUi() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("alpha"), null);
		Gui.press(panel, s("restartui"));
		// An empty password gets the inputAuth message and a wrong one gets authenticationFailed;
		// after each OK the login dialog comes back, so the next login call answers it.
		login("admin", "");
		Gui.ok(s("inputAuth"));
		login("admin", "wrong");
		Gui.ok(s("authenticationFailed"));
		login("admin", "password");
		Gui.ok(s("restartedUI"));
		unit.await("alpha: admin UI service restarted");

		// Accepted credentials are not asked again.
		Gui.press(panel, s("restartui"));
		Gui.ok(s("restartedUI"));

		// Cancel ends the action, and the next action asks again.
		DevicePanel other = Gui.show(StandIn.device("bravo"), null);
		// Cancelling twice shows that a cancelled login is not kept: the second press asks again,
		// and the unit never prints an admin UI line for bravo.
		for (int i = 0; i < 2; i++) {
			Gui.press(other, s("restartui"));
			Gui.press(Gui.dialog(s("authInfo")), "Cancel");
			Gui.noDialog();
		}
		assertFalse(unit.printed("bravo: admin UI"));
	}

	private static File download(DevicePanel panel, File dir, boolean cancel) throws Exception {
		Gui.press(panel, s("downloadLogs"));
		// The chooser sits inside the selectFolder dialog; the selection and the approval run on
		// the event thread, as a user's click would.
		final JFileChooser chooser = Gui.all(Gui.dialog(s("selectFolder")), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
		Window progress = Gui.dialog(s("fileSize"));
		String name = Gui.text(progress);
		// The progress dialog shows the name in HTML after the fileName text and :</font>, which
		// is 8 characters long, and the name ends at the next </div>.
		name = name.substring(name.indexOf(s("fileName") + ":</font>") + s("fileName").length() + 8);
		File file = new File(dir, name.substring(0, name.indexOf("</div>")));
		if (cancel) {
			Gui.press(progress, "Cancel");
			Gui.ok(s("downloadFailed"));
		} else
			Gui.ok(String.format(s("downloadLogsDone"), file.getPath()));
		return file;
	}

	@Test
	public void downloadLogsAndCancel() throws Exception {
		File dir = Files.createTempDirectory("logs").toFile();
		// These are taken before any download so that the later assertSame checks can compare the
		// defaults.
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		DevicePanel panel = Gui.show(StandIn.device("alpha"), null);
		Gui.press(panel, s("downloadLogs"));
		login("admin", "password");
		// Cancelling the folder choice ends the first attempt after login; the download helper
		// then proceeds without a login.
		Gui.press(Gui.dialog(s("selectFolder")), "Cancel");
		Gui.noDialog();

		File logs = download(panel, dir, false);
		// The name holds the unit name, eight digits, a dash and six digits.
		assertTrue(logs.getName().matches("System_log-alpha-\\d{8}-\\d{6}\\.zip"));
		try (ZipFile zip = new ZipFile(logs)) {
			assertTrue(zip.getEntry("system.log").getSize() > 100000);
		}
		unit.await("alpha: logs downloaded as " + logs.getName());
		// The unit's certificate is trusted on the download's own connection, not process-wide.
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());

		File cancelled = download(panel, dir, true);
		// A cancelled download leaves no file under the name it showed.
		assertFalse(cancelled.exists());
	}

	@Test
	public void diagnosticsShownOrFailed() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("bravo"), null);
		Gui.press(panel, s("buttonDiagnostics"));
		login("admin", "password");
		String report = Gui.text(Gui.dialog(s("titleDiagnostics")));
		assertTrue(report.contains("Diagnostics of bravo"));
		assertTrue(report.contains("SYS fan failed"));

		// A unit that has no diagnostics service refuses.
		Device old = StandIn.device("delta");
		old.setFirmware("6.4.2");
		Gui.press(Gui.show(old, null), s("buttonDiagnostics"));
		login("admin", "password");
		Gui.ok(s("diagnosticsFailed"));
	}

	@Test
	public void rebootAfterConfirmation() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("alpha"), null);
		Gui.press(panel, s("reboot"));
		login("admin", "password");
		Gui.press(Gui.dialog(s("rebootMsg")), "OK");
		unit.await("alpha: reboot");
		// Asking StandIn for alpha again after the reboot gives OS status BOOT.
		assertEquals("BOOT", StandIn.device("alpha").getOsStatus());
	}

	private static AbstractButton support(DevicePanel panel) {
		for (AbstractButton b : Gui.all(panel, AbstractButton.class))
			if (b.getText().equals(s("remoteSupport")))
				return b;
		return null;
	}

	@Test
	public void remoteSupportAfterSixClicks() throws Exception {
		final AtomicInteger rescans = new AtomicInteger();
		final DevicePanel panel = Gui.show(StandIn.device("echo"), () -> rescans.incrementAndGet());
		assertFalse(support(panel).isVisible());
		SwingUtilities.invokeAndWait(() -> {
			JLabel icon = Gui.all(panel, JLabel.class).get(0);
			// A single click event with a click count of 6 on the first label, the unit's icon,
			// reveals the hidden remote support button.
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 6, false));
		});
		assertTrue(support(panel).isVisible());

		Gui.press(panel, s("remoteSupport"));
		login("admin", "password");
		Gui.answer(s("supportAgree"), "agree");
		// The agreement must be typed as AGREE in capitals; the lowercase answer gets
		// wrongConfirm, and the button has to be pressed again.
		Gui.ok(s("wrongConfirm"));

		Gui.press(panel, s("remoteSupport"));
		Gui.answer(s("supportAgree"), "AGREE");
		Gui.ok(s("enabledRemoteSupport"));
		// Enabling support triggers one rescan through the ISearch given to Gui.show; up to five
		// seconds are allowed for it.
		for (int i = 0; i < 50 && rescans.get() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, rescans.get());

		Device supported = StandIn.device("echo");
		assertTrue(supported.getOsStatus().matches("Support:\\d{4}"));
		String shown = Gui.text(Gui.show(supported, null));
		// substring(7) drops Support and keeps the colon and the code, so Support:1234 gives :1234
		// after debugcode.
		assertTrue(shown.contains(s("debugcode") + supported.getOsStatus().substring(7)));
	}

	@Test
	public void enableSsh() throws Exception {
		DevicePanel panel = Gui.show(StandIn.device("alpha"), null);
		Gui.press(panel, s("enableSSH"));
		login("admin", "password");
		// The SSH dialog takes CONFIRM as its typed confirmation.
		Gui.answer(s("enableSSHMsg"), "CONFIRM");
		Gui.ok(s("enabledSSH"));
		unit.await("alpha: ssh service started");
	}
}
