/*
 * Launches MainActivity under Robolectric and registers a Dart-side handler on the engine's
 * vpnStatusChanged channel. It then drains the main looper and expects exactly one message to have
 * been published there. The handler records each message, prints it and replies with an empty
 * list.
 */
package pro.zenravik.app;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageChannel;
import unnamed.MessageCodecs;

/**
 * The README's start command: Android launches MainActivity, the Dart side listens for
 * vpnStatusChanged, and every message published to it is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launchesMainActivityAndPrintsWhatItPublished() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> published = new ArrayList<>();
        // The channel name and codec must match what the app sends with, otherwise the handler
        // never fires and the count stays at zero.
        new MessageChannel(activity.flutterEngine.dartExecutor,
                "dev.flutter.pigeon.zenravik.BridgeFlutterApi.vpnStatusChanged", MessageCodecs.codec(), null)
                .setHandler((message, reply) -> {
                    published.add(message);
                    System.out.println("published to Dart: vpnStatusChanged " + message);
                    reply.reply(new ArrayList<>());
                });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, published.size());
    }
}
