package com.org.netgear;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ROptionPane extends JComponent implements ActionListener {

	private static final long serialVersionUID = -8996428271667811011L;
	/** The Constant INPUT_DIALOG. */
	public static final int INPUT_DIALOG = 0;

	/** The Constant MESSAGE_DIALOG. */
	public static final int MESSAGE_DIALOG = 1;

	/** The Constant YES_OPTION. */
	public static final int YES_OPTION = 0;

	/** The Constant NO_OPTION. */
	public static final int NO_OPTION = 1;

	/** The Constant CANCEL_OPTION. */
	public static final int CANCEL_OPTION = 2;

	/** The Constant OK_OPTION. */
	public static final int OK_OPTION = 0;

	protected transient Icon icon;

	protected transient Object message;

	protected transient Object title;

	/**
	 * Instantiates a new option pane.
	 * 
	 * @param message
	 *            the message
	 * @param title
	 *            the title
	 * @param dialogType
	 *            the dialog type
	 * @param icon
	 *            the icon
	 */
	public ROptionPane(Object message, Object title, int dialogType, Icon icon) {
		this.message = message;
		this.title = title;
		this.dialogType = dialogType;
		this.icon = icon;
		makeLayout();
	}

	protected int dialogType;

	protected transient Object value;

	/**
	 * Make layout.
	 */
	private void makeLayout() {
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(NResource.SKY_BLUE));
		setLayout(new BorderLayout());
		// Both title and message go through toString, so neither may be null.
		titleLabel = new JLabel(title.toString());
		titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		titleLabel.setFont(new Font(titleLabel.getFont().getName(), Font.PLAIN,
				13));
		titleLabel.setOpaque(true);
		titleLabel.setBackground(NResource.SKY_BLUE);
		titleLabel.setForeground(Color.WHITE);
		add(titleLabel, BorderLayout.NORTH);
		iconLabel = new JLabel();
		if(icon!=null){
			iconLabel.setIcon(icon);
		}	
		iconLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		iconLabel.setOpaque(true);
		iconLabel.setBackground(Color.WHITE);
		add(iconLabel, BorderLayout.WEST);
		messageLabel = new JLabel(message.toString());
		messageLabel.setOpaque(true);
		messageLabel.setBackground(Color.WHITE);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// Any dialogType other than INPUT_DIALOG gets the plain message layout with no text field.
		if (dialogType == INPUT_DIALOG) {
			inputField = new JTextField();

			JPanel pane = new JPanel();
			pane.setBackground(Color.WHITE);
			pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
			pane.add(messageLabel);
			pane.add(Box.createVerticalStrut(8));
			pane.add(inputField);
			pane.add(Box.createVerticalGlue());
			add(pane, BorderLayout.CENTER);
		} else {
			add(messageLabel, BorderLayout.CENTER);
		}

		JPanel btnPane = new JPanel();
		btnPane.setBackground(Color.WHITE);
		btnPane.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));
		okBtn = new JButton("OK");
		okBtn.setBackground(NResource.SKY_BLUE);
		okBtn.addActionListener(this);
		if(NResource.isMac()){
			okBtn.setForeground(Color.BLACK);
		}else{
			okBtn.setForeground(Color.WHITE);
		}
		cancelBtn = new JButton("Cancel");
		cancelBtn.setBackground(Color.GRAY);
		cancelBtn.addActionListener(this);
		if(NResource.isMac()){
			cancelBtn.setForeground(Color.BLACK);
		}else{
			cancelBtn.setForeground(Color.WHITE);
		}
		btnPane.add(Box.createHorizontalGlue());
		btnPane.add(okBtn);
		btnPane.add(Box.createHorizontalStrut(8));
		btnPane.add(cancelBtn);
		btnPane.add(Box.createHorizontalGlue());
		add(btnPane, BorderLayout.SOUTH);
	}

	/** The title, message and icon labels. */
	private JLabel titleLabel, messageLabel, iconLabel;

	/** The ok btn. */
	private JButton okBtn;

	/** The cancel btn. */
	private JButton cancelBtn;

	/** The input field. */
	private JTextField inputField;

	/** The dialog currently shown; closed by the button handler. */
	private static JDialog dialog;

	/**
	 * Blocks until a button is pressed, because the dialog is modal, and then returns OK_OPTION
	 * (0) or CANCEL_OPTION (2). Only one dialog is tracked at a time, through the static field.
	 */
	public static int showMessageDialog(Component parentComponent,
			Object message, String title, Icon icon)
			throws HeadlessException {
		ROptionPane pane = new ROptionPane(message, title, MESSAGE_DIALOG, icon);
		pane.setComponentOrientation(parentComponent.getComponentOrientation());

		dialog = pane.createDialog(parentComponent, title);
		dialog.setVisible(true);
		// This is null if a button handler already disposed the dialog.
		if (dialog != null) {
			dialog.dispose();
		}
		// A message pane only ever stores Integer values, so this cast matches what the buttons
		// set.
		return (Integer) pane.getValue();
	}

	/**
	 * Show input dialog.
	 * 
	 * @param parentComponent
	 *            the parent component
	 * @param message
	 *            the message
	 * @param title
	 *            the title
	 * @param icon
	 *            the icon
	 * @return the string
	 * @throws HeadlessException
	 *             the headless exception
	 */
	public static String showInputDialog(Component parentComponent,
			Object message, String title, Icon icon) throws HeadlessException {
		ROptionPane pane = new ROptionPane(message, title, INPUT_DIALOG, icon);
		pane.setComponentOrientation(parentComponent.getComponentOrientation());

		dialog = pane.createDialog(parentComponent, title);
		dialog.setVisible(true);
		if (dialog != null) {
			dialog.dispose();
		}
		// On OK this is the text field's contents. On Cancel it is the Integer CANCEL_OPTION, and
		// null is returned.
		Object ret = pane.getValue();
		if (ret instanceof String)
			return ret.toString();
		return null;
	}

	/**
	 * Creates the dialog.
	 * 
	 * @param parentComponent
	 *            the parent component
	 * @param title
	 *            the title
	 * @return the j dialog
	 * @throws HeadlessException
	 *             the headless exception
	 */
	private JDialog createDialog(Component parentComponent, String title)
			throws HeadlessException {
		Window window = getWindowForComponent(parentComponent);
		JDialog dialog;
		if (window instanceof Frame) {
			dialog = new JDialog((Frame) window, title, true);
		} else {
			// getWindowForComponent only returns a Frame or a Dialog, so this cast matches it.
			dialog = new JDialog((Dialog) window, title, true);
		}
		Container container = dialog.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(this, BorderLayout.CENTER);
		// Without decorations there is no native title bar, so the pane's own title label takes
		// its place.
		dialog.setUndecorated(true);
		// The dialog must be packed before it is positioned, so centering uses its real size.
		dialog.pack();
		dialog.setLocationRelativeTo(parentComponent);
		return dialog;
	}

	/**
	 * Gets the window for component.
	 * 
	 * @param parentComponent
	 *            the parent component
	 * @return the window for component
	 * @throws HeadlessException
	 *             the headless exception
	 */
	static Window getWindowForComponent(Component parentComponent)
			throws HeadlessException {
		if (parentComponent instanceof Frame
				|| parentComponent instanceof Dialog) {
			return (Window) parentComponent;
		}
		// Walks up the parent chain until it finds a Frame or Dialog.
		return getWindowForComponent(parentComponent.getParent());
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue
	 *            the new value
	 */
	public void setValue(Object newValue) {
		value = newValue;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object btn = e.getSource();
		if (btn == cancelBtn) {
			setValue(CANCEL_OPTION);
		} else if (btn == okBtn) {
			// In an input dialog, OK stores the entered String instead of OK_OPTION.
			if (dialogType == INPUT_DIALOG) {
				setValue(inputField.getText());
			} else {
				setValue(OK_OPTION);
			}
		}
		// Disposing the modal dialog is what lets setVisible(true) return in the caller. The value
		// is set before this, so it is already there when the caller reads it.
		dialog.dispose();
		// The shared field is cleared so the caller's null check skips a second dispose.
		dialog = null;
	}
}
