// Stand-in for Realm's query results: Realm's native store can't run on the JVM. Like Realm's,
// the results are live: each read runs the query again over DataManager's store.
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> query;

    public RealmResults(Supplier<List<E>> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.get().get(index);
    }

    @Override
    public int size() {
        return query.get().size();
    }
}
