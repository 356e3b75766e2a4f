/**
 * MessageHandler.
 * Module 2: dialogs the server sends. Each record is queued in
 * GameState.pendingMessages and opened by GameDialog.processQueue when
 * its first byte allows (0: at once, 1: once in the world).
 */
public final class MessageHandler {

    private static MessageHandler instance = null;

    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public static void handleMessage(int type, DataBuffer message) {
        // 0x80020001: [int length][dialog record]
        byte[] record = message.readBytes(message.readInt());
        GameState.pendingMessages = AppUtils.insertByteRow(GameState.pendingMessages, GameState.pendingMessages.length, record);
        NetworkClient.getInstance().busy = false;
        GameState.setBusy(false);
    }
}
