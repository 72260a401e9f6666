/*
 * Shows one discovered device as a Swing panel and runs the actions a user picks for it. The
 * constructor builds three stacked rows once: icon plus info grid, a warning line, and a button
 * bar. Each call to updatePanel refills the info grid with label/value pairs and swaps the button
 * bar's contents, based on the device's OS status, component health, firmware version and
 * new-device flag. Every button reports to actionPerformed, which dispatches to one handler. Most
 * handlers that change the device first pass testAuthentication, which may replace the device
 * field with the one the login dialog returns.
 */
package com.org.netgear;

import com.org.netgear.raidar.Broker;
import com.org.netgear.raidar.CommandFactory;
import com.org.netgear.raidar.Disk;
import com.org.netgear.raidar.SystemComponent;
import com.org.netgear.raidar.Volume;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class DevicePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 7731008213304005689L;
	/**
	 * Starting address for setupDevice. If no listed address answers a ping and the address left
	 * in hand still equals this one, the user gets a change-address warning instead of the
	 * invalid-address message.
	 */
	public static final String DEFAULT_IP_ADDRESS = "192.168.168.168";
	/**
	 * Text colour for passing states such as booting, updating, resync and remote support.
	 */
	private static final Color WARNING_COLOR = new Color(253, 175, 6);
	/**
	 * Static, so every panel shares one chooser and it remembers its last folder. It is set to
	 * pick directories only, so downloadLogs always receives a folder path.
	 */
	private static JFileChooser chooser = new JFileChooser();

	static {
		// Runs once when the class loads, so NResource must be able to serve strings at that
		// point.
		chooser.setDialogTitle(NResource.getString("selectFolder"));
		chooser.setApproveButtonText(NResource.getString("select"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	private JLabel iconLabel;
	/**
	 * Its text carries over from one update to the next, because updatePanel only writes it in the
	 * support, telnet, resync and dirty-disk cases.
	 */
	private JLabel warningLabel;
	/**
	 * Can be replaced by showAuthenticationDialog, so later calls use whatever device object the
	 * login dialog handed back.
	 */
	private Device device;
	/**
	 * Refilled on each update and placed into infoPane as its last row, and only when the device
	 * reports disks.
	 */
	private JPanel disksPane;
	private JButton adminBtn;
	private JButton browseBtn;
	private JButton locateBtn;
	private JButton downloadBtn;
	private JButton enableSSHBtn;
	private JButton supportBtn;
	private JButton offlineSetupBtn;
	private JButton cloudSetupBtn;
	private JButton formatBtn;
	private JButton setupBtn;
	private JButton rebootBtn;
	private JButton restartUIBtn;
	/**
	 * Holds whichever button set a set*Buttons method chose last; each of them starts with
	 * removeAll.
	 */
	private JPanel btnPane;
	/**
	 * A two-column grid, label on the left and value on the right, rebuilt from scratch on every
	 * update.
	 */
	private JPanel infoPane;
	/**
	 * Asked to refresh after remote support is switched on, so a new status can be read.
	 */
	private ISearch search;
	private JButton diagnosticsBtn;

	public DevicePanel(Device device, ISearch search) {
		super();
		this.device = device;
		this.search = search;

		setBackground(Color.WHITE);

		// Only builds empty widgets; nothing about the device is shown until updatePanel is
		// called.
		makeLayout();
	}

	private void makeLayout() {
		setLayout(new SpringLayout());

		JPanel topPane = new JPanel();
		topPane.setSize(new Dimension(getWidth(), topPane.getHeight()));
		topPane.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
		topPane.setBackground(Color.WHITE);
		topPane.setLayout(new BoxLayout(topPane, BoxLayout.X_AXIS));

		iconLabel = new JLabel();
		iconLabel.setVerticalAlignment(SwingConstants.TOP);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		// Exactly six clicks in one rapid series reveal the hidden support button, and only for
		// firmware 6.2.0 or later. The button has no visible effect unless the current button set
		// added it to btnPane.
		iconLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 6) {
					if (isFirmware620OrLater())
						supportBtn.setVisible(true);
				}
			}
		});
		topPane.add(iconLabel);

		infoPane = new JPanel();
		infoPane.setBackground(Color.WHITE);
		infoPane.setLayout(new SpringLayout());
		topPane.add(infoPane);

		topPane.add(Box.createHorizontalGlue());

		// Not added to any container here; updatePanel decides whether it becomes a row of
		// infoPane.
		disksPane = new JPanel();
		disksPane.setBorder(BorderFactory.createLineBorder(Color.red));
		disksPane.setBackground(Color.WHITE);
		disksPane.setBorder(BorderFactory.createEmptyBorder());
		disksPane.setLayout(new BoxLayout(disksPane, BoxLayout.X_AXIS));

		add(topPane);

		warningLabel = new JLabel();
		warningLabel.setBorder(BorderFactory.createEmptyBorder(8, 30, 8, 20));
		warningLabel.setFont(NResource.getNETGEARFont());
		add(warningLabel);

		btnPane = new JPanel();
		btnPane.setBorder(BorderFactory.createEmptyBorder(8, 20, 8, 20));
		btnPane.setBackground(Color.white);
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));

		// All buttons are created once here and shared by every button set, with this panel as
		// their listener.
		adminBtn = SwingUtil.createButton(NResource.getString("adminPage"), true, this);
		setupBtn = SwingUtil.createButton(NResource.getString("setup"), true, this);
		locateBtn = SwingUtil.createButton(NResource.getString("buttonLocate"), false, this);
		browseBtn = SwingUtil.createButton(NResource.getString("buttonBrowse"), false, this);
		downloadBtn = SwingUtil.createButton(NResource.getString("downloadLogs"), false, this);
		formatBtn = SwingUtil.createButton(NResource.getString("buttonFormat"), true, this);
		offlineSetupBtn = SwingUtil.createButton(NResource.getString("offlineSetup"), true, this);
		cloudSetupBtn = SwingUtil.createButton(NResource.getString("cloudSetup"), false, this);
		rebootBtn = SwingUtil.createButton(NResource.getString("reboot"), false, this);
		enableSSHBtn = SwingUtil.createButton(NResource.getString("enableSSH"), false, this);
		restartUIBtn = SwingUtil.createButton(NResource.getString("restartui"), false, this);
		supportBtn = SwingUtil.createButton(NResource.getString("remoteSupport"), false, this);
		diagnosticsBtn = SwingUtil.createButton(NResource.getString("buttonDiagnostics"), false, this);

		add(btnPane);

		// The grid is sized as 3 rows by 1 column, so it must come after exactly the three add
		// calls above.
		SpringUtilities.makeCompactGrid(this, 3, 1, 0, 0, 0, 0);

		setBorder(new WidgetBorder(WidgetBorder.DEFAULT_BACKGROUND, Color.WHITE, 8, false, false, true, false));

		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	}

	// Update panel.
	public void updatePanel() {
		if (device == null)
			return;

		iconLabel.setIcon(getDeviceIcon(device));

		// Counts the label/value pairs in infoPane, and every pair added below is followed by
		// row++. The final grid call lays out row×2 cells, so a pair added without the increment
		// would break the layout. Example: model, name, serial, status, firmware and two addresses
		// give row = 7.
		int row = 0;
		infoPane.removeAll();

		infoPane.add(createLabel(NResource.getString("mdLabel"), Color.GRAY));
		infoPane.add(createText(device.getModel(), Color.BLACK));
		row++;

		infoPane.add(createLabel(NResource.getString("nmLabel"), Color.GRAY));
		infoPane.add(createText(device.getName(), Color.BLACK));
		row++;

		// The serial row is dropped when the serial is empty; getSerial must not return null.
		if (!device.getSerial().isEmpty()) {
			infoPane.add(createLabel(NResource.getString("srLabel"), Color.GRAY));
			infoPane.add(createText(device.getSerial(), Color.BLACK));
			row++;
		}

		// A non-empty status takes priority over the component health check below. It must not be
		// null, because isEmpty is called on it.
		String oss = device.getOsStatus();

		if (!oss.isEmpty()) {
			// Setup mode adds no status row; it only shows the setup button.
			if (oss.equalsIgnoreCase("CLICK_SETUP")) {
				setupButtons();
			} else if (oss.equalsIgnoreCase("FAILURE_USED_DISKS")) {
				infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
				infoPane.add(createText(NResource.getString("dirtyDisks"), Color.RED));
				row++;
				setDirtyDisksButtons();
			} else {
				// These two statuses clear the buttons and then fall through to the final else,
				// which shows the status text looked up with the status string itself as the
				// resource key.
				if (oss.equalsIgnoreCase("TESTING_DISKS") || oss.equalsIgnoreCase("TFTP_REQ")) {
					setNoButtons();
				}

				// The debug code is everything from the first ':' onward, colon included. So
				// "Support:X1" appends ":X1". With no ':' in the status, indexOf gives -1 and
				// substring throws.
				if (oss.startsWith("Support")) {
					setRemoteSupportButtons();
					infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
					infoPane.add(createText(NResource.getString("remoteSupport"), WARNING_COLOR));
					row++;
					warningLabel.setText(new StringBuilder("       ").append(NResource.getString("debugcode"))
							.append(oss.substring(oss.indexOf(":"), oss.length()).trim()).toString());
				} else if (oss.equals("BOOT")) {
					setNoButtons();
					infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
					infoPane.add(createText(NResource.getString("booting"), WARNING_COLOR));
					row++;
				} else if (oss.equals("UPDATE")) {
					setNoButtons();
					infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
					infoPane.add(createText(NResource.getString("updating"), WARNING_COLOR));
					row++;
				} else if (oss.startsWith("TELNET")) {
					setNoButtons();
					infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
					infoPane.add(createText(NResource.getString("techSupport"), WARNING_COLOR));
					row++;
					warningLabel.setText(new StringBuilder("       ").append(NResource.getString("debugcode"))
							.append(": ").append(oss.substring(oss.indexOf("-") + 1, oss.length()).trim()).toString());
				} else {
					infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
					infoPane.add(createText(NResource.getString(oss), Color.BLACK));
					row++;
				}
			}
		} else {
			if (!device.isBooting()) {
				List<SystemComponent> systemComponents = device.getSystemComponents();
				boolean isHealthy = true;
				List<String> message = new LinkedList<String>();

				// Gathers the description of each unhealthy component, in list order.
				for (SystemComponent component : systemComponents) {
					if (!component.isHealthy()) {
						isHealthy = false;

						message.add(component.getDescription());
					}
				}

				// One row for each unhealthy component. Only the first row's status label is
				// visible; later rows keep a hidden label so the grid stays two columns wide.
				if (!isHealthy) {
					int index = 0;
					for (String text : message) {
						JLabel statusLabel = createLabel(NResource.getString("stsLabel"), Color.GRAY);
						infoPane.add(statusLabel);
						if (index > 0)
							statusLabel.setVisible(false);

						infoPane.add(createTextArea(text, Color.ORANGE));
						row++;
						index++;
					}
				} else {
					// Reached only when all components are healthy. Each resyncing volume gets its
					// own progress row, built from its name and resync percentage.
					int index = 0;
					boolean displayResync = false;
					List<Volume> volumes = device.getVolumes();
					for (Volume volume : volumes) {
						if (volume.getState() == Volume.STATE_RESYNCING) {
							JLabel statusLabel = createLabel(NResource.getString("stsLabel"), Color.GRAY);
							infoPane.add(statusLabel);
							if (index > 0)
								statusLabel.setVisible(false);
							infoPane.add(createText(
									String.format(NResource.getString("syncProgress"), volume.getName(),
											volume.getVolumeResyncingPercentage()),
									WARNING_COLOR));
							row++;
							index++;
							displayResync = true;
						}
					}

					// Resync rows take the place of the healthy row, and the warning line explains
					// the resync.
					if (displayResync)
						warningLabel.setText(NResource.getString("syncMsg"));
					else {
						infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
						infoPane.add(createText(NResource.getString("healthy"), Color.GREEN));
						row++;
					}
				}

				// Reached whether or not any component is unhealthy, as long as the device is not
				// booting.
				setHealthyButtons();
			} else {
				setNoButtons();
				infoPane.add(createLabel(NResource.getString("stsLabel"), Color.GRAY));
				infoPane.add(createText(NResource.getString("booting"), WARNING_COLOR));
				row++;
			}
		}

		// Skipped when the firmware is null or the placeholder "--".
		if (device.getFirmware() != null && !device.getFirmware().equals("--")) {
			infoPane.add(createLabel(NResource.getString("fwLabel"), Color.GRAY));
			infoPane.add(createText(device.getFirmware(), Color.BLACK));
			row++;
		}

		// One row per address, with the value followed by its upper-cased key; for example, key
		// "eth0" with value V shows "V (ETH0)". HashMap order is unspecified, so the order of
		// these rows can change.
		HashMap<String, String> addrs = device.getAddress();
		Iterator<String> keyIterator = addrs.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();

			infoPane.add(createLabel(NResource.getString("ipLabel"), Color.GRAY));
			infoPane.add(createText(new StringBuilder(String.valueOf(addrs.get(key))).append(" (")
					.append(key.toUpperCase()).append(")").toString(), Color.BLACK));
			row++;
		}

		List<Disk> disks = device.getDisks();

		// Emptied even when there are no disks, so icons from an earlier update never linger.
		disksPane.removeAll();
		if (!disks.isEmpty()) {
			for (Disk dsk : disks) {
				JLabel dskLabel = new JLabel(getDiskIcon(dsk.getStatus()));
				dskLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
				dskLabel.setToolTipText(dsk.getDescription());

				disksPane.add(dskLabel);
			}

			infoPane.add(createLabel(NResource.getString("drvLabel"), Color.GRAY));
			infoPane.add(disksPane);
			row++;
		}

		// Applied last, so a new device's buttons replace whatever set was chosen above.
		if (device.isNewDevice()) {
			setNewDeviceDiscoveredButtons(device);
		}
		// The negative y-padding pulls the rows slightly closer together.
		SpringUtilities.makeCompactGrid(infoPane, row, 2, 0, 0, 0, -2);

		// Wrapped in html so the label can render the longer warning as html text.
		if (oss != null && oss.equalsIgnoreCase("FAILURE_USED_DISKS")) {
			warningLabel.setText(
					new StringBuilder("<html>").append(NResource.getString("dirtyWarn")).append("</html>").toString());
		}
	}

	/**
	 * Right-aligned, for the left column of infoPane.
	 */
	private JLabel createLabel(String text, Color fontColor) {
		JLabel label = new JLabel();
		label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		label.setFont(NResource.getNETGEARFont());
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(fontColor);
		label.setText(text);

		return label;
	}

	private JLabel createText(String text, Color fontColor) {
		JLabel label = new JLabel();
		label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		label.setFont(NResource.getNETGEARFont());
		label.setForeground(fontColor);
		label.setText(text);

		return label;
	}

	private JTextArea createTextArea(String text, Color fontColor) {
		JTextArea textArea = new JTextArea();
		textArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		textArea.setFont(NResource.getNETGEARFont());
		textArea.setForeground(fontColor);
		textArea.setText(text);

		return textArea;
	}

	/**
	 * Codes 1 to 8 each select their own image. Any other code, 0 included, falls through to the
	 * default image after the switch.
	 */
	private Icon getDiskIcon(int status) {
		switch (status) {
		case 1:
			return NResource.getImageIcon("images/disk_warn.png");
		case 2:
			return NResource.getImageIcon("images/disk_dead.png");
		case 3:
			return NResource.getImageIcon("images/disk_resync.png");
		case 4:
			return NResource.getImageIcon("images/disk_life_support.png");
		case 5:
			return NResource.getImageIcon("images/disk_not_present.png");
		case 6:
			return NResource.getImageIcon("images/disk_awaiting_recovery.png");
		case 7:
			return NResource.getImageIcon("images/disk_spare_inactive.png");
		case 8:
			return NResource.getImageIcon("images/disk_booting.png");
		}

		return NResource.getImageIcon("images/disk_ok.png");
	}

	private void setupButtons() {
		btnPane.removeAll();
		// The 20-pixel strut gives every button set the same left indent.
		btnPane.add(Box.createHorizontalStrut(20));
		btnPane.add(setupBtn);
	}

	/**
	 * Builds the full set for a running device. For firmware "6.2.5": admin, then download,
	 * diagnostics, glue, reboot, SSH, restart UI, and the hidden support button. For "6.3.2":
	 * admin, glue, hidden support. For "5.3.7": admin and locate. Browse is added only on Windows.
	 */
	private void setHealthyButtons() {
		btnPane.removeAll();

		btnPane.add(Box.createHorizontalStrut(20));
		btnPane.add(adminBtn);

		if (isWindows()) {
			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(browseBtn);
		}

		// Locate is offered only below 6.0.0, and not for models whose name contains the listed
		// string.
		if (isOldFirmware() && !device.getModel().contains("ReadyDATA")) {
			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(locateBtn);
		}

		boolean isGlue = false;
		// Compared with equals below, so the firmware must not be null.
		String fw = device.getFirmware();

		if (isFirmware623OrLater() && !fw.equals("6.3.2")) {
			// Download logs option is available from 6.2.3, except on 6.3.2
			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(downloadBtn);

			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(diagnosticsBtn);

			// The glue pushes the reboot, SSH and restart buttons to the far right.
			btnPane.add(Box.createHorizontalGlue());
			btnPane.add(rebootBtn);

			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(enableSSHBtn);

			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(restartUIBtn);

			isGlue = true;
		}

		// If the glue was already added, only a strut is needed; otherwise glue pushes support to
		// the right.
		if (isFirmware620OrLater()) {
			if (isGlue) {
				btnPane.add(Box.createHorizontalStrut(8));
			} else {
				btnPane.add(Box.createHorizontalGlue());
			}

			btnPane.add(supportBtn);
			// Hidden until the device icon is clicked six times
			supportBtn.setVisible(false);
		}

		btnPane.add(Box.createHorizontalStrut(8));

		setButtonActivated(adminBtn);
	}

	/**
	 * Offline setup shares the admin-page action in actionPerformed. Cloud setup appears only when
	 * the device is online and not rack-mounted.
	 */
	private void setNewDeviceDiscoveredButtons(Device device) {
		btnPane.removeAll();

		btnPane.add(Box.createHorizontalStrut(20));
		btnPane.add(offlineSetupBtn);

		if (device.isOnline() && !device.isRackMount()) {
			btnPane.add(Box.createHorizontalStrut(8));
			btnPane.add(cloudSetupBtn);
		}

		if (isFirmware620OrLater()) {
			btnPane.add(Box.createHorizontalGlue());
			btnPane.add(supportBtn);
			// Hidden until the device icon is clicked six times
			supportBtn.setVisible(false);
		}

		setButtonActivated(offlineSetupBtn);
	}

	/**
	 * A device in remote-support state gets the same buttons as a healthy one.
	 */
	private void setRemoteSupportButtons() {
		setHealthyButtons();
	}

	private void setNoButtons() {
		btnPane.removeAll();
	}

	/**
	 * Format is the only working action offered for a device whose disks were used before.
	 */
	private void setDirtyDisksButtons() {
		btnPane.removeAll();

		btnPane.add(Box.createHorizontalStrut(20));
		btnPane.add(formatBtn);
		if (isFirmware620OrLater()) {
			btnPane.add(Box.createHorizontalGlue());
			btnPane.add(supportBtn);
			// Hidden until the device icon is clicked six times
			supportBtn.setVisible(false);
		}

		setButtonActivated(formatBtn);
	}

	private void setButtonActivated(JButton button) {
	}

	private boolean isOldFirmware() {
		String fw = device.getFirmware();

		// Compared number by number: "5.3.7" is older than 6.0.0. An empty firmware string counts
		// as not old.
		if (!fw.isEmpty() && compareFirmware(fw, "6.0.0") < 0) {
			return true;
		}

		return false;
	}

	private boolean isFirmware623OrLater() {
		String fw = device.getFirmware();

		// Compared number by number: "6.2.3" against "6.2.3" gives 0, and "6.10.3" is later
		// because 10 > 2 in the second part. An empty firmware string always gives false.
		if (!fw.isEmpty() && compareFirmware(fw, "6.2.3") >= 0) {
			return true;
		}

		return false;
	}

	private boolean isFirmware620OrLater() {
		String fw = device.getFirmware();

		// The same compare, against "6.2.0"; an empty firmware string gives false.
		if (!fw.isEmpty() && compareFirmware(fw, "6.2.0") >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Compares dotted firmware versions part by part as numbers, so 6.10.3 is later than 6.2.3.
	 * Each part counts by its leading digits; a missing part or one without digits counts as 0.
	 */
	private static int compareFirmware(String fw, String other) {
		// Example: "6.2" against "6.2.3" gives 0 in the first two parts; the missing third part
		// counts as 0, and 0 − 3 = −3, so it is older.
		String[] a = fw.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Keeps the leading digits only, so "3-beta" becomes "3" and "rc1" becomes "", which
			// counts as 0.
			String x = i < a.length ? a[i].replaceFirst("^(\\d*).*$", "$1") : "";
			String y = i < b.length ? b[i].replaceFirst("^(\\d*).*$", "$1") : "";
			// Returns the raw difference of the first unequal part; callers only test its sign. A
			// digit run beyond int range makes parseInt throw NumberFormatException.
			int diff = (x.isEmpty() ? 0 : Integer.parseInt(x)) - (y.isEmpty() ? 0 : Integer.parseInt(y));
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	// Check if the current OS is windows
	private boolean isWindows() {
		// Uses the JVM's os.name property; a missing property counts as not Windows.
		String os = System.getProperty("os.name");
		if (os != null && os.startsWith("Windows"))
			return true;

		return false;
	}

	/**
	 * The user must type the exact, case-sensitive word. Cancelling returns null and also gets the
	 * wrong-confirmation message. If Broker.getIP returns null, nothing is sent and nothing is
	 * shown.
	 */
	private void formatDisk() {
		String input = JOptionPane.showInputDialog(this, NResource.getString("destroyConfirm"),
				NResource.getString("buttonFormat"), JOptionPane.WARNING_MESSAGE);
		if (input != null && input.equals("DESTROY")) {
			String ip = Broker.getIP(device);
			if (ip == null)
				return;
			CommandFactory.format(ip);
		} else {
			JOptionPane.showMessageDialog(this, NResource.getString("wrongConfirm"));
		}
	}

	/**
	 * This method would decide the current ip which will be used to setup
	 * device.
	 */
	private void setupDevice() {
		String ip = DEFAULT_IP_ADDRESS;
		boolean isAccessible = false;

		Map<String, String> addresses = device.getAddress();
		// Tries each address in map order and stops at the first that answers a ping, so ip ends
		// up as either the answering address or the last one tried. With an empty map it stays at
		// the default and isAccessible stays false.
		for (Map.Entry<String, String> address : addresses.entrySet()) {
			ip = address.getValue();
			isAccessible = Broker.ping(ip);
			if (isAccessible)
				break;
		}

		// Example: no address answers and the last one tried is the default, so the user is told
		// to change the address.
		if (ip.trim().equalsIgnoreCase(DEFAULT_IP_ADDRESS) && !isAccessible) {
			JLabel noticeLabel = new JLabel(NResource.getString("changeIPWarning"), SwingConstants.CENTER);
			JOptionPane.showMessageDialog(this, noticeLabel, "Warning", JOptionPane.INFORMATION_MESSAGE);
		} else {
			if (isAccessible) {
				// Stop timer
				CommandFactory.stopTimer(ip);

				SetupDialog sd = new SetupDialog(device);
				sd.pack();
				sd.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
				sd.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, NResource.getString("invalidIp"));
			}
		}
	}

	private void restartUI() {
		// Only a 200 reply counts as a successful restart; any other code shows the failure
		// message.
		if (testAuthentication() == AuthenticationDialog.AUTH_SUCCESS) {
			int response = Broker.getBroker().restartUI(device);

			if (response == 200) {
				JOptionPane.showMessageDialog(this, NResource.getString("restartedUI"));
			} else {
				JOptionPane.showMessageDialog(this, NResource.getString("restartUIFailed"));
			}
		}
	}

	private void downloadLogs() {
		if (testAuthentication() == AuthenticationDialog.AUTH_SUCCESS) {
			// The dialog is created before the folder is chosen; cancelling the chooser disposes
			// of it unused. When a folder is chosen, the download starts with that path before the
			// dialog is shown.
			final Download dlg = new Download(device);
			int returnVal = chooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				dlg.startDownload(chooser.getSelectedFile().getAbsolutePath());
				dlg.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
				dlg.setVisible(true);
			} else {
				dlg.dispose();
			}
		}
	}

	private void enableSupport() {
		if (testAuthentication() == AuthenticationDialog.AUTH_SUCCESS) {
			String input = JOptionPane.showInputDialog(this, NResource.getString("supportAgree"),
					NResource.getString("enableSupportTitle"), JOptionPane.WARNING_MESSAGE);
			// Requires the exact word, case-sensitive. A positive result from the broker counts as
			// success.
			if (input != null && input.equals("AGREE")) {
				if (Broker.getBroker().enableSupport(device, true) > 0) {
					JOptionPane.showMessageDialog(this, NResource.getString("enabledRemoteSupport"));

					search.refresh();
				} else {
					JOptionPane.showMessageDialog(this, NResource.getString("enabledRemoteSupportFailed"));
				}
			} else {
				JOptionPane.showMessageDialog(this, NResource.getString("wrongConfirm"));
			}
		}
	}

	private void enableSSH() {
		if (testAuthentication() == AuthenticationDialog.AUTH_SUCCESS) {
			String input = JOptionPane.showInputDialog(this, NResource.getString("enableSSHMsg"),
					NResource.getString("enableSSHTitle"), JOptionPane.WARNING_MESSAGE);
			// Requires the exact word, case-sensitive. Only a 200 reply counts as success.
			if (input != null && input.equals("CONFIRM")) {
				int response = Broker.getBroker().enableSSH(device, true);
				if (response == 200) {
					JOptionPane.showMessageDialog(this, NResource.getString("enabledSSH"));
				} else {
					// Clearing the stored credentials makes the next testAuthentication skip the
					// check and prompt at once.
					resetUser();
					JOptionPane.showMessageDialog(this, NResource.getString("enableSSHFailed"));
				}
			} else {
				JOptionPane.showMessageDialog(this, NResource.getString("wrongConfirm"));
			}
		}
	}

	private void reboot() {
		if (testAuthentication() == AuthenticationDialog.AUTH_SUCCESS) {
			int input = JOptionPane.showConfirmDialog(this, NResource.getString("rebootMsg"),
					NResource.getString("rebootTitle"), JOptionPane.OK_CANCEL_OPTION);
			if (input == JOptionPane.OK_OPTION) {
				// The reboot result is not checked, and no message is shown afterwards.
				Broker.getBroker().reboot(device);
			}
		}
	}

	/**
	 * With both fields null, testAuthentication goes straight to the login dialog.
	 */
	private void resetUser() {
		if (device != null) {
			device.setUserName(null);
			device.setPassword(null);
		}
	}

	// Returns AUTH_SUCCESS when the device credentials are accepted
	private int testAuthentication() {
		// When both the user name and password are empty or null, no request is sent and the user
		// is prompted straight away. A stored pair is tested first, and only a 200 reply skips the
		// dialog.
		String name = device.getUserName(), pwd = device.getPassword();
		if ((name == null || name.isEmpty()) && (pwd == null || pwd.isEmpty())) {
			return showAuthenticationDialog();
		}

		// Costs one request per action whenever credentials are stored.
		if (Broker.getBroker().testAuthentication(device) == 200) {
			return AuthenticationDialog.AUTH_SUCCESS;
		}

		return showAuthenticationDialog();
	}

	private int showAuthenticationDialog() {
		// The cast assumes the panel sits inside a JFrame; any other window type throws
		// ClassCastException.
		AuthenticationDialog dlg = new AuthenticationDialog((JFrame) SwingUtilities.getWindowAncestor(this), device);
		dlg.setVisible(true);

		device = dlg.getDevice();

		// The callers treat AUTH_SUCCESS as success and any other status as a refusal or cancel.
		return dlg.getStatus();
	}

	// Open admin page with default browser
	private void openAdminPage() {
		try {
			String ip = Broker.getIP(device);
			if (ip == null)
				return;
			ip = ip + "/admin";

			if (isOldFirmware()) {
				Desktop.getDesktop().browse(new URI(new StringBuilder("https://").append(ip).toString()));
			} else {
				Desktop.getDesktop().browse(new URI(new StringBuilder("http://").append(ip).toString()));
			}
		} catch (URISyntaxException ue) {
			ue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, NResource.getString("browseFailed"));
		}
	}

	// If cloud button pressed
	private void openReadyCloudPage() {
		// Opens a fixed public web page in the default browser; only an IOException is reported to
		// the user.
		try {
			Desktop.getDesktop()
					.browse(new URI("https://readycloud.netgear.com/client/index.html#page=discoverdevices"));
		} catch (URISyntaxException ue) {
			ue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, NResource.getString("browseFailed"));
		}
	}

	// As explorer is windows only feature.
	private void browse() {
		try {
			String ip = Broker.getIP(device);
			if (ip == null)
				return;
			// Builds a UNC path from two backslashes and the address, so address H becomes \\H.
			// setHealthyButtons offers this button only on Windows.
			Runtime.getRuntime().exec(new String[] { "explorer", new StringBuilder("\\\\").append(ip).toString() });
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, NResource.getString("explorerFailed"));
		}
	}

	private void doLocate() {
		String ip = Broker.getIP(device);
		if (ip == null)
			return;
		// Sends the locate command, then tells the user what to look for on the device.
		CommandFactory.locate(ip);
		JOptionPane.showMessageDialog(this, NResource.getString("blinkingMesg"));
	}

	private Icon getDeviceIcon(Device device) {
		String model = device.getModel();

		if (model == null)
			return NResource.getIcon("images/readynas_nv_v2.png", "");

		// Spaces are removed and case is lowered before matching, and the first matching group
		// wins, so order matters. "Pro 4" becomes "pro4" and matches the fourth group before the
		// broader "pro" test. "RN 316" becomes "rn316" and matches the first group. A model that
		// matches nothing gets the default image.
		model = model.replace(" ", "").toLowerCase();

		if (model.contains("316") || model.contains("516") || model.contains("716")) {
			if (device.isNewDevice())
				return NResource.getIcon("images/readynas_r6_new.png", "");
			else {
				return NResource.getIcon("images/readynas_r6.png", "");
			}
		}

		if (model.contains("1000") || model.contains("1100") || model.contains("1500") || model.contains("2100")
				|| model.contains("2120") || model.contains("3130") || model.contains("3100")) {
			if (device.isNewDevice())
				return NResource.getIcon("images/readynas_2120_new.png", "");
			else
				return NResource.getIcon("images/readynas_2120.png", "");
		}

		if (model.contains("3200") || model.contains("3220") || model.contains("4220") || model.contains("5200")
				|| model.contains("4200")) {
			if (device.isNewDevice())
				return NResource.getIcon("images/readynas_3200_new.png", "");
			else
				return NResource.getIcon("images/readynas_3200.png", "");
		}

		if (model.contains("102") || model.contains("202") || model.contains("312") || model.contains("ultra2")
				|| model.contains("pro2") || model.contains("duo")) {
			if (device.isNewDevice())
				return NResource.getIcon("images/readynas_ultra_new.png", "");
			else
				return NResource.getIcon("images/readynas_ultra.png", "");
		}

		if (model.contains("104") || model.contains("204") || model.contains("314") || model.contains("pro4")
				|| model.contains("ultra4") || model.contains("nv+")) {
			if (device.isNewDevice())
				return NResource.getIcon("images/readynas_nv_v2_new.png", "");
			else {
				return NResource.getIcon("images/readynas_nv_v2.png", "");
			}
		}

		if (model.contains("pro") || model.contains("pro6") || model.contains("ultra6")) {
			if (device.isNewDevice()) {
				return NResource.getIcon("images/readynas_pro_new.png", "");
			} else {
				return NResource.getIcon("images/readynas_pro.png", "");
			}
		}

		if (device.isNewDevice())
			return NResource.getIcon("images/readynas_nv_v2_new.png", "");
		else {
			return NResource.getIcon("images/readynas_nv_v2.png", "");
		}
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		// Does not redraw anything; call updatePanel afterwards to show the new device.
		this.device = device;
	}

	private void diagnostics() {
		if (testAuthentication() != AuthenticationDialog.AUTH_SUCCESS)
			return;

		StringBuilder response = new StringBuilder();
		// The broker writes the diagnostic text into the builder and returns a status; only 200
		// opens the dialog with that text.
		int ret = Broker.getBroker().diagnostics(device, response);

		if (ret == 200) {
			JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);

			DiagnosticDialog diag = new DiagnosticDialog(topFrame, response.toString());
			diag.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, NResource.getString("diagnosticsFailed"));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by identity, and a source that is none of these buttons is ignored.
		Object button = e.getSource();

		if (button == formatBtn) {
			formatDisk();
		} else if (button == adminBtn || button == offlineSetupBtn) {
			openAdminPage();
		} else if (button == browseBtn) {
			browse();
		} else if (button == setupBtn) {
			setupDevice();
		} else if (button == enableSSHBtn) {
			enableSSH();
		} else if (button == rebootBtn) {
			reboot();
		} else if (button == downloadBtn) {
			downloadLogs();
		} else if (button == supportBtn) {
			enableSupport();
		} else if (button == restartUIBtn) {
			restartUI();
		} else if (button == locateBtn) {
			doLocate();
		} else if (button == cloudSetupBtn) {
			openReadyCloudPage();
		} else if (button == diagnosticsBtn) {
			diagnostics();
		}
	}
}
