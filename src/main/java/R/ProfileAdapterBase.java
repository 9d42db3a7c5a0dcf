/*
 * Abstract BaseListAdapter subclass whose constructor passes null and false upward.
 */
package R;

public abstract class ProfileAdapterBase extends BaseListAdapter {

    protected ProfileAdapterBase() {
        super(null, false);
    }

}
