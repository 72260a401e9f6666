/*
 * A serializable model of one NAS unit holding identity, RAID settings, login credentials and
 * lists of disks, volumes, fans, temperature sensors and UPSes. These lists are filled through the
 * add methods. Getters return the live lists and the live address map, not copies, so changes made
 * by a caller show up in the Device. systemState is a set of bit flags that isNewDevice, isOnline
 * and isBooting test. getSystemComponents merges four of the lists into one list for uniform
 * handling.
 */
package com.org.netgear;

import com.org.netgear.raidar.Disk;
import com.org.netgear.raidar.Fan;
import com.org.netgear.raidar.SystemComponent;
import com.org.netgear.raidar.TemperatureSensor;
import com.org.netgear.raidar.Ups;
import com.org.netgear.raidar.Volume;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Device implements Serializable {
    private String model = "";
    private String name = "";
    /**
     * Several string fields default to whole "KEY=value" lines that end in a newline, not to bare
     * values.
     */
    private String raidLevel = "RAIDLEVEL=5\n";
    private String status = "";
    private String serial = "";
    private String arch = "-1";
    private String mode = "pro";
    private String jbod = "";
    private String level = "";
    private List<Disk> disks = new ArrayList<Disk>();
    /**
     * Keyed by MAC address, so adding an address with a MAC already present replaces its IP.
     */
    private HashMap<String, String> address = new HashMap<String, String>();
    private String osStatus = "";
    private int channelNum;
    private int diskNum;
    private String xraid = "XRAID_MODE=1\n";
    private String snapshot = "SNAPSHOT=0\n";
    private String eraseTime = "";
    private String firmware = "";
    private boolean moreOptions = false;
    private List<Status> health = new ArrayList<Device.Status>();
    private List<Volume> volumes = new ArrayList<Volume>();
    private List<Fan> fans = new ArrayList<Fan>();
    private List<TemperatureSensor> temperatureSensors = new ArrayList<TemperatureSensor>();
    private List<Ups> upses = new ArrayList<Ups>();

    /**
     * Filled in by the authentication dialog and carried between device lists by DeviceBrowser;
     * toString leaves these out.
     */
    private String userName = "";
    private String password = "";

    private static final long serialVersionUID = 3913347475461907466L;

    /**
     * Each state is a single bit (1, 2, 4, 8, 16), so several can be combined in systemState with
     * bitwise OR.
     */
    public static int SYSTEM_STATE_NORMAL = 0;
    public static int SYSTEM_STATE_NEW = 1;
    public static int SYSTEM_STATE_BOOTING = 2;
    public static int SYSTEM_STATE_INITRD = 4;
    public static int SYSTEM_STATE_SUPPORT = 8;
    public static int SYSTEM_STATE_ONLINE = 16;

    private int systemState = SYSTEM_STATE_NORMAL;

    /**
     * As a non-static inner class, each Status carries a reference to the Device that created it
     * through addStatus, and that Device is serialized along with it.
     */
    public class Status implements Serializable {
        private String name;
        private String status;

        public Status(String name, String status) {
            this.name = name;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "Status: [name: " + name + ", status: " + status + "]";
        }

    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getRaidLevel() {
        return raidLevel;
    }

    public void setRaidLevel(String raidLevel) {
        this.raidLevel = raidLevel;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getJbod() {
        return jbod;
    }

    public void setJbod(String jbod) {
        this.jbod = jbod;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOsStatus() {
        return osStatus;
    }

    public void setOsStatus(String osStatus) {
        this.osStatus = osStatus;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getDiskNum() {
        return diskNum;
    }

    public void setDiskNum(int diskNum) {
        this.diskNum = diskNum;
    }

    public String getXraid() {
        return xraid;
    }

    public void setXraid(String xraid) {
        this.xraid = xraid;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getEraseTime() {
        return eraseTime;
    }

    public void setEraseTime(String eraseTime) {
        this.eraseTime = eraseTime;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public boolean isMoreOptions() {
        return moreOptions;
    }

    public void setMoreOptions(boolean moreOptions) {
        this.moreOptions = moreOptions;
    }

    /**
     * Replaces the list reference itself; toString allows this list to be null, but addDisk does
     * not.
     */
    public void setDisks(List<Disk> disks) {
        this.disks = disks;
    }

    public List<Disk> getDisks() {
        return disks;
    }

    public void addDisk(Disk disk) {
        disks.add(disk);
    }

    public List<Status> getHealth() {
        return health;
    }

    public void addStatus(String name, String status) {
        health.add(new Status(name, status));
    }

    /**
     * Trims before comparing, so " 1\n" counts as JBOD while null, "0" and "" do not.
     */
    public boolean isJBod() {
        if (jbod != null && jbod.trim().equals("1"))
            return true;
        return false;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public HashMap<String, String> getAddress() {
        return this.address;
    }

    public void addAddress(String mac, String ip) {
        address.put(mac, ip);
    }

    public int getSystemState() {
        return systemState;
    }

    public void setSystemState(int systemState) {
        this.systemState = systemState;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void addVolume(Volume volume) {
        volumes.add(volume);
    }

    public List<Fan> getFans() {
        return fans;
    }

    public void addFan(Fan fan) {
        fans.add(fan);
    }

    public List<TemperatureSensor> getTemperatureSensors() {
        return temperatureSensors;
    }

    public void addTemperatureSensor(TemperatureSensor temperatureSensor) {
        this.temperatureSensors.add(temperatureSensor);
    }

    public List<Ups> getUpses() {
        return upses;
    }

    public void addUps(Ups ups) {
        this.upses.add(ups);
    }

    /**
     * Builds a new list on each call, in the order volumes, temperature sensors, fans, UPSes. The
     * elements are the same objects held by this Device.
     */
    public List<SystemComponent> getSystemComponents() {
        List<SystemComponent> systemComponents = new LinkedList<SystemComponent>(
                volumes);
        systemComponents.addAll(temperatureSensors);
        systemComponents.addAll(fans);
        systemComponents.addAll(upses);

        return systemComponents;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Device[");
        buffer.append("model:" + model + ",");
        buffer.append("name:" + name + ",");
        buffer.append("Arch:" + arch + ",");
        buffer.append("Mode:" + mode + ",");
        buffer.append("JBOD:" + jbod + ",");
        buffer.append("level:" + level + ",");
        buffer.append("status:" + status + ",");
        buffer.append("OS Status:" + osStatus + ",");
        buffer.append("channelNum:" + channelNum + ",");
        buffer.append("xraid:" + xraid + ",");
        buffer.append("snapshot:" + snapshot + ",");
        buffer.append("eraseTime:" + eraseTime + ",");
        buffer.append("firmware:" + firmware + ",");
        buffer.append("systemState:" + systemState + ",");
        // Only the disk list is null-checked, because setDisks can replace it; the other lists are
        // only ever added to.
        if (disks != null)
            for (Disk dsk : disks)
                buffer.append("DISK:" + dsk + ",");

        for (Volume v : volumes)
            buffer.append(v + ",");
        for (Fan f : fans)
            buffer.append(f + ",");
        for (TemperatureSensor t : temperatureSensors)
            buffer.append(t + ",");
        for (Ups u : upses)
            buffer.append(u + ",");
        return buffer.toString();
    }

    /**
     * True only when NEW is set and neither BOOTING nor INITRD is set. For example, state 1 gives
     * true, while 3 (NEW|BOOTING) and 5 (NEW|INITRD) give false.
     */
    public boolean isNewDevice() {
        if ((systemState & Device.SYSTEM_STATE_NEW) > 0
                && (systemState & (Device.SYSTEM_STATE_BOOTING | Device.SYSTEM_STATE_INITRD)) == 0)
            return true;
        else
            return false;
    }

    public boolean isOnline() {
        if ((systemState & Device.SYSTEM_STATE_ONLINE) > 0)
            return true;
        else
            return false;
    }

    /**
     * Tests just the BOOTING bit, so state 3 (NEW|BOOTING) also counts as booting.
     */
    public boolean isBooting() {
        if ((systemState & Device.SYSTEM_STATE_BOOTING) == Device.SYSTEM_STATE_BOOTING)
            return true;
        else
            return false;
    }

    /**
     * Matches substrings anywhere in the model string, so any model containing, say, "2100"
     * returns true, and the default empty model returns false.
     */
    public boolean isRackMount() {
        if (model.contains("1000") || model.contains("1100")||model.contains("1500") || model.contains("2100")
                || model.contains("2120") || model.contains("3130")
                || model.contains("3100") || model.contains("3200") || model.contains("3220")
        		|| model.contains("4220") || model.contains("5200") || model.contains("4200")) {
            return true;
        } else {
            return false;
        }
    }
}
