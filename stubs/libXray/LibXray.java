package libXray;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DnsBridge;

/**
 * Stand-in for the Xray core (libXray). It runs no proxy: it keeps whether a core runs, the config
 * it runs and the DNS it was given, and answers invoke requests in the core's JSON form,
 * {"success": bool, "error": text} with {"data": {"running": bool}} for the state. A run whose
 * config is not JSON is refused.
 */
public final class LibXray {
    public static boolean running;
    public static String config;
    public static String dns;

    public static synchronized String invoke(String request) {
        try {
            JSONObject call = new JSONObject(request);
            switch (call.getString("command")) {
                case "runXray": {
                    JSONObject payload = call.optJSONObject("payload");
                    String json = payload != null ? payload.optString("json", "") : "";
                    new JSONObject(json);
                    config = json;
                    running = true;
                    return answer(true, null, null);
                }
                case "stopXray":
                    running = false;
                    config = null;
                    return answer(true, null, null);
                case "getXrayState":
                    return answer(true, null, new JSONObject().put("running", running));
                default:
                    return answer(false, "unknown command " + call.getString("command"), null);
            }
        } catch (JSONException e) {
            return answer(false, e.getMessage(), null);
        }
    }

    public static synchronized void setDNS(DnsBridge controller, String server) {
        dns = server;
    }

    public static synchronized void resetDNS() {
        dns = null;
    }

    private static String answer(boolean success, String error, JSONObject data) {
        try {
            JSONObject answer = new JSONObject().put("success", success).put("error", error != null ? error : JSONObject.NULL);
            return (data != null ? answer.put("data", data) : answer).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
