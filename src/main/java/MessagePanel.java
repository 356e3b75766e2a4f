import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessagePanel
{
	private static byte mode = (byte)1;
	public static final int[] messageColors = {0xFA81E8, 0xFF9933, 0x00CC99, 0x00FF00, 0x0099FF, 0xFF0000, 0xFF0000, 0x87037E, 0xFFFFFF, 0x8700FF, 0xFF1122};
	public static long[] timestamps = new long[]{0L,0L,0L,0L,0L};
	public static final short[] durations = (short[])new short[]{5000,10000,5000,5000,5000};
	private static String[] prefixes = {"[私]", "[世]", "[帮]", "[场]", "[队]", "[系]", "", "", "", "", ""};
	private static int pageTimer = 0;
	private static String[] pendingTexts = new String[0];
	private static int[][] pendingColors = new int[0][0];
	private static String[] lines = new String[3];
	private static int[][] lineColors = new int[3][];
	private static short channel = (short)4095;
	private static int holdTicks = 0;
	private static int scrollOffset = 0;
	private static int scrollTarget = 0;
	private static Image background;
	private int tileCount;
	private static int panelHeight = GameState.lineHeight * 3;
	public boolean channelOpen = false;
	private static MessagePanel instance = new MessagePanel();
	public Vector systemMessages = new Vector();
	private long lastFrameTime = 0L;
	private static int slowFrames = 0;
	private static int frameCount = 0;
	private static int yOffset = 0;
	private static int idleTicks = 0;
	private static short timeLeft = (short)0;
	private static String[] bubbleTexts = new String[0];
	private static short[] bubbleWidths = new short[0];
	private byte scrollSpeed = (byte)3;
	private static int chatY = GameState.screenHeight;
	private static String[] visibleLines;
	private static int[][] visibleColors = new int[0][0];
	private static String[] queuedTexts = new String[0];
	private static int[][] queuedColors = new int[0][0];
	private static int[] currentColors;
	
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
		lines = new String[3];
		lineColors = new int[3][];
		background = null;
		instance = null;
		ChatChannel.currentIndex = 0;
		bubbleTexts = new String[0];
		bubbleWidths = new short[0];
		timeLeft = (short)GameState.screenWidth;
	}

	public final void handleMessage(int type, DataBuffer buffer)
	{
		switch (type) {
		case -2146828287:
		{
			byte sender_byte = buffer.readByte();
			int sender_id = buffer.readInt();
			int sender_data_1 = buffer.readInt();
			String sender_name = buffer.readUTF();
			String sender_text = buffer.readUTF();
			String sender_label;
			String link_label;
			Vector temp_vector;
			Vector[] msg_senders = null;
			boolean malformed = false;
			short vector_value;
			byte byte_value;
			byte vector_type;
			byte_value = buffer.readByte();
			if (byte_value > 0) {
				msg_senders = new Vector[byte_value];
				for (int array_index = 0; array_index < byte_value; array_index++) {
					temp_vector = new Vector();
					vector_value = buffer.readShort();
					if (vector_value < 0 || vector_value > sender_text.length()) {
						malformed = true;
					}
					temp_vector.addElement(new Short(vector_value));
					link_label = buffer.readUTF();
					link_label = "[" + link_label + "]";
					temp_vector.addElement(link_label);
					temp_vector.addElement(new Long(buffer.readLong()));
					vector_type = buffer.readByte();
					temp_vector.addElement(new Byte(vector_type));
					vector_type = buffer.readByte();
					vector_type = (byte)(vector_type - 1);
					temp_vector.addElement(new Byte(vector_type));
					msg_senders[array_index] = temp_vector;
				}
			}
			if (malformed || sender_byte < 0 || sender_byte >= prefixes.length || sender_byte >= messageColors.length) {
				return;
			}
			Vector senders = new Vector();
			if (sender_byte == 0) {
				if (PlayerCharacter.getInstance().getId() == sender_id) {
					senders.addElement(new Integer(5));
					sender_label = "\u4f60" + "\u5bf9" + sender_name + "\u8bf4";
					sender_id = sender_data_1;
				}
				else {
					senders.addElement(new Integer(3));
					sender_label = sender_name + "\u5bf9" + "\u4f60\u8bf4";
				}
				senders.addElement(new Integer(sender_name.length()));
			}
			else {
				if (sender_name != null && sender_name.length() != 0 && (PlayerCharacter.getInstance().getId() != sender_id)) {
					senders.addElement(new Integer(3));
					senders.addElement(new Integer(sender_name.length()));
				}
				else {
					senders = null;
				}
				sender_label = sender_name;
			}
			if (sender_byte <= 4) {
				if (sender_text.length() != 0)
					addPartner(sender_name, sender_id);
			}
			
			String prefix_string = buildText(prefixes[sender_byte], sender_label, sender_text, msg_senders);
			String response_msg;
			// Kinds 0-4 are kept in their own channel rows and skip the other list; kind 9 skips it as well
			boolean toOthers = true;
			switch (sender_byte) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				toOthers = false;
				if (prefix_string == null || prefix_string.equals("")) {
					break;
				}
				if (GameState.getMode() == 3 && ChatChannel.activeView.viewId == 0) {
					WorldMap.getInstance().hasPendingMessage = false;
				}
				else if (sender_byte == 0 && Integer.parseInt(senders.elementAt(0).toString()) == 3) {
					WorldMap.getInstance().hasPendingMessage = true;
				}

				ChatChannel.textRows[sender_byte] = AppUtils.insertString(ChatChannel.textRows[sender_byte], 0, prefix_string);
				ChatChannel.idRows[sender_byte] = AppUtils.prependInt(ChatChannel.idRows[sender_byte], 0, sender_id);
				ChatChannel.senderRows[sender_byte] = AppUtils.insertString(ChatChannel.senderRows[sender_byte], 0, sender_name);
				ChatChannel.linkRows[sender_byte] = AppUtils.insertObject(ChatChannel.linkRows[sender_byte], 0, msg_senders);
				ChatChannel.detailRows[sender_byte] = AppUtils.insertObject(ChatChannel.detailRows[sender_byte], 0, senders);

				if (ChatChannel.textRows[sender_byte].length > 10) {
					ChatChannel.textRows[sender_byte] = AppUtils.removeString(ChatChannel.textRows[sender_byte], ChatChannel.textRows[sender_byte].length - 1);
					ChatChannel.idRows[sender_byte] = AppUtils.removeInt(ChatChannel.idRows[sender_byte], ChatChannel.idRows[sender_byte].length - 1);
					ChatChannel.senderRows[sender_byte] = AppUtils.removeString(ChatChannel.senderRows[sender_byte], ChatChannel.senderRows[sender_byte].length - 1);
					ChatChannel.linkRows[sender_byte] = AppUtils.removeObject(ChatChannel.linkRows[sender_byte], ChatChannel.linkRows[sender_byte].length - 1);
					ChatChannel.detailRows[sender_byte] = AppUtils.removeObject(ChatChannel.detailRows[sender_byte], ChatChannel.detailRows[sender_byte].length - 1);
				}
				if (ChatChannel.activeView == null) {
					break;
				}
				if (ChatChannel.activeView.viewId == sender_byte) {
					if (ChatChannel.activeView.viewMode == 2 || ChatChannel.activeView.viewMode == 3 || ChatChannel.activeView.viewMode == 4) {
						ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.activeView.cursorIndex + 1);
						if (ChatChannel.activeView.cursorIndex > ChatChannel.textRows[sender_byte].length - 1) {
							ChatChannel.activeView.cursorIndex = (byte)(ChatChannel.textRows[sender_byte].length - 1);
							ChatChannel.activeView.selectedSender = null;
							ChatChannel.activeView.setMode((byte)2);
						}
					}
					ChatChannel.activeView.items = ChatChannel.textRows[sender_byte];
					ChatChannel.activeView.refresh();
				}
				break;
			case 5:
				break;
			case 6:
				return;
			case 7:
				addMessage(sender_byte, prefix_string, sender_id, sender_name, senders, msg_senders);
				showMessage(prefix_string, msg_senders);
				addToOthers(sender_byte, prefix_string, sender_id, sender_name, senders, msg_senders);
				return;
			case 9:
				toOthers = false;
				break;
			case 10:
			{
				// Scrolling marquee text at the top of the screen
				response_msg = prefix_string;
				bubbleTexts = AppUtils.insertString(bubbleTexts, bubbleTexts.length, response_msg);
				short text_width = (short)GameState.font.stringWidth(response_msg);
				bubbleWidths = AppUtils.insertShort(bubbleWidths, bubbleWidths.length, text_width);
				return;
			}
			default:
				return;
			}
			if (toOthers) {
				addToOthers(sender_byte, prefix_string, sender_id, sender_name, senders, msg_senders);
			}
			addMessage(sender_byte, prefix_string, sender_id, sender_name, senders, msg_senders);
			int[] message_colors;
			response_msg = prefix_string;
			message_colors = buildColors(sender_byte, response_msg, msg_senders);
			if (pageTimer > 0) {
				pendingColors = AppUtils.insertRow(pendingColors, pendingColors.length, message_colors);
				pendingTexts = AppUtils.insertString(pendingTexts, pendingTexts.length, response_msg);
				if (pendingTexts.length > 10) {
					pendingColors = AppUtils.removeRow(pendingColors, 0);
					pendingTexts = AppUtils.removeString(pendingTexts, 0);
				}
				return;
			}
			addLines(response_msg, message_colors);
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
			String[] pair_array = new String[2];
			pair_array[0] = buffer.readUTF();
			pair_array[1] = "0";
			systemMessages.addElement(pair_array);
			return;
		}
		default:
			break;
		}
	}
	
	private static final String buildText(String prefix, String sender, String text, Vector[] senders)
	{
		String result = prefix + sender + (sender.equals("") ? "" : ":");
		int offset;
		int half_size = 0;
		
		if (senders != null) {
			StringBuffer buffer = new StringBuffer(text);
			offset = result.length();
			
			for (int i = 0; i < senders.length; i++) {
				Vector vector = senders[i];
				short size = (Short)vector.elementAt(0);
				vector.setElementAt(new Short((short)(size + half_size + offset)), 0);
				String temp_result = (String)vector.elementAt(1);
				
				buffer.insert(half_size + size, temp_result);
				half_size += temp_result.length();
				size = (Short)vector.elementAt(0);
				byte category = (Byte)vector.elementAt(4);
				vector.addElement(new int[] { size, size + temp_result.length() - 1, AppUtils.fontForIndex(category) });
			}
			
			text = buffer.toString();
		}
		
		result = result + text;
		
		return result;
	}
	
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
	
	public final void update()
	{
		
		if (!GameState.isPaused()) {
			long frame_time;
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
			timeLeft = (short)(timeLeft - scrollSpeed);
			if (timeLeft + bubbleWidths[0] <= 0) {
				bubbleTexts = AppUtils.removeString(bubbleTexts, 0);
				bubbleWidths = AppUtils.removeShort(bubbleWidths, 0);
				timeLeft = (short)GameState.screenWidth;
			}
		}
		
		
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
	
	private static boolean scrollStep()
	{
		int d = Math.abs(scrollTarget - scrollOffset);
		int step = Math.min(4, d);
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

	private static void addMessage(byte type, String text, int senderId, String senderName, Vector detailVec, Vector[] msgData)
	{
		if (text == null || text.equals("")) {
			return;
		}
		
		ChatChannel.messages = AppUtils.insertString(ChatChannel.messages, 0, text);
		ChatChannel.senderIds = AppUtils.prependInt(ChatChannel.senderIds, 0, senderId);
		ChatChannel.senders = AppUtils.insertString(ChatChannel.senders, 0, senderName);
		ChatChannel.kinds = AppUtils.insertByte(ChatChannel.kinds, 0, type);
		ChatChannel.messageLinks = AppUtils.insertObject(ChatChannel.messageLinks, 0, msgData);
		ChatChannel.details = AppUtils.insertObject(ChatChannel.details, 0, detailVec);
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
	
	private static void addToOthers(byte type, String text, int senderId, String senderName, Vector detailVec, Vector[] msgData)
	{
		if (text == null || text.equals("")) {
			return;
		}
		
		ChatChannel.otherTexts = AppUtils.insertString(ChatChannel.otherTexts, 0, text);
		ChatChannel.otherIds = AppUtils.prependInt(ChatChannel.otherIds, 0, senderId);
		ChatChannel.otherSenders = AppUtils.insertString(ChatChannel.otherSenders, 0, senderName);
		ChatChannel.otherKinds = AppUtils.insertByte(ChatChannel.otherKinds, 0, type);
		ChatChannel.otherLinks = AppUtils.insertObject(ChatChannel.otherLinks, 0, msgData);
		ChatChannel.otherDetails = AppUtils.insertObject(ChatChannel.otherDetails, 0, detailVec);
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

	public final void paintBubbles(Graphics g, boolean refresh)
	{
		if (bubbleTexts.length == 0) {
			return;
		}
		
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_width = g.getClipWidth();
		int clip_height = g.getClipHeight();
		int baseY = ScreenManager.unit;
		
		g.setClip(0, baseY, GameState.screenWidth, GameState.lineHeight);
		
		for (int idx = 0; idx < tileCount; idx++)
		{
			AppUtils.drawImageTiled(g, background, idx * background.getWidth(), baseY, background.getWidth(), GameState.lineHeight, 0);
		}
		
		g.setColor(0x000000);
		
		short draw_x = timeLeft;
		char[] text_chars = bubbleTexts[0].toCharArray();
		for (int idx = 0, text_len = text_chars.length; idx < text_len; idx++) {
			if (idx != text_len - 1 && text_chars[idx] == '#' && (text_chars[(idx + 1)] >= '0') && (text_chars[(idx + 1)] <= '9')) {
				idx++;
				int icon_index = text_chars[idx] - '0';
				int char_anim = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
				if (char_anim == 0)
					GameState.iconSprite.drawTile(g, draw_x, baseY, icon_index);
				else
					GameState.altIconSprite.drawTile(g, draw_x, baseY, icon_index);
				draw_x += GameState.iconSprite.tileWidth;
			}
			else {
				g.setColor(0x000000);
				g.drawChar(text_chars[idx], draw_x + 1, baseY + 1, 20);
				g.setColor(16711680);
				g.drawChar(text_chars[idx], draw_x, baseY, 20);
				draw_x += g.getFont().charWidth(text_chars[idx]);
			}
		}
		
		g.setClip(clip_x, clip_y, clip_width, clip_height);
	}
	
	private static final int[] buildColors(byte type, String text, Vector[] msgData)
	{
		int txt_length = text.length();
		
		int[] color_array = new int[txt_length];
		
		for (int idx = 0; idx < txt_length; idx++) {
			color_array[idx] = messageColors[type];
		}
		
		int[] color_info;
		int color_end;
		int color_start;
		if (msgData != null) {
			for (int idx = 0; idx < msgData.length; idx++) {
				color_info = (int[])msgData[idx].elementAt(5);
				color_end = color_info[1];
				for (color_start = color_info[0]; color_start <= color_end; color_start++) {
					color_array[color_start] = color_info[2];
				}
			}
		}
		
		return color_array;
	}
	
	private static void addLines(String message, int[] colors)
	{
		pageTimer = 7;
		String[] wrapped = AppUtils.wrapText(message, GameState.screenWidth - 4, GameState.font);
		
		int num_lines = wrapped.length;
		
		// Keep an icon marker '#' together with the digits that start the next line
		for (int i = 0; i < num_lines; i++) {
			int line_len = wrapped[i].length();
			int idx;
			if (num_lines > 1 && i != num_lines - 1 && (idx = wrapped[i].lastIndexOf(35)) > 0 && idx == line_len - 1) {
				wrapped[i] = wrapped[i].substring(0, idx);
				wrapped[(i + 1)] = "#" + wrapped[(i + 1)];
			}
		}
		
		num_lines = wrapped.length;
		int[][] color_rows = new int[0][];
		
		int offset = 0;
		for (int i = 0; i < num_lines; i++) {
			int[] row = new int[wrapped[i].length()];
			System.arraycopy(colors, offset, row, 0, row.length);
			color_rows = AppUtils.insertRow(color_rows, color_rows.length, row);
			offset += row.length;
		}


		if (mode == 0)
		{
			num_lines = wrapped.length;
			
			for (int idx = 0; idx + num_lines < lines.length; idx++) {
				lines[idx] = lines[(idx + num_lines)];
				lineColors[idx] = lineColors[(idx + num_lines)];
			}


			
			for (int idx = lines.length - 1, line = wrapped.length - 1; (idx >= 0) && (line >= 0); line--) {
				lines[idx] = wrapped[line];
				lineColors[idx] = color_rows[line];
				idx--;
			}
		}
		else if (mode == 1)
		{
			num_lines = Math.min(lines.length, wrapped.length);
			
			for (int sender = 0; sender < num_lines; sender++) {
				lines[sender] = wrapped[sender];
				lineColors[sender] = color_rows[sender];
			}

			int delta = wrapped.length;
			while (lines.length > delta) {
				lines[delta] = "";
				delta = delta + 1;
				if (delta >= lines.length)
				{
					break;
				}
			}
			delta = wrapped.length;
			if (delta > 3) {
				delta = 3;
			}
			scrollTarget = GameState.lineHeight * delta + 2;
			holdTicks = 20;
			scrollOffset = 0;
		}
	}
	
	private static void drawColoredText(Graphics g, String text, int[] colors, int x, int y, boolean refresh)
	{
		if (text == null || "".equals(text.trim())) {
			return;
		}
		
		int draw_x = 2;
		char[] text_chars = text.toCharArray();
		int num_chars = text_chars.length;
		
		for (int idx = 0; idx < num_chars; idx++) {
			if (text_chars[idx] == '#' && idx != text_chars.length - 1) {
				if (idx == text_chars.length - 2) {
					if ((text_chars[(idx + 1)] >= '0') && (text_chars[(idx + 1)] <= '9')) {
						int icon_index = text_chars[(idx + 1)] - '0';
						int char_anim = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (char_anim == 0)
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						else
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						idx++;
						draw_x += GameState.iconSprite.tileWidth;
					}
					else {
						g.setColor(colors[idx]);
						g.drawChar(text_chars[idx], draw_x, y, 20);
						draw_x += g.getFont().charWidth(text_chars[idx]);
					}
				}
				else if ((text_chars[(idx + 1)] >= '0') && (text_chars[(idx + 1)] <= '9')) {
					if ((text_chars[(idx + 2)] >= '0') && (text_chars[(idx + 2)] <= '9') && (text_chars[(idx + 1)] < '3')) {
						int icon_index = Integer.parseInt(String.valueOf(text_chars[(idx + 1)]) + String.valueOf(text_chars[(idx + 2)]));
						int char_anim = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (char_anim == 0)
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						else
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						idx += 2;
						draw_x += GameState.iconSprite.tileWidth;
					}
					else {
						int icon_index = text_chars[(idx + 1)] - '0';
						int char_anim = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (char_anim == 0)
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						else
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						idx++;
						draw_x += GameState.iconSprite.tileWidth;
					}
				}
				else {
					g.setColor(colors[idx]);
					g.drawChar(text_chars[idx], draw_x, y, 20);
					draw_x += g.getFont().charWidth(text_chars[idx]);
				}
			}
			else {
				g.setColor(colors[idx]);
				g.drawChar(text_chars[idx], draw_x, y, 20);
				draw_x += g.getFont().charWidth(text_chars[idx]);
			}
		}
	}
	
	public static final void drawText(Graphics g, String text, int default_color, int x, int y, int[][] color_ranges, int[] pos_info, int[] highlight_info)
	{
		int draw_x = x;
		
		char[] text_array = text.toCharArray();
		for (int idx = 0, len = text_array.length; idx < len; idx++) {
			if (text_array[idx] == '#') {
				if (idx == text_array.length - 1) {
					g.setColor(default_color);
					if (color_ranges != null) {
						for (int k = 0, ranges_length = color_ranges.length; k < ranges_length; k++) {
							if ((idx >= color_ranges[k][0]) && (idx <= color_ranges[k][1])) {
								g.setColor(color_ranges[k][2]);
							}
						}
					}
					int char_width = g.getFont().charWidth(text_array[idx]);
					g.drawChar(text_array[idx], draw_x, y, 20);
					if (highlight_info != null && idx >= highlight_info[0] && idx < highlight_info[1])
					{
						g.setColor(0xFFFF00);
						g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
					}
					if (pos_info != null && idx >= pos_info[0] && idx <= pos_info[1]) {
						g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
					}
					draw_x += char_width;
				}
				else if (idx == text_array.length - 2) {
					if ((text_array[(idx + 1)] >= '0') && (text_array[(idx + 1)] <= '9')) {
						idx++;
						int icon_index = text_array[idx] - '0';
						int icon_frames = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (icon_frames == 0) {
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						} else {
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						}
						draw_x += GameState.iconSprite.tileWidth;
					}
					else {
						g.setColor(default_color);
						if (color_ranges != null) {
							for (int k = 0, ranges_length = color_ranges.length; k < ranges_length; k++) {
								if (idx >= color_ranges[k][0] && idx <= color_ranges[k][1])
								{
									g.setColor(color_ranges[k][2]);
								}
							}
						}
						int char_width = g.getFont().charWidth(text_array[idx]);
						g.drawChar(text_array[idx], draw_x, y, 20);
						if (highlight_info != null && idx >= highlight_info[0] && idx < highlight_info[1]) {
							g.setColor(0xFFFF00);
							g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
						}
						if (pos_info != null && idx >= pos_info[0] && idx <= pos_info[1]) {
							g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
						}
						draw_x += char_width;
					}
				}
				else if ((text_array[(idx + 1)] >= '0') && (text_array[(idx + 1)] <= '9')) {
					if ((text_array[(idx + 2)] >= '0') && (text_array[(idx + 2)] <= '9') && (text_array[(idx + 1)] < '3')) {
						int icon_index = Integer.parseInt(String.valueOf(text_array[(idx + 1)]) + String.valueOf(text_array[(idx + 2)]));
						int icon_frames = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (icon_frames == 0) {
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						} else {
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						}
						idx += 2;
						draw_x += GameState.iconSprite.tileWidth;
					}
					else {
						int icon_index = text_array[(idx + 1)] - '0';
						int icon_frames = ChatChannel.charFrames[icon_index][(GameState.frameCounter % ChatChannel.charFrames[icon_index].length)];
						if (icon_frames == 0) {
							GameState.iconSprite.drawTile(g, draw_x, y, icon_index);
						} else {
							GameState.altIconSprite.drawTile(g, draw_x, y, icon_index);
						}
						idx++;
						draw_x += GameState.iconSprite.tileWidth;
					}
				}
				else {
					g.setColor(default_color);
					if (color_ranges != null) {
						for (int k = 0, ranges_length = color_ranges.length; k < ranges_length; k++) {
							if (idx >= color_ranges[k][0] && idx <= color_ranges[k][1])
							{
								g.setColor(color_ranges[k][2]);
							}
						}
					}
					int char_width = g.getFont().charWidth(text_array[idx]);
					g.drawChar(text_array[idx], draw_x, y, 20);
					if (highlight_info != null && idx >= highlight_info[0] && idx < highlight_info[1]) {
						g.setColor(0xFFFF00);
						g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
					}
					if (pos_info != null && idx >= pos_info[0] && idx <= pos_info[1]) {
						g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
					}
					draw_x += char_width;
				}
			}
			else {
				g.setColor(default_color);
				if (color_ranges != null) {
					for (int k = 0, ranges_length = color_ranges.length; k < ranges_length; k++) {
						if (idx >= color_ranges[k][0] && idx <= color_ranges[k][1])
						{
							g.setColor(color_ranges[k][2]);
						}
					}
				}
				int char_width = g.getFont().charWidth(text_array[idx]);
				g.drawChar(text_array[idx], draw_x, y, 20);
				if (highlight_info != null && idx >= highlight_info[0] && idx < highlight_info[1]) {
					g.setColor(0xFFFF00);
					g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
				}
				if (pos_info != null && idx >= pos_info[0] && idx <= pos_info[1]) {
					g.drawLine(draw_x, y + GameState.lineHeight, draw_x + char_width, y + GameState.lineHeight);
				}
				draw_x += char_width;
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		g.setClip(0, GameState.screenHeight - 57 - GameState.lineHeight * 3, GameState.screenWidth, GameState.lineHeight * 3);
		int idx;

		if (mode == 0)
		{
			int bg_y = GameState.screenHeight - 57 - background.getHeight();
			


			for (idx = 0; idx < tileCount; idx++) {
				AppUtils.drawImageTiled(g, background, idx * background.getWidth(), bg_y, background.getWidth(), GameState.lineHeight, 0);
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
				

				for (int sender_id = 0; sender_id < 2; sender_id++)
				{
					g.setColor(0x000000);
					g.drawLine(0, GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * (sender_id + 1), GameState.screenWidth, GameState.screenHeight - scrollOffset - 57 + GameState.lineHeight * (sender_id + 1));
				}
			}
		}
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	public static final void showMessage(String text, Vector[] msgData)
	{
		if (queuedTexts.length == 0) {
			chatY = GameState.screenHeight;
		}
		if (queuedTexts.length != 0)
			for (int sender = queuedTexts.length - 1; sender >= 0; sender--) {
				if (text.equals(queuedTexts[sender]))
					return;
			}
		queuedTexts = AppUtils.insertString(queuedTexts, queuedTexts.length, text);
		int[] color_array = buildColors((byte)7, text, msgData);
		queuedColors = AppUtils.insertRow(queuedColors, queuedColors.length, color_array);
		visibleLines = AppUtils.wrapText(queuedTexts[0], GameState.screenWidth - 4, GameState.font);
		currentColors = queuedColors[0];
		visibleColors = buildLineColors(visibleLines, currentColors);
	}
	
	private static int[][] buildLineColors(String[] lines, int[] colors)
	{
		int num_lines = lines.length;
		int offset = 0;

		for (int idx = 0; idx < num_lines; idx++) {
			int[] line_colors = new int[lines[idx].length()];
			System.arraycopy(colors, offset, line_colors, 0, line_colors.length);

			visibleColors = AppUtils.insertRow(visibleColors, visibleColors.length, line_colors);
			offset += line_colors.length;
		}


		
		return visibleColors;
	}
	
	public final void paintSystem(Graphics graphics)
	{
		
		// Each entry is {text, age}; entries are dropped once their age reaches 20
		if (systemMessages.size() != 0) {
			for (short idx = 0; idx < systemMessages.size(); 
				 idx = (short)(idx + 1)) {
				String[] temp_array = (String[])systemMessages.elementAt(idx);
				if (Integer.parseInt(temp_array[1]) != 20) {
					int numeric_val = Integer.parseInt(temp_array[1]);
					numeric_val++;
					temp_array[1] = Integer.toString(numeric_val);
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
		Font font = Font.getFont(0, 0, 0);
		graphics.setFont(font);
		for (short idx = 0; idx < systemMessages.size(); 
			 idx = (short)(idx + 1))
		{
			String[] temp_array = (String[])systemMessages.elementAt(idx);
			
			int text_x = (GameState.screenWidth - AppUtils.textWidth(temp_array[0], font)) / 2;
			int text_y = GameState.screenHeight / 3 + idx * 20;
			AppUtils.drawColoredText(graphics, temp_array[0], text_x + 1, text_y + 1, 1118481);
			AppUtils.drawColoredText(graphics, temp_array[0], text_x, text_y, 16711680);
		}
		
		graphics.setFont(GameState.font);
	}

	public static void paintChat(Graphics g)
	{
		if (queuedTexts.length == 0) {
			return;
		}
		if (queuedColors.length == 0) {
			return;
		}
		g.setClip(0, GameState.screenHeight - 114 - panelHeight, GameState.screenWidth, 57);
		int line_count = visibleLines.length;
		if (mode == 0)
		{
			

			for (int idx = 0; idx < line_count; idx++) {
				int draw_y = chatY - panelHeight - 57 + GameState.lineHeight * idx;
				drawColoredText(g, visibleLines[idx], visibleColors[idx], 2, draw_y, false);
			}
		}
		else
		{
			for (int idx = 0; idx < line_count; idx++) {
				int draw_y = chatY - panelHeight - 57 + GameState.lineHeight * idx;
				drawColoredText(g, visibleLines[idx], visibleColors[idx], 2, draw_y, false);
			}
		}
		
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	}
}
