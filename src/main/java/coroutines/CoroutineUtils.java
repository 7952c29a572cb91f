/*
 * Java entry points for Kotlin's coroutine intrinsics, letting Java code build, intercept and
 * detect suspension of coroutines. Each method returns whatever the Kotlin call returns.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Static entry points that forward their arguments unchanged to Kotlin's IntrinsicsKt.
 */
public abstract class CoroutineUtils extends CoroutineUtilsBase {
	/**
	 * The coroutine is created but not started. It begins running only when the returned
	 * continuation is resumed.
	 */
	public static Continuation createCoroutine(Function1 receiver,
			Continuation completion) {
		return IntrinsicsKt.createCoroutineUnintercepted(receiver, completion);
	}

	public static Continuation createCoroutineWith(Function2 receiver,
			Object param, Continuation completion) {
		return IntrinsicsKt.createCoroutineUnintercepted(receiver, param, completion);
	}

	/**
	 * Wraps the continuation with its context's interceptor, if one is present.
	 */
	public static Continuation intercept(Continuation continuation) {
		return IntrinsicsKt.intercepted(continuation);
	}

	/**
	 * Suspending calls return this marker to signal that they suspended rather than completing.
	 */
	public static Object getSuspendedMarker() {
		return CoroutineUtilsBase.getSuspendedMarker();
	}
}
