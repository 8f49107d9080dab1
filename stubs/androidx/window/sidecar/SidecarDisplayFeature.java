package androidx.window.sidecar;

import android.graphics.Rect;

/** Stand-in for the window sidecar's display feature: its bounds. */
public final class SidecarDisplayFeature {
    private Rect rect = new Rect();

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
