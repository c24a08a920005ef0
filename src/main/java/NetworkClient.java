import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * NetworkClient talks HTTP to the game's server (Settings.serverUrl). A request holds the loop's
 * thread, so it shows the busy box itself. It also reads the location list: "?a=l" gives the top
 * entries and "?a=l&p=N" the entries under top entry N, one per line, a leading '+' marking an
 * entry that has entries under it.
 */
public final class NetworkClient {

    private String[] entries = null;
    private boolean[] leaves = null;

    /**
     * GET, or POST with a body. Quiet requests show no busy box. Null when there is no reply.
     */
    public static byte[] request(String url, boolean quiet) {
        return request(url, quiet, null);
    }

    public static byte[] request(String url, boolean quiet, byte[] body) {
        HttpConnection c = null;
        if (!quiet) {
            Mainframe.sb = body == null ? 1 : 2;
            Mainframe.paintAndFlush();
        }
        try {
            c = (HttpConnection) Connector.open(url);
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream os = c.openOutputStream();
                os.write(body);
                os.close();
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            InputStream is = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
            Mainframe.sb = 0;
        }
    }

    private String[] fetchEntries(String query) {
        byte[] reply = request(Settings.serverUrl + "?a=l" + query, false);
        if (reply == null) {
            entries = null;
            return null;
        }
        String text;
        try {
            text = new String(reply, "UTF-8");
        } catch (Exception e) {
            text = new String(reply);
        }
        java.util.Vector names = new java.util.Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (end > start) {
                names.addElement(text.substring(start, end));
            }
            start = end + 1;
        }
        entries = new String[names.size()];
        leaves = new boolean[names.size()];
        for (int i = 0; i < entries.length; i++) {
            String s = (String) names.elementAt(i);
            leaves[i] = s.charAt(0) != '+';
            entries[i] = leaves[i] ? s : s.substring(1);
        }
        return entries;
    }

    public final String[] getRootEntries() {
        return fetchEntries("");
    }

    public final String[] getChildEntries(int index) {
        return fetchEntries("&p=" + index);
    }

    public final String getEntryName(int index) {
        return entries[index];
    }

    public final boolean isLeaf(int index) {
        return leaves[index];
    }

}// end class NetworkClient
