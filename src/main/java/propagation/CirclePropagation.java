/*
 * Delays each view's transition start in proportion to its distance from the epicenter, so the
 * effect spreads out in a circle. The epicenter is the transition's epicenter rect centre, or else
 * the scene root's on-screen centre. Distance is divided by the scene root's diagonal, then scaled
 * by the duration and by propagationSpeed. Views that are disappearing get negative delays.
 */
package propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class CirclePropagation extends VisibilityPropagation {

    private float propagationSpeed = 3.0f;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues,
            TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }

        int directionMultiplier = 1;
        TransitionValues positionValues = endValues;

        // A view with no end values, or one that starts visible, is treated as disappearing. Its
        // start position is used and the delay sign is flipped.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            positionValues = startValues;
            directionMultiplier = -1;
        }

        int viewX = getStartX(positionValues);
        int viewY = getStartY(positionValues);

        Rect epicenter = transition.getEpicenter();
        int x;
        int y;

        // The fallback centre is the scene root's screen origin plus half its size (integer
        // division) plus its translation.
        if (epicenter != null) {
            x = epicenter.centerX();
            y = epicenter.centerY();
        } else {
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            x = Math.round(loc[0] + (sceneRoot.getWidth() / 2) + sceneRoot.getTranslationX());
            y = Math.round(loc[1] + (sceneRoot.getHeight() / 2) + sceneRoot.getTranslationY());
        }

        float distance = distance(viewX, viewY, x, y);
        float maxDistance = distance(0, 0, sceneRoot.getWidth(), sceneRoot.getHeight());
        float distanceFraction = distance / maxDistance;

        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        // Worked example: duration 300, speed 3, fraction 0.5 gives 300 × 1 / 3 × 0.5 = 50 ms. For
        // a disappearing view it gives −50. An unset (negative) duration counts as 300.
        return Math.round(duration * directionMultiplier / propagationSpeed * distanceFraction);
    }

    /**
     * Returns the euclidean distance between (x1, y1) and (x2, y2).
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }
}
