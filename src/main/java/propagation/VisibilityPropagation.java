package propagation;

import android.view.View;

import androidx.transition.TransitionValues;

public abstract class VisibilityPropagation extends PropagationBase {

    private static final String PROPNAME_VISIBILITY = "android:visibilityPropagation:visibility";
    private static final String PROPNAME_VIEW_CENTER = "android:visibilityPropagation:center";

    private static final String[] VISIBILITY_PROPAGATION_VALUES = {
            PROPNAME_VISIBILITY,
            PROPNAME_VIEW_CENTER,
    };

    /**
     * Index 0 is x and 1 is y. The result is -1 when either the values or the stored center are
     * missing.
     */
    private static int getViewCoordinate(TransitionValues values, int coordinateIndex) {
        if (values == null) {
            return -1;
        }

        int[] coordinates = (int[]) values.values.get(PROPNAME_VIEW_CENTER);
        if (coordinates == null) {
            return -1;
        }
        return coordinates[coordinateIndex];
    }

    @Override
    public void captureValues(TransitionValues transitionValues) {
        View v = transitionValues.view;
        // Visibility already captured under the Visibility transition's key is reused; the view's
        // current visibility is read only as a fallback.
        Integer visibility = (Integer) transitionValues.values.get("android:visibility:visibility");
        if (visibility == null) {
            visibility = v.getVisibility();
        }
        transitionValues.values.put(PROPNAME_VISIBILITY, visibility);

        // Center is the screen location plus the rounded translation plus half the size. For
        // example, location (100, 200) with size 50x30 and no translation gives (125, 215).
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        loc[0] += Math.round(v.getTranslationX());
        loc[0] += v.getWidth() / 2;
        loc[1] += Math.round(v.getTranslationY());
        loc[1] += v.getHeight() / 2;
        transitionValues.values.put(PROPNAME_VIEW_CENTER, loc);
    }

    /**
     * Returns the visibility of the view in the supplied
     * TransitionValues, or View.GONE if the values are null
     * or don't contain visibility information.
     */
    public int getVisibility(TransitionValues values) {
        if (values == null) {
            return View.GONE;
        }
        Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
        return (visibility == null) ?  View.GONE : visibility;
    }

    @Override
    public String[] getTransitionProperties() {
        // The same static array is returned on every call, so callers must not modify it.
        return VISIBILITY_PROPAGATION_VALUES;
    }

    /**
     * Returns the screen x location of the center of the view in the supplied
     * TransitionValues, or -1 if it is not known.
     */
    public int getStartX(TransitionValues values) {
        return getViewCoordinate(values, 0);
    }

    /**
     * Returns the screen y location of the center of the view in the supplied
     * TransitionValues, or -1 if it is not known.
     */
    public int getStartY(TransitionValues values) {
        return getViewCoordinate(values, 1);
    }
}
