/*
 * Holds three maps: users by uid in insertion order, call records by callId, and message lists by
 * chatId. getInstance defers to MyApp. getUsers and searchForUser build result lists from a
 * supplier over the users map and hand them listenedResults, the set that saveUser walks to notify
 * listeners.
 */
package com.cydalio.whatsapp.utils;

import com.cydalio.whatsapp.model.realms.CallRecord;
import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.realm.RealmResults;

/**
 * The app's local store of users, groups, call records and chats, kept in memory for the app's
 * lifetime.
 */
public class DataManager {
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, CallRecord> callRecords = new HashMap<>();
    private final Map<String, List<Message>> chats = new HashMap<>();
    /**
     * Identity-based, so two results that are equal by value are still kept apart.
     */
    private final Set<RealmResults<?>> listenedResults = Collections.newSetFromMap(new IdentityHashMap<>());

    DataManager() {
    }

    public static DataManager getInstance() {
        return MyApp.dataManager();
    }

    public User getUser(String uid) {
        return users.get(uid);
    }

    public void saveUser(User user) {
        // A user with an existing uid replaces the earlier one but keeps its place in iteration
        // order.
        users.put(user.getUid(), user);
        // Each result in the set is notified after every save, whether its contents changed or
        // not.
        for (RealmResults<?> results : listenedResults) results.notifyChangeListeners();
    }

    /**
     * The contacts: every user but groups, broadcasts and the current user, kept up to date.
     */
    public RealmResults<User> getUsers() {
        return new RealmResults<>(this::contacts, listenedResults);
    }

    private List<User> contacts() {
        List<User> contacts = new ArrayList<>();
        for (User user : users.values()) {
            if (!user.isGroupBool() && !user.isBroadcastBool()
                && !user.getUid().equals(PreferenceUtils.getCurrentUid())) contacts.add(user);
        }
        return contacts;
    }

    /**
     * Contacts, and groups too when includeGroups, whose name or phone contains the query, case
     * ignored.
     */
    public RealmResults<User> searchForUser(String query, boolean includeGroups) {
        // The query is trimmed and lower-cased once: " Bob " finds "bobby" and "BOB". A query that
        // is blank after trimming matches every user with a name or phone.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return new RealmResults<>(() -> {
            List<User> found = new ArrayList<>();
            // With includeGroups the whole users map is searched, broadcasts and the current user
            // included.
            for (User user : includeGroups ? users.values() : contacts()) {
                if (contains(user.getUserName(), needle) || contains(user.getPhone(), needle)) {
                    found.add(user);
                }
            }
            return found;
        }, listenedResults);
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * Links the call record callId to the user uid, once that user is known.
     */
    public void updateCallId(String uid, String callId) {
        // An unknown callId changes nothing. An unknown uid sets the record's user to null.
        CallRecord callRecord = callRecords.get(callId);
        if (callRecord != null) callRecord.setUser(users.get(uid));
    }

    public void saveCallRecord(CallRecord callRecord) {
        callRecords.put(callRecord.getCallId(), callRecord);
    }

    public CallRecord getCallRecord(String callId) {
        return callRecords.get(callId);
    }

    public void saveMessage(Message message) {
        getMessages(message.getChatId()).add(message);
    }

    public List<Message> getMessages(String chatId) {
        // Creates and stores an empty list the first time a chat is asked for. Callers get the
        // stored list itself, so adding to it changes the chat.
        return chats.computeIfAbsent(chatId, id -> new ArrayList<>());
    }

    public Message getMessage(String chatId, String messageId) {
        for (Message message : getMessages(chatId)) {
            if (message.getMessageId().equals(messageId)) return message;
        }
        return null;
    }
}
