package com.cydalio.whatsapp.utils;

import android.content.Context;

import com.cydalio.whatsapp.model.realms.Message;

import backend.ChatServer;

public class MessageSender {
    /**
     * Hands the stored message to the backend and marks it sent.
     */
    public static void sendMessage(Context context, String messageId, String chatId) {
        Message message = DataManager.getInstance().getMessage(chatId, messageId);
        if (message == null) return;
        ChatServer.deliver(message);
        message.setStatus(Message.STATUS_SENT);
    }
}
