/*
 * There is no reset, so each job needs a guard of its own.
 */
package util;

/**
 * A one-way cancel flag shared by a caller and its background work: once cancelled it stays so.
 */
public class CallGuard {
    /**
     * volatile makes a cancel from one thread visible to another without locking.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
