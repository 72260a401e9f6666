/*
 * A base class for modal, undecorated, always-on-top dialogs. It draws its own sky-blue title
 * strip above a white content panel, and subclasses fill that panel through getDesktop. Because
 * the dialog has no native frame, setTitle is redirected to the strip label.
 */
package com.org.netgear;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DesktopDialog extends JDialog {

    private static final long serialVersionUID = -4630600824042285914L;

    private JPanel desktop;
    private JLabel titleLabel;

    public DesktopDialog() {
        setBackground(Color.WHITE);
        setUndecorated(true);
        makeLayout();
        setModal(true);
        setAlwaysOnTop(true);
        // Window-close requests are ignored, so a subclass must dispose the dialog itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    private void makeLayout() {
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        titleLabel = new JLabel(getTitle());
        titleLabel.setOpaque(true);
        titleLabel.setBackground(NResource.SKY_BLUE);
        titleLabel.setForeground(Color.white);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        titleLabel.setFont(new Font(titleLabel.getFont().getName(), Font.PLAIN,
                13));
        c.add(titleLabel, BorderLayout.NORTH);

        desktop = new JPanel();
        desktop.setBackground(Color.WHITE);
        desktop.setBorder(BorderFactory.createLineBorder(NResource.SKY_BLUE));
        c.add(desktop, BorderLayout.CENTER);
    }

    /**
     * The text goes to the custom title label instead of the window frame, which is not drawn
     * because the dialog is undecorated.
     */
    @Override
    public void setTitle(String text) {
        titleLabel.setText(text);
    }

    /**
     * Subclasses add their own components to this panel, which fills the centre below the title
     * strip.
     */
    public JPanel getDesktop() {
        return desktop;
    }

}
