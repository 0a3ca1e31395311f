/*
 * Abstract shapes for notification actions and unread conversations. Each has a factory interface,
 * so implementations can be created without naming concrete classes. Nothing here holds data
 * itself. Subclasses supply every value through the getters.
 */
package com.baidu;

import android.app.PendingIntent;
import android.os.Bundle;

public class NotificationCompatHolder {

    public abstract static class NotificationAction {

        /**
         * Builds an action from an icon, title, intent, extras, both remote input lists and the
         * generated-replies flag. newArray allocates an array of a given size.
         */
        public interface ActionFactory {
            public NotificationAction create(int icon, CharSequence title, PendingIntent actionIntent, Bundle extras, RemoteInputCompat.RemoteInputSpec[] remoteInputs, RemoteInputCompat.RemoteInputSpec[] dataOnlyRemoteInputs, boolean allowGeneratedReplies);

            public NotificationAction[] newArray(int size);
        }

        public abstract int getIcon();

        public abstract CharSequence getTitle();

        public abstract PendingIntent getActionIntent();

        public abstract boolean getAllowGeneratedReplies();

        public abstract RemoteInputCompat.RemoteInputSpec[] getRemoteInputs();

        public abstract RemoteInputCompat.RemoteInputSpec[] getDataOnlyRemoteInputs();

        public abstract Bundle getExtras();
    }

    public abstract static class UnreadConversation {

        protected abstract String[] getMessages();

        protected abstract RemoteInputCompat.RemoteInputSpec getRemoteInput();

        protected abstract PendingIntent getReplyPendingIntent();

        protected abstract PendingIntent getReadPendingIntent();

        protected abstract String[] getParticipants();

        protected abstract String getParticipant();

        protected abstract long getLatestTimestamp();

        /**
         * Builds a conversation from messages, a remote input, reply and read intents,
         * participants and the latest timestamp.
         */
        public interface UnreadConversationFactory {
            public UnreadConversation create(String[] messages, RemoteInputCompat.RemoteInputSpec remoteInput, PendingIntent replyPendingIntent, PendingIntent readPendingIntent, String[] participants, long latestTimestamp);
        }
    }
}
