import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * TourServer is a stand-in for the game's online server, which cannot be had. It listens on
 * localhost only, path /kora, and serves what TourScreen, NetworkClient and Settings.isValidName
 * read: the tour status (?a=i), a three-race tour on the shipped levels (?a=t), result uploads
 * answered with standings computed from what was uploaded (?a=u, kept in memory), the location
 * list (?a=l, ?a=l&p=N) and the unlock check (?a=p), which refuses every code. Replies other than
 * the location list and the unlock check are packed with Compression, as is the upload body. A
 * tour runs for a week (or the length given to start); when it is over the next one begins, with a
 * new version and no results.
 */
public final class TourServer implements HttpHandler {

    /** Per tour item (item id = index + 1). */
    private static final int[] RANKS = {1, 2, 3};
    private static final int[] NAME_IDS = {0, 2, 4};
    private static final int[] KINDS = {0, 1, 2};
    private static final int[] TIERS = {0, 1, 2};
    private static final String[] LEVELS = {"l1", "l2", "l3"};
    private static final int[] PLACE_POINTS = {10, 7, 5};
    private static final String[] REGIONS = {"Europe", "Americas", "Asia"};
    private static final String[][] PLACES = {
        {"Helsinki", "Berlin", "Madrid"},
        {"New York", "Toronto", "Sao Paulo"},
        {"Tokyo", "Seoul", "Singapore"}};

    private static int lastVersion = 0;

    private final HttpServer server;
    private final long tourMillis;
    private int version;
    private long expiresAt;
    /** Player names in the order of their first stored result. */
    private final Vector players = new Vector();
    /** Player name -> int[] best result per item, 0 for none. */
    private final Hashtable results = new Hashtable();

    private TourServer(int port, int tourSeconds) throws IOException {
        tourMillis = tourSeconds * 1000L;
        nextTour();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/kora", this);
        server.start();
    }

    /** Starts a server on localhost; port 0 picks a free port (see port()). */
    public static TourServer start(int port) throws IOException {
        return start(port, 7 * 24 * 3600);
    }

    /** Starts a server whose tours last tourSeconds each. */
    public static TourServer start(int port, int tourSeconds) throws IOException {
        return new TourServer(port, tourSeconds);
    }

