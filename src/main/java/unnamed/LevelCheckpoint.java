/*
 * A LevelState subtype that adds nothing to the level it stores.
 */
package unnamed;

public final class LevelCheckpoint extends LevelState {
    public LevelCheckpoint(int level) {
        super(level);
    }
}
