package com.cydalio.whatsapp.utils.network;

import com.cydalio.whatsapp.model.realms.User;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Group data between the backend and the local store.
 */
public class GroupManager {
    public Completable updateGroupPhoto(String path, String groupId) {
        return Completable.fromAction(() -> UserUtils.Companion.storePhoto(groupId, path));
    }

    /**
     * The group's user from the backend, saved locally; an id that is no group fails.
     */
    public Single<User> fetchAndCreate(String groupId) {
        return UserUtils.fetchUserByUid(groupId).filter(User::isGroupBool).toSingle();
    }
}
