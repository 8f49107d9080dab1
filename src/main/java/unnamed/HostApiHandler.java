/*
 * Answers one host method call that arrives on a message channel. onMessage unpacks the argument
 * list and runs the method picked by the index fixed at construction. It sends the outcome back
 * through a ReplyCallback built around the channel's reply. Methods with a direct result reply at
 * once; the others receive the callback and reply when they finish.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Serves one host method on its channel: the index selects the method. The reply is [value], or
 * [error class, message, stack trace] when the method throws.
 */
public final class HostApiHandler implements MessageChannel.MessageHandler {
    public final BridgeHostApi api;
    public final int method;

    public HostApiHandler(BridgeHostApi api, int method) {
        this.api = api;
        this.method = method;
    }

    @Override
    public void onMessage(Object message, MessageChannel.Reply reply) {
        // Only the cases that take an argument (0, 5 and 14) read from this list.
        List<?> args = (List<?>) message;
        // Turns a ResultBox into the channel reply: wrapError when the box reports a failure,
        // otherwise wrapResult.
        ReplyCallback callback = result -> reply.reply(result.isFailure()
                ? wrapError((Throwable) result.value) : wrapResult(result.value));
        try {
            switch (method) {
                case 0: api.setAppIcon((String) args.get(0)); callback.reply(new ResultBox(null)); break;
                case 1: callback.reply(new ResultBox(api.getCurrentAppIcon())); break;
                // readVpnStatus, invoke, the permission calls and getInstalledApps get the
                // callback itself, so the api sends their reply, not this switch.
                case 2: api.readVpnStatus(callback); break;
                case 3: api.startVpn(); callback.reply(new ResultBox(null)); break;
                case 4: api.stopVpn(); callback.reply(new ResultBox(null)); break;
                case 5: api.invoke((String) args.get(0), callback); break;
                case 6: api.queryPlatformPermission(callback); break;
                case 7: api.requestPlatformPermission(callback); break;
                case 8: api.getInstalledApps(callback); break;
                case 9: callback.reply(new ResultBox(api.androidId())); break;
                case 10: callback.reply(new ResultBox(api.getTunFilesDir())); break;
                case 11: callback.reply(new ResultBox(api.networkType())); break;
                case 12: callback.reply(new ResultBox(api.useSystemExtension())); break;
                case 13: callback.reply(new ResultBox(api.queryLaunchAtLogin())); break;
                case 14: api.setLaunchAtLogin((Boolean) args.get(0)); callback.reply(new ResultBox(null)); break;
                case 15: api.openLaunchAtLoginSettings(); callback.reply(new ResultBox(null)); break;
                case 16: api.openNotificationSettings(); callback.reply(new ResultBox(null)); break;
                case 17: api.openVpnSettings(); callback.reply(new ResultBox(null)); break;
                case 18: callback.reply(new ResultBox(api.foreignVpnActive())); break;
                // Any index outside 0 to 18 lands here and serves vpnProfileInstalled.
                default: callback.reply(new ResultBox(api.vpnProfileInstalled())); break;
            }
        } catch (Throwable t) {
            // A throw from a method, or from the cast of its argument, is handed to the callback
            // instead of escaping onMessage.
            callback.reply(new ResultBox(t));
        }
    }

    public static List<Object> wrapResult(Object value) {
        // A one-element list, [null] for methods with no result.
        return Arrays.asList(value);
    }

    public static List<Object> wrapError(Throwable error) {
        // E.g. new IllegalStateException("x") with no cause gives ["IllegalStateException",
        // "java.lang.IllegalStateException: x", "Cause: null, Stacktrace: ..."].
        return Arrays.asList(error.getClass().getSimpleName(), error.toString(),
                "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error));
    }
}
