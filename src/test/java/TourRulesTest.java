import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tour's rules through TourScreen as the game uses it, each test on a tour downloaded from the
 * server stand-in (started here on a free localhost port): status replies, the record kept across
 * a restart, upload replies, the better result by tier, and Compression's round trip.
 */
public class TourRulesTest {

    private static TourServer server;

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
        Settings.playerName = "tess";
    }

    /** A tour downloaded from a server of its own, so no test sees another's results. */
    private static TourScreen downloaded() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = TourServer.start(0);
        Settings.serverUrl = "http://localhost:" + server.port() + "/kora";
        TourScreen t = new TourScreen();
        assertEquals(0, t.fetchStatus());
        return t;
    }

    /** A reply as the server packs it: "OK" or another word, then the ints given. */
    private static byte[] reply(String word, int[] ints) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(word);
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        return Compression.compress(bytes.toByteArray());
    }

    private static int call(TourScreen t, String method, byte[] data) throws Exception {
        Method m = TourScreen.class.getDeclaredMethod(method, new Class[] {byte[].class});
        m.setAccessible(true);
        return ((Integer) m.invoke(t, new Object[] {data})).intValue();
    }

    private static int version(TourScreen t) throws Exception {
        java.lang.reflect.Field f = TourScreen.class.getDeclaredField("version");
        f.setAccessible(true);
        return f.getInt(t);
    }

    /** A finished race of the given kind: the player placed, in ms; place 0 for not finished. */
    private static GameState race(GameState s, int cars, int place, int ms) {
        s.carCount = cars;
        s.finishOrder = new int[cars];
        for (int i = 1; i < place; i++) {
            s.recordFinish(i);
        }
        if (place > 0) {
            s.recordFinish(s.playerIndex);
        }
        s.raceInfo = new TimerPanel(0, 0);
        s.raceInfo.elapsed = ms;
        return s;
    }

    @Test
    public void statusRepliesOkBlockedSameAndNewVersion() throws Exception {
        TourScreen t = downloaded();
        int v = version(t);
        // The server's own reply for the tour held: same version, nothing to download.
        assertEquals(2, t.fetchStatus());
        assertEquals(0, call(t, "parseStatus", reply("NO", new int[0])));
        assertEquals(2, call(t, "parseStatus", reply("OK", new int[] {2})));
        assertFalse(t.isExpired());
        // Same version: the reply's seconds left become the expiry (here already past).
        assertEquals(0, call(t, "parseStatus", reply("OK", new int[] {0, v, -10, 0})));
        assertTrue(t.isExpired());
        assertEquals(1, call(t, "parseStatus", reply("OK", new int[] {0, v + 1, 100, 0})));
    }

    @Test
    public void recordIsSavedAndRestored() throws Exception {
        TourScreen t = downloaded();
        t.applyResult(race(new TransitionState(null, 0), 1, 1, 4321));
        assertEquals(0, t.uploadProgress());
        TourScreen r = new TourScreen();
        assertTrue(r.restoreTour());
        assertEquals(3, r.itemCount);
        assertEquals(4321, r.getResult(0));
        assertEquals(t.getPlace(0), r.getPlace(0));
        assertEquals(t.getItemPoints(0), r.getItemPoints(0));
        assertEquals("tess", r.getNote(0));
        assertEquals(4321, r.getExtra(0));
        assertEquals(t.totalPoints, r.totalPoints);
        assertEquals(t.totalRank, r.totalRank);
        assertEquals(t.extraCount, r.extraCount);
        assertEquals("tess", r.getExtraName(0));
        assertEquals(t.getExtraValue(0), r.getExtraValue(0));
        assertEquals(2, r.getTier(2));
        assertFalse(r.isExpired());
    }

    @Test
    public void resultIsSavedWhenTheUploadAfterADownloadFails() throws Exception {
        downloaded();
        TourScreen t = new TourScreen();
        java.lang.reflect.Field upload = TourScreen.class.getDeclaredField("uploadUrl");
        upload.setAccessible(true);
        upload.set(t, Settings.serverUrl + "?a=none");
        // The new tour is held with no standings yet; browsing goes on and an item is raced.
        assertEquals(1, t.fetchStatus());
        t.applyResult(race(new TransitionState(null, 0), 1, 1, 4000));
        TourScreen r = new TourScreen();
        assertTrue(r.restoreTour());
        assertEquals(4000, r.getResult(0));
    }

    @Test
    public void uploadRepliesAreParsed() throws Exception {
        assertEquals(3, new TourScreen().uploadProgress());
        TourScreen t = downloaded();
        assertEquals(1, call(t, "parseUploadReply", null));
        assertEquals(1, call(t, "parseUploadReply", reply("NO", new int[0])));
        assertEquals(2, call(t, "parseUploadReply", reply("OK", new int[] {0x63000000})));
        // Marker, seconds left, timer byte; per item result, rank, points, leader, best; total,
        // overall rank; then two leaders (the reply may end before three).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("OK");
        out.writeByte(123);
        out.writeInt(600);
        out.writeByte(1);
        for (int i = 0; i < 3; i++) {
            out.writeInt(100 + i);
            out.writeInt(i + 1);
            out.writeInt(10 - i);
            out.writeUTF("lead" + i);
            out.writeInt(90 + i);
        }
        out.writeInt(24);
        out.writeInt(2);
        out.writeUTF("una");
        out.writeInt(30);
        out.writeUTF("tess");
        out.writeInt(24);
        byte[] full = bytes.toByteArray();
        assertEquals(0, call(t, "parseUploadReply", Compression.compress(full)));
        assertEquals(102, t.getResult(2));
        assertEquals(3, t.getPlace(2));
        assertEquals(8, t.getItemPoints(2));
        assertEquals("lead2", t.getNote(2));
        assertEquals(92, t.getExtra(2));
        assertEquals(24, t.totalPoints);
        assertEquals(2, t.totalRank);
        assertEquals(2, t.extraCount);
        assertEquals("una", t.getExtraName(0));
        assertEquals(24, t.getExtraValue(1));
        // A reply that ends inside the items is refused.
        byte[] cut = new byte[40];
        System.arraycopy(full, 0, cut, 0, cut.length);
        assertEquals(1, call(t, "parseUploadReply", Compression.compress(cut)));
    }

    @Test
    public void betterResultByTier() throws Exception {
        TourScreen t = downloaded();
        // Tier 0: the shorter winning time; a lost race keeps the time held.
        int[] times = {5000, 7000, 0, 3000};
        int[] kept = {5000, 5000, 5000, 3000};
        for (int i = 0; i < times.length; i++) {
            t.applyResult(race(new TransitionState(null, 0), 1, times[i] > 0 ? 1 : 0, times[i]));
            assertEquals(kept[i], t.getSelectedResult());
        }
        // Tier 1: a time counts only as a win.
        t.nextItem();
        t.applyResult(race(new TransitionState(null, 1), 4, 2, 4000));
        assertEquals(0, t.getSelectedResult());
        t.applyResult(race(new TransitionState(null, 1), 4, 1, 6000));
        assertEquals(6000, t.getSelectedResult());
        // Tier 2: points by place, the higher kept.
        t.nextItem();
        assertEquals(2, t.getSelectedTier());
        int[] places = {3, 1, 4, 0};
        int[] points = {20, 40, 40, 40};
        for (int i = 0; i < places.length; i++) {
            t.applyResult(race(new CutsceneState(null), 4, places[i], 9000));
            assertEquals(points[i], t.getSelectedResult());
        }
    }

    @Test
    public void compressionRoundTrip() throws Exception {
        Random rnd = new Random(7);
        byte[] noise = new byte[3000];
        rnd.nextBytes(noise);
        byte[] echo = new byte[6000];
        System.arraycopy(noise, 0, echo, 0, 3000);
        System.arraycopy(noise, 0, echo, 3000, 3000);
        byte[] text = "OK tour tour tour: race each item, your best result counts".getBytes("UTF-8");
        byte[][] cases = {new byte[0], new byte[] {-1}, text, noise, echo, new byte[40000]};
        for (int i = 0; i < cases.length; i++) {
            assertArrayEquals(cases[i], Compression.decompress(Compression.compress(cases[i])));
        }
        assertTrue(Compression.compress(new byte[40000]).length < 1000);
    }

}
