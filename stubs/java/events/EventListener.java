// Stand-in for the PayU custom browser's internal event listener (not served): receives the response of
// an event request with the request's event group.
package events;

public interface EventListener {
    void onEvent(String eventGroup, String event);
}
