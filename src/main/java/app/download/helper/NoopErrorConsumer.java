package app.download.helper;

import d.b.b0.f_2;

/**
 * Ignores errors; nothing is logged or rethrown here.
 */
public final class NoopErrorConsumer<T> implements f_2<Throwable> {
    public static final NoopErrorConsumer INSTANCE = new NoopErrorConsumer();

    public NoopErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
    }

}
