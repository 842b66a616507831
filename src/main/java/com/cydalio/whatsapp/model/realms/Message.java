/*
 * A message whose id, chat, sender, content and type are fixed at construction. Only status and
 * the group event can be set afterwards.
 */
package com.cydalio.whatsapp.model.realms;

/**
 * One message of a chat; chatId is the uid of the user or group the chat is with.
 */
public class Message {
    /**
     * GroupEvent.createGroupEvent builds its messages with this type and attaches the event
     * through setGroupEvent.
     */
    public static final int TYPE_GROUP_EVENT = 9;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SENT = 1;

    private final String messageId;
    private final String chatId;
    private final String fromId;
    private final String content;
    private final int type;
    /**
     * Every new message starts pending until setStatus moves it, for example to STATUS_SENT.
     */
    private int status = STATUS_PENDING;
    private GroupEvent groupEvent;

    public Message(String messageId, String chatId, String fromId, String content, int type) {
        this.messageId = messageId;
        this.chatId = chatId;
        // For a group event, fromId holds the event's contextStart and content holds its
        // contextEnd.
        this.fromId = fromId;
        this.content = content;
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GroupEvent getGroupEvent() {
        return groupEvent;
    }

    public void setGroupEvent(GroupEvent groupEvent) {
        this.groupEvent = groupEvent;
    }
}
