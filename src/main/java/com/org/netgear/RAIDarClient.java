/*
 * Main window of a desktop client that scans the network for devices and lists them. Construction
 * builds a layout with a searching card and a device browser card, starts a Radar scan and arms a
 * Swing Timer. Scan results come back to Done, the RadarCallback method, which shows the browser
 * card, enables Rescan, passes the list to DeviceBrowser and rearms the timer. When the timer
 * fires it stops itself and calls refresh, which starts the next scan; the Rescan button does the
 * same at once.
 */
package com.org.netgear;

import com.org.netgear.raidar.Radar;
import com.org.netgear.raidar.RadarCallback;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class RAIDarClient extends JFrame implements ActionListener, RadarCallback, ISearch {
	/**
	 * Shown in the About dialog through String.format of the aboutMsg text.
	 */
	public static String VERSION = "6.0-T14";
	
	private static final long serialVersionUID = 873798065307228904L;
	private static final Color BACKGROUND = new Color(238, 247, 251);

	private final static String CARD_SEARCHING_PANEL = "searchingpanel";
	private final static String CARD_BROWSER_PANEL = "browsingpanel";
	/**
	 * Rescan delays in milliseconds: 3 × 60 × 1000 = 180000 (3 minutes) and 3 × 30 × 1000 = 90000
	 * (90 seconds); Done picks one by device count.
	 */
	private static final int DEFAULT_WAIT_TIME = 3 * 60 * 1000;
	private static final int HALF_WAIT_TIME = 3 * 30 * 1000;

	private DeviceBrowser browser;

	private JButton rescanBtn;
	private JButton aboutBtn;
	private JButton helpBtn;
	private JButton exitBtn;

	private JPanel cardPane;
	private Timer timer;
	/**
	 * Delay in use for the timer; the constructor arms it with the 3-minute default before any
	 * result arrives.
	 */
	private int interval = DEFAULT_WAIT_TIME;

	public RAIDarClient() {
		setTitle(NResource.getString("raidar"));        
		makeLayout();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setIconImage(NResource.getImageIcon("images/raidar32.png").getImage());
		setBackground(Color.white);

		Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(200, 50);
		setSize(1000, dm.height - 100);

		// Changes the global look-and-feel defaults, so option panes and panels created afterwards
		// default to white.
		UIManager.put("OptionPane.background", Color.WHITE);
		UIManager.put("Panel.background", Color.WHITE);

		// The listener stops the timer before calling refresh, so each firing yields one scan and
		// the timer runs again only when Done restarts it.
		timer = new Timer(this.interval, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {        		  
				timer.stop();
				refresh();  		  
			}
		});

		timer.start();
		// The first scan starts at once rather than waiting for the timer.
		startRadar();
	}

	private void makeLayout() {

		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.setBackground(Color.white);

		JPanel header = new JPanel();
		header.setBorder(BorderFactory.createEmptyBorder());
		header.setBackground(Color.WHITE);
		BoxLayout bl = new BoxLayout(header, BoxLayout.X_AXIS);
		header.setLayout(bl);
		header.setAlignmentY(Component.TOP_ALIGNMENT);

		JLabel facet = new JLabel(NResource.getImageIcon("images/facet.png"));
		facet.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		facet.setOpaque(true);
		facet.setBackground(Color.WHITE);

		JLabel logo = new JLabel(NResource.getImageIcon("images/logo_netgear-raidar.png"));
		logo.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 0));
		logo.setAlignmentY(Component.TOP_ALIGNMENT);
		logo.setOpaque(true);
		logo.setBackground(Color.WHITE);

		header.add(logo);
		header.add(Box.createHorizontalGlue());
		header.add(facet);
		container.add(header, BorderLayout.NORTH);

		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setPreferredSize(new Dimension(this.getWidth(), 26));

		JPanel searchPane = new JPanel();
		searchPane.setBorder(BorderFactory.createEmptyBorder(150, 250, 150, 250));
		searchPane.setBackground(BACKGROUND);
		searchPane.setLayout(new BoxLayout(searchPane, BoxLayout.Y_AXIS));

		JLabel searchLabel = new JLabel(NResource.getString("searchTitle"));
		searchLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		searchLabel.setBackground(RAIDarClient.BACKGROUND);
		searchLabel.setFont(NResource.getNETGEARFont());

		searchPane.add(Box.createVerticalGlue());
		searchPane.add(searchLabel);
		searchPane.add(Box.createVerticalStrut(40));
		searchPane.add(progressBar);
		searchPane.add(Box.createVerticalGlue());
		
		// CardLayout shows the first card added, so the searching panel with its indeterminate
		// progress bar stays visible until Done switches to the browser card.
		this.cardPane = new JPanel(new CardLayout());
		this.cardPane.add(searchPane, CARD_SEARCHING_PANEL);
		
		this.browser = new DeviceBrowser(this);
		this.browser.setBorder(BorderFactory.createEmptyBorder());		

		JScrollPane scrollPane = new JScrollPane(browser);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		this.cardPane.add(scrollPane, CARD_BROWSER_PANEL);
		
		container.add(this.cardPane);
		
		this.cardPane.setBorder(new WidgetBorder(WidgetBorder.DEFAULT_BACKGROUND, true, false, false, false));

		JPanel btnPane = new JPanel();
		btnPane.setBackground(Color.WHITE);
		btnPane.setBorder(new WidgetBorder(WidgetBorder.DEFAULT_BACKGROUND, true, false, false, false));
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));

		this.rescanBtn = SwingUtil.createButton(NResource.getString("buttonRescan"), true, this);
		// Rescan stays disabled until the first scan result reaches Done.
		this.rescanBtn.setEnabled(false);
		btnPane.add(this.rescanBtn);
		btnPane.add(Box.createHorizontalGlue());
		this.aboutBtn = SwingUtil.createButton(NResource.getString("buttonAbout"), false, this);
		btnPane.add(this.aboutBtn);
		btnPane.add(Box.createHorizontalStrut(8));
		this.helpBtn = SwingUtil.createButton(NResource.getString("buttonHelp"), false, this);
		btnPane.add(this.helpBtn);
		btnPane.add(Box.createHorizontalStrut(8));
		this.exitBtn = SwingUtil.createButton(NResource.getString("buttonExit"), false, this);
		btnPane.add(this.exitBtn);
		btnPane.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 20));
		container.add(btnPane, BorderLayout.SOUTH);
	}

	protected void doRescanAction() {        
		this.timer.stop();
		refresh();
	}

	/**
	 * The window is built on the event dispatch thread; pack after setVisible resizes the frame to
	 * its preferred size, replacing the size set in the constructor, and
	 * setLocationRelativeTo(null) then centres it.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RAIDarClient client = new RAIDarClient();
				client.setVisible(true);
				client.pack();
				client.setLocationRelativeTo(null);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		// The source is compared by reference against the four button fields.
		Object btn = e.getSource();
		if (btn == this.rescanBtn) {
			doRescanAction();
		} else if (btn == this.aboutBtn) {
			JOptionPane.showMessageDialog(this, String.format(NResource.getString("aboutMsg"),  RAIDarClient.VERSION),  
					NResource.getString("buttonAbout"), JOptionPane.INFORMATION_MESSAGE, 
					NResource.getIcon("images/raidar32.png", ""));
		} else if (btn == this.helpBtn) {
			// Looks for a help page for the default locale, e.g. French in Canada gives
			// help_fr_CA.html under /helps/, and falls back to help.html when that resource does
			// not exist.
			String fileName = "help_" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry() + ".html";
			URL url = getClass().getResource("/helps/" + fileName);
			if(url == null) {
				fileName = "help.html";
				url = getClass().getResource("/helps/" + fileName);
			}
			NBrowser nb = new NBrowser(url, fileName);
			nb.setVisible(true);
		} else if (btn == this.exitBtn) {
			System.exit(0);
		}
	}

	/**
	 * Stopping the timer keeps a pending tick from starting a second scan; the wait cursor stays
	 * until Done resets it.
	 */
	public void refresh() {    	
		this.timer.stop();	
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
		startRadar();
	}

	/**
	 * A new Radar is made for each scan, with this client as its callback.
	 */
	private void startRadar() {
		Radar rd = new Radar(this);
		rd.start();
	}

	/**
	 * Fewer than 10 devices set the next delay to 90000 ms, so 4 devices mean a rescan after 90 s,
	 * while 10 or more wait 180000 ms; setInitialDelay is needed because restart fires after the
	 * initial delay.
	 */
	public void Done(List<Device> devices) {     
		((CardLayout)this.cardPane.getLayout()).show(this.cardPane, CARD_BROWSER_PANEL);  
		this.rescanBtn.setEnabled(true);
		this.browser.updateDevices(devices);
		if (devices.size() < 10) {
			this.interval = HALF_WAIT_TIME;
		} else {
			this.interval = DEFAULT_WAIT_TIME;
		}
		this.timer.setInitialDelay(this.interval);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.timer.restart();
	}
}
