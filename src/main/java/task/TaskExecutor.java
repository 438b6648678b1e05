/*
 * Serves only as a holder: the private constructor keeps it from being created, and NamedTask
 * fixes its name at construction while leaving run to subclasses.
 */
package task;

/**
 * Holds NamedTask, a unit of work that carries a name so whoever runs it can tell tasks apart,
 * for example to replace a pending task of the same name.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    /**
     * A Runnable with a name.
     */
    public abstract static class NamedTask implements Runnable {

        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
