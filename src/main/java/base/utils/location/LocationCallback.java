/*
 * Receives location results: onLocation for each successful fix, and onError with an error code
 * and message.
 */
package base.utils.location;

public interface LocationCallback {
	public void onLocation(LocationInfo info);
	public void onError(int errorCode, String errorMsg);
}
