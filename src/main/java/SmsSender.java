import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * SmsSender.
 * Account security: bind (0), unbind (1) and find password (2) are
 * commands texted to the account service; the service answers by SMS.
 * The host has no messaging API, so the text goes to the service's
 * command address over HTTP.
 */
public final class SmsSender {

    // where the commands go on the account service
    public static String log = "/judgeserver/sms";
    // the last command was accepted
    public static boolean success = false;

    private static final String[] COMMANDS = { "BD", "JC", "ZH" };

    private static SmsSender instance = null;

    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }
        return instance;
    }

    public final void request(int code, String user, String password) {
        AppUtils.showWarning("正在发送...");
        new SmsSendThread(this, code, user, password).start();
    }

    public final DataBuffer buildRequest(int code, String user, String password) {
        StringBuffer text = new StringBuffer(COMMANDS[code]).append(' ').append(user);
        if (password != null) {
            text.append(' ').append(password);
        }
        DataBuffer request = new DataBuffer();
        try {
            request.writeBytes(text.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /** Sends the command text; success is set when the service takes it. */
    public static void send(DataBuffer request, String address, boolean text) {
        success = false;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open("http://" + Config.getInstance().judgeHost + address);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", text ? "text/plain; charset=UTF-8" : "application/octet-stream");
            byte[] body = request.toByteArray();
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.close();
            success = connection.getResponseCode() == HttpConnection.HTTP_OK;
        } catch (Exception e) {
            AppUtils.logDebug("sms command failed: " + e);
        } finally {
            try {
                if (connection != null) connection.close();
            } catch (Exception ignored) {
            }
        }
    }
}
