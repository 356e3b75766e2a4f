/*
 * Runs an account-service HTTP GET on a worker thread and hands the parsed reply to the game
 * thread. execute() starts run(), which retries fetch() and then queues the request in the shared
 * static finished Vector whether or not it succeeded. deliver() drains that queue and calls
 * handle(), which clears the busy flag and acts by request type: storing login data, credentials,
 * the bound flag or board posts, or showing the reply's message. A null reply always ends in a
 * connection-failure dialog.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * DebugLog.
 * A request to the account service: an HTTP GET to the judge host on its
 * own thread; the game thread then does with the reply what the request
 * type asks (deliver(), once a frame).
 * The reply is text, one "key=value" pair a line; the first two pairs are
 * code (0 = done) and msg.
 */
public final class DebugLog implements Runnable {

    // the reply of the last account-security check, or "true" after a command was sent
    public static String result = null;

    private String host;
    private String url;
    /**
     * Number of fetch attempts; with 0, no request is made and the failure dialog is shown.
     */
    private byte tries;
    private int type;
    /**
     * Stays -1 until a reply has been parsed.
     */
    public int code = -1;
    /**
     * Null until a fetch returns at least two key=value pairs.
     */
    private String[][] reply;
    // requests whose answer (or failure) is waiting for the game thread
    private static Vector finished = new Vector();

    public DebugLog(String host, String url, byte tries, int type) {
        this.host = host;
        this.url = url;
        this.tries = tries;
        this.type = type;
    }

    public final void execute() {
        new Thread(this).start();
    }

    public static void setResult(String value) {
        result = value;
    }

    public final void run() {
        // Stops at the first non-null reply or after tries attempts. For example, with tries 3 and
        // a failed first fetch, a successful second fetch ends the loop after two attempts.
        for (int i = 0; i < this.tries && this.reply == null; i++) {
            this.reply = fetch();
        }
        // Queued even on failure, so the game thread can report it. Vector's methods are
        // synchronized.
        finished.addElement(this);
    }

    /** Handles the finished requests on the game thread. */
    public static void deliver() {
        while (finished.size() > 0) {
            DebugLog task = (DebugLog) finished.elementAt(0);
            // Removed before handling, so each request is handled once, in the order the threads
            // finished.
            finished.removeElementAt(0);
            task.handle(task.reply);
        }
    }

    private void handle(String[][] reply) {
        GameState.setBusy(false);
        if (reply == null) {
            GameDialog.openDialog((byte) 0, "温馨提示", "连接服务器失败，请检查网络设置", "确定", "", -1, -2);
            return;
        }
        // code and msg are read by position, the first and second pairs, not by key.
        this.code = Integer.parseInt(reply[0][1]);
        String message = reply[1][1];
        switch (this.type) {
        case 1:
            // Codes 0, 1 and 2 all store the key, token, download url and server list before
            // choosing the dialog below.
            if (this.code == 0 || this.code == 1 || this.code == 2) {
                Config.getInstance().key = valueOf(reply, "key");
                Config.token = valueOf(reply, "token");
                Config.downloadUrl = valueOf(reply, "url");
                Config.getInstance().loginReply = this;
                readServers(reply);
            }
            if (this.code == 1) {
                Config.showContinueDialog(message);
            } else if (this.code == 2) {
                Config.showDownloadDialog(message);
            } else if (this.code == 0) {
                TitleMenuScreen.submitLogin();
            } else {
                showMessage(message);
            }
            return;
        case 11:
            if (this.code == 0) {
                Config.getInstance().username = valueOf(reply, "usr");
                Config.getInstance().password = valueOf(reply, "pwd");
                // the login screen shows the saved account: the new one
                TitleMenuScreen.saveCredentials();
                GameState.setState((byte) 4);
            }
            showMessage(message);
            return;
        case 6:
            if (this.code == 0) {
                // The account counts as bound only when the bound value is exactly "1".
                result = valueOf(reply, "bound");
                AccountStatus.bound = "1".equals(result);
                GameState.setState((byte) 17);
            } else {
                showMessage(message);
            }
            return;
        case 16:
            if (this.code == 0) {
                PetMenuHandler.loadPostList(reply);
            } else {
                showMessage(message);
            }
            return;
        case 17:
        case 18:
            if (this.code == 0) {
                PetMenuHandler.getInstance().showPostInfo(reply);
            } else {
                showMessage(message);
            }
            return;
        default:
            // Any other type moves to state 4 on success, except type 19, and always shows the
            // message.
            if (this.code == 0 && this.type != 19) {
                GameState.setState((byte) 4);
            }
            showMessage(message);
        }
    }

