/*
 * A vertical Swing panel that lists one DevicePanel per discovered device, or a "no devices"
 * message when the list is empty. Each refresh rebuilds the panel from scratch. Before the new
 * list replaces the old one, stored credentials are copied across by matching device names, so
 * users do not have to log in again after every refresh.
 */
package com.org.netgear;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DeviceBrowser extends JPanel {

    private static final long serialVersionUID = 5491046050598769488L;
    private List<Device> mydevices;
    private ISearch search;

    public DeviceBrowser(ISearch search) {
        this.search = search;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder());
        setBackground(Color.white);
    }

    /**
     * Sorts the caller's list in place with ModelComparator before building the panels.
     */
    public void updateDevices(List<Device> devices) {
        removeAll();
        if (devices != null && devices.size() > 0) {
            Collections.sort(devices, new ModelComparator());
            for (Device device : devices) {
                // carry over credentials from the previous device list
                copyAuthentication(device);
                DevicePanel newItem = new DevicePanel(device, search);
                newItem.updatePanel();
                add(newItem);
            }

            // The glue takes up the leftover height so the device panels stay packed at the top.
            add(Box.createVerticalGlue());
            // Saved only after the loop, so copyAuthentication reads the previous list. A null or
            // empty update keeps the old list, so credentials survive a scan that found nothing.
            mydevices = devices;
        } else {
            JTextArea textArea = new JTextArea();
            textArea.setFont(NResource.getNETGEARFont());
            textArea.setText(NResource.getString("nodevices"));
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setBorder(BorderFactory.createEmptyBorder(150, 50, 150, 50));
            add(textArea);
        }
        revalidate();
        validate();
        repaint();
    }

    /**
     * Matches on equal device names; if several old devices share a name, the last one in the list
     * wins.
     */
    private void copyAuthentication(Device target) {
        if (mydevices == null)
            return;
        for (Device device : mydevices) {
            if (device.getName().equals(target.getName())) {
                target.setUserName(device.getUserName());
                target.setPassword(device.getPassword());
            }
        }
    }

}
