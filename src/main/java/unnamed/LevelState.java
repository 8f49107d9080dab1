/*
 * Stores one level number that never changes after construction.
 */
package unnamed;

public class LevelState {
    public final int level;

    public LevelState(int level) {
        this.level = level;
    }
}
