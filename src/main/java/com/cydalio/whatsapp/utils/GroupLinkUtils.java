package com.cydalio.whatsapp.utils;

import com.cydalio.whatsapp.model.realms.User;

import backend.ChatServer;

public class GroupLinkUtils {
    private static final String LINK_PREFIX = "https://chat.iamon.ea/join/";

    public interface GenerateLinkCallback {
        void onSuccess(String link);

        void onFailed();
    }

    public interface RevokeLinkCallback extends GenerateLinkCallback {
    }

    public static String formatLink(String link) {
        return LINK_PREFIX + link;
    }

    /**
     * The backend makes a new unique link for the group, which is stored on the group too.
     */
    public static void generateLink(String groupId, GenerateLinkCallback callback) {
        User groupUser = DataManager.getInstance().getUser(groupId);
        String link = groupUser == null || groupUser.getGroup() == null
            ? null : ChatServer.createGroupLink(groupId);
        if (link == null) {
            callback.onFailed();
        } else {
            groupUser.getGroup().setGroupLink(link);
            callback.onSuccess(link);
        }
    }

    /**
     * The old link stops working: a new one replaces it.
     */
    public static void revokeLink(String groupId, RevokeLinkCallback callback) {
        generateLink(groupId, callback);
    }
}
