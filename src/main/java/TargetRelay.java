/**
 * Holds the target a pet attack (0x18000A) was sent for.
 */
final class TargetRelay {

    private static TargetRelay instance = null;
    public Actor pendingTarget = null;

    public static TargetRelay getInstance() {
        if (instance == null) {
            instance = new TargetRelay();
        }
        return instance;
    }
}
