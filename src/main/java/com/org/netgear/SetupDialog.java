/*
 * Builds a modal setup dialog where the user picks a home (X-RAID style) mode, an office mode with
 * an explicit RAID level, or a full erase if the device reports an erase time, plus a snapshot
 * size in GB. makeLayout reads the device's architecture, disk count and channel count to decide
 * which levels, checkbox and defaults to offer. Every control reports to actionPerformed, which
 * rewrites three shared strings, xraid, snapshot and raidLevel, each one KEY=value line. The Go
 * button runs doNextAction, which confirms with the user, joins the three lines in that order and
 * sends them to the device's IP through CommandFactory.install before disposing the dialog.
 */
package com.org.netgear;

import com.org.netgear.raidar.Broker;
import com.org.netgear.raidar.CommandFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class SetupDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -808289492486209458L;
	
	/**
	 * Action commands of the radio buttons; the handlers and doNextAction compare against these
	 * entries case-insensitively, so index 0 means home, 1 office and 2 erase.
	 */
	private static final String[]	CHOICES = {"home", "office", "erase", "noVolume"};
	
	private Device device;
	
	private JButton homeMoreBtn, officeMoreBtn, snapshotMoreBtn, goBtn;
	private JRadioButton homeBtn, officeBtn, eraseBtn;
	private ButtonGroup btnGroup;
	private JCheckBox raid6Box;
	private JComboBox raidLevelCombo, snapshotCombo;
	/**
	 * helper holds the text shown by the home "more" button, chosen per architecture; raidLevel,
	 * xraid and snapshot each hold one newline-terminated line of the install command and are
	 * rewritten by the event handlers until Go is pressed.
	 */
	private String helper, raidLevel, xraid, snapshot;
	
	/**
	 * All controls are built before the dialog is made modal; closing it by the window frame
	 * disposes it without sending anything.
	 */
	public SetupDialog(Device device)
	{
		this.device = device;
		makeLayout();
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	private void makeLayout()
	{
		Container contentPane = this.getContentPane();
		
		JPanel raidPane = new JPanel();
		raidPane.setBackground(Color.WHITE);
		
		SpringLayout layout = new SpringLayout();
		raidPane.setLayout(layout);
		
		raidPane.setBorder(BorderFactory.createCompoundBorder
							   (BorderFactory.createEmptyBorder(10, 10, 10, 10),
							    BorderFactory.createTitledBorder
							        (BorderFactory.createTitledBorder(""),
							         NResource.getString("SelectRAIDMode"),
							         TitledBorder.DEFAULT_JUSTIFICATION,
							         TitledBorder.DEFAULT_POSITION,
							         NResource.BOLD_FONT)));
		
		int diskNumber = device.getDiskNum();
		String arch = device.getArch();
		
		// The checkbox starts disabled and unselected; only the non-nsp branch below enables it,
		// and only for more than three disks.
		raid6Box = new JCheckBox("<html>" + NResource.getString("RAID6Option") + "</html>");
		raid6Box.setBackground(Color.WHITE);
		raid6Box.setSelected(false);
		raid6Box.setVerticalTextPosition(AbstractButton.TOP);
		raid6Box.setEnabled(false);
		raid6Box.addActionListener(this);
		
		homeMoreBtn = SwingUtil.createButton(NResource.getString("moreButton"), false, this);
		officeMoreBtn = SwingUtil.createButton(NResource.getString("moreButton"), false, this);
		
		officeBtn = new JRadioButton("<html><b>" + NResource.getString("OfficeOption") + "</b></html>");
		officeBtn.setActionCommand(CHOICES[1]);
		officeBtn.setBackground(Color.WHITE);
		officeBtn.addActionListener(this);
		
		JLabel xraidLabel = null;
		
		// An nsp device gets the home-mode wording and helper; other architectures get the X-RAID2
		// wording, where RAID 6 can be offered once there are four or more disks.
		if( arch != null && arch.equalsIgnoreCase("nsp") )
		{
			homeBtn = new JRadioButton("<html><b>" + NResource.getString("HomeOption") + "</b></html>");
			xraidLabel = new JLabel("<html>" + NResource.getString("HomeOptionDesc") + "</html>");
			helper = NResource.getString("XRAIDHelper");
			raid6Box.setEnabled(false);
		}
		else
		{
			homeBtn = new JRadioButton("<html><b>" + NResource.getString("XRAID2Option") + "</b></html>");
			xraidLabel = new JLabel("<html>" + NResource.getString("XRAID2Desc") + "</html>");
			helper = NResource.getString("XRAID2Helper");
			if( diskNumber > 3 )
			{
				raid6Box.setEnabled(true);
			}
		}
		
		homeBtn.setActionCommand(CHOICES[0]);
		homeBtn.setBackground(Color.WHITE);
		homeBtn.addActionListener(this);
		
		JLabel officeDescLabel = new JLabel("<html>" + NResource.getString("OfficeOptionDesc") + "</html>");
		
		// levelNumber is the length of the RAID level list; the branches below size it by
		// architecture, disk count and whether the device allows more options, and the fill step
		// after them picks entries by that length.
		int levelNumber = 2;
		// Restricted devices (nsp, or no extra options) offer auto plus levels up to 5: one disk
		// gives 2 entries, two disks 3, three disks 4, four disks 4 and more than four 5.
		if( (arch != null && arch.equalsIgnoreCase("nsp")) || !device.isMoreOptions() )
		{
			if( diskNumber < 4 )
			{
				levelNumber = diskNumber + 1;
			}
			else if( diskNumber == 4 )
			{
				//0, 1, 5, auto
				levelNumber = 4;
			}
			else if( diskNumber > 4 )
			{
				levelNumber = 5;
			}
		}
		else
		{
			// For x86 without JBOD, up to four disks gives disks+2 entries, e.g. 4 disks give 6;
			// above four, even counts also get level 10, so 6 disks give 7 and 5 disks give 6.
			if( arch != null && arch.equalsIgnoreCase("x86") && !device.isJBod() )
			{
				//auto, 0, 1, 5, 6, 10, None
				if( diskNumber <= 4 )
				{
					levelNumber = diskNumber + 2;
				}
				else
				{
					if( diskNumber % 2 == 0 )
					{
						levelNumber = 7;
					}
					else
					{
						levelNumber = 6;
					}
				}
			}
			else if( arch != null && arch.equalsIgnoreCase("arm1") )
			{
				//auto, JBOD, 0, 1, 5
				if( diskNumber < 4 )
				{
					// On arm1, fewer than four disks give disks+2 entries and four or more give 5.
					levelNumber = diskNumber + 2;
				}
				else
				{
					levelNumber = 5;
				}
				
			}
			else
			{
				//auto, 0, 1, 5, 6, 10, JBOD, None
				if( diskNumber <= 4 )
				{
					// Other architectures, and x86 devices with JBOD, get one more entry than the
					// x86 case: 4 disks give 7, 6 disks the full 8 and 5 disks 7.
					levelNumber = diskNumber + 3;
				}
				else
				{
					if( diskNumber % 2 == 0 )
					{
						levelNumber = 8;
					}
					else
					{
						levelNumber = 7;
					}
				}
			}
		}	
		
		// Each branch starts with the localized auto entry and "0", then picks the tail from disk
		// count, architecture and JBOD flag, so the same length can mean different lists. Example:
		// length 7 with 4 disks gives auto, 0, 1, 5, 10, JBOD, None, while with 5 disks it gives
		// auto, 0, 1, 5, 6, JBOD, None.
		String[] level = new String[levelNumber];
		String raidAuto = NResource.getString("RAID_Auto");
		if( levelNumber < 3 )
		{
			//auto, 0
			level[0] = raidAuto;
			level[1] = "0";
		}
		else if( levelNumber == 3 )
		{
			//auto, 0, none/1/JBOD
			level[0] = raidAuto;
			level[1] = "0";
			
			// The third entry is mirroring when there are two or more disks; a single disk gets
			// JBOD on arm1 and None elsewhere.
			if( diskNumber > 1 )
			{
				level[2] = "1";
			}
			else if ( arch != null && arch.equalsIgnoreCase("arm1") )
			{
				level[2] = "JBOD";
			}
			else
			{
				level[2] = "None";
			}
		}
		else if( levelNumber == 4 )
		{
			level[0] = raidAuto;
			level[1] = "0";
			
			if( diskNumber > 2 )
			{
				level[2] = "1";
				level[3] = "5";
			}
			else if( diskNumber == 2 )
			{
				if( !device.isJBod() )
				{
					level[2] = "1";
					level[3] = "None";
				}
				else
				{
					level[2] = "1";
					level[3] = "JBOD";
				}
			}
			else
			{
				level[2] = "JBOD";
				level[3] = "None";
			}
		}
		else if( levelNumber == 5 )
		{
			level[0] = raidAuto;
			level[1] = "0";
			level[2] = "1";
			
			// Five entries start auto, 0, 1; more than four disks add 5 and 6 (5 and JBOD on
			// arm1), four disks 5 and JBOD, three disks 5 and None or JBOD by the JBOD flag, fewer
			// disks JBOD and None.
			if( diskNumber > 4 )
			{
				if( arch != null && arch.equalsIgnoreCase("arm1") )
				{
					level[3] = "5";
					level[4] = "JBOD";
				}
				else
				{
					level[3] = "5";
					level[4] = "6";
				}
			}
			else if( diskNumber == 4 )
			{
				level[3] = "5";
				level[4] = "JBOD";
			}
			else if( diskNumber == 3 )
			{
				if( !device.isJBod() )
				{
					level[3] = "5";
					level[4] = "None";
				}
				else
				{
					level[3] = "5";
					level[4] = "JBOD";
				}
			}
			else
			{
				level[3] = "JBOD";
				level[4] = "None";
			}
		}
		else if( levelNumber == 6 )
		{
			level[0] = raidAuto;
			level[1] = "0";
			level[2] = "1";
			level[3] = "5";
			
			if( diskNumber == 4 )
			{
				if( !device.isJBod() )
				{
					level[4] = "10";
					level[5] = "None";
				}
				else
				{
					level[4] = "10";
					level[5] = "JBOD";
				}
			}
			else if( diskNumber > 4 )
			{
				level[4] = "6";
				level[5] = "None";
			}
			else
			{
				level[4] = "JBOD";
				level[5] = "None";
			}
		}
		else if( levelNumber == 7 )
		{
			level[0] = raidAuto;
			level[1] = "0";
			level[2] = "1";
			level[3] = "5";
			
			// An even number of disks above 4 (x86) also offers 10; an odd number (other arches)
			// offers JBOD instead.
			if( diskNumber > 4 && diskNumber % 2 == 0 )
			{
				if( !device.isJBod() )
				{
					level[4] = "6";
					level[5] = "10";
					level[6] = "None";
				}
				else
				{
					level[4] = "6";
					level[5] = "10";
					level[6] = "JBOD";
				}
			}
			else if( diskNumber == 4 )
			{
				level[4] = "10";
				level[5] = "JBOD";
				level[6] = "None";
			}
			else
			{
				level[4] = "6";
				level[5] = "JBOD";
				level[6] = "None";
			}
		}
		else if( levelNumber == 8 )
		{
			//auto, 0, 1, 5, 6, 10, JBOD, None
			level[0] = raidAuto;
			level[1] = "0";
			level[2] = "1";
			level[3] = "5";
			level[4] = "6";
			level[5] = "10";
			level[6] = "JBOD";
			level[7] = "None";
		}
		
		// The combo stays disabled until office mode is chosen; home mode takes its level from
		// raid6Box or the auto value instead.
		raidLevelCombo = new JComboBox(level);
		raidLevelCombo.addActionListener(this);
		raidLevelCombo.setEnabled(false);
		
		JLabel raidLevelLabel = new JLabel("<html><b>" + NResource.getString("RAID_Level") + "</b></html>");
		
		homeBtn.setSelected(true);
		// The combo's listener is already attached, so this call fires an ActionEvent that runs
		// selectRaidLevel and raidLevel starts as RAIDLEVEL=-1 (auto); homeBtn.setSelected above
		// fires no ActionEvent.
		raidLevelCombo.setSelectedIndex(0);
		
		// Each putConstraint ties one edge of a component to an edge of another, and the pane's
		// own EAST and SOUTH edges are tied to its last components so the pane sizes to its
		// content. homeMoreBtn is placed against officeDescLabel so both "more" buttons share one
		// column.
		raidPane.add(homeBtn);
		layout.putConstraint(SpringLayout.WEST, homeBtn, 5, SpringLayout.WEST, raidPane);
		layout.putConstraint(SpringLayout.NORTH, raidPane, 5, SpringLayout.NORTH, homeBtn);
		
		raidPane.add(xraidLabel);
		layout.putConstraint(SpringLayout.WEST, xraidLabel, 25, SpringLayout.WEST, raidPane);
		layout.putConstraint(SpringLayout.NORTH, xraidLabel, 0, SpringLayout.SOUTH, homeBtn);
		
		raidPane.add(homeMoreBtn);
		layout.putConstraint(SpringLayout.WEST, homeMoreBtn, 35, SpringLayout.EAST, officeDescLabel);
		layout.putConstraint(SpringLayout.NORTH, homeMoreBtn, 20, SpringLayout.SOUTH, homeBtn);
		layout.putConstraint(SpringLayout.EAST, raidPane, 5, SpringLayout.EAST, homeMoreBtn);
		
		raidPane.add(officeBtn);
		layout.putConstraint(SpringLayout.WEST, officeBtn, 5, SpringLayout.WEST, raidPane);
		layout.putConstraint(SpringLayout.NORTH, officeBtn, 20, SpringLayout.SOUTH, raid6Box);
		
		raidPane.add(officeDescLabel);
		layout.putConstraint(SpringLayout.WEST, officeDescLabel, 25, SpringLayout.WEST, raidPane);
		layout.putConstraint(SpringLayout.NORTH, officeDescLabel, 0, SpringLayout.SOUTH, officeBtn);
		
		raidPane.add(officeMoreBtn);
		layout.putConstraint(SpringLayout.WEST, officeMoreBtn, 35, SpringLayout.EAST, officeDescLabel);
		layout.putConstraint(SpringLayout.NORTH, officeMoreBtn, 20, SpringLayout.SOUTH, officeBtn);
		layout.putConstraint(SpringLayout.EAST, raidPane, 5, SpringLayout.EAST, officeMoreBtn);
		
		raidPane.add(raidLevelLabel);
		layout.putConstraint(SpringLayout.WEST, raidLevelLabel, 25, SpringLayout.WEST, raidPane);
		layout.putConstraint(SpringLayout.NORTH, raidLevelLabel, 20, SpringLayout.SOUTH, officeDescLabel);
		
		raidPane.add(raidLevelCombo);
		layout.putConstraint(SpringLayout.WEST, raidLevelCombo, 5, SpringLayout.EAST, raidLevelLabel);
		layout.putConstraint(SpringLayout.NORTH, raidLevelCombo, 20, SpringLayout.SOUTH, officeDescLabel);
		
		// The erase option exists only when the device reports an erase time. Otherwise eraseBtn
		// stays null.
		if( device.getEraseTime() != null )
		{	
			eraseBtn = new JRadioButton("<html><b>" + NResource.getString("EraseOption") + "</b></html>");
			eraseBtn.setActionCommand(CHOICES[2]);
			eraseBtn.setBackground(Color.WHITE);
			eraseBtn.addActionListener(this);
			
			JLabel eraseLabel = new JLabel("<html>" + NResource.getString("EraseOptionDesc") + 
							               "<b>" + device.getEraseTime() + " " + 
							               NResource.getString("minutes") + "</b></html>");
			
			raidPane.add(eraseBtn);
			layout.putConstraint(SpringLayout.WEST, eraseBtn, 5, SpringLayout.WEST, raidPane);
			layout.putConstraint(SpringLayout.NORTH, eraseBtn, 20, SpringLayout.SOUTH, raidLevelLabel);
			
			raidPane.add(eraseLabel);
			layout.putConstraint(SpringLayout.WEST, eraseLabel, 25, SpringLayout.WEST, raidPane);
			layout.putConstraint(SpringLayout.NORTH, eraseLabel, 0, SpringLayout.SOUTH, eraseBtn);
			layout.putConstraint(SpringLayout.SOUTH, raidPane, 5, SpringLayout.SOUTH, eraseLabel);
		}
		else
		{
			layout.putConstraint(SpringLayout.SOUTH, raidPane, 5, SpringLayout.SOUTH, raidLevelLabel);
		}
		
		btnGroup = new ButtonGroup();
		btnGroup.add(homeBtn);
		btnGroup.add(officeBtn);
		// eraseBtn may be null here, and ButtonGroup.add ignores a null button.
		btnGroup.add(eraseBtn);
		
		// The snapshot combo's selection is set before its listener is attached at the end of this
		// block, so snapshot is assigned by hand here to match the shown entry.
		snapshotCombo = new JComboBox(makeCapacityList());
		
		if( (arch != null && arch.equalsIgnoreCase("nsp")) ||
			(arch != null && arch.equalsIgnoreCase("arm1")) )
		{
			snapshotCombo.setSelectedIndex(0);
			// Index 0 is 0 GB, the device's SNAPSHOT=0 default.
			snapshot = device.getSnapshot();
		}
		else
		{
			// Index 2 of the capacity list is "10", matching the SNAPSHOT=10 line set just below.
			snapshotCombo.setSelectedIndex(2);
			int channelNum = device.getChannelNum();
			snapshot = "SNAPSHOT=10\n";
			
			// With five or more channels the starting home level is replaced: more than six
			// channels and at least four disks preselect RAID 6, otherwise RAID 5; e.g. 8 channels
			// and 4 disks give RAIDLEVEL=6. Below five channels raidLevel keeps the auto value
			// from the combo.
			if( channelNum >= 5 )
			{
				if( (channelNum > 6) && (diskNumber > 3) )
				{
					raid6Box.setSelected(true);
					raidLevel = "RAIDLEVEL=6\n";
				}
				else
				{
					raid6Box.setSelected(false);
					raidLevel = "RAIDLEVEL=5\n";
				}
			}
			
			raidPane.add(raid6Box);
			layout.putConstraint(SpringLayout.WEST, raid6Box, 25, SpringLayout.WEST, raidPane);
			layout.putConstraint(SpringLayout.NORTH, raid6Box, 10, SpringLayout.SOUTH, xraidLabel);
		}
		snapshotCombo.addActionListener(this);
		
		snapshotMoreBtn = SwingUtil.createButton(NResource.getString("moreButton"), false, this);
		JPanel snapshotPane = new JPanel();
		
		snapshotPane.setBorder(BorderFactory.createCompoundBorder
							       (BorderFactory.createEmptyBorder(5, 10, 10, 10),
							        BorderFactory.createTitledBorder
							            (BorderFactory.createTitledBorder(""),
							             NResource.getString("SelectSnapshot"),
							             TitledBorder.DEFAULT_JUSTIFICATION,
							             TitledBorder.DEFAULT_POSITION,
							             NResource.BOLD_FONT)));
		
		JLabel snapshotLabel = new JLabel("<html>" + NResource.getString("SelectSnapshotDesc") + "</html>");
		JLabel selectSnapshotLabel = new JLabel("<html><b>" + NResource.getString("SnapshotOption") + "</b></html>");
		JLabel sizeLabel = new JLabel("GB");
		
		// Reuses the SpringLayout built for raidPane; its constraints are kept per component,
		// including each pane's own edges.
		snapshotPane.setLayout(layout);
		
		snapshotPane.add(snapshotLabel);
		layout.putConstraint(SpringLayout.WEST, snapshotLabel, 1, SpringLayout.WEST, snapshotPane);
		layout.putConstraint(SpringLayout.NORTH, snapshotLabel, 0, SpringLayout.NORTH, snapshotPane);
		
		snapshotPane.add(snapshotMoreBtn);
		layout.putConstraint(SpringLayout.WEST, snapshotMoreBtn, 5, SpringLayout.EAST, snapshotLabel);
		layout.putConstraint(SpringLayout.NORTH, snapshotMoreBtn, 30, SpringLayout.NORTH, snapshotPane);
		layout.putConstraint(SpringLayout.EAST, snapshotPane, 5, SpringLayout.EAST, snapshotMoreBtn);
		
		snapshotPane.add(selectSnapshotLabel);
		layout.putConstraint(SpringLayout.WEST, selectSnapshotLabel, 1, SpringLayout.WEST, snapshotPane);
		layout.putConstraint(SpringLayout.NORTH, selectSnapshotLabel, 20, SpringLayout.SOUTH, snapshotLabel);
		layout.putConstraint(SpringLayout.SOUTH, snapshotPane, 15, SpringLayout.SOUTH, selectSnapshotLabel);
		
		snapshotPane.add(snapshotCombo);
		layout.putConstraint(SpringLayout.WEST, snapshotCombo, 20, SpringLayout.EAST, selectSnapshotLabel);
		layout.putConstraint(SpringLayout.NORTH, snapshotCombo, 20, SpringLayout.SOUTH, snapshotLabel);
		
		snapshotPane.add(sizeLabel);
		layout.putConstraint(SpringLayout.WEST, sizeLabel, 5, SpringLayout.EAST, snapshotCombo);
		layout.putConstraint(SpringLayout.NORTH, sizeLabel, 20, SpringLayout.SOUTH, snapshotLabel);
		
		goBtn = SwingUtil.createButton(NResource.getString("goButton"), true, this);
		
		JPanel goPanel = new JPanel();
		goPanel.setLayout(new BoxLayout(goPanel, BoxLayout.LINE_AXIS));
		// The glue pushes Go to the right edge.
		goPanel.add(Box.createHorizontalGlue());
		goPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		goPanel.add(goBtn);
		// The snapshot choice sits left of Go.
		goPanel.add(snapshotPane, 0);
		
		JScrollPane scrollPane = new JScrollPane(raidPane);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		JLabel welcomeLabel = new JLabel();
		welcomeLabel.setOpaque(true);
		welcomeLabel.setBackground(Color.WHITE);
		String welcomeText = "<html>" + NResource.getString("WelcomeTitle") + NResource.getString("WelcomeInfo") + "</html>";
		welcomeLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
		welcomeLabel.setText(welcomeText);
		
		JPanel welcomePane = new JPanel();
		welcomePane.setLayout(layout);
		welcomePane.add(welcomeLabel);
		layout.putConstraint(SpringLayout.WEST, welcomeLabel, 25, SpringLayout.WEST, welcomePane);
		layout.putConstraint(SpringLayout.NORTH, welcomeLabel, 20, SpringLayout.NORTH, welcomePane);
		layout.putConstraint(SpringLayout.SOUTH, welcomePane, 10, SpringLayout.SOUTH, welcomeLabel);
		
		// The welcome label goes directly at the top; the RAID choices scroll in the centre and
		// the snapshot box with Go sits at the bottom.
		contentPane.add(welcomeLabel, BorderLayout.NORTH);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(goPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Returns 21 snapshot sizes in GB as strings, 0 to 100 in steps of 5: index 0 is "0", index 2
	 * is "10", index 20 is "100".
	 */
	private String[] makeCapacityList()
	{
		String[] capacity = new String[21];
		int total = 0;
		capacity[0] = "0";
		for( int i = 1; i <= 20; i++ )
		{
			total = total + 5;
			capacity[i] = String.valueOf(total);
		}
		
		return capacity;
	}
	
	/**
	 * Turns the combo's shown entry into the install line: numeric levels pass through, e.g. "5"
	 * gives RAIDLEVEL=5, while auto becomes -1, None -255 and JBOD -99. The auto text is
	 * localized, so the comparison rebuilds it from the same resource key used to fill the combo.
	 */
	private void selectRaidLevel()
	{
		raidLevel = "RAIDLEVEL=" + raidLevelCombo.getSelectedItem() + "\n";
		
		if( raidLevel.equalsIgnoreCase("RAIDLEVEL=" + NResource.getString("RAID_Auto") + "\n") )
		{
			raidLevel = "RAIDLEVEL=-1\n";
		}
		else if( raidLevel.equalsIgnoreCase("RAIDLEVEL=None\n") )
		{
			raidLevel = "RAIDLEVEL=-255\n";
		}
		else if( raidLevel.equalsIgnoreCase("RAIDLEVEL=JBOD\n") )
		{
			raidLevel = "RAIDLEVEL=-99\n";
		}
	}
	
	/**
	 * Runs when homeBtn fires. The combo is disabled and the level comes from the disk and channel
	 * counts: more than three disks enable raid6Box and pick 6 above six channels, else 5; three
	 * or fewer disks use auto. Example: 5 disks on 6 channels give RAIDLEVEL=5.
	 */
	private void checkHomeAction(ActionEvent e)
	{
		if( e.getActionCommand().equalsIgnoreCase(CHOICES[0]) )
		{
			raidLevelCombo.setEnabled(false);
			if( device.getDiskNum() > 3 )
			{
				raid6Box.setEnabled(true);
				
				if( device.getChannelNum() > 6 )
				{
					raid6Box.setSelected(true);
					raidLevel = "RAIDLEVEL=6\n";
				}
				else
				{
					raid6Box.setSelected(false);
					raidLevel = "RAIDLEVEL=5\n";
				}
			}
			else
			{
				raidLevel = "RAIDLEVEL=-1\n";
			}
		}
		else
		{
			raidLevelCombo.setEnabled(true);
			raid6Box.setEnabled(false);
			raidLevel = "RAIDLEVEL=-1\n";
		}
	}
	
	/**
	 * Runs when officeBtn fires: enables the combo, disables raid6Box and resets raidLevel to auto
	 * (-1); the combo's entry is read again only when the combo itself fires.
	 */
	private void checkOfficeAction(ActionEvent e)
	{
		if( e.getActionCommand().equalsIgnoreCase(CHOICES[1]) )
		{
			raidLevelCombo.setEnabled(true);
			raid6Box.setEnabled(false);
			raidLevel = "RAIDLEVEL=-1\n";
		}
		else
		{
			raidLevelCombo.setEnabled(false);
			if( device.getDiskNum() > 3 )
			{
				raid6Box.setEnabled(true);
				
				if( device.getChannelNum() > 6 )
				{
					raid6Box.setSelected(true);
					raidLevel = "RAIDLEVEL=6\n";
				}
				else
				{
					raid6Box.setSelected(false);
					raidLevel = "RAIDLEVEL=5\n";
				}
			}
			else
			{
				raidLevel = "RAIDLEVEL=-1\n";
			}
		}
	}
	
	/**
	 * Runs when eraseBtn fires: locks both level controls and sets the erase mode line; raidLevel
	 * keeps its last value and is still sent with the command.
	 */
	private void checkEraseAction(ActionEvent e)
	{
		if( e.getActionCommand().equalsIgnoreCase(CHOICES[2]) )
		{
			raidLevelCombo.setEnabled(false);
			raid6Box.setEnabled(false);
			xraid = "XRAID_MODE=-1\n";
		}
		else
		{
			raidLevel = "RAIDLEVEL=-1\n";
		}
	}
	
	/**
	 * Erase requires the user to type ERASE exactly, case-sensitive, and then skips the OK/Cancel
	 * prompt; cancelling the input box returns silently and other text shows an abort message.
	 * Home sends XRAID_MODE=1 and office XRAID_MODE=0; office with None (-255) gets the no-volume
	 * prompt instead of the general one.
	 */
	private void doNextAction()
	{
		// Never null, because homeBtn is selected when the dialog is built.
		String command = btnGroup.getSelection().getActionCommand();
		int value = 0;
		
		boolean erase = false;

		String confirmed = "ERASE";
		
		if( command.equalsIgnoreCase(CHOICES[2]) )
		{
			String input = JOptionPane.showInputDialog(this, 
				                                NResource.getString("eraseConfirm"), 
				                                NResource.getString("eraseTitle"),
				                                JOptionPane.QUESTION_MESSAGE);
			
			if( input != null && input.equals(confirmed) )
			{
				xraid = "XRAID_MODE=-1\n";
				erase = true;
			}
			else
			{
			    if( input == null )
			    {
			    	return;
			    }
			    else
			    {
			    	JOptionPane.showMessageDialog(this,
									              NResource.getString("eraseAborted"),
									              NResource.getString("warning"),
									              JOptionPane.ERROR_MESSAGE);
			    	return;
			    }
			}
		}
		else
		{
		    if( command.equalsIgnoreCase(CHOICES[0]) )
		    {
		    	xraid = "XRAID_MODE=1\n";
		    }
		    else
		    {
			    xraid = "XRAID_MODE=0\n";
		    }
		    
		    Object[] options = {"Ok", "Cancel"};
		    
		    // Option 0 is "Ok" and Cancel is the default; choosing Cancel or closing the prompt
		    // returns a non-zero value, so nothing is sent.
		    if ( xraid.equalsIgnoreCase("XRAID_MODE=0\n") && raidLevel.equalsIgnoreCase("RAIDLEVEL=-255\n") )
		    {
		    	value = JOptionPane.showOptionDialog(null,
		    			                             NResource.getString("noVolumePanel"),
		    			                             NResource.getString("noVolumeTitle"),
                                                     JOptionPane.OK_CANCEL_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     NResource.getIcon("images/raidar32.png", "RAIDar"),
                                                     options,
                                                     options[1]);
		    }
		    else
		    {
			 	value = JOptionPane.showOptionDialog(null,
						                             NResource.getString("optionPanel"),
						                             NResource.getString("optionPanelTitle"),
                                                     JOptionPane.OK_CANCEL_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     NResource.getIcon("images/raidar32.png", "RAIDar"),
                                                     options,
                                                     options[1]);
		    }
		}
		
		// Example for home mode, 4 disks, 8 channels and the default snapshot:
		// "XRAID_MODE=1\nSNAPSHOT=10\nRAIDLEVEL=6\n".
		if( value == 0 || erase )
		{
			String installCommand = xraid + snapshot + raidLevel;
			System.out.println("=============INSTALL COMMAND: " + installCommand);
			
			String ip = Broker.getIP(device);
			// With no IP from Broker the command is not sent, and the dialog still closes below.
			if( ip != null )
			{
				CommandFactory.install(ip.trim(), installCommand);
			}
			
			dispose();
		}
	}
	
	/**
	 * Dispatches by comparing the event source with each control; eraseBtn is null when no erase
	 * time is reported, so that branch cannot match then. raid6Box toggles between RAID 6 and 5,
	 * and the snapshot combo builds e.g. SNAPSHOT=20 from index 4.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if( source == homeMoreBtn )
		{
			JOptionPane.showMessageDialog(this, helper);
		}
		else if( source == officeMoreBtn )
		{
			JOptionPane.showMessageDialog(this, NResource.getString("RAIDHelper"));
		}
		else if( source == snapshotMoreBtn )
		{
			JOptionPane.showMessageDialog(this, NResource.getString("SnapshotHelper"));
		}
		else if( source == raid6Box )
		{
			if( raid6Box.isSelected() )
			{
				raidLevel = "RAIDLEVEL=6\n";
			}
			else
			{
				raidLevel = "RAIDLEVEL=5\n";
			}
		}
		else if( source == raidLevelCombo )
		{
			selectRaidLevel();
		}
		else if( source == homeBtn )
		{
			checkHomeAction(e);
		}
		else if( source == officeBtn )
		{
			checkOfficeAction(e);
		}
		else if( source == eraseBtn )
		{
			checkEraseAction(e);
		}
		else if( source == snapshotCombo )
		{
			snapshot = "SNAPSHOT=" + snapshotCombo.getSelectedItem() + "\n";
		}
		else if( source == goBtn )
		{
			doNextAction();
		}
	}
}
