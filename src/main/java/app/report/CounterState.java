/*
 * A mutable value holding a count, a limit and an enabled flag. Equality and hashing use all three
 * fields, so it can be compared and used as a map key, but its hash changes whenever a setter
 * runs.
 */
package app.report;

import java.util.Objects;

public class CounterState {
    private int count;
    private int limit;
    /**
     * Set to false explicitly. count and limit start at Java's default of 0.
     */
    private boolean enabled = false;

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLimit() {
        return limit;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CounterState that = (CounterState) o;
        // Two states are equal only when count, limit and enabled all match. hashCode uses the
        // same three fields to stay consistent with this.
        return count == that.count && limit == that.limit && enabled == that.enabled;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public int hashCode() {

        return Objects.hash(count, limit, enabled);
    }


}
