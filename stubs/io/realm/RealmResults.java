// Stand-in for Realm's query results: Realm's native store can't run on the JVM. Like Realm's,
// the results are live: each read runs the query again over DataManager's store, and the change
// listeners added to them are told of each write to it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> query;
    private final Set<RealmResults<?>> listened;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    /**
     * listened: the store's results that have listeners, which the store tells of its writes.
     */
    public RealmResults(Supplier<List<E>> query, Set<RealmResults<?>> listened) {
        this.query = query;
        this.listened = listened;
    }

    @Override
    public E get(int index) {
        return query.get().get(index);
    }

    @Override
    public int size() {
        return query.get().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        listened.add(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) listened.remove(this);
    }

    /**
     * Called by the store after a write.
     */
    public void notifyChangeListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }
}
