// Stand-in for Realm's managed list: Realm's native store can't run on the JVM, so it is a plain
// list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
