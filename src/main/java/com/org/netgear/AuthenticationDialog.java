/*
 * A modal login prompt that collects a user name and password for a Device, checks them through
 * the broker and reports the result through getStatus. The caller builds the dialog and shows it,
 * which blocks while the dialog is modal, then reads getStatus and getDevice. The credentials are
 * written into the shared Device before the check. They are cleared again on a failed check, on
 * Cancel or when the window is closed, so the Device keeps them only after a successful test.
 */
package com.org.netgear;

import com.org.netgear.raidar.Broker;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

public class AuthenticationDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -8090191587397892994L;
	
	public static final int AUTH_SUCCESS = 1;
	public static final int AUTH_FAILED = 0;
	
	private JTextField nameField;
	private JPasswordField pwdField;
	
	private JButton okBtn, cancelBtn;
	
	private Device device;
	/**
	 * Starts at -1 until OK or Cancel sets it. Closing the window keeps the last value, so a
	 * caller sees -1 if the dialog was closed before any attempt and AUTH_FAILED if it was closed
	 * after a failed one.
	 */
	private int status;
	
	public AuthenticationDialog(JFrame parent, Device target) {
		this.device = target;
		this.status = -1;
		setTitle(NResource.getString("authenticationRequired"));
		makeLayout();
		pack();
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(parent);
		// Closing from the title bar clears the credentials on the device but leaves status
		// unchanged.
		addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent e) {
				device.setUserName(null);
				device.setPassword(null);
				dispose();
            }			
		});
	}
	
	/**
	 * Builds a SpringLayout grid of 4 rows by 2 columns, filled in the order the components are
	 * added: a blank and the info text, the name label and field, the password label and field,
	 * then a blank and the buttons. makeCompactGrid needs exactly these eight components.
	 */
	private void makeLayout() {
		Container formPane = getContentPane();
		formPane.setLayout(new SpringLayout());

		JLabel infoLabel = new JLabel(NResource.getString("authInfo"));
		formPane.add(new JLabel());
		formPane.add(infoLabel);
		
		JLabel label = new JLabel(NResource.getString("userName") + ":", JLabel.TRAILING);
		formPane.add(label);
		nameField = new JTextField();
		label.setLabelFor(nameField);
		nameField.setText("admin");
		formPane.add(nameField);

		label = new JLabel(NResource.getString("password") + ":", JLabel.TRAILING);
		formPane.add(label);
		pwdField = new JPasswordField();
		label.setLabelFor(pwdField);
		formPane.add(pwdField);
		
		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));
		btnPane.add(Box.createHorizontalGlue());
		okBtn = SwingUtil.createSmallTextButton("OK", true, this);
		// Pressing Enter anywhere in the window reaches actionPerformed through the OK button, so
		// it behaves like a click.
		okBtn.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);		
		btnPane.add(okBtn);
		btnPane.add(Box.createHorizontalStrut(8));
		cancelBtn = SwingUtil.createSmallTextButton("Cancel", false, this);
		btnPane.add(cancelBtn);
		
		formPane.add(new JLabel());
		formPane.add(btnPane);

		SpringUtilities.makeCompactGrid(formPane, 4, 2, 6, 6, 6, 6);
	}
	
	/**
	 * Both fields must be non-empty; otherwise a prompt is shown and nothing changes.
	 */
	private void doOKAction() {
		String name = nameField.getText();
		String pwd = String.valueOf(pwdField.getPassword());
		if (name.length() > 0 && pwd.length() > 0) {
			device.setUserName(name);
			device.setPassword(pwd);
			// Any broker result other than 200 counts as a failure. On failure the credentials are
			// cleared and the dialog stays open for another try.
			if (Broker.getBroker().testAuthentication(device) != 200) {
				JOptionPane.showMessageDialog(this, NResource.getString("authenticationFailed"));				
				reset();
				status = AUTH_FAILED;
			} else {
				status = AUTH_SUCCESS;
				dispose();
			}
		} else {
			JOptionPane.showMessageDialog(this, NResource.getString("inputAuth"));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object button = e.getSource();
		if (button == cancelBtn) {
			status = AUTH_FAILED;
			reset();
			dispose();
		} else if (button == okBtn) {
			doOKAction();
		}
	}

	private void reset() {
		if (device != null) {
			device.setUserName(null);	
			device.setPassword(null);
		}
	}
	
	public Device getDevice() {
		return device;
	}

	public int  getStatus() {
		return status;
	}
	
}
