package app.util.callback;

/**
 * Runs a unit of work and returns its result.
 */
public interface TaskRunner {

    /**
     * Work definition interface.
     *
     * The result of {@link #execute()} is returned by {@link TaskRunner#runTask(Work)}.
     */
    interface Work {
        /**
         * The result is an untyped Object; callers cast it to the type they expect.
         */
        Object execute();
    }

    Object runTask(final Work work);
}
