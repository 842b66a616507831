/*
 * Builds an outgoing message and stores it in one step: a Builder fixed to a user and a message
 * type takes optional content, and build() gives the message a fresh random UUID as its id before
 * passing it to DataManager.
 */
package com.cydalio.whatsapp.utils;

import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;

import java.util.UUID;

public class MessageBuilder {
    public static class Builder {
        private final User user;
        private final int type;
        private String content;

        public Builder(User user, int type) {
            this.user = user;
            this.type = type;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * A new message from the current user, saved in the chat with the user.
         */
        public Message build() {
            // content stays null unless setContent ran before build.
            Message message = new Message(UUID.randomUUID().toString(), user.getUid(),
                PreferenceUtils.getCurrentUid(), content, type);
            DataManager.getInstance().saveMessage(message);
            return message;
        }
    }
}
