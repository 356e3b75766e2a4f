/**
 * State that lasts for one stay on a map; WorldMap resets it when a map is entered (3/1).
 * Nothing in the program keeps such state yet, so reset() has nothing to clear.
 */
final class MapSession {

    static void reset() {
    }
}
