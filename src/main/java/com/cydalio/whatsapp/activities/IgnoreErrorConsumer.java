package com.cydalio.whatsapp.activities;

import q.c.e0.f;

/**
 * Shared, stateless error sink that discards the throwable; used for photo downloads.
 */
final class IgnoreErrorConsumer<T> implements f<Throwable> {
    final public static IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    @Override
    public final void f(Throwable it) {
    }
}
