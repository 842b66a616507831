// Stand-in for Realm's query results: Realm's native store can't run on the JVM, so results are a
// plain list filled by DataManager.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    public RealmResults(Collection<? extends E> items) {
        super(items);
    }
}
