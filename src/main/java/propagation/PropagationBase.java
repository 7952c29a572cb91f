/*
 * The contract for a transition propagation: which properties it records, how it records them into
 * TransitionValues, and the start delay it computes from them.
 */
package propagation;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public abstract class PropagationBase {

    public abstract void captureValues(TransitionValues transitionValues);

    public abstract String[] getTransitionProperties();

    public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues);
}
