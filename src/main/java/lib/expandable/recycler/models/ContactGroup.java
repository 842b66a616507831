/*
 * Wraps one ContactNumber for an expandable list. It keeps one check flag per number in an array
 * sized to the number list when the group is made, and an expanded flag that starts false.
 */
package lib.expandable.recycler.models;

import java.util.List;

import lib.shared.app.model.ContactNumber;

/**
 * A contact as an expandable group: its name over its numbers, each of which can be checked.
 */
public class ContactGroup {
    private final ContactNumber contact;
    /**
     * Index i matches getItems().get(i); an index outside 0..size-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final boolean[] checked;
    private boolean expanded;

    public ContactGroup(ContactNumber contact) {
        this.contact = contact;
        this.checked = new boolean[contact.getNumbers().size()];
    }

    public String getTitle() {
        return contact.getName();
    }

    public List<String> getItems() {
        return contact.getNumbers();
    }

    /**
     * Only sets the flag; toggleChild is the way to clear it.
     */
    public void checkChild(int index) {
        checked[index] = true;
    }

    public void toggleChild(int index) {
        checked[index] = !checked[index];
    }

    public boolean isChildChecked(int index) {
        return checked[index];
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
