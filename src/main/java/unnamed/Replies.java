/*
 * Hands a result to a callback directly, on the caller's thread.
 */
package unnamed;

public abstract class Replies {
    public static void deliver(ResultBox result, ReplyCallback callback) {
        callback.reply(result);
    }
}
