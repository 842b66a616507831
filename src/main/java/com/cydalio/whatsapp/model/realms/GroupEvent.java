package com.cydalio.whatsapp.model.realms;

import com.cydalio.whatsapp.utils.DataManager;

import java.util.UUID;

/**
 * Something that happened in a group: who did it (contextStart), what (eventType) and an optional
 * detail (contextEnd).
 */
public class GroupEvent {
    private final String contextStart;
    private final int eventType;
    private final String contextEnd;

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    /**
     * Saves this event as a message in the group's chat, under messageId or a new id when null.
     */
    public Message createGroupEvent(User group, String messageId) {
        Message message = new Message(messageId != null ? messageId : UUID.randomUUID().toString(),
            group.getUid(), contextStart, contextEnd, Message.TYPE_GROUP_EVENT);
        message.setGroupEvent(this);
        DataManager.getInstance().saveMessage(message);
        return message;
    }

    public int getEventType() {
        return eventType;
    }
}
