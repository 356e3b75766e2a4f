/*
 * Holds the account fields and client settings in one lazily created instance. It handles several
 * server messages by type code: it fills TitleMenuScreen's static server and role arrays, saves
 * pet, menu and font bytes, and switches the game state. beginLogin queues a raw header and then
 * the login message on NetworkClient. The account and forum methods build a query string with
 * buildUrl and hand it to a DebugLog task under the same type code, then execute it. Static fields
 * such as authToken, subGame, fromChannel, imei and testFlag feed into the URLs.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Config {

	/**
	 * Sent as-is in the login message and URL-encoded into the request URLs; username and password
	 * start as empty strings rather than null.
	 */
	public String username = "";

	public String nick;
	public String password = "";
	public String email;

	public static String appVersion = "";

	public String judgeHost = "203.0.113.10:80";

	/**
	 * Prefix for the judge requests; it already ends with '&', so buildUrl appends the first
	 * parameter without a separator.
	 */
	public String judgeUrlBase = "/judgeserver/judge?ver=2&";
	public static String subGame = "t2-1f";
	public static String imei = "";
	public static String testFlag = "";
	public static String reuserId = "";
	public static String fromChannel = "4ko1";
	public static String authToken = "";
	// the user key and token of the last login, and the client download page
	public String key = "";
	public static String token = "";
	public static String downloadUrl = "";
	// the login reply whose code goes to the game server once as the line type
	public DebugLog loginReply = null;

	public static byte mode = 0;
	/**
	 * Prefix for the forum requests of types 16 to 19; it ends with '?' for the same reason.
	 */
	private String judgeServletPath = "/judgeserver/dangleservlet?";

	private static Config instance = null;
	/**
	 * beginLogin sends these nine bytes verbatim and appends the server code byte after them.
	 */
	private byte[] loginHeader = { 0x00, 0x00, 0x00, 0x0a, (byte) 0x84, 0x00,
			0x00, 0x00, 0x00 };

	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/**
	 * Dispatches on the message type code. An unmatched type is ignored and its payload is left
	 * unread.
	 */
	public final void handleMessage(int type, DataBuffer message) {

		String name;
		String address;
		byte code;

		switch (type) {

		case 0x80010005:

			// 选服消息,+1以区别默认
			byte length = (byte) (message.readByte() + 1);

			TitleMenuScreen.serverNames = null;
			TitleMenuScreen.serverIds = null;
			TitleMenuScreen.serverCodes = null;

			// Each table has a single group, so every server sits in row 0.
			TitleMenuScreen.serverNames = new String[1][length];
			TitleMenuScreen.serverIds = new String[1][length];
			TitleMenuScreen.serverCodes = new byte[1][length];

			// Slot 0 gets only a name; its id stays null and its code stays 0.
			TitleMenuScreen.serverNames[0][0] = "测试服务器列表";

			for (int i = 1; i < length; i++) {
				name = message.readUTF();
				address = message.readUTF();
				code = message.readByte();
				TitleMenuScreen.serverNames[0][i] = name;
				TitleMenuScreen.serverIds[0][i] = "socket://" + address;
				TitleMenuScreen.serverCodes[0][i] = code;
			}

			// The current connection is closed before the game switches to state 5, where a server
			// is picked from these tables.
			NetworkClient.getInstance().close();

			GameState.setState((byte) 5);

			break;

		// Both answers carry the same role list layout, so both are read by readRoles.
		case 0x8001FFFF:
		case 0x80010006:
			readRoles(message);
			break;

		// Answers by sending message 0x10003 with the currently selected role.
		case 0x80110002:

			Packet pkt = new Packet(0x00010003);
			pkt.write(TitleMenuScreen.selectedRole);
			NetworkClient.getInstance().enqueueMessage(pkt);

			break;

		case 0x8001000D:
			// The payload is an int length followed by that many bytes. The same bytes are stored
			// under "petDatas" and then parsed into GameState.petAnimation.
			byte[] data = message.readBytes(message.readInt());
			AppUtils.saveBytes(data, "petDatas");
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin);

			GameState.petAnimation = Animation.readFromStream(din);

			break;

		case 0x80010007:
			AppUtils.logDebug("从服务器更新右键菜单");

			// Takes every byte from the current read position to the end of the buffer. An empty
			// remainder still gives an empty array that is saved.
			byte[] bytes = new byte[message.buffer.length - message.position];
			bytes = message.readBytes(bytes.length);

			AppUtils.saveBytes(bytes, "rightMenu");

			// Drops the cached panel scene after the new menu bytes are saved.
			GameScene.panelScene = null;

			break;

		case 0x80010008:
			AppUtils.logDebug("从服务器接收字库数据");

			// Length-prefixed like the pet data, then passed whole to GlyphFont.load.
			bytes = message.readBytes(message.readInt());
			GlyphFont.load(bytes);

			break;
		}
	}

	/**
	 * The role list (the game server's answer to the login 0x1FFFF and to
	 * 0x10006): byte count, then per slot int state (0 = empty), UTF name,
	 * int level, byte race (0-3, Palette.raceNames), byte sex (0-1), UTF
	 * title, UTF status ("" = can enter). It opens role select (18) on
	 * /ui/selectRole.ui, whose widgets 5 to 7 show the three roles, each a
	 * preview figure (kind 4, sex; frame set sex * 4 + race as in create
	 * role) facing front.
	 */
	private static void readRoles(DataBuffer message) {
		// The count sizes every role array. A count of 0 leaves them all empty, and the slot loop
		// below does nothing.
		byte count = message.readByte();
		TitleMenuScreen.roleSlots = new ProgressBarItem[count];
		TitleMenuScreen.roleStates = new int[count];
		TitleMenuScreen.roleNames = new String[count];
		TitleMenuScreen.roleLevels = new int[count];
		TitleMenuScreen.roleRaceIndexes = new byte[count];
		TitleMenuScreen.roleGenders = new byte[count];
		TitleMenuScreen.roleTitles = new String[count];
		TitleMenuScreen.roleGuilds = new String[count];
		for (int i = 0; i < count; i++) {
			TitleMenuScreen.roleStates[i] = message.readInt();
			TitleMenuScreen.roleNames[i] = message.readUTF();
			TitleMenuScreen.roleLevels[i] = message.readInt();
			TitleMenuScreen.roleRaceIndexes[i] = message.readByte();
			TitleMenuScreen.roleGenders[i] = message.readByte();
			TitleMenuScreen.roleTitles[i] = message.readUTF();
			TitleMenuScreen.roleGuilds[i] = message.readUTF();
		}
		// The state and UI must be loaded first, because the slots below are read from the items
		// of the new current screen. The count must not exceed the items from index 5 onward.
		GameState.setState((byte) 18);
		GameState.loadUi("/ui/selectRole.ui");
		for (int i = 0; i < count; i++) {
			ProgressBarItem slot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(5 + i);
			TitleMenuScreen.roleSlots[i] = slot;
			// A slot with state 0 keeps its widget but gets no figure.
			if (TitleMenuScreen.roleStates[i] != 0) {
				Character role = new Character((byte) 4, TitleMenuScreen.roleGenders[i]);
				// For sex 1 and race 2, the layer is (1 << 2) + 2 = 6.
				role.setLayer((byte) ((TitleMenuScreen.roleGenders[i] << 2) + TitleMenuScreen.roleRaceIndexes[i]));
				// Remaps part kind 4 with the mirrorTable row for the layer just set.
				role.remapParts((byte) 4, new byte[] { 0 }, new short[][] { Character.mirrorTable[role.getLayer()] });
				role.setDirection((byte) 3);
				role.setActionState((byte) 0);
				slot.child = role;
			}
		}
		// Runs only after every slot is assigned, so the restored selection and the role info both
		// see the filled widgets.
		TitleMenuScreen.restoreSelectedRole();
		TitleMenuScreen.refreshRoleInfo(GameState.currentScreen);
	}

	/**
	 * The order matters: the raw header goes out through enqueueBytes before the 0x10001 message,
	 * which carries the same server code, then the username and password.
	 */
	public final void beginLogin() {

		AppUtils.showWarning("等待认证中...");

		// First request authen
		Packet pkt = new Packet();

		pkt.write(new DataBuffer(loginHeader));
		pkt.writeByte(NetworkClient.serverCode);
		NetworkClient.getInstance().enqueueBytes(pkt);

		// then send login packet
		pkt = new Packet(0x00010001);
		pkt.writeByte(NetworkClient.serverCode);
		pkt.writeUTF(username);
		pkt.writeUTF(password);
		NetworkClient.getInstance().enqueueMessage(pkt);

	}

	/**
	 * Builds the path and query for a request type. An unmatched type returns the empty string.
	 * Username and password are URL-encoded; imei, testFlag, reuserId and authToken are inserted
	 * as they are.
	 */
	private String buildUrl(boolean crypt, int type) {

		String url = "";
		switch (type) {

		// Type 0 (register) sends cmd=r and ends with reuid.
		case 0:
			url = judgeUrlBase + "usr=" + AppUtils.urlEncode(username) + "&pwd=" + AppUtils.urlEncode(password)
					+ "&cmd=r" + "&game=" + "tian2" + "&subgame=" + subGame
					+ "&from=" + fromChannel + "&cver="
					+ GameState.getVersion(Palette.version) + "&jar="
					+ "TJ2_M.jar" + "&imei=" + imei + "&charged=" + "&istest="
					+ testFlag + "&reuid=" + reuserId;

			break;
		// Type 1 (login) sends cmd=l and ends with the auth token instead of reuid.
		case 1:
			try {
				if (authToken.equals("dl")) {
					url = judgeUrlBase + "usr=" + AppUtils.urlEncode(username) + "&pwd="
							+ AppUtils.urlEncode(password) + "&cmd=l"
							+ "&game=" + "tian2" + "&subgame=" + subGame
							+ "&from=" + fromChannel + "&cver="
							+ GameState.getVersion(Palette.version) + "&jar="
							+ "TJ2_M.jar" + "&imei=" + imei + "&charged="
							+ "&istest=" + testFlag + "&auth=" + authToken;
				} else {
					url = judgeUrlBase + "usr=" + AppUtils.urlEncode(username) + "&pwd=" + AppUtils.urlEncode(password)
							+ "&cmd=l" + "&game=" + "tian2" + "&subgame="
							+ subGame + "&from=" + fromChannel + "&cver="
							+ GameState.getVersion(Palette.version) + "&jar="
							+ "TJ2_M.jar" + "&imei=" + imei + "&charged="
							+ "&istest=" + testFlag + "&auth=" + authToken;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Type 11 (quick register) sends no username or password.
		case 11:

			url = judgeUrlBase + "cmd=k" + "&game=" + "tian2" + "&subgame="
					+ subGame + "&from=" + fromChannel + "&cver="
					+ GameState.getVersion(Palette.version) + "&jar="
					+ "TJ2_M.jar" + "&imei=" + imei + "&reuid=" + reuserId;

			break;

		// Type 5 uses its own path and game name, and ends with an empty dest parameter.
		case 5:
			url = "/reportip/r.jsp?" + "usr=" + AppUtils.urlEncode(username) + "&game=tianjie"
					+ "&from=" + fromChannel + "&cver="
					+ GameState.getVersion(Palette.version) + "&jar="
					+ "TJ2_M.jar" + "&dest=";

			break;

		case 6:
			url = judgeUrlBase + "cmd=s" + "&game=" + "tian2";

			break;

		// With no auth token, the encoded username goes in uname and mid is empty. With a token,
		// uname is empty and the username goes in mid. Types 17 to 19 follow the same split.
		case 16:
			if ("".equals(Config.authToken)) {
				url = judgeServletPath + "cmd=l" + "&pno="
						+ PetMenuHandler.getInstance().pageNumber + "&pszie="
						+ PetMenuHandler.itemCount + "&uname="
						+ AppUtils.urlEncode(username) + "&mid=&pwd="
						+ AppUtils.urlEncode(password) + "&auth="
						+ Config.authToken + "&sname=" + "&encode=iso-8859-1";
			} else {
				url = judgeServletPath
						+ "cmd=l" + "&pno="
						+ PetMenuHandler.getInstance().pageNumber + "&pszie="
						+ PetMenuHandler.itemCount + "&uname=" + "&mid="
						+ AppUtils.urlEncode(username) + "&pwd="
						+ AppUtils.urlEncode(password)
						+ "&auth=" + Config.authToken + "&sname=" + ""
						+ "&encode=iso-8859-1";
			}
			break;

		case 17:

			if ("".equals(Config.authToken)) {
				url = judgeServletPath + "cmd=r" + "&topic="
						+ PetMenuHandler.getInstance().topicId
						+ "&uname=" + AppUtils.urlEncode(username) + "&mid=&pwd="
						+ AppUtils.urlEncode(password) + "&auth="
						+ Config.authToken + "&sname=" + "&encode=iso-8859-1";
			} else {
				url = judgeServletPath + "cmd=r" + "&topic="
						+ PetMenuHandler.getInstance().topicId
						+ "&uname=" + "&mid="
						+ AppUtils.urlEncode(username) + "&pwd="
						+ AppUtils.urlEncode(password)
						+ "&auth=" + Config.authToken + "&sname=" + ""
						+ "&encode=iso-8859-1";
			}
			break;

		case 18:

			if ("".equals(Config.authToken)) {
				url = judgeServletPath + "cmd=h" + "&topic="
						+ PetMenuHandler.getInstance().topicId
						+ "&uname=" + AppUtils.urlEncode(username) + "&mid=&pwd="
						+ AppUtils.urlEncode(password) + "&auth="
						+ Config.authToken + "&sname=" + "&encode=iso-8859-1";
			} else {
				url = judgeServletPath + "cmd=h" + "&topic="
						+ PetMenuHandler.getInstance().topicId
						+ "&uname=" + "&mid="
						+ AppUtils.urlEncode(username) + "&pwd="
						+ AppUtils.urlEncode(password)
						+ "&auth=" + Config.authToken + "&sname=" + ""
						+ "&encode=iso-8859-1";
			}
			break;

		case 19:

			if ("".equals(Config.authToken)) {
				url = judgeServletPath + "cmd=w&himg=false&uname="
						+ AppUtils.urlEncode(username) + "&mid=&pwd="
						+ AppUtils.urlEncode(password) + "&auth="
						+ Config.authToken + "&sname=" + "&encode=iso-8859-1";
			} else {
				url = judgeServletPath + "cmd=w&himg=false"
						+ "&uname=" + "&mid="
						+ AppUtils.urlEncode(username) + "&pwd="
						+ AppUtils.urlEncode(password)
						+ "&auth=" + Config.authToken + "&sname=" + ""
						+ "&encode=iso-8859-1";
			}
			break;
		}
		return url;
	}

	/**
	 * Holds the latest login, forum and account-security task. Register, quick register and
	 * password change keep their tasks local.
	 */
	DebugLog requestTask;

	/**
	 * Uses URL type 1 with task code 1, the same number on both sides, as every request method
	 * here does.
	 */
	final void beginAuthentication() {
		AppUtils.showWarning("等待认证中...");

		String url = buildUrl(false, 1);

		requestTask = new DebugLog(judgeHost, url, (byte) 2, 1);
		requestTask.execute();
	}

	final void changePassword(String newPassword) {
		// When testFlag trims to "1", a dialog is shown and no request is sent. register and
		// quickRegister apply the same check.
		if ("1".equals(testFlag.trim())) {

			GameDialog.openDialog((byte) 0, "温馨提示",
					"测试人员没有修改密码的权限", "确定", "", -1, -2);

		} else {
			AppUtils.showWarning("等待认证中...");

			// The new password goes URL-encoded in topd, alongside the current credentials.
			String url = judgeUrlBase + "cmd=c&" + "usr=" + AppUtils.urlEncode(username) + "&pwd="
					+ AppUtils.urlEncode(password) + "&topd=" + AppUtils.urlEncode(newPassword);

			DebugLog task = new DebugLog(judgeHost, url, (byte) 2, 2);

			task.execute();
		}
	}

	final void register() {

		if ("1".equals(testFlag.trim())) {

			GameDialog.openDialog((byte) 0, "温馨提示", "测试人员不能注册",
					"确定", "", -1, -2);

		} else {
			AppUtils.showWarning("等待认证中...");

			String url = buildUrl(false, 0);

			DebugLog task = new DebugLog(judgeHost, url, (byte) 2, 0);

			task.execute();
		}
	}

	final void quickRegister() {
		if ("1".equals(testFlag.trim())) {

			GameDialog.openDialog((byte) 0, "温馨提示", "测试人员不能注册",
					"确定", "", -1, -2);

		} else {
			AppUtils.showWarning("等待认证中...");

			// Forces the wait warning to be drawn before the request starts, since serviceRepaints
			// blocks until pending repaints are done.
			GameState.canvas.repaint();
			GameState.canvas.serviceRepaints();

			String url = buildUrl(false, 11);

			DebugLog task = new DebugLog(judgeHost, url, (byte) 2, 11);

			task.execute();
		}
	}

	final void requestPageList() {

		// The four forum requests set the busy flag instead of showing a warning, and they pass
		// task byte 10 where the account requests pass 2.
		GameState.setBusy(true);

		String url = buildUrl(false, 16);

		requestTask = new DebugLog(judgeHost, url, (byte) 10, 16);
		requestTask.execute();
	}

	final void requestTopic() {

		GameState.setBusy(true);

		String url = buildUrl(false, 17);

		requestTask = new DebugLog(judgeHost, url, (byte) 10, 17);
		requestTask.execute();
	}

	final void postReply() {

		GameState.setBusy(true);

		String url = buildUrl(false, 18);

		requestTask = new DebugLog(judgeHost, url, (byte) 10, 18);
		requestTask.execute();
	}

	final void postTopic() {

		GameState.setBusy(true);

		String url = buildUrl(false, 19);

		requestTask = new DebugLog(judgeHost, url, (byte) 10, 19);
		requestTask.execute();
	}
	
	final void openAccountSecurity() {
		
		// If DebugLog.result already holds non-blank text, the game goes straight to state 17 and
		// sends no type 6 request.
		if (DebugLog.result != null && !"".equals(DebugLog.result.trim())) {
			AppUtils.showWarning("请稍候...");
			GameState.setState((byte) 17);
		} else {
			AppUtils.showWarning("请稍候...");
			String url = buildUrl(false, 6);

			requestTask = new DebugLog(judgeHost, url, (byte) 2, 6);

			requestTask.execute();
		}
		
	}

	public static void showDownloadDialog(String message) {

		GameDialog.openDialog((byte) 0, "温馨提示", message, "下载", "返回",
				0x11000C, -1);
	}

	/**
	 * The second button carries code 0x1FFFF, whose answer 0x8001FFFF handleMessage reads as the
	 * role list.
	 */
	public static void showContinueDialog(String message) {

		GameDialog.openDialog((byte) 0, "温馨提示", message, "下载", "继续",
				0x11000C, 0x1FFFF);
	}
}
