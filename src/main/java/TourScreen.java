/*
 * Holds a downloaded tour: a list of items, each with an id, rank, name id, kind, tier and a level
 * blob. It also holds the player's results per item and the standings the server returns.
 * fetchStatus asks the info URL whether the tour changed. If it did, the tour is downloaded with
 * loadTour, progress is reset and uploaded with uploadProgress, and the raw tour bytes are stored
 * with saveTourToStore. Progress and sync time persist in the "KORa_record" store through
 * saveRecord and loadRecord, keyed by tour version. paint draws the selection screen from the
 * selected index, and updateAnimation drives its bounce and ticker scroll.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class TourScreen
{
	/**
	 * First byte of every upload body written by uploadProgress.
	 */
	private static int formatTag = 111;
	private String infoUrl;
	private String tourUrl;
	private String uploadUrl;
	/**
	 * Stays -1 until a tour is parsed; parseStatus treats a negative value as "no tour yet" and
	 * requests a download.
	 */
	private int version = -1;
	/**
	 * Absolute expiry in seconds since the epoch; -1 means never synced, which isExpired treats as
	 * not expired.
	 */
	private long expiresAt = -1L;
	/**
	 * Set from a signed byte in loadTour, so 0..127; -1 until a tour loads.
	 */
	public int itemCount;
	private int[] ids = null;
	private int[] ranks = null;
	private int[] nameIds = null;
	private int[] kinds = null;
	private int[] tiers = null;
	/**
	 * Per-item level data, used both as a path name (getLevelPath) and as raw content
	 * (getSelectedStream).
	 */
	private byte[][] blobs = null;
	private int[] results = null;
	private int[] places = null;
	private int[] itemPoints = null;
	private int[] extras = null;
	private String[] notes = null;
	private int[] extraValues = null;
	private String[] extraNames = null;
	public int totalRank;
	public int totalPoints;
	private int selected;
	private Image panelImage;
	private Image arrowImage;
	private Image arrowFlipped;
	private Image selectedDot;
	private Image dot;
	private float bounceOffset;
	private int bounceDir;
	/**
	 * Tour version that the stored progress belongs to; compared with version to decide whether
	 * results are stale.
	 */
	private int savedVersion;
	public int extraCount;
	/**
	 * Stored so that lastSyncTime + timeOffset gives expiresAt; loadRecord rebuilds the expiry
	 * from it after a restart.
	 */
	private long lastSyncTime;
	/**
	 * Tour lifetime in seconds, read from the tour data.
	 */
	private int timeOffset;
	private String ticker;
	private float tickerX;
	private boolean showTimer;
	/**
	 * Moving average of frame deltas, used so ticker speed does not jitter.
	 */
	private float smoothedDelta;

	public TourScreen() {
		infoUrl = Settings.serverUrl + "?a=i";
		tourUrl = Settings.serverUrl + "?a=t";
		uploadUrl = Settings.serverUrl + "?a=u";
		itemCount = -1;
		totalRank = 0;
		totalPoints = 0;
		selected = 0;
		panelImage = null;
		arrowImage = null;
		arrowFlipped = null;
		selectedDot = null;
		dot = null;
		bounceOffset = 0.0F;
		bounceDir = 1;
		savedVersion = -1;
		extraCount = 0;
		lastSyncTime = 0L;
		timeOffset = 0;
		ticker = "";
		tickerX = 50.0F;
		showTimer = true;
		smoothedDelta = 0.0F;

		// If an image fails to load the error is only printed and that image stays null.
		try {
			panelImage = Image.createImage(ResourceLoader.open("/images/ob.png"));
			arrowImage = Image.createImage(ResourceLoader.open("/images/arr.png"));
			arrowFlipped = DrawingUtil.flipHorizontal(arrowImage);
			selectedDot = Image.createImage(ResourceLoader.open("/images/fu.png"));
			dot = Image.createImage(ResourceLoader.open("/images/e.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Advances the arrow bounce and ticker scroll by one frame of delta time units.
	 */
	public final void updateAnimation(float delta) {
		// Frames longer than 0.5 are skipped entirely, so a pause does not jump the animation.
		if (delta > 0.5F) {
			return;
		}
		// Ping-pongs between 0 and 5.99 at 30 per unit of delta; for example, delta 0.1 from 5.0
		// gives 8.0, which is clamped to 5.99 and reverses direction.
		bounceOffset += delta * bounceDir * 30.0F;
		if (bounceOffset > 5.99F) {
			bounceDir = -1;
			bounceOffset = 5.99F;
		}
		if (bounceOffset < 0.0F) {
			bounceDir = 1;
			bounceOffset = 0.0F;
		}
		// New deltas weigh one fifth; from 0 with delta 0.1 the average becomes 0.02, so the
		// ticker moves 0.4 left.
		smoothedDelta = (4.0F * smoothedDelta + delta) / 5.0F;
		tickerX -= smoothedDelta * 20.0F;
	}

	/**
	 * Returns 0 when a new tour was downloaded, uploaded and stored; 2 when the status reply is
	 * not OK or the version is unchanged; 3 when the status reply gives 2; and 1 for no reply or
	 * any other failure.
	 */
	public final int fetchStatus() {
		byte[] reply = NetworkClient.request(infoUrl, false);
		if (reply == null) {
			return 1;
		}
		// parseStatus gives 0 for no change or error, 1 for download needed, and 2 for the case
		// mapped to 3.
		int status = parseStatus(reply);

		if (status == 0) {
			return 2;
		}
		if (status == 2) {
			return 3;
		}
		byte[] data = NetworkClient.request(tourUrl, false);
		if ((data != null) && (loadTour(data, true))) {
			// Clears any progress loadRecord just restored and sets savedVersion to the new
			// version, so the upload below sends zeroed results.
			resetArrays();
			// Only an upload reply parsed as 0 (full success) lets the tour be stored; the stored
			// bytes are the compressed reply, not the parsed fields.
			if (uploadProgress() <= 0) {
				if (saveTourToStore(data)) {
					return 0;
				}
			}
		}

		return 1;
	}

	/**
	 * Decompresses the info reply and compares its version with the loaded one; when the version
	 * is unchanged it also refreshes the expiry and timer flag and persists them.
	 */
	private int parseStatus(byte[] data) {
		try
		{
			byte[] decompressed = Compression.decompress(data);

			ByteArrayInputStream input = new ByteArrayInputStream(decompressed);
			DataInputStream in;
			if (StreamReader.readString(in = new DataInputStream(input)).compareTo("OK") != 0)
				return 0;
			// This check runs before the version check, so it wins even when no tour is loaded.
			if (in.readInt() > 1) {
				return 2;
			}
			if (version < 0) {
				return 1;
			}
			boolean versionChanged = in.readInt() != version;
			if (!versionChanged) {
				// offset is the seconds left; lastSyncTime is shifted so that lastSyncTime +
				// timeOffset equals now + offset. For example, now 1000, offset 600 and timeOffset
				// 3600 give lastSyncTime -2000 and expiresAt 1600.
				int offset = in.readInt();

				lastSyncTime = (new java.util.Date().getTime() / 1000L);
				lastSyncTime = lastSyncTime + offset - timeOffset;
				expiresAt = lastSyncTime + timeOffset;
			}

			// Read in both branches, so a changed version also updates showTimer before
			// saveRecord.
			showTimer = (in.readByte() != 0);
			saveRecord();
			if (versionChanged)
				return 1;
		}
		catch (IOException e)
		{
			return 0; }
		return 0;
	}

	/**
	 * Parses a compressed tour and replaces every per-item array. updateSync is true for a fresh
	 * download, where the expiry starts now, and false for restoreTour, where loadRecord supplies
	 * the stored sync time.
	 */
	private boolean loadTour(byte[] data, boolean updateSync) {
		try
		{
			byte[] decompressed = Compression.decompress(data);

			ByteArrayInputStream input = new ByteArrayInputStream(decompressed);
			DataInputStream in;
			if (StreamReader.readString(in = new DataInputStream(input)).compareTo("OK") != 0) {
				return false;
			}

			version = in.readInt();
			timeOffset = in.readInt();
			if (updateSync) {
				lastSyncTime = (new java.util.Date().getTime() / 1000L);
				expiresAt = lastSyncTime + timeOffset;
			}
			ticker = StreamReader.readString(in);
			showTimer = (in.readByte() != 0);
			// readByte is signed, so counts above 127 arrive negative and are rejected.
			int count = in.readByte();
			if (count < 0) {
				throw new IOException();
			}
			itemCount = count;
			ids = new int[itemCount];
			ranks = new int[itemCount];
			nameIds = new int[itemCount];
			kinds = new int[itemCount];
			tiers = new int[itemCount];
			blobs = new byte[itemCount][];

			for (int i = 0; i < itemCount; i++)
			{
				ids[i] = in.readInt();
				ranks[i] = in.readByte();
				nameIds[i] = in.readByte();
				kinds[i] = in.readByte();
				tiers[i] = in.readByte();

				int blobSize = in.readInt();
				// The size is checked against the bytes left so a corrupt length cannot force a
				// huge allocation.
				if ((blobSize < 0) || (blobSize > in.available())) {
					throw new IOException();
				}
				blobs[i] = new byte[blobSize];
				in.readFully(blobs[i]);
			}
			// Restores saved progress for this version, or fresh zeroed arrays if none match.
			loadRecord();

			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Sends the results for every item and applies the server's standings; returns 3 when no
	 * progress version exists, otherwise the parseUploadReply code (0 on success).
	 */
	public final int uploadProgress()
	{
		if (savedVersion < 0) {
			return 3;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytes);

		try
		{
			dataOut.writeByte(formatTag);
			dataOut.writeUTF(Settings.playerName);
			dataOut.writeUTF(Settings.clientVersion);
			dataOut.writeInt(savedVersion);
			// The count goes out as one byte, which matches the byte-sized item count of loadTour.
			dataOut.writeByte(results.length);

			for (int i = 0; i < results.length; i++)
			{
				dataOut.writeInt(ids[i]);
				dataOut.writeInt(results[i]);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		byte[] response = NetworkClient.request(uploadUrl, false, Compression.compress(bytes.toByteArray()));
		return parseUploadReply(response);
	}

	/**
	 * Returns 0 after applying a full reply, 2 on a wrong marker byte, and 1 on an empty reply, a
	 * reply that is not "OK" or a read error.
	 */
	private int parseUploadReply(byte[] data)
	{
		if ((data == null) || (data.length == 0)) {
			return 1;
		}

		byte[] decompressed = Compression.decompress(data);

		try
		{
			ByteArrayInputStream input = new ByteArrayInputStream(decompressed);
			DataInputStream in;
			if (StreamReader.readString(in = new DataInputStream(input)).compareTo("OK") != 0) {
				return 1;
			}

			// marker byte expected before the reply body
			if (in.readByte() != 123) {
				return 2;
			}

			// Same expiry calculation as in parseStatus: expiresAt becomes now plus offset
			// seconds.
			int offset = in.readInt();
			lastSyncTime = (new java.util.Date().getTime() / 1000L);
			lastSyncTime = lastSyncTime + offset - timeOffset;
			expiresAt = lastSyncTime + timeOffset;
			showTimer = (in.readByte() != 0);

			// The reply holds one record per item in the same order as the ids sent.
			for (int i = 0; i < results.length; i++)
			{
				results[i] = in.readInt();
				places[i] = in.readInt();
				itemPoints[i] = in.readInt();
				notes[i] = StreamReader.readString(in);
				extras[i] = in.readInt();
			}

			totalPoints = in.readInt();
			totalRank = in.readInt();
			// extraCount counts only entries read in full, so a reply that stops partway keeps the
			// earlier pairs.
			extraCount = 0;
			// up to three extra entries; the reply may end earlier
			try
			{
				for (int i = 0; i < 3; i++)
				{
					extraNames[i] = StreamReader.readString(in);
					extraValues[i] = in.readInt();
					extraCount++;
				}
			}
			catch (Exception ex) {
			}
			saveRecord();
			return 0;
		}
		catch (IOException e)
		{
		}
		return 1;
	}

	/**
	 * Stores the compressed tour reply as record 1 so restoreTour can parse it again offline;
	 * returns false on any record store error.
	 */
	private boolean saveTourToStore(byte[] data)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("KORa_tour", true, 0, false);
			try
			{
				rs.setRecord(1, data, 0, data.length);
			}
			catch (InvalidRecordIDException e)
			{
				// A new store has no record 1; addRecord creates it (the first ID is 1), then the
				// data is written there.
				rs.addRecord(data, 0, data.length);
				rs.setRecord(1, data, 0, data.length);
			}
			// Persists the progress that the upload just filled in.
			saveRecord();
			return true;
		}
		catch (RecordStoreException e)
		{
		}
		finally
		{
			try
			{
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Field order here must match loadRecord exactly: version, results, then places, itemPoints,
	 * extras and note per item, then the extra count with (value, name) pairs, totalPoints,
	 * totalRank, lastSyncTime and showTimer.
	 */
	private void saveRecord()
	{
		RecordStore rs = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytes);
		try
		{
			// Progress always occupies record 1, created on first save as in saveTourToStore.
			rs = RecordStore.openRecordStore("KORa_record", true, 0, false);
			try {
				dataOut.writeInt(version);
				for (int i = 0; i < results.length; i++) {
					dataOut.writeInt(results[i]);
				}

				for (int i = 0; i < places.length; i++) {
					dataOut.writeInt(places[i]);
					dataOut.writeInt(itemPoints[i]);
					dataOut.writeInt(extras[i]);
					dataOut.writeUTF(notes[i]);
				}
				dataOut.writeByte(extraCount);
				for (int i = 0; i < extraCount; i++)
				{
					dataOut.writeInt(extraValues[i]);
					dataOut.writeUTF(extraNames[i]);
				}
				dataOut.writeInt(totalPoints);
				dataOut.writeInt(totalRank);
				dataOut.writeLong(lastSyncTime);
				dataOut.writeBoolean(showTimer);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			byte[] compressed = Compression.compress(bytes.toByteArray());
			try
			{
				rs.setRecord(1, compressed, 0, compressed.length);
			} catch (InvalidRecordIDException e) {
				rs.addRecord(compressed, 0, compressed.length);
				rs.setRecord(1, compressed, 0, compressed.length);
			}
		}
		catch (RecordStoreException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				dataOut.close();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Allocates zeroed progress arrays sized to the current tour and ties them to its version; the
	 * extra arrays are fixed at the three entries parseUploadReply reads.
	 */
	private void resetArrays()
	{
		results = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			results[i] = 0;
		}
		places = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			places[i] = 0;
		}
		itemPoints = new int[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemPoints[i] = 0;
		}
		extraCount = 0;
		extras = new int[itemCount];
		notes = new String[itemCount];
		for (int i = 0; i < itemCount; i++) {
			extras[i] = 0;
			notes[i] = "";
		}
		extraValues = new int[3];
		extraNames = new String[3];
		totalPoints = 0;
		totalRank = 0;
		savedVersion = version;
	}

	private void loadRecord()
	{
		RecordStore rs = null;
		byte[] data = null;
		DataInputStream in = null;
		// Arrays are allocated first, so a missing store or stale record still leaves valid zeroed
		// progress.
		resetArrays();
		try
		{
			// Opened without creating it, so a missing store raises RecordStoreException and the
			// reset state is kept.
			rs = RecordStore.openRecordStore("KORa_record", false, 0, false);
			try
			{
				data = Compression.decompress(rs.getRecord(1));
				ByteArrayInputStream input = new ByteArrayInputStream(data);
				in = new DataInputStream(input);
				savedVersion = in.readInt();
				// Progress saved for another tour version is discarded; only a matching version
				// restores results, standings and sync time.
				if (savedVersion == version)
				{
					for (int i = 0; i < results.length; i++) {
						results[i] = in.readInt();
					}
					for (int i = 0; i < places.length; i++) {
						places[i] = in.readInt();
						itemPoints[i] = in.readInt();
						extras[i] = in.readInt();
						notes[i] = in.readUTF();
					}
					extraCount = in.readByte();
					for (int i = 0; i < extraCount; i++)
					{
						extraValues[i] = in.readInt();
						extraNames[i] = in.readUTF();
					}
					totalPoints = in.readInt();
					totalRank = in.readInt();
					lastSyncTime = in.readLong();
					// Rebuilds the absolute expiry from the stored sync time, which is why
					// loadTour skips it when updateSync is false.
					expiresAt = lastSyncTime + timeOffset;
					showTimer = in.readBoolean();
				}
				else
				{
					savedVersion = version;
				}
			} catch (IOException e) {
			}
		} catch (RecordStoreException e) {
		}
		finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
				if (in != null) {
					in.close();
				}
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the last stored tour without contacting the server; returns false if nothing is
	 * stored or it fails to parse.
	 */
	public final boolean restoreTour() {
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("KORa_tour", false, 0, false);
			byte[] data = rs.getRecord(1);
			return loadTour(data, false);
		}
		catch (RecordStoreException e)
		{
		}
		finally
		{
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}

	/**
	 * Draws the bottom panel with bouncing arrows, an info box for the selected item, the
	 * countdown or ended text, the optional ticker and one dot per item.
	 */
	public final void paint(Graphics g, ModelPart modelPart) {
		int panelW = panelImage.getWidth();
		int panelH = panelImage.getHeight();
		int panelXPos = (g.getClipWidth() - panelW) / 2;
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the panel's top-left sits 20 pixels above
		// the bottom edge plus its own height.
		int panelYPos = g.getClipHeight() - panelH - 20;
		g.setColor(0);
		g.fillRect(0, panelYPos + 12, g.getClipWidth(), panelH + 20 - 12);
		g.setColor(1184274);
		g.drawLine(0, panelYPos + 12, g.getClipWidth(), panelYPos + 12);
		int remaining = (int)(expiresAt - new java.util.Date().getTime() / 1000L);
		int tickerH = 0;
		// The ticker band shifts the rest of the top area down only while the countdown runs.
		if ((ticker != null) && (ticker.length() > 0) && (remaining > 0)) {
			tickerH = 14;
		}
		int dotsY = 25 + tickerH;
		g.setColor(0);
		g.fillRect(0, 0, g.getClipWidth(), dotsY);
		g.drawImage(panelImage, panelXPos, panelYPos, 20);
		// The arrows sit 5 pixels outside the panel and move inward by up to 5 pixels as
		// bounceOffset grows.
		g.drawImage(arrowFlipped, panelXPos + panelW + 5 - (int)bounceOffset, panelYPos + 5, 20);
		g.drawImage(arrowImage, panelXPos - 5 - arrowImage.getWidth() + (int)bounceOffset, panelYPos + 5, 20);

		int textY = panelYPos + 5;
		String str = DrawingUtil.getText(161 + tiers[selected]);
		int titleX = (g.getClipWidth() - DrawingUtil.largeFont.stringWidth(str)) / 2;
		DrawingUtil.largeFont.drawString(g, DrawingUtil.getText(161 + tiers[selected]), titleX, textY);

		int infoW = g.getClipWidth() > 200 ? 140 : 128;
		// Centres the box under the selected item's third of the screen, then clamps it to the
		// edges. For example, width 240 and selected 2 give 130, and 130 + 140 + 8 exceeds 240, so
		// it becomes 92.
		int infoX = selected * g.getClipWidth() / 3 + g.getClipWidth() / 6 - infoW / 2;
		if (infoX < 10) {
			infoX = 10;
		}
		if (infoX + infoW + 8 > g.getClipWidth()) {
			infoX = g.getClipWidth() - infoW - 8;
		}

		g.setColor(5658198);
		g.fillRect(infoX - 3, dotsY - 1, infoW - 2, 82);
		g.setColor(0);
		g.drawRect(infoX - 4, dotsY - 2, infoW, 84);
		g.drawRect(infoX - 3, dotsY - 1, infoW - 2, 82);
		infoW -= 12;
		infoX += 2;
		int lineY = dotsY + 8;

		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(160), infoX, lineY);
		DrawingUtil.smallFont.drawString(g, modelPart.getName(nameIds[selected]), infoX + infoW - DrawingUtil.smallFont.stringWidth(modelPart.getName(nameIds[selected])), lineY);
		lineY += 12;
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(165), infoX, lineY);
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(76 + kinds[selected]), infoX + infoW - DrawingUtil.smallFont.stringWidth(DrawingUtil.getText(76 + kinds[selected])), lineY);
		lineY += 12;
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(57), infoX, lineY);
		DrawingUtil.smallFont.drawNumber(g, ranks[selected], infoX + infoW - DrawingUtil.smallFont.numberWidth(ranks[selected]), lineY);
		lineY += 12;
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(71 + tiers[selected]), infoX, lineY);

		// Tiers 0 and 1 format the result with draw and width, higher tiers as a plain number.
		if (tiers[selected] < 2) {
			DrawingUtil.smallFont.draw(g, results[selected], infoX + infoW - DrawingUtil.smallFont.width(results[selected]), lineY);
		} else {
			DrawingUtil.smallFont.drawNumber(g, results[selected], infoX + infoW - DrawingUtil.smallFont.numberWidth(results[selected]), lineY);
		}
		lineY += 12;
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(164), infoX, lineY);
		// Place 0 means no standing yet, shown with text 174 instead of a number.
		if (places[selected] > 0) {
			DrawingUtil.smallFont.drawNumber(g, places[selected], infoX + infoW - DrawingUtil.smallFont.numberWidth(places[selected]) - 3, lineY);
			DrawingUtil.smallFont.drawString(g, ".", infoX + infoW - 3, lineY);
		} else {
			DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(174), infoX + infoW - DrawingUtil.smallFont.stringWidth(DrawingUtil.getText(174)), lineY);
		}
		lineY += 12;
		DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(194), infoX, lineY);
		if (places[selected] > 0) {
			str = getItemPoints(selected) + " PTS";
			DrawingUtil.smallFont.drawString(g, str, infoX + infoW - DrawingUtil.smallFont.stringWidth(str), lineY);
		} else {
			DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(174), infoX + infoW - DrawingUtil.smallFont.stringWidth(DrawingUtil.getText(174)), lineY);
		}
		if (remaining > 0)
		{
			titleX = DrawingUtil.smallFont.stringWidth(DrawingUtil.getText(168));
			int timeW = DrawingUtil.smallFont.timeWidth(remaining);
			int startX = (g.getClipWidth() - titleX - timeW) / 2;
			DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(168), startX, 8 + tickerH);
			// With showTimer off the label stays but the time is replaced by text 174.
			if (showTimer)
				DrawingUtil.smallFont.drawTime(g, remaining, startX + titleX, 8 + tickerH);
			else {
				DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(174), startX + titleX, 8 + tickerH);
			}
		}
		else {
			DrawingUtil.smallFont.drawString(g, DrawingUtil.getText(169), (g.getClipWidth() - DrawingUtil.smallFont.stringWidth(DrawingUtil.getText(169))) / 2, 8 + tickerH);
		}
		if ((ticker != null) && (ticker.length() > 0))
		{
			g.setColor(1118481);
			g.fillRect(0, 0, g.getClipWidth(), 15);
			g.setColor(2236962);
			g.drawLine(0, 15, g.getClipWidth(), 15);
			int tw = DrawingUtil.smallFont.stringWidth(ticker);
			int cx = (g.getClipWidth() - tw) / 2;
			// Wraps the scroll position into 0..tw+5, the spacing of the two copies below.
			while (tickerX < 0.0F)
				tickerX += tw + 5;
			// text wider than the screen scrolls, drawn twice to wrap around
			if (tw > g.getClipWidth())
			{
				int tx = (int)tickerX;
				DrawingUtil.smallFont.drawString(g, ticker, tx, 5);
				DrawingUtil.smallFont.drawString(g, ticker, tx - tw - 5, 5);
			} else {
				DrawingUtil.smallFont.drawString(g, ticker, cx, 5);
			}
		}

		// Each item gets an equal slot across the width, with its dot centred in the slot.
		for (int i = 0; i < itemCount; i++) {
			int dy = dotsY - 6;
			g.drawImage((i == selected) ? selectedDot : dot, i * g.getClipWidth() / itemCount + g.getClipWidth() / itemCount / 2 - dot.getWidth() / 2, dy, 20);
		}
	}

	/**
	 * The level the selected item races on, named by its blob.
	 */
	public final String getLevelPath() {
		// The blob bytes are turned into a name with the platform default charset.
		return "/levels/" + new String(blobs[selected]);
	}

	public final InputStream getSelectedStream() {
		return new ByteArrayInputStream(blobs[selected]);
	}

	public final void nextItem() {
		// Wraps from the last item to the first.
		selected = ((selected + 1) % itemCount);
	}

	public final void previousItem() {
		// Adding itemCount keeps the value non-negative, because Java's % keeps the sign; from 0
		// with 3 items it gives 2.
		selected = ((selected - 1 + itemCount) % itemCount);
	}

	public final int getSelectedRank() {
		return ranks[selected];
	}

	public final int getSelectedKind() {
		return kinds[selected];
	}

	public final int getSelectedNameId() {
		return nameIds[selected];
	}

	public final int getSelectedTier() {
		return tiers[selected];
	}

	public final int getTier(int index) {
		return tiers[index];
	}

	/**
	 * Updates the selected item's result through gameState and persists it; progress from an older
	 * version is cleared first.
	 */
	public final void applyResult(GameState gameState) {
		if (savedVersion >= 0) {
			if (savedVersion != version) {
				for (int i = 0; i < results.length; i++) {
					results[i] = 0;
				}
				savedVersion = version;
			}
		}
		else
		{
			savedVersion = version;
		}
		results[ selected ] = gameState.adjust(results[ selected ]);
		saveRecord();
	}

	public final int getSelectedResult() {
		return results[ selected ];
	}

	/**
	 * True only once a sync has set a positive expiry and the current time is past it.
	 */
	public final boolean isExpired() {
		if (expiresAt > 0L) {
			if (expiresAt - (int)(new java.util.Date().getTime() / 1000L) < 0L) return true;
		}
		return false;
	}

	public final String getExtraName(int i) {
		return extraNames[i];
	}

	public final int getExtraValue(int i) {
		return extraValues[i];
	}

	public final String getNote(int i) {
		return notes[i];
	}

	public final int getExtra(int i) {
		return extras[i];
	}

	public final int getResult(int i) {
		return results[i];
	}

	public final int getPlace(int i) {
		return places[i];
	}

	public final int getItemPoints(int i) {
		return itemPoints[i];
	}
}
