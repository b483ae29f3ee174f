package app.download.helper;

import d.b.b0.a_2;

/**
 * Empty action, used where a callback is required but nothing needs to run.
 */
public final class NoopAction implements a_2 {
    public static final NoopAction INSTANCE = new NoopAction();

    public NoopAction() {
    }

    @Override
    public final void run() {
    }

}
