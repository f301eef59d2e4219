/*
 * Base request that can be stopped once: terminate() sets a volatile flag while holding the
 * object's lock and first forwards the call to a parent, if setParent supplied one.
 */
package com.newland.mobjack;

public abstract class AbstractRequest implements Request2, Terminable {
    private volatile Boolean terminated = false;
    private Terminable parent;

    public abstract Request2 createTask();

    void setParent(Terminable parent) {
        this.parent = parent;
    }

    @Override
    public void terminate() {
        synchronized (this) {
            if (!this.terminated) {
                // The parent is terminated before the flag is set, so if parent.terminate()
                // throws, this request stays unterminated and a later call tries again.
                if (parent != null) {
                    parent.terminate();
                }
                this.terminated = true;
            }
        }
    }

    public boolean isTerminated() {
        return terminated;
    }
}
