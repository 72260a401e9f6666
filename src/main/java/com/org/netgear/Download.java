/*
 * Shows a modal progress dialog that fetches a device's log archive over HTTPS and saves it into a
 * chosen directory. startDownload hands the device name and directory to a SwingWorker whose
 * background step calls downloadLogsSrv. That method resolves the device address through Broker
 * and sends a Basic Authorization header built from the device's credentials. It then names the
 * file from the Content-Disposition header or a timestamp and streams the body to disk while
 * moving the progress bar. The Cancel button sets the shared volatile status, which the copy loop
 * checks before each read, and done() reports the outcome on the event thread and closes the
 * dialog.
 */
package com.org.netgear;

import com.org.netgear.raidar.Base64;
import com.org.netgear.raidar.Broker;
import com.org.netgear.raidar.NullHostnameVerifier;
import com.org.netgear.raidar.NullTrustManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Because the dialog is modal, setVisible(true) blocks its caller until dispose, so the download
 * has to be started before showing it or from another thread.
 */
public class Download extends JDialog {

    private static final long serialVersionUID = -3672856937440153999L;

    /**
     * Values of status: DOWNLOAD_START lets the copy loop continue, while DOWNLOAD_CANCEL stops
     * it, makes the result -1 and deletes the partial file.
     */
    private static final int DOWNLOAD_START = 1;
    private static final int DOWNLOAD_CANCEL = 2;

    /**
     * Runs the download off the event dispatch thread; its Integer result is the HTTP response
     * code, or -1 for a failure or a cancel.
     */
    class DownloadTask extends SwingWorker<Integer, Void> {

        private String name;
        private String dir;

        public DownloadTask(String name, String dir) {
            this.name = name;
            this.dir = dir;
        }

        @Override
        protected Integer doInBackground() throws Exception {

            return downloadLogsSrv(this.name, this.dir);
        }

        /**
         * Runs on the event thread once downloadLogsSrv returns or throws; a negative result, a
         * cancel included, shows the failure message, otherwise the success text is formatted with
         * the full path kept in fileName.
         */
        public void done() {
            try {
                Integer ret = get();
                if (ret < 0) {
                    JOptionPane.showMessageDialog(Download.this, NResource
                            .getString("downloadFailed"));
                } else {
                    JOptionPane.showMessageDialog(Download.this, 
                            String.format(NResource.getString("downloadLogsDone"), fileName));
                }
                Download.this.dispose();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (ExecutionException ee) {
                // Reached when downloadLogsSrv throws, for example an IOException from closing its
                // streams in the finally block.
                ee.printStackTrace();
                JOptionPane.showMessageDialog(Download.this, NResource.getString("downloadFailed"));
                Download.this.dispose();
            }
        }
    }

    private static SimpleDateFormat dateformat = new SimpleDateFormat(
            "yyyyMMdd-HHmmss");
    private static final String DOWNLOAD_SRV = "https://{0}/dbbroker?download_logs=1";
    /**
     * Bytes read per loop pass; with the 50 ms pause after each chunk the copy moves at most about
     * 4096 × 20 = 81920 bytes per second.
     */
    private static final int MAX_BUFFER_SIZE = 4096;

    private JProgressBar progressbar;
    private JLabel label;
    private Device device;
    /**
     * Written by cancelAction on the event thread and read by the worker's copy loop, hence
     * volatile.
     */
    private volatile int status;
    /**
     * Full path of the saved file, set before writing starts and read by done() for the success
     * message; stays empty if the download fails earlier.
     */
    private String fileName = "";
    
    public Download(Device device) {    	
        this.device = device;
        this.status = DOWNLOAD_START;
        setTitle(NResource.getString("downloadTitle"));
        init();
        setSize(500, 180);
        setModal(true);
        setAlwaysOnTop(true);
        setDefaultLookAndFeelDecorated(false);
        // The window's close box does nothing, so only Cancel or the finished task disposes the
        // dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    private void init() {

        Container c = getContentPane();

        c.setBackground(Color.WHITE);
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

        label = new JLabel();
        setTextLabel(true, NResource.getString("startDownloading"),0);
        label.setFont(new Font(getFont().getFontName(), Font.PLAIN, 12));
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        progressbar = new JProgressBar();
        progressbar.setBackground(Color.WHITE);
        progressbar.setStringPainted(true);

        JPanel pgPane = new JPanel();
        pgPane.setBackground(Color.WHITE);
        pgPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pgPane.setLayout(new BorderLayout());
        pgPane.add(progressbar);

        c.add(label);
        c.add(pgPane);

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.setBackground(Color.WHITE);
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        JButton btn = new JButton("Cancel");
        pane.add(Box.createHorizontalGlue());
        pane.add(btn);

        c.add(pane);

        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
    }

    /**
     * Setting the status first makes the copy loop stop at its next check; the worker still
     * completes and done() reports failure, since a cancelled run returns -1.
     */
    private void cancelAction() {
        setStatus(DOWNLOAD_CANCEL);
        dispose();
    }

