/*
 * A stateless do-nothing Action used as the doOnTerminate hook in startTask, shared as one
 * INSTANCE.
 */
package app.download.helper;

import io.reactivex.functions.Action;

public final class NoopAction implements Action {
    public static final NoopAction INSTANCE = new NoopAction();

    public NoopAction() {
    }

    @Override
    public final void run() {
    }

}
