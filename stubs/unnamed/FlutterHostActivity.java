package unnamed;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter host activity: onCreate creates the engine and calls
 * configureFlutterEngine, as the embedding does. It also keeps the activity-result launchers that
 * were registered with it and hands each result to its callback.
 */
public abstract class FlutterHostActivity extends HostActivity {
    public FlutterHostFragment fragment;
    public final Controller hostState = new Controller();
    public FlutterRuntime flutterEngine;
    private final List<ActivityLauncher> launchers = new ArrayList<>();

    public abstract void configureFlutterEngine(FlutterRuntime flutterEngine);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostState.host = new FlutterHost(getFragmentManager());
        flutterEngine = new FlutterRuntime(this);
        configureFlutterEngine(flutterEngine);
    }

    public final ActivityLauncher registerForResult(ResultCallback callback, ResultContract contract) {
        // Request codes here count up from 0x1000 in registration order, so the third launcher
        // gets 0x1002, while androidx's registry picks random codes of at least 0x10000.
        ActivityLauncher launcher = new ActivityLauncher(this, 0x1000 + launchers.size(), callback, contract);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLauncher launcher : launchers) {
            if (launcher.requestCode == requestCode) {
                Instrumentation.ActivityResult result = launcher.contract.parseResult(resultCode, data);
                launcher.callback.invoke(result);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static final class Controller {
        public Object host;
    }
}
