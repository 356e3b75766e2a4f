/**
 * Runs a thread, started by the constructor, that polls the owning NetworkClient about every 100
 * ms. The loop ends when pollIncoming returns false or the thread field stops holding the running
 * thread; exceptions are printed and the loop continues.
 */
final class GameLoopThread implements Runnable {

    Thread thread;
    private final NetworkClient owner;

    GameLoopThread(NetworkClient client) {
        owner = client;
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        Thread current = Thread.currentThread();
        while (thread == current) {
            try {
                if (!NetworkClient.pollIncoming(owner)) {
                    thread = null;
                }
                synchronized (this) {
                    wait(100L);
                }
                Thread.yield();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
