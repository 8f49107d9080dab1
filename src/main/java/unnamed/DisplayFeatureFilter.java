/*
 * A one-argument predicate transform over sidecar display features; it yields true when the
 * feature's rectangle has any area along either axis.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

/**
 * Keeps only display features with a non-zero width or height.
 */
public final class DisplayFeatureFilter extends TransformBase implements Transform {
    public static final DisplayFeatureFilter instance = new DisplayFeatureFilter(1);

    /**
     * A 0 by 5 rectangle gives true; only a 0 by 0 rectangle gives false.
     */
    public final Boolean hasArea(SidecarDisplayFeature feature) {
        return feature.getRect().width() != 0 || feature.getRect().height() != 0;
    }

    @Override
    public final Object transform(Object input) {
        return hasArea((SidecarDisplayFeature) input);
    }

    public DisplayFeatureFilter(int arity) {
        super(arity);
    }
}
