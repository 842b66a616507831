// Stand-in for the chat backend (users and groups by id and phone, stored photo files, invite
// links, delivered messages): one in-process store, seeded by code, that the utils call.
package backend;

import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lib.shared.app.model.ProfilePhotos;

public final class ChatServer {
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, ProfilePhotos> photos = new HashMap<>();
    private static final Map<String, String> groupLinks = new HashMap<>();
    private static final List<Message> delivered = new ArrayList<>();
    private static File storage;

    private ChatServer() {
    }

    public static synchronized void putUser(User user) {
        users.put(user.getUid(), user);
    }

    public static synchronized User getUser(String uid) {
        return users.get(uid);
    }

    public static synchronized User findUserByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.getPhone())) return user;
        }
        return null;
    }

    /**
     * Keeps a copy of the file and returns its url, the path of the stored copy.
     */
    public static synchronized String storeFile(File file) {
        try {
            if (storage == null) storage = Files.createTempDirectory("chat-server").toFile();
            File stored = new File(storage, UUID.randomUUID() + "_" + file.getName());
            Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return stored.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void setPhotos(String uid, ProfilePhotos profilePhotos) {
        if (!users.containsKey(uid)) throw new IllegalArgumentException("unknown user " + uid);
        photos.put(uid, profilePhotos);
    }

    public static synchronized ProfilePhotos getPhotos(String uid) {
        return photos.get(uid);
    }

    /**
     * A new link, unused by any group, replaces the group's old one. An unknown group gets none.
     */
    public static synchronized String createGroupLink(String groupId) {
        if (!users.containsKey(groupId)) return null;
        String link;
        do {
            link = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        } while (groupLinks.containsValue(link));
        groupLinks.put(groupId, link);
        return link;
    }

    public static synchronized String getGroupLink(String groupId) {
        return groupLinks.get(groupId);
    }

    public static synchronized void deliver(Message message) {
        delivered.add(message);
    }

    public static synchronized List<Message> getDelivered() {
        return new ArrayList<>(delivered);
    }
}
