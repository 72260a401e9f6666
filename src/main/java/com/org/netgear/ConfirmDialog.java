/*
 * An undecorated confirmation dialog 340 by 140 pixels in size that inherits its title bar and
 * content panel from DesktopDialog.
 */
package com.org.netgear;

import java.awt.Dimension;
import java.awt.Toolkit;

public class ConfirmDialog extends DesktopDialog {

    private static final long serialVersionUID = -7129113907883464468L;

    public ConfirmDialog() {
        makeLayout();       
        setSize(340, 140);
        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920-pixel-wide screen, x = 960 - 150 = 810, and the top edge is fixed 150 pixels
        // down.
        int x = dm.width / 2 - 150;
        setLocation(x, 150);
    }

    private void makeLayout() {
       

    }

}
