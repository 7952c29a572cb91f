/*
 * Holds the Kotlin COROUTINE_SUSPENDED marker, which CoroutineUtils exposes publicly.
 */
package coroutines;

abstract class CoroutineUtilsBase {
	public static Object getSuspendedMarker() {
		return kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
	}
}
