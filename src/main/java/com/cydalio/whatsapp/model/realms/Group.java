/*
 * Group data carried on a User: its join link and its admin uids.
 */
package com.cydalio.whatsapp.model.realms;

import io.realm.RealmList;

public class Group {
    private String groupLink;
    /**
     * The list is final, so callers change its contents rather than replace it.
     */
    private final RealmList<String> adminsUids = new RealmList<>();

    public String getGroupLink() {
        return groupLink;
    }

    public void setGroupLink(String groupLink) {
        this.groupLink = groupLink;
    }

    public RealmList<String> getAdminsUids() {
        return adminsUids;
    }
}
