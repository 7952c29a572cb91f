package ea;

import la.l_2;
import la.p_2;

/**
 * Static entry points that forward their arguments unchanged to the inherited c_2 methods.
 */
public abstract class CoroutineUtils extends CoroutineUtilsBase {
	public static da.d_2 createCoroutine(l_2 receiver,
			da.d_2 completion) {
		return c_2.a(receiver, completion);
	}

	public static da.d_2 createCoroutineWith(p_2 receiver,
			Object param, da.d_2 completion) {
		return c_2.b(receiver, param, completion);
	}

	public static da.d_2 intercept(da.d_2 continuation) {
		return c_2.c(continuation);
	}

	public static Object getSuspendedMarker() {
		return CoroutineUtilsBase.getSuspendedMarker();
	}
}