    private static void showMessage(String message) {
        GameDialog.openDialog((byte) 0, "温馨提示", message, "确定", "", -1, -2);
    }

    private String[][] fetch() {
        HttpConnection connection = null;
        DataInputStream in = null;
        try {
            String address = "http://" + this.host + this.url;
            if (this.type == 18 || this.type == 19) {
                // a reply (18) or a new topic (19) carries the text written on the board screen
                PetMenuHandler board = PetMenuHandler.getInstance();
                // The parameters are appended with '&', so url is expected to already carry a
                // query.
                address += "&title=" + AppUtils.urlEncode(board.title) + "&body=" + AppUtils.urlEncode(board.content);
            }
            connection = (HttpConnection) Connector.open(address);
            connection.setRequestMethod(HttpConnection.GET);
            // A non-200 status is treated like a failed attempt and counts against tries.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openDataInputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            int read;
            // When the buffer fills it doubles, for example from 1024 to 2048 bytes, before the
            // next read. The loop ends when read returns -1 or 0.
            while ((read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
                if (length == buffer.length) {
                    byte[] grown = new byte[length * 2];
                    System.arraycopy(buffer, 0, grown, 0, length);
                    buffer = grown;
                }
            }
            // A body yielding fewer than two pairs gives null here, so it is retried too.
            return parse(new String(buffer, 0, length, "UTF-8"));
        } catch (Exception e) {
            // Any exception is logged and counts as a failed attempt.
            AppUtils.logDebug("judge request failed: " + e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Splits the reply into its key=value lines, in order. */
    static String[][] parse(String text) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            // Trimming removes a trailing carriage return. Lines with no '=' or starting with '='
            // are skipped, and the value keeps any later '='. For example, "code=0\nmsg=ok" gives
            // {code,0},{msg,ok}.
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0) {
                lines.addElement(new String[] { line.substring(0, eq), line.substring(eq + 1) });
            }
            start = end + 1;
        }
        if (lines.size() < 2) {
            return null;
        }
        String[][] pairs = new String[lines.size()][];
        lines.copyInto(pairs);
        return pairs;
    }

    private static String valueOf(String[][] reply, String key) {
        for (int i = 0; i < reply.length; i++) {
            // The first matching key wins; an absent key yields "".
            if (reply[i][0].equals(key)) return reply[i][1];
        }
        return "";
    }

    /** The servers of a login reply, "server=name,host:port,code", as one group. */
    private static void readServers(String[][] reply) {
        Vector servers = new Vector();
        for (int i = 0; i < reply.length; i++) {
            if (reply[i][0].equals("server")) servers.addElement(reply[i][1]);
        }
        // With no server pairs, the previous server lists are left as they were.
        if (servers.size() == 0) {
            return;
        }
        int length = servers.size() + 1;
        // Index 0 of the single group holds the list title, so n servers fill indices 1 to n.
        TitleMenuScreen.serverNames = new String[1][length];
        TitleMenuScreen.serverIds = new String[1][length];
        TitleMenuScreen.serverCodes = new byte[1][length];
        TitleMenuScreen.serverNames[0][0] = "服务器列表";
        for (int i = 1; i < length; i++) {
            String entry = (String) servers.elementAt(i - 1);
            int firstComma = entry.indexOf(',');
            int secondComma = entry.indexOf(',', firstComma + 1);
            TitleMenuScreen.serverNames[0][i] = entry.substring(0, firstComma);
            TitleMenuScreen.serverIds[0][i] = "socket://" + entry.substring(firstComma + 1, secondComma);
            TitleMenuScreen.serverCodes[0][i] = Byte.parseByte(entry.substring(secondComma + 1));
        }
    }
}
