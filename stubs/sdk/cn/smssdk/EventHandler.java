// Stand-in for the SMS code SDK (cn.smssdk), which no registry serves: the members the app calls.
package cn.smssdk;

/** Told the outcome of each SMSSDK call. */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
