/*
 * Checks the start delays from CirclePropagation and EdgePropagation for a 300 ms Fade over a
 * 600x600 FrameLayout. One 100x100 child is centred at (300,300) and another sits in the top-left
 * corner. The values for each getStartDelay call are captured by the propagation itself. Passing
 * them as end values means the view appears and gives a positive delay; passing them as start
 * values means it disappears and gives a negative one.
 */
package bundled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import propagation.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start delays of the propagations over a 600x600 scene root. */
@RunWith(RobolectricTestRunner.class)
public class PropagationTest {
    private FrameLayout root;
    private View centre;
    private View corner;
    private final Transition transition = new Fade().setDuration(300);

    @Before
    public void layOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        centre = child(250, 250);
        corner = child(0, 0);
        // The layout params make the root 600x600, and idling the looper runs the layout pass, so
        // the children have positions before any values are captured.
        activity.setContentView(root, new FrameLayout.LayoutParams(600, 600));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The top and left margins place the child; its size is fixed at 100x100.
     */
    private View child(int left, int top) {
        View view = new View(root.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.setMargins(left, top, 0, 0);
        root.addView(view, params);
        return view;
    }

    /**
     * Records the view's position into values, which getStartDelay later reads.
     */
    private TransitionValues capture(VisibilityPropagation propagation, View view) {
        TransitionValues values = new TransitionValues(view);
        propagation.captureValues(values);
        return values;
    }

    @Test
    public void circleDelayGrowsWithDistanceFromTheCentre() {
        CirclePropagation circle = new CirclePropagation();
        // (50,50) is 353.6 px from the centre; the diagonal is 848.5: 300 / 3 * 0.4167 = 42.
        assertEquals(42, circle.getStartDelay(root, transition, null, capture(circle, corner)));
        // The same values passed as start values mean the view is disappearing, which negates the
        // delay.
        assertEquals(-42, circle.getStartDelay(root, transition, capture(circle, corner), null));
        // The centre child's middle is the root's middle, (300,300), so the distance and the delay
        // are both 0.
        assertEquals(0, circle.getStartDelay(root, transition, null, capture(circle, centre)));
        // With no values at either end, there is no view to place, and the delay is 0.
        assertEquals(0, circle.getStartDelay(root, transition, null, null));
        // Start values captured as not visible (the Visibility transition's value is reused) mean appearing.
        TransitionValues invisible = new TransitionValues(corner);
        // The key belongs to the Visibility transition, so values captured by a Fade would carry
        // it.
        invisible.values.put("android:visibility:visibility", View.INVISIBLE);
        circle.captureValues(invisible);
        assertEquals(42, circle.getStartDelay(root, transition, invisible, capture(circle, corner)));

        // Moves the epicenter to the corner child's own rectangle on screen.
        transition.setEpicenterCallback(new Transition.EpicenterCallback() {
            @Override
            public Rect onGetEpicenter(Transition t) {
                int[] at = new int[2];
                corner.getLocationOnScreen(at);
                return new Rect(at[0], at[1], at[0] + 100, at[1] + 100);
            }
        });
        // The corner child now sits at the epicenter, so its distance and delay drop to 0.
        assertEquals(0, circle.getStartDelay(root, transition, null, capture(circle, corner)));
    }

    @Test
    public void edgeDelayFollowsTheGravity() {
        EdgePropagation edge = new EdgePropagation();
        // Captured once and reused, so only the gravity changes between the checks below.
        TransitionValues appearing = capture(edge, corner);
        // BOTTOM: 50 from the top plus 250 across from the centre, of 600: 300 / 3 * 0.5 = 50.
        assertEquals(50, edge.getStartDelay(root, transition, null, appearing));

        edge.setGravity(Gravity.START);
        // LEFT: 550 from the right edge plus 250 down, of 600 = 133.
        assertEquals(133, edge.getStartDelay(root, transition, null, appearing));
        edge.setGravity(Gravity.END);
        // RIGHT (left to right): 50 from the left edge plus 250 down, of 600 = 50.
        assertEquals(50, edge.getStartDelay(root, transition, null, appearing));
    }
}
