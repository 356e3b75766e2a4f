/*
 * Keeps one shared sound controller that plays a short key tone when music is on and listens for
 * player events. It tracks a state byte: a device loss or error sets the state to -10 while
 * keeping the pending state and flag. An event arriving in state -1 resets everything.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {

    private static MusicPlayer instance = null;        // 静态实例
    public Player[] players = null;                    // 播放器数组
    private byte state = 0;                            // 播放状态
    private byte pendingState = -1;                    // 待播放状态
    private byte pendingFlag = 0;                      // 待播放标志

    /**
     * 获取单例实例
     *
     * @return MusicPlayer 实例
     */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public final void reset(byte type) {
        state = 0;
        pendingState = -1;
        pendingFlag = 0;
    }

    /**
     * 按键音：声音开启时响一声
     */
    public final void play() {
        if (!GameState.musicOn) {
            return;
        }
        try {
            // Plays MIDI note 84 for 30 ms at volume 40; any failure is ignored.
            Manager.playTone(84, 30, 40);
        } catch (Exception e) {
        }
    }

    public final void clear() {
        state = 0;
        pendingState = -1;
        pendingFlag = 0;
    }


    /**
     * Events are compared by reference with the PlayerListener constants. DEVICE_AVAILABLE only
     * acts in state -1, which it clears. A loss or error is ignored in state 0, clears state -1,
     * and in any other state clears everything, sets -10 and restores the pending values.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        try {
            if (event == PlayerListener.DEVICE_AVAILABLE) {
                if (state == -1) {
                    clear();
                    return;
                }
                if (state == -10) {
                    return;
                }
            } else if (event == PlayerListener.DEVICE_UNAVAILABLE || event == PlayerListener.ERROR) {
                if (state == -1) {
                    clear();
                    return;
                }
                if (state == 0) {
                    return;
                }
                byte lastState = pendingState;
                byte lastFlag = pendingFlag;
                clear();
                state = -10;
                pendingState = lastState;
                pendingFlag = lastFlag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
