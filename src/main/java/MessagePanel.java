/*
 * Receives chat packets, builds each message's display text with its channel prefix, sender label
 * and bracketed link labels, and files it into ChatChannel's history arrays: per-channel rows, an
 * all-messages list and a separate list, each newest first. The chat view is refreshed whenever it
 * is showing the list that changed. Each shown message also gets one color per character. It then
 * goes to one of three places: the three-line panel (addLines, drawn by paint), a rising queued
 * line (showMessage, paintChat), or the marquee strip (paintBubbles). update() is the per-frame
 * tick that animates all of these and releases held messages. Most state is static and shared, and
 * reset() clears it along with the singleton, so the next getInstance() builds a new panel and
 * reloads the background.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePanel
{
	/**
	 * Chooses the panel layout for addLines, update and paint. With 0, new lines push older ones
	 * up a fixed three-row panel. With 1, the panel content is replaced and slid up into view,
	 * held, then slid back down.
	 */
	private static byte mode = (byte)1;
	/**
	 * Indexed by message kind. handleMessage drops any kind at or beyond this length, so each
	 * accepted kind has a base color here.
	 */
	public static final int[] messageColors = {0xFA81E8, 0xFF9933, 0x00CC99, 0x00FF00, 0x0099FF, 0xFF0000, 0xFF0000, 0x87037E, 0xFFFFFF, 0x8700FF, 0xFF1122};
	public static long[] timestamps = new long[]{0L,0L,0L,0L,0L};
	public static final short[] durations = new short[]{5000,10000,5000,5000,5000};
	/**
	 * Indexed by message kind and placed before the sender by buildText. Kinds 6 to 10 get no
	 * prefix. Its length of 11 also bounds the kinds handleMessage accepts.
	 */
	private static String[] prefixes = {"[私]", "[世]", "[帮]", "[场]", "[队]", "[系]", "", "", "", "", ""};
	/**
	 * Update ticks left before a held message may be shown. addLines sets it to 7 and update
	 * counts it down; while it is above zero, new panel messages go to the pending queue instead.
	 */
	private static int pageTimer = 0;
	/**
	 * FIFO of panel messages that arrived while pageTimer was running. It is paired by index with
	 * pendingColors and capped at 10 by dropping the oldest entry at index 0.
	 */
	private static String[] pendingTexts = new String[0];
	private static int[][] pendingColors = new int[0][0];
	/**
	 * The three panel rows, top to bottom. lineColors holds one color per character of the
	 * matching row.
	 */
	private static String[] lines = new String[3];
	private static int[][] lineColors = new int[3][];
	private static short channel = (short)4095;
	/**
	 * Ticks the mode-1 panel stays fully shown before sliding back. addLines sets it to 20.
	 */
	private static int holdTicks = 0;
	/**
	 * Pixels of the mode-1 panel currently raised into view. scrollStep moves it toward
	 * scrollTarget 4 px at a time.
	 */
	private static int scrollOffset = 0;
	private static int scrollTarget = 0;
	private static Image background;
	/**
	 * Number of background image copies needed to span the screen width, rounded up.
	 */
	private int tileCount;
	/**
	 * Height of the three-row panel; paintChat places the rising line above it.
	 */
	private static int panelHeight = GameState.lineHeight * 3;
	public boolean channelOpen = false;
	private static MessagePanel instance = new MessagePanel();
	/**
	 * Each element is a String[2] of {text, age as a decimal string}, aged and dropped by
	 * paintSystem.
	 */
	public Vector systemMessages = new Vector();
	/**
	 * lastFrameTime, slowFrames and frameCount drive the frame-interval check at the start of
	 * update.
	 */
	private long lastFrameTime = 0L;
	private static int slowFrames = 0;
	private static int frameCount = 0;
	private static int yOffset = 0;
	private static int idleTicks = 0;
	/**
	 * Current x of the marquee text, moved left by bubbleSpeed each tick.
	 */
	private static short bubbleX = (short)0;
	/**
	 * Marquee queue; bubbleWidths holds each text's pixel width at the same index, and only index
	 * 0 is drawn.
	 */
	private static String[] bubbleTexts = new String[0];
	private static short[] bubbleWidths = new short[0];
	private byte bubbleSpeed = (byte)3;
	/**
	 * Top y used for the rising queued line. It starts at screen height and drops 2 px per update
	 * tick.
	 */
	private static int chatY = GameState.screenHeight;
	/**
	 * Head of the queued lines wrapped to screen width, with visibleColors holding one color row
	 * per wrapped line.
	 */
	private static String[] visibleLines;
	private static int[][] visibleColors = new int[0][0];
	private static String[] queuedTexts = new String[0];
	private static int[][] queuedColors = new int[0][0];
	private static int[] currentColors;
	
	/**
	 * Creates the panel lazily, which also rebuilds it after reset() has set instance to null.
	 */
	public static MessagePanel getInstance()
	{
		if (instance == null)
			instance = new MessagePanel();
		return instance;
	}
	
	public MessagePanel()
	{
		initBackground();
	}
	
	/**
	 * Loads the background, sets how many tiles cover the width, and blanks the panel rows. With a
	 * 240-px screen and a 50-px image, 240 % 50 = 40, so 240 / 50 + 1 = 5 tiles are drawn,
	 * covering 250 px. The empty rows make drawColoredText skip them until text arrives.
	 */
	private void initBackground()
	{
		background = AppUtils.loadImage("/special/background.png");
		if (GameState.screenWidth % background.getWidth() != 0)
			tileCount = GameState.screenWidth / background.getWidth() + 1;
		else
			tileCount = GameState.screenWidth / background.getWidth();
		
		for (int idx = 0; idx < 3; idx++) {
			lines[idx] = "";
		}
	}
	
	/**
	 * Empties every ChatChannel history list, including six per-channel rows, along with the
	 * pending and marquee queues. It drops the background and singleton so the next getInstance()
	 * reloads them. bubbleX returns to the right edge so the next marquee text enters from there.
	 */
	public static void reset()
	{
		ChatChannel.messages = new String[0];
		ChatChannel.senders = new String[0];
		ChatChannel.senderIds = new int[0];
		ChatChannel.kinds = new byte[0];
		ChatChannel.messageLinks = new Object[0];
		ChatChannel.details = new Object[0];

		ChatChannel.textRows = new String[6][0];
		ChatChannel.senderRows = new String[6][0];
		ChatChannel.idRows = new int[6][0];
		ChatChannel.linkRows = new Object[6][0];
		ChatChannel.detailRows = new Object[6][0];
		
		ChatChannel.otherTexts = new String[0];
		ChatChannel.otherSenders = new String[0];
		ChatChannel.otherIds = new int[0];
		ChatChannel.otherKinds = new byte[0];
		ChatChannel.otherLinks = new Object[0];
		ChatChannel.otherDetails = new Object[0];
		ChatChannel.partnerNames = new String[0];
		ChatChannel.partnerIds = new int[0];
		ChatChannel.otherFlags = new int[0];
		pendingTexts = new String[0];
		pendingColors = new int[0][0];
		// The new row arrays hold nulls, which drawColoredText treats as nothing to draw.
		lines = new String[3];
		lineColors = new int[3][];
		background = null;
		instance = null;
		ChatChannel.currentIndex = 0;
		bubbleTexts = new String[0];
		bubbleWidths = new short[0];
		bubbleX = (short)GameState.screenWidth;
	}

	/**
	 * Dispatches one incoming packet by type. The first case decodes and routes a chat message,
	 * and the others set channel, channelOpen, or add a system message.
	 */
	public final void handleMessage(int type, DataBuffer buffer)
	{
		switch (type) {
		case -2146828287:
		{
			// Record order: kind, sender id, receiver id, sender name, text, link count, and then
			// per link an offset, a label, a long and two bytes.
			byte kind = buffer.readByte();
			int senderId = buffer.readInt();
			int receiverId = buffer.readInt();
			String senderName = buffer.readUTF();
			String text = buffer.readUTF();
			String label;
			String linkLabel;
			Vector link;
			Vector[] links = null;
			boolean malformed = false;
			short linkOffset;
			byte linkCount;
			byte linkByte;
			linkCount = buffer.readByte();
			// Every link field is read before the checks at the kind test, so a rejected message
			// has still consumed its whole record from the buffer. A link count of zero or less
			// leaves links null.
			if (linkCount > 0) {
				links = new Vector[linkCount];
				for (int i = 0; i < linkCount; i++) {
					// Link layout: [0] offset into text as a Short, [1] label wrapped in brackets,
					// [2] the long, [3] first byte, [4] second byte minus one. buildText later
					// rewrites [0] and appends [5].
					link = new Vector();
					linkOffset = buffer.readShort();
					// One out-of-range offset marks the whole message malformed, and it is then
					// dropped below.
					if (linkOffset < 0 || linkOffset > text.length()) {
						malformed = true;
					}
					link.addElement(new Short(linkOffset));
					linkLabel = buffer.readUTF();
					linkLabel = "[" + linkLabel + "]";
					link.addElement(linkLabel);
					link.addElement(new Long(buffer.readLong()));
					linkByte = buffer.readByte();
					link.addElement(new Byte(linkByte));
					linkByte = buffer.readByte();
					// The stored value is one less than the byte read; buildText passes it to
					// AppUtils.colorForKind for the link color.
					linkByte = (byte)(linkByte - 1);
					link.addElement(new Byte(linkByte));
					links[i] = link;
				}
			}
			// Keeps prefixes[kind] and messageColors[kind] within range for everything that
			// follows.
			if (malformed || kind < 0 || kind >= prefixes.length || kind >= messageColors.length) {
				return;
			}
			Vector details = new Vector();
			// For kind 0, details[0] is 5 when the local player is the sender and 3 otherwise, and
			// details[1] is the sender name's length. When the local player sent it, the stored id
			// becomes the receiver's. The label is built from fixed escaped text and senderName.
			if (kind == 0) {
				if (PlayerCharacter.getInstance().getId() == senderId) {
					details.addElement(new Integer(5));
					label = "\u4f60" + "\u5bf9" + senderName + "\u8bf4";
					senderId = receiverId;
				}
				else {
					details.addElement(new Integer(3));
					label = senderName + "\u5bf9" + "\u4f60\u8bf4";
				}
				details.addElement(new Integer(senderName.length()));
			}
			else {
				// Other kinds get details {3, name length} only for a named sender other than the
				// local player; otherwise details is null.
				if (senderName != null && senderName.length() != 0 && (PlayerCharacter.getInstance().getId() != senderId)) {
					details.addElement(new Integer(3));
					details.addElement(new Integer(senderName.length()));
				}
				else {
					details = null;
				}
				label = senderName;
			}
			// Kinds 0 to 4 with non-empty text record the id, after the kind-0 swap above,
			// together with senderName as a recent partner.
			if (kind <= 4) {
				if (text.length() != 0)
					addPartner(senderName, senderId);
			}
			
			// buildText also rewrites each link's offset and appends its color range, so links
			// must go through it exactly once before buildColors reads element 5.
			String fullText = buildText(prefixes[kind], label, text, links);
			String message;
			// Kinds 0-4 are kept in their own channel rows and skip the other list; kind 9 skips it as well
			boolean toOthers = true;
			// Routing by kind. Kinds 0 to 4 go to their channel rows, then to the all list and
			// panel. Kind 5 goes to the separate list, the all list and the panel. Kind 6 is
			// dropped. Kind 7 goes to the lists and the rising line but not the panel. Kind 9
			// skips the separate list. Kind 10 goes only to the marquee, and any other kind is
			// dropped.
			switch (kind) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				toOthers = false;
				if (fullText == null || fullText.equals("")) {
					break;
				}
				// The pending flag is cleared when GameState mode is 3 and the view shows channel
				// 0. Otherwise a kind-0 message from someone else, with details[0] equal to 3,
				// sets it.
				if (GameState.getMode() == 3 && ChatChannel.activeView.viewId == 0) {
					WorldMap.getInstance().hasPendingMessage = false;
				}
				else if (kind == 0 && Integer.parseInt(details.elementAt(0).toString()) == 3) {
					WorldMap.getInstance().hasPendingMessage = true;
				}

				// The newest entry goes in at index 0 of all five parallel rows, keeping them the
				// same length and aligned by index.
				ChatChannel.textRows[kind] = AppUtils.insertString(ChatChannel.textRows[kind], 0, fullText);
				ChatChannel.idRows[kind] = AppUtils.prependInt(ChatChannel.idRows[kind], 0, senderId);
				ChatChannel.senderRows[kind] = AppUtils.insertString(ChatChannel.senderRows[kind], 0, senderName);
				ChatChannel.linkRows[kind] = AppUtils.insertObject(ChatChannel.linkRows[kind], 0, links);
				ChatChannel.detailRows[kind] = AppUtils.insertObject(ChatChannel.detailRows[kind], 0, details);

				// Caps each channel at 10 entries by removing the last, oldest one.
				if (ChatChannel.textRows[kind].length > 10) {
					ChatChannel.textRows[kind] = AppUtils.removeString(ChatChannel.textRows[kind], ChatChannel.textRows[kind].length - 1);
					ChatChannel.idRows[kind] = AppUtils.removeInt(ChatChannel.idRows[kind], ChatChannel.idRows[kind].length - 1);
					ChatChannel.senderRows[kind] = AppUtils.removeString(ChatChannel.senderRows[kind], ChatChannel.senderRows[kind].length - 1);
					ChatChannel.linkRows[kind] = AppUtils.removeObject(ChatChannel.linkRows[kind], ChatChannel.linkRows[kind].length - 1);
					ChatChannel.detailRows[kind] = AppUtils.removeObject(ChatChannel.detailRows[kind], ChatChannel.detailRows[kind].length - 1);
				}
				if (ChatChannel.activeView == null) {
					break;
				}
				// When the view shows this channel, modes 2 to 4 move the cursor down one so it
				// keeps pointing at the same entry after the insert at 0. If that runs past the
				// end, it is clamped, the selection is cleared and the view returns to mode 2.
				if (ChatChannel.activeView.viewId == kind) {
					if (ChatChannel.activeView.viewMode == 2 || ChatChannel.activeView.viewMode == 3 || ChatChannel.activeView.viewMode == 4) {
						ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.activeView.cursorIndex + 1);
						if (ChatChannel.activeView.cursorIndex > ChatChannel.textRows[kind].length - 1) {
							ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.textRows[kind].length - 1);
							ChatChannel.activeView.selectedSender = null;
							ChatChannel.activeView.setMode((byte)2);
						}
					}
					ChatChannel.activeView.items = ChatChannel.textRows[kind];
					ChatChannel.activeView.refresh();
				}
				break;
			case 5:
				break;
			case 6:
				return;
			case 7:
				addMessage(kind, fullText, senderId, senderName, details, links);
				showMessage(fullText, links);
				addToOthers(kind, fullText, senderId, senderName, details, links);
				return;
			case 9:
				toOthers = false;
				break;
			case 10:
			{
				// Scrolling marquee text at the top of the screen
				message = fullText;
				// Appended at the end, so marquee texts play in arrival order. The width measured
				// with GameState.font tells update when the text has fully left the screen.
				bubbleTexts = AppUtils.insertString(bubbleTexts, bubbleTexts.length, message);
				short textWidth = (short)GameState.font.stringWidth(message);
				bubbleWidths = AppUtils.insertShort(bubbleWidths, bubbleWidths.length, textWidth);
				return;
			}
			default:
				return;
			}
			if (toOthers) {
				addToOthers(kind, fullText, senderId, senderName, details, links);
			}
			addMessage(kind, fullText, senderId, senderName, details, links);
			int[] colors;
			message = fullText;
			colors = buildColors(kind, message, links);
			// A message arriving while the previous one is still being shown waits in the pending
			// queue. When it passes 10 entries, the oldest at index 0 is dropped.
			if (pageTimer > 0) {
				pendingColors = AppUtils.insertRow(pendingColors, pendingColors.length, colors);
				pendingTexts = AppUtils.insertString(pendingTexts, pendingTexts.length, message);
				if (pendingTexts.length > 10) {
					pendingColors = AppUtils.removeRow(pendingColors, 0);
					pendingTexts = AppUtils.removeString(pendingTexts, 0);
				}
				return;
			}
			addLines(message, colors);
			return;
		}
		case -2146828284:
			channel = buffer.readShort();
			AppUtils.logDebug("channelOpen" + channel);
			return;
		case -2146828280:
			channelOpen = buffer.readBoolean();
			AppUtils.logDebug("channelOpen" + channel);
			return;
		case -2146828279:
		{
			// New system messages start with age "0".
			String[] entry = new String[2];
			entry[0] = buffer.readUTF();
			entry[1] = "0";
			systemMessages.addElement(entry);
			return;
		}
		default:
			break;
		}
	}
	
	/**
	 * Builds prefix + sender, adding ":" only when sender is non-empty, followed by the text with
	 * each link label spliced in. Each link's offset is turned into a position in that final
	 * string, and {start, end, color} is appended as element 5. Example: a 6-char head and text
	 * "abcdef" with links at 2 "[ab]" and 4 "[cd]". The first is inserted at 2 and stored as 8,
	 * giving range {8,11}. Then inserted becomes 4, so the second goes in at 8 and is stored as
	 * 14, giving range {14,17}.
	 */
	private static final String buildText(String prefix, String sender, String text, Vector[] links)
	{
		String result = prefix + sender + (sender.equals("") ? "" : ":");
		int offset;
		int inserted = 0;
		
		if (links != null) {
			StringBuffer buffer = new StringBuffer(text);
			offset = result.length();
			
			// The running inserted count treats every earlier link in the array as lying before
			// the current one in the text.
			for (int i = 0; i < links.length; i++) {
				Vector link = links[i];
				short position = (Short)link.elementAt(0);
				link.setElementAt(new Short((short)(position + inserted + offset)), 0);
				String label = (String)link.elementAt(1);
				
				buffer.insert(inserted + position, label);
				inserted += label.length();
				position = (Short)link.elementAt(0);
				byte colorIndex = (Byte)link.elementAt(4);
				// The end is inclusive: position + label length - 1.
				link.addElement(new int[] { position, position + label.length() - 1, AppUtils.colorForKind(colorIndex) });
			}
			
			text = buffer.toString();
		}
		
		result = result + text;
		
		return result;
	}
	
	/**
	 * Records a recent partner, newest first. An id of 0 or a missing name is ignored. A known id
	 * is left where it is, without updating its name. The list keeps at most 4, dropping the last.
	 */
	private static final void addPartner(String name, int partnerId)
	{
		if (partnerId == 0 || name == null || name.equals("")) {
			return;
		}
		
		for (int idx = ChatChannel.partnerIds.length - 1; idx >= 0; idx--) {
			if (ChatChannel.partnerIds[idx] == partnerId) {
				return;
			}
		}
		
		ChatChannel.partnerIds = AppUtils.prependInt(ChatChannel.partnerIds, 0, partnerId);
		ChatChannel.partnerNames = AppUtils.insertString(ChatChannel.partnerNames, 0, name);
		if (ChatChannel.partnerIds.length > 4) {
			ChatChannel.partnerIds = AppUtils.removeInt(ChatChannel.partnerIds, ChatChannel.partnerIds.length - 1);
			ChatChannel.partnerNames = AppUtils.removeString(ChatChannel.partnerNames, ChatChannel.partnerNames.length - 1);
		}
	}
	
	/**
	 * Per-frame tick. It checks frame timing, moves the marquee, runs the mode-1 panel slide,
	 * releases one pending message when pageTimer runs out, and raises the queued line, moving to
	 * the next when the current one has risen far enough.
	 */
	public final void update()
	{
		
		if (!GameState.isBusy()) {
			long frame_time;
			// Only the first 21 non-busy ticks are measured. The first one compares against a
			// lastFrameTime of zero, so it never counts as short.
			if (frameCount <= 20) {
				frame_time = System.currentTimeMillis() - lastFrameTime;
				lastFrameTime = System.currentTimeMillis();
				frameCount++;
				if (frame_time < 89L) {
					slowFrames++;
					// Too many implausibly short frames: lock up the game
					if (slowFrames > 10)
						while (true) {}
				}
			}
				
		}
		
		
		yOffset = yOffset - 3;
		if (bubbleTexts.length != 0) {
			bubbleX = (short)(bubbleX - bubbleSpeed);
			// Once the text's right end reaches x 0, it is removed and the next one starts at the
			// right edge.
			if (bubbleX + bubbleWidths[0] <= 0) {
				bubbleTexts = AppUtils.removeString(bubbleTexts, 0);
				bubbleWidths = AppUtils.removeShort(bubbleWidths, 0);
				bubbleX = (short)GameState.screenWidth;
			}
		}
		
		
		// Mode-1 slide. With lineHeight 14 and one row, scrollTarget is 16 and the offset climbs
		// 0, 4, 8, 12, 16. scrollStep then fails, so the target becomes 0. For 20 ticks holdTicks
		// counts down, then the offset steps 16, 12, 8, 4, 0 and rests there.
		if (mode == 1)
			if (scrollOffset <= scrollTarget) {
				if (scrollStep()) {
				}
				else
					scrollTarget = 0;
			}
			else if (holdTicks > 0) {
				holdTicks--;
			}
			else if (scrollOffset == 0) {
			}
			else {
				scrollStep();
			}
		// Once the counter passes below zero, it is pinned at 0 and one pending message is shown.
		// addLines sets it back to 7, so at most one message is released per eight ticks.
		pageTimer--;
		if (pageTimer < 0) {
			pageTimer = 0;
			if (pendingTexts.length > 0) {
				addLines(pendingTexts[0], pendingColors[0]);
				pendingColors = AppUtils.removeRow(pendingColors, 0);
				pendingTexts = AppUtils.removeString(pendingTexts, 0);
			}
		}


		
		if (queuedTexts.length == 0)
			return;
		if (queuedColors.length == 0) {
			return;
		}
		short lineHeight = GameState.lineHeight;
		chatY = chatY - 2;
		// The current line is retired once its bottom edge rises above the 57-px band at the
		// screen bottom. visibleColors is emptied first because buildLineColors appends to that
		// field. The next text then restarts at screen height.
		if (chatY + lineHeight < GameState.screenHeight - 57) {
			if (queuedTexts.length != 0) {
				queuedTexts = AppUtils.removeString(queuedTexts, 0);
				queuedColors = AppUtils.removeRow(queuedColors, 0);
				visibleColors = new int[0][0];
				if (queuedTexts.length == 0) {
					return;
				}
				if (queuedColors.length == 0) {
					return;
				}
				visibleLines = AppUtils.wrapText(queuedTexts[0], GameState.screenWidth - 4, GameState.font);
				currentColors = queuedColors[0];
				visibleColors = buildLineColors(visibleLines, currentColors);
				chatY = GameState.screenHeight;
			}
		}
	}
	
	/**
	 * Moves scrollOffset 4 px toward scrollTarget and returns true. When fewer than 4 px remain,
	 * it returns false without moving, so targets should differ from the offset by a multiple of 4
	 * to be reached exactly.
	 */
	private static boolean scrollStep()
	{
		int distance = Math.abs(scrollTarget - scrollOffset);
		int step = Math.min(4, distance);
		if (step != 4)
			return false;
		if (scrollTarget > scrollOffset) {
			scrollOffset = scrollOffset + step;
		}
		else {
			scrollOffset = scrollOffset - step;
		}
		return true;
	}

	/**
	 * Adds a message to the front of the all-messages lists, which are capped at 20. It updates
	 * the view when that view's id is 100, with the same cursor shift used for the channel rows.
	 * Empty or null text is ignored.
	 */
	private static void addMessage(byte type, String text, int senderId, String senderName, Vector details, Vector[] links)
	{
		if (text == null || text.equals("")) {
			return;
		}
		
		ChatChannel.messages = AppUtils.insertString(ChatChannel.messages, 0, text);
		ChatChannel.senderIds = AppUtils.prependInt(ChatChannel.senderIds, 0, senderId);
		ChatChannel.senders = AppUtils.insertString(ChatChannel.senders, 0, senderName);
		ChatChannel.kinds = AppUtils.insertByte(ChatChannel.kinds, 0, type);
		ChatChannel.messageLinks = AppUtils.insertObject(ChatChannel.messageLinks, 0, links);
		ChatChannel.details = AppUtils.insertObject(ChatChannel.details, 0, details);
		if (ChatChannel.messages.length > 20) {
			ChatChannel.messages = AppUtils.removeString(ChatChannel.messages, ChatChannel.messages.length - 1);
			ChatChannel.senderIds = AppUtils.removeInt(ChatChannel.senderIds, ChatChannel.senderIds.length - 1);
			ChatChannel.senders = AppUtils.removeString(ChatChannel.senders, ChatChannel.senders.length - 1);
			ChatChannel.kinds = AppUtils.removeByte(ChatChannel.kinds, ChatChannel.kinds.length - 1);
			ChatChannel.messageLinks = AppUtils.removeObject(ChatChannel.messageLinks, ChatChannel.messageLinks.length - 1);
			ChatChannel.details = AppUtils.removeObject(ChatChannel.details, ChatChannel.details.length - 1);
		}
		if (ChatChannel.activeView == null) {
			return;
		}
		if (ChatChannel.activeView.viewId == 100) {
			if (ChatChannel.activeView.viewMode == 2 || ChatChannel.activeView.viewMode == 3 || ChatChannel.activeView.viewMode == 4) {
				ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.activeView.cursorIndex + 1);
				if (ChatChannel.activeView.cursorIndex > ChatChannel.messages.length - 1) {
					ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.messages.length - 1);
					ChatChannel.activeView.selectedSender = null;
					ChatChannel.activeView.setMode((byte)2);
				}
			}
			ChatChannel.activeView.items = ChatChannel.messages;
			ChatChannel.activeView.refresh();
		}

	}
	
	/**
	 * Same as addMessage for the separate list. Its cap is 20 entries in wide layout and 10
	 * otherwise, and it refreshes the view whose id is 5.
	 */
	private static void addToOthers(byte type, String text, int senderId, String senderName, Vector details, Vector[] links)
	{
		if (text == null || text.equals("")) {
			return;
		}
		
		ChatChannel.otherTexts = AppUtils.insertString(ChatChannel.otherTexts, 0, text);
		ChatChannel.otherIds = AppUtils.prependInt(ChatChannel.otherIds, 0, senderId);
		ChatChannel.otherSenders = AppUtils.insertString(ChatChannel.otherSenders, 0, senderName);
		ChatChannel.otherKinds = AppUtils.insertByte(ChatChannel.otherKinds, 0, type);
		ChatChannel.otherLinks = AppUtils.insertObject(ChatChannel.otherLinks, 0, links);
		ChatChannel.otherDetails = AppUtils.insertObject(ChatChannel.otherDetails, 0, details);
		if (ChatChannel.otherTexts.length > (GameState.wideLayout ? 20 : 10)) {
			ChatChannel.otherTexts = AppUtils.removeString(ChatChannel.otherTexts, ChatChannel.otherTexts.length - 1);
			ChatChannel.otherIds = AppUtils.removeInt(ChatChannel.otherIds, ChatChannel.otherIds.length - 1);
			ChatChannel.otherSenders = AppUtils.removeString(ChatChannel.otherSenders, ChatChannel.otherSenders.length - 1);
			ChatChannel.otherKinds = AppUtils.removeByte(ChatChannel.otherKinds, ChatChannel.otherKinds.length - 1);
			ChatChannel.otherLinks = AppUtils.removeObject(ChatChannel.otherLinks, ChatChannel.otherLinks.length - 1);
			ChatChannel.otherDetails = AppUtils.removeObject(ChatChannel.otherDetails, ChatChannel.otherDetails.length - 1);
		}
		if (ChatChannel.activeView == null) {
			return;
		}
		if (ChatChannel.activeView.viewId == 5) {
			if (ChatChannel.activeView.viewMode == 2 || ChatChannel.activeView.viewMode == 3 || ChatChannel.activeView.viewMode == 4) {
				ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.activeView.cursorIndex + 1);
				if (ChatChannel.activeView.cursorIndex > ChatChannel.otherTexts.length - 1) {
					ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.otherTexts.length - 1);
					ChatChannel.activeView.selectedSender = null;
					ChatChannel.activeView.setMode((byte)2);
				}
			}
			ChatChannel.activeView.items = ChatChannel.otherTexts;
			ChatChannel.activeView.refresh();
		}
		
	}

	/**
	 * Draws the head marquee text in a one-line strip at y ScreenManager.unit, over tiled
	 * background, and restores the caller's clip afterwards. Each character gets a 1-px black
	 * shadow under a 0xFF0000 face. A '#' followed by a digit draws that digit's icon tile
	 * instead. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public final void paintBubbles(Graphics g, boolean refresh)
	{
		if (bubbleTexts.length == 0) {
			return;
		}
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int baseY = ScreenManager.unit;
		
		g.setClip(0, baseY, GameState.screenWidth, GameState.lineHeight);
		
		for (int idx = 0; idx < tileCount; idx++)
		{
			AppUtils.drawImageTiled(g, background, idx * background.getWidth(), baseY, background.getWidth(), GameState.lineHeight, 0);
		}
		
		g.setColor(0x000000);
		
		short drawX = bubbleX;
		char[] chars = bubbleTexts[0].toCharArray();
		for (int idx = 0, length = chars.length; idx < length; idx++) {
			if (idx != length - 1 && chars[idx] == '#' && (chars[(idx + 1)] >= '0') && (chars[(idx + 1)] <= '9')) {
				idx++;
				int icon = chars[idx] - '0';
				// The icon's animation table, indexed by the global frame counter, picks between
				// the two icon sprites: 0 selects iconSprite.
				int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
				if (frame == 0)
					GameState.iconSprite.drawTile(g, drawX, baseY, icon);
				else
					GameState.altIconSprite.drawTile(g, drawX, baseY, icon);
				drawX += GameState.iconSprite.tileWidth;
			}
			else {
				g.setColor(0x000000);
				g.drawChar(chars[idx], drawX + 1, baseY + 1, 20);
				g.setColor(16711680);
				g.drawChar(chars[idx], drawX, baseY, 20);
				drawX += g.getFont().charWidth(chars[idx]);
			}
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Gives every character of the final text the kind's base color. Each link range from element
	 * 5, set by buildText, is then overwritten with its own color, ends included. The result has
	 * one entry per character.
	 */
	private static final int[] buildColors(byte type, String text, Vector[] links)
	{
		int length = text.length();
		
		int[] colors = new int[length];
		
		for (int idx = 0; idx < length; idx++) {
			colors[idx] = messageColors[type];
		}
		
		int[] range;
		int end;
		int position;
		if (links != null) {
			for (int idx = 0; idx < links.length; idx++) {
				range = (int[])links[idx].elementAt(5);
				end = range[1];
				for (position = range[0]; position <= end; position++) {
					colors[position] = range[2];
				}
			}
		}
		
		return colors;
	}
	
	/**
	 * Shows a message on the panel and starts the pageTimer gap. The text is wrapped to screen
	 * width minus 4, the colors are split into one row per wrapped line, and the rows are placed
	 * according to mode.
	 */
	private static void addLines(String message, int[] colors)
	{
		pageTimer = 7;
		String[] wrapped = AppUtils.wrapText(message, GameState.screenWidth - 4, GameState.font);
		
		int lineCount = wrapped.length;
		
		// Keep an icon marker '#' together with the digits that start the next line
		for (int i = 0; i < lineCount; i++) {
			int lineLength = wrapped[i].length();
			int idx;
			// 35 is '#'. Example: ["ab#", "3cd"] becomes ["ab", "#3cd"]. The total length is
			// unchanged, so the color split below still lines up.
			if (lineCount > 1 && i != lineCount - 1 && (idx = wrapped[i].lastIndexOf(35)) > 0 && idx == lineLength - 1) {
				wrapped[i] = wrapped[i].substring(0, idx);
				wrapped[(i + 1)] = "#" + wrapped[(i + 1)];
			}
		}
		
		lineCount = wrapped.length;
		int[][] colorRows = new int[0][];
		
		int offset = 0;
		for (int i = 0; i < lineCount; i++) {
			int[] row = new int[wrapped[i].length()];
			// System.arraycopy throws if the wrapped lines together are longer than the color
			// array.
			System.arraycopy(colors, offset, row, 0, row.length);
			colorRows = AppUtils.insertRow(colorRows, colorRows.length, row);
			offset += row.length;
		}


		if (mode == 0)
		{
			lineCount = wrapped.length;
			
			// Mode 0 shifts the older rows up by the number of new lines, then fills from the
			// bottom with the last wrapped lines. With one new line, rows 1 and 2 move to 0 and 1
			// and the new line goes in row 2. With four new lines, only the last three are kept.
			for (int idx = 0; idx + lineCount < lines.length; idx++) {
				lines[idx] = lines[(idx + lineCount)];
				lineColors[idx] = lineColors[(idx + lineCount)];
			}


			
			for (int idx = lines.length - 1, line = wrapped.length - 1; (idx >= 0) && (line >= 0); line--) {
				lines[idx] = wrapped[line];
				lineColors[idx] = colorRows[line];
				idx--;
			}
		}
		else if (mode == 1)
		{
			// Mode 1 overwrites from the top with at most three lines, blanks the unused rows, and
			// restarts the slide from offset 0. The target is lineHeight * min(lines, 3) + 2 and
			// the hold is 20 ticks.
			lineCount = Math.min(lines.length, wrapped.length);
			
			for (int i = 0; i < lineCount; i++) {
				lines[i] = wrapped[i];
				lineColors[i] = colorRows[i];
			}

			int rows = wrapped.length;
			while (lines.length > rows) {
				lines[rows] = "";
				rows = rows + 1;
				if (rows >= lines.length)
				{
					break;
				}
			}
			rows = wrapped.length;
			if (rows > 3) {
				rows = 3;
			}
			scrollTarget = GameState.lineHeight * rows + 2;
			holdTicks = 20;
			scrollOffset = 0;
		}
	}
	
	/**
	 * Draws one panel row from x 2, coloring each character from colors by its index, and skips
	 * null or blank text. A '#' with one digit draws that icon. '#' with two digits draws a
	 * two-digit icon when the first digit is below 3, covering 0 to 29. So "#12" draws icon 12,
	 * while "#35" draws icon 3 followed by a plain '5'. A trailing '#' is drawn as text.
	 */
	private static void drawColoredText(Graphics g, String text, int[] colors, int x, int y, boolean refresh)
	{
		if (text == null || "".equals(text.trim())) {
			return;
		}
		
		int drawX = 2;
		char[] chars = text.toCharArray();
		int count = chars.length;
		
		for (int idx = 0; idx < count; idx++) {
			if (chars[idx] == '#' && idx != chars.length - 1) {
				if (idx == chars.length - 2) {
					if ((chars[(idx + 1)] >= '0') && (chars[(idx + 1)] <= '9')) {
						int icon = chars[(idx + 1)] - '0';
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0)
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						else
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						idx++;
						drawX += GameState.iconSprite.tileWidth;
					}
					else {
						g.setColor(colors[idx]);
						g.drawChar(chars[idx], drawX, y, 20);
						drawX += g.getFont().charWidth(chars[idx]);
					}
				}
				else if ((chars[(idx + 1)] >= '0') && (chars[(idx + 1)] <= '9')) {
					if ((chars[(idx + 2)] >= '0') && (chars[(idx + 2)] <= '9') && (chars[(idx + 1)] < '3')) {
						int icon = Integer.parseInt(String.valueOf(chars[(idx + 1)]) + String.valueOf(chars[(idx + 2)]));
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0)
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						else
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						idx += 2;
						drawX += GameState.iconSprite.tileWidth;
					}
					else {
						int icon = chars[(idx + 1)] - '0';
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0)
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						else
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						idx++;
						drawX += GameState.iconSprite.tileWidth;
					}
				}
				else {
					g.setColor(colors[idx]);
					g.drawChar(chars[idx], drawX, y, 20);
					drawX += g.getFont().charWidth(chars[idx]);
				}
			}
			else {
				g.setColor(colors[idx]);
				g.drawChar(chars[idx], drawX, y, 20);
				drawX += g.getFont().charWidth(chars[idx]);
			}
		}
	}
	
	/**
	 * Draws text from x with the same icon codes as drawColoredText, coloring plain characters
	 * from defaultColor. When several colorRanges contain an index, the last one wins. Characters
	 * in [highlighted[0], highlighted[1]) get a yellow line one lineHeight below y. Characters in
	 * the inclusive underlined range get a line in the current color, which is yellow when the
	 * character is also highlighted.
	 */
	public static final void drawText(Graphics g, String text, int defaultColor, int x, int y, int[][] colorRanges, int[] underlined, int[] highlighted)
	{
		int drawX = x;
		
		char[] chars = text.toCharArray();
		for (int idx = 0, len = chars.length; idx < len; idx++) {
			if (chars[idx] == '#') {
				if (idx == chars.length - 1) {
					g.setColor(defaultColor);
					if (colorRanges != null) {
						for (int k = 0, rangeCount = colorRanges.length; k < rangeCount; k++) {
							if ((idx >= colorRanges[k][0]) && (idx <= colorRanges[k][1])) {
								g.setColor(colorRanges[k][2]);
							}
						}
					}
					int charWidth = g.getFont().charWidth(chars[idx]);
					g.drawChar(chars[idx], drawX, y, 20);
					if (highlighted != null && idx >= highlighted[0] && idx < highlighted[1])
					{
						g.setColor(0xFFFF00);
						g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
					}
					if (underlined != null && idx >= underlined[0] && idx <= underlined[1]) {
						g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
					}
					drawX += charWidth;
				}
				else if (idx == chars.length - 2) {
					if ((chars[(idx + 1)] >= '0') && (chars[(idx + 1)] <= '9')) {
						idx++;
						int icon = chars[idx] - '0';
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0) {
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						} else {
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						}
						drawX += GameState.iconSprite.tileWidth;
					}
					else {
						g.setColor(defaultColor);
						if (colorRanges != null) {
							for (int k = 0, rangeCount = colorRanges.length; k < rangeCount; k++) {
								if (idx >= colorRanges[k][0] && idx <= colorRanges[k][1])
								{
									g.setColor(colorRanges[k][2]);
								}
							}
						}
						int charWidth = g.getFont().charWidth(chars[idx]);
						g.drawChar(chars[idx], drawX, y, 20);
						if (highlighted != null && idx >= highlighted[0] && idx < highlighted[1]) {
							g.setColor(0xFFFF00);
							g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
						}
						if (underlined != null && idx >= underlined[0] && idx <= underlined[1]) {
							g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
						}
						drawX += charWidth;
					}
				}
				else if ((chars[(idx + 1)] >= '0') && (chars[(idx + 1)] <= '9')) {
					if ((chars[(idx + 2)] >= '0') && (chars[(idx + 2)] <= '9') && (chars[(idx + 1)] < '3')) {
						int icon = Integer.parseInt(String.valueOf(chars[(idx + 1)]) + String.valueOf(chars[(idx + 2)]));
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0) {
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						} else {
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						}
						idx += 2;
						drawX += GameState.iconSprite.tileWidth;
					}
					else {
						int icon = chars[(idx + 1)] - '0';
						int frame = ChatChannel.charFrames[icon][(GameState.frameCounter % ChatChannel.charFrames[icon].length)];
						if (frame == 0) {
							GameState.iconSprite.drawTile(g, drawX, y, icon);
						} else {
							GameState.altIconSprite.drawTile(g, drawX, y, icon);
						}
						idx++;
						drawX += GameState.iconSprite.tileWidth;
					}
				}
				else {
					g.setColor(defaultColor);
					if (colorRanges != null) {
						for (int k = 0, rangeCount = colorRanges.length; k < rangeCount; k++) {
							if (idx >= colorRanges[k][0] && idx <= colorRanges[k][1])
							{
								g.setColor(colorRanges[k][2]);
							}
						}
					}
					int charWidth = g.getFont().charWidth(chars[idx]);
					g.drawChar(chars[idx], drawX, y, 20);
					if (highlighted != null && idx >= highlighted[0] && idx < highlighted[1]) {
						g.setColor(0xFFFF00);
						g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
					}
					if (underlined != null && idx >= underlined[0] && idx <= underlined[1]) {
						g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
					}
					drawX += charWidth;
				}
			}
			else {
				g.setColor(defaultColor);
				if (colorRanges != null) {
					for (int k = 0, rangeCount = colorRanges.length; k < rangeCount; k++) {
						if (idx >= colorRanges[k][0] && idx <= colorRanges[k][1])
						{
							g.setColor(colorRanges[k][2]);
						}
					}
				}
				int charWidth = g.getFont().charWidth(chars[idx]);
				g.drawChar(chars[idx], drawX, y, 20);
				if (highlighted != null && idx >= highlighted[0] && idx < highlighted[1]) {
					g.setColor(0xFFFF00);
					g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
				}
				if (underlined != null && idx >= underlined[0] && idx <= underlined[1]) {
					g.drawLine(drawX, y + GameState.lineHeight, drawX + charWidth, y + GameState.lineHeight);
				}
				drawX += charWidth;
			}
		}
	}
	
	/**
	 * Clips to the three-row strip that ends 57 px above the screen bottom. Mode 0 tiles only the
	 * background there. Mode 1 draws the rows starting scrollOffset px above the strip's bottom,
	 * so only the raised part shows, with black separators between rows. Both modes reset the clip
	 * to the full screen.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0, GameState.screenHeight - 57 - GameState.lineHeight * 3, GameState.screenWidth, GameState.lineHeight * 3);
		int idx;

		if (mode == 0)
		{
			int backgroundY = GameState.screenHeight - 57 - background.getHeight();
			


			for (idx = 0; idx < tileCount; idx++) {
				AppUtils.drawImageTiled(g, background, idx * background.getWidth(), backgroundY, background.getWidth(), GameState.lineHeight, 0);
			}
		}
		else if (mode == 1)
		{

			if (scrollOffset != 0) {
				for (idx = 0; idx < 3; idx++)
				{
					for (int j = 0; j < tileCount; j++) {
						AppUtils.drawImageTiled(g, background, j * background.getWidth(), GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * idx, background.getWidth(), GameState.lineHeight, 0);
					}
					drawColoredText(g, lines[idx], lineColors[idx], 2, GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * idx, false);
				}
				

				for (int row = 0; row < 2; row++)
				{
					g.setColor(0x000000);
					g.drawLine(0, GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * (row + 1), GameState.screenWidth, GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * (row + 1));
				}
			}
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	/**
	 * Queues text for the rising line unless the same text is already queued, with kind-7 colors.
	 * If the queue was empty, the line restarts at screen height. The visible wrap is recomputed
	 * from the head of the queue, which is not always the text just added.
	 */
	public static final void showMessage(String text, Vector[] links)
	{
		if (queuedTexts.length == 0) {
			chatY = GameState.screenHeight;
		}
		if (queuedTexts.length != 0)
			for (int i = queuedTexts.length - 1; i >= 0; i--) {
				if (text.equals(queuedTexts[i]))
					return;
			}
		queuedTexts = AppUtils.insertString(queuedTexts, queuedTexts.length, text);
		int[] colors = buildColors((byte)7, text, links);
		queuedColors = AppUtils.insertRow(queuedColors, queuedColors.length, colors);
		visibleLines = AppUtils.wrapText(queuedTexts[0], GameState.screenWidth - 4, GameState.font);
		currentColors = queuedColors[0];
		visibleColors = buildLineColors(visibleLines, currentColors);
	}
	
	/**
	 * Splits colors into rows matching each line's length. The rows are appended to the shared
	 * visibleColors field, which is then returned, so the field must be empty beforehand to get
	 * only these rows; update empties it first.
	 */
	private static int[][] buildLineColors(String[] lines, int[] colors)
	{
		int lineCount = lines.length;
		int offset = 0;

		for (int idx = 0; idx < lineCount; idx++) {
			int[] rowColors = new int[lines[idx].length()];
			System.arraycopy(colors, offset, rowColors, 0, rowColors.length);

			visibleColors = AppUtils.insertRow(visibleColors, visibleColors.length, rowColors);
			offset += rowColors.length;
		}


		
		return visibleColors;
	}
	
	/**
	 * Each call adds one to every entry's age and removes an entry whose age is 20. The rest are
	 * drawn centred, starting a third of the way down and 20 px apart. Each has a 0x111111 shadow
	 * offset by 1 px under red text. GameState.font is restored afterwards.
	 */
	public final void paintSystem(Graphics graphics)
	{
		
		// Each entry is {text, age}; entries are dropped once their age reaches 20
		if (systemMessages.size() != 0) {
			for (short idx = 0; idx < systemMessages.size(); 
				 idx = (short)(idx + 1)) {
				String[] entry = (String[])systemMessages.elementAt(idx);
				if (Integer.parseInt(entry[1]) != 20) {
					int age = Integer.parseInt(entry[1]);
					age++;
					entry[1] = Integer.toString(age);
				}
				else{

					systemMessages.removeElementAt(idx);
				}
			}
		}
		if (systemMessages.size() == 0)
		{
			
			return;
		}
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		graphics.setFont(font);
		for (short idx = 0; idx < systemMessages.size(); 
			 idx = (short)(idx + 1))
		{
			String[] entry = (String[])systemMessages.elementAt(idx);
			
			int textX = (GameState.screenWidth - AppUtils.textWidth(entry[0], font)) / 2;
			int textY = GameState.screenHeight / 3 + idx * 20;
			AppUtils.drawColoredText(graphics, entry[0], textX + 1, textY + 1, 1118481);
			AppUtils.drawColoredText(graphics, entry[0], textX, textY, 16711680);
		}
		
		graphics.setFont(GameState.font);
	}

	/**
	 * Draws the head queued text in a 57-px band just above the panel. Each wrapped line sits at
	 * chatY - panelHeight - 57 plus its row offset, so as update lowers chatY from screen height
	 * the text rises through the band.
	 */
	public static void paintChat(Graphics g)
	{
		if (queuedTexts.length == 0) {
			return;
		}
		if (queuedColors.length == 0) {
			return;
		}
		g.setClip(0, GameState.screenHeight - 114 - panelHeight, GameState.screenWidth, 57);
		int lineCount = visibleLines.length;
		if (mode == 0)
		{
			

			for (int idx = 0; idx < lineCount; idx++) {
				int drawY = chatY - panelHeight - 57 + GameState.lineHeight * idx;
				drawColoredText(g, visibleLines[idx], visibleColors[idx], 2, drawY, false);
			}
		}
		else
		{
			for (int idx = 0; idx < lineCount; idx++) {
				int drawY = chatY - panelHeight - 57 + GameState.lineHeight * idx;
				drawColoredText(g, visibleLines[idx], visibleColors[idx], 2, drawY, false);
			}
		}
		
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}
}
