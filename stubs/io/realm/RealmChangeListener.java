// Stand-in for Realm's change listener, told by RealmResults of each write to the store.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
