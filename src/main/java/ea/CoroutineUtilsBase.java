package ea;

/**
 * Package-private, so outside code reaches the marker only through CoroutineUtils.
 */
abstract class CoroutineUtilsBase extends c_2 {
	public static Object getSuspendedMarker() {
		return a_2.COROUTINE_SUSPENDED;
	}
}
