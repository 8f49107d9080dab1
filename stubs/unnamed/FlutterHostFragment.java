package unnamed;

import android.app.Fragment;

/** Stand-in for the Flutter fragment; its delegate tells whether its host provides the engine. */
public class FlutterHostFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean hostProvidedEngine;
    }
}