    /** A new tour: a version after every earlier one, a new expiry and no results. */
    private void nextTour() {
        synchronized (TourServer.class) {
            lastVersion = Math.max(lastVersion + 1, (int) (System.currentTimeMillis() / 1000L));
            version = lastVersion;
        }
        expiresAt = System.currentTimeMillis() + tourMillis;
        players.removeAllElements();
        results.clear();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TourServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TourServer at http://localhost:" + s.port() + "/kora");
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        if (System.currentTimeMillis() >= expiresAt) {
            nextTour();
        }
        byte[] body = null;
        int code = 404;
        try {
            body = reply(ex);
        } catch (IOException e) {
            code = 400;
        }
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** The reply body for the request's "a" parameter, or null when there is none. */
    private byte[] reply(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String a = param(query, "a");
        if ("l".equals(a)) {
            return locations(param(query, "p"));
        }
        if ("p".equals(a)) {
            return "NO".getBytes("UTF-8");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if ("i".equals(a)) {
            status(out);
        } else if ("t".equals(a)) {
            tour(out);
        } else if ("u".equals(a) && "POST".equals(ex.getRequestMethod())) {
            upload(Compression.decompress(readAll(ex.getRequestBody())), out);
        } else {
            return null;
        }
        return Compression.compress(bytes.toByteArray());
    }

    private void status(DataOutputStream out) throws IOException {
        out.writeUTF("OK");
        out.writeInt(0);
        out.writeInt(version);
        out.writeInt(secondsLeft());
        out.writeByte(1);
    }

    private void tour(DataOutputStream out) throws IOException {
        out.writeUTF("OK");
        out.writeInt(version);
        out.writeInt(secondsLeft());
        out.writeUTF("Local tour: three races, your best result in each counts");
        out.writeByte(1);
        out.writeByte(TIERS.length);
        for (int k = 0; k < TIERS.length; k++) {
            out.writeInt(k + 1);
            out.writeByte(RANKS[k]);
            out.writeByte(NAME_IDS[k]);
            out.writeByte(KINDS[k]);
            out.writeByte(TIERS[k]);
            byte[] blob = LEVELS[k].getBytes("US-ASCII");
            out.writeInt(blob.length);
            out.write(blob);
        }
    }

    /** Stores the uploaded results (only for the current tour version) and answers the standings. */
    private void upload(byte[] data, DataOutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readByte() != 111) {
            throw new IOException("bad tag");
        }
        String name = in.readUTF();
        in.readUTF();
        int uploadVersion = in.readInt();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            int k = in.readInt() - 1;
            int r = in.readInt();
            if (uploadVersion != version || k < 0 || k >= TIERS.length || r == 0) {
                continue;
            }
            int[] mine = (int[]) results.get(name);
            if (mine == null) {
                mine = new int[TIERS.length];
                results.put(name, mine);
                players.addElement(name);
            }
            if (mine[k] == 0 || better(k, r, mine[k])) {
                mine[k] = r;
            }
        }

        out.writeUTF("OK");
        out.writeByte(123);
        out.writeInt(secondsLeft());
        out.writeByte(1);
        int[] mine = (int[]) results.get(name);
        for (int k = 0; k < TIERS.length; k++) {
            int r = mine == null ? 0 : mine[k];
            int rank = r == 0 ? 0 : rankIn(k, r);
            String leader = "";
            int best = 0;
            for (int p = 0; p < players.size(); p++) {
                int pr = resultsOf(p)[k];
                if (pr != 0 && (best == 0 || better(k, pr, best))) {
                    best = pr;
                    leader = (String) players.elementAt(p);
                }
            }
            out.writeInt(r);
            out.writeInt(rank);
            out.writeInt(pointsFor(rank));
            out.writeUTF(leader);
            out.writeInt(best);
        }
        int total = mine == null ? 0 : total(mine);
        int overall = mine == null ? 0 : 1;
        int[] totals = new int[players.size()];
        for (int p = 0; p < totals.length; p++) {
            totals[p] = total(resultsOf(p));
            if (mine != null && totals[p] > total) {
                overall++;
            }
        }
        out.writeInt(total);
        out.writeInt(overall);
        // The overall leaders, highest total first; ties keep upload order.
        boolean[] shown = new boolean[totals.length];
        for (int i = 0; i < 3 && i < totals.length; i++) {
            int top = -1;
            for (int p = 0; p < totals.length; p++) {
                if (!shown[p] && (top < 0 || totals[p] > totals[top])) {
                    top = p;
                }
            }
            shown[top] = true;
            out.writeUTF((String) players.elementAt(top));
            out.writeInt(totals[top]);
        }
    }

    /** Regions (each marked '+') without p; the places of region p with it. */
    private byte[] locations(String p) throws IOException {
        StringBuffer text = new StringBuffer();
        if (p == null) {
            for (int i = 0; i < REGIONS.length; i++) {
                text.append('+').append(REGIONS[i]).append('\n');
            }
        } else {
            String[] places;
            try {
                places = PLACES[Integer.parseInt(p)];
            } catch (RuntimeException e) {
                return null;
            }
            for (int i = 0; i < places.length; i++) {
                text.append(places[i]).append('\n');
            }
        }
        return text.toString().getBytes("UTF-8");
    }

    /** Times (tiers 0, 1): lower is better; points (tier 2): higher is better. */
    private static boolean better(int k, int a, int b) {
        return TIERS[k] < 2 ? a < b : a > b;
    }

    private int rankIn(int k, int r) {
        int rank = 1;
        for (int p = 0; p < players.size(); p++) {
            int pr = resultsOf(p)[k];
            if (pr != 0 && better(k, pr, r)) {
                rank++;
            }
        }
        return rank;
    }

    private static int pointsFor(int rank) {
        return rank <= 0 ? 0 : rank <= PLACE_POINTS.length ? PLACE_POINTS[rank - 1] : 3;
    }

    private int total(int[] res) {
        int sum = 0;
        for (int k = 0; k < TIERS.length; k++) {
            if (res[k] != 0) {
                sum += pointsFor(rankIn(k, res[k]));
            }
        }
        return sum;
    }

    private int[] resultsOf(int p) {
        return (int[]) results.get(players.elementAt(p));
    }

    private int secondsLeft() {
        long left = (expiresAt - System.currentTimeMillis()) / 1000L;
        return left > 0 ? (int) left : 0;
    }

    private static String param(String query, String key) {
        if (query == null) {
            return null;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(key + "=")) {
                return pairs[i].substring(key.length() + 1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
