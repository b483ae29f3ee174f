/*
 * Ignores errors from the log subscription, so a failing log stream ends quietly instead of
 * reaching RxJava's global error handler.
 */
package app.download.helper;

import io.reactivex.functions.Consumer;

public final class NoopErrorConsumer<T> implements Consumer<Throwable> {
    public static final NoopErrorConsumer INSTANCE = new NoopErrorConsumer();

    public NoopErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
    }

}
