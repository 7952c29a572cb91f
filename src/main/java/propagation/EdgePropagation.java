/*
 * Delays each view's transition start in proportion to its distance from one edge of the scene
 * root, chosen by gravity. That distance is measured along the gravity axis, plus the view's
 * offset across that axis from the epicenter. The total is divided by the scene root's width or
 * height, then scaled by the duration and by propagationSpeed. Views that are disappearing get
 * negative delays.
 */
package propagation;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * This {@link PropagationBase} calculates the start delay based on the distance
 * (in the given gravity) from the center of the View being transitioned to the edge.
 */
public class EdgePropagation extends VisibilityPropagation {

    private float propagationSpeed = 3.0f;
    private int gravity = Gravity.BOTTOM;

    /**
     * Sets the gravity used to calculate the distance to the edge.
     * The default propagation edge is the bottom.
     *
     * @param edge The gravity used for the transition start delay calculations.
     */
    public void setGravity(int edge) {
        gravity = edge;
    }

    private int getEdgeDistance(View nonEpicenterView, int viewX, int viewY, int epicenterX,
            int epicenterY, int sceneRootLeft, int sceneRootTop, int sceneRootRight,
            int sceneRootBottom) {

        // START and END are turned into LEFT or RIGHT using the given view's layout direction. In
        // RTL, START becomes RIGHT.
        int gravity = this.gravity;
        if (gravity == Gravity.START) {
            gravity = (ViewCompat.getLayoutDirection(nonEpicenterView) ==
                    ViewCompat.LAYOUT_DIRECTION_RTL) ?
                    Gravity.RIGHT : Gravity.LEFT;
        } else if (gravity == Gravity.END) {
            gravity = (ViewCompat.getLayoutDirection(nonEpicenterView) ==
                    ViewCompat.LAYOUT_DIRECTION_RTL) ?
                    Gravity.LEFT : Gravity.RIGHT;
        }

        int distance = 0;
        // LEFT measures from the right edge, TOP from the bottom, RIGHT from the left and BOTTOM
        // from the top. Each adds the offset across that axis from the epicenter. Any other
        // gravity value leaves the distance at 0, which gives no delay.
        switch (gravity) {
            case Gravity.LEFT:
                distance = sceneRootRight - viewX + Math.abs(epicenterY - viewY);
                break;
            case Gravity.TOP:
                distance = sceneRootBottom - viewY + Math.abs(epicenterX - viewX);
                break;
            case Gravity.RIGHT:
                distance = viewX - sceneRootLeft + Math.abs(epicenterY - viewY);
                break;
            case Gravity.BOTTOM:
                distance = viewY - sceneRootTop + Math.abs(epicenterX - viewX);
                break;
        }
        return distance;
    }

    /**
     * This checks the unresolved gravity field, so START and END count as horizontal and divide by
     * the width.
     */
    private int getSideLength(ViewGroup sceneRoot) {
        if (gravity == Gravity.LEFT
                || gravity == Gravity.RIGHT
                || gravity == Gravity.START
                || gravity == Gravity.END) {
            return sceneRoot.getWidth();
        }
        return sceneRoot.getHeight();
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues,
            TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = 1;
        TransitionValues positionValues = endValues;

        Rect epicenter = transition.getEpicenter();
        // A view with no end values, or one that starts visible, uses its start position and gets
        // a negative delay.
        if (endValues == null || getVisibility(startValues) == View.VISIBLE) {
            positionValues = startValues;
            directionMultiplier = -1;
        }

        int viewX = getStartX(positionValues);
        int viewY = getStartY(positionValues);

        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);

        // Scene-root bounds are in screen coordinates including translation, matching the view
        // centres captured by VisibilityPropagation.
        int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        int top = loc[1] + Math.round(sceneRoot.getTranslationY());
        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();

        int epicenterX;
        int epicenterY;

        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        } else {
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }

        float distanceFraction = getEdgeDistance(sceneRoot, viewX, viewY,
                epicenterX, epicenterY, left, top, right, bottom);
        // Worked example: BOTTOM, top 0, height 1000, viewY 800, viewX 300, epicenterX 500 gives
        // 800 + 200 = 1000, so the fraction is 1.0 and the delay is 300 / 3 × 1 = 100 ms. The
        // cross-axis term can push the fraction above 1.
        float fractionOfSide = distanceFraction / getSideLength(sceneRoot);

        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }

        return Math.round(duration * directionMultiplier / propagationSpeed * fractionOfSide);
    }
}
