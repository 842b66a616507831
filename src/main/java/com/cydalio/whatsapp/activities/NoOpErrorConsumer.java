package com.cydalio.whatsapp.activities;

import io.reactivex.functions.Consumer;

/**
 * Shared, stateless error sink that discards the throwable.
 */
final class NoOpErrorConsumer<T> implements Consumer<Throwable> {
    final public static NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

    @Override
    public final void accept(Throwable it) {
        // do nothing
    }
}