    public void startDownload(String dir) {
        new DownloadTask(this.device.getName(), dir).execute();
    }

    /**
     * Joins user name and password with a colon, encodes the US-ASCII bytes in Base64 and prefixes
     * Basic; returns null when there is no device, and a null user name or password is appended as
     * the text null.
     */
    protected String getAuthorizationHeader() {

        if (this.device == null) {
            return null;
        }
        try {
            StringBuilder auth = new StringBuilder();
            auth.append(device.getUserName()).append(":");
            auth.append(device.getPassword());

            byte[] encodedAuth = Base64.encode(auth.toString().getBytes("US-ASCII"));
            return "Basic ".concat(new String(encodedAuth));
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    /**
     * Returns the response code after a full copy, or -1 when no IP is known, the copy was
     * cancelled, or TLS setup or I/O fails; only exceptions from closing streams in finally
     * escape.
     */
    private int downloadLogsSrv(String deviceName, String dir) throws IOException {

        HttpsURLConnection sslConn = null;
        InputStream input = null;
        BufferedOutputStream fout = null;
        File dstFile = null;

        try {
            String ip = Broker.getIP(this.device);
            // With no address for the device nothing is contacted and no file is created.
            if (ip == null) {
                return -1;
            }

            URL url = new URL(DOWNLOAD_SRV.replace("{0}", ip));
            SSLContext context = SSLContext.getInstance("TLS");

            // Accept any server certificate and host name on this connection only.
            X509TrustManager tm = new NullTrustManager();
            context.init(null, new X509TrustManager[] { tm }, null);

            sslConn = (HttpsURLConnection) url.openConnection();
            sslConn.setSSLSocketFactory(context.getSocketFactory());
            sslConn.setHostnameVerifier(new NullHostnameVerifier());
            sslConn.addRequestProperty("Authorization", getAuthorizationHeader());
            sslConn.setRequestMethod("GET");
            sslConn.setDoOutput(true);
            sslConn.setDoInput(true);
            sslConn.setUseCaches(false);
            // getContentLength opens the connection, so every request setting above must come
            // before it; it gives -1 when the server sends no length.
            progressbar.setMaximum(sslConn.getContentLength());

            input = sslConn.getInputStream();
            System.out.println(sslConn.getContentLength() + "-----CONTENT---------------" + input.available());
            byte[] buffer = new byte[MAX_BUFFER_SIZE];
            int total = 0;

            // For attachment; filename="logs.zip" the text after filename= is "logs.zip", the
            // quotes are stripped and File.getName drops any directory part, giving logs.zip;
            // without the header a System_log name with the device name and a timestamp is built.
            String disposition = sslConn.getHeaderField("Content-Disposition");
            String fname = "";
            if (disposition != null) {
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fname = new File(disposition.substring(index + 9, disposition.length()).replace("\"", "")).getName();
                }
            } else {
                fname = "System_log-" + deviceName + "-" + dateformat.format(new Date(System.currentTimeMillis())) + ".zip";
            }
            this.setTextLabel(false, fname, sslConn.getContentLength());

            fileName = dir + File.separator + fname;
            dstFile = new File(fileName);
            fout = new BufferedOutputStream(new FileOutputStream(dstFile));

            int numRead;
            // Status is tested before each read, so a cancel stops the copy after at most one more
            // chunk, though a read in progress can still block until data arrives.
            while ((this.status == DOWNLOAD_START) && (numRead = input.read(buffer)) != -1) {
                fout.write(buffer, 0, numRead);
                total += numRead;
                progressbar.setValue(total);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exc) {
                }
            }
            // A cancelled run reports -1 even if every byte arrived; otherwise the status already
            // received, e.g. 200, is returned.
            return this.status == DOWNLOAD_CANCEL ? -1 : sslConn.getResponseCode();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return -1;
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
            return -1;
        } catch (KeyManagementException e) {
            System.out.println(e.getMessage());
            return -1;
        } finally {
            if (fout != null) {
                fout.close();
                if ((this.status == DOWNLOAD_CANCEL) && (dstFile != null)) {
                    dstFile.delete();
                }
            }
            if (input != null) {
                input.close();
            }
        }
    }
    
    /**
     * With strOnly the label shows str above the connecting text; otherwise it shows a file-name
     * row with str and a size row with size formatted by NResource.convertFileSize, all inside an
     * html wrapper that JLabel renders as HTML.
     */
    private void setTextLabel(boolean strOnly, String str, int size) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("<html><div><font size=+1>");
    	if(strOnly) {
    		buffer.append(str);
    		buffer.append("</font></div>");
    		buffer.append("<div><font size=+1>" + NResource.getString("connectServer"));
    		buffer.append("</font></div>");
    	}
    	else {
    		buffer.append(NResource.getString("fileName")+":" + "</font>");
    		buffer.append(str);
    		buffer.append("</div>");
    		buffer.append("<div><font size=+1>"+NResource.getString("fileSize")+":</font>");
    		buffer.append(NResource.convertFileSize(size));
    		buffer.append("</div>");
    	}
    	buffer.append("</html>");
		label.setText(buffer.toString());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
