/*
 * Single-method callback that signals a finished operation.
 */
package R;

public interface DoneCallback {

    public void onDone();
}
