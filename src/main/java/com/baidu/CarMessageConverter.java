/*
 * Converts an UnreadConversation to and from a Bundle of messages, reply and read intents, remote
 * input, participants and a timestamp, and builds platform notifications from compat fields.
 * toBundle and fromBundle use the same keys and map the remote input through toRemoteInput and
 * fromRemoteInput. CompatNotificationBuilder fills a Notification.Builder in its constructor and
 * lets actions be added through onResult. In build it applies the saved extras, custom views and
 * group alert rule.
 */
package com.baidu;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.baidu.NotificationCompatHolder.UnreadConversation;
import com.baidu.NotificationCompatHolder.UnreadConversation.UnreadConversationFactory;
import com.baidu.RemoteInputCompat.RemoteInputSpec;
import com.baidu.RemoteInputCompat.RemoteInputSpec.RemoteInputFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class CarMessageConverter
{
    public static Bundle toBundle(UnreadConversation unreadConversation) {
        if (unreadConversation == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        String author;
        // The author is the first participant only when there are at least two participants; with
        // zero or one, every message bundle carries a null author.
        if (unreadConversation.getParticipants() != null && unreadConversation.getParticipants().length > 1) {
            author = unreadConversation.getParticipants()[0];
        }
        else {
            author = null;
        }
        // Each message string becomes its own Bundle with text and author, the shape fromBundle
        // reads back.
        final Parcelable[] messages = new Parcelable[unreadConversation.getMessages().length];
        for (int i = 0; i < messages.length; ++i) {
            final Bundle messageBundle = new Bundle();
            messageBundle.putString("text", unreadConversation.getMessages()[i]);
            messageBundle.putString("author", author);
            messages[i] = messageBundle;
        }
        bundle.putParcelableArray("messages", messages);
        {
            final RemoteInputSpec remoteInput = unreadConversation.getRemoteInput();
            if (remoteInput != null) {
                bundle.putParcelable("remote_input", toRemoteInput(remoteInput));
            }
        }
        bundle.putParcelable("on_reply", unreadConversation.getReplyPendingIntent());
        bundle.putParcelable("on_read", unreadConversation.getReadPendingIntent());
        bundle.putStringArray("participants", unreadConversation.getParticipants());
        bundle.putLong("timestamp", unreadConversation.getLatestTimestamp());
        return bundle;
    }

    public static UnreadConversation fromBundle(final Bundle bundle, final UnreadConversationFactory unreadConversationFactory, final RemoteInputFactory remoteInputFactory) {
        if (bundle == null) {
            return null;
        }
        // A messages array is accepted only if every entry is a Bundle with non-null text, and one
        // bad entry makes the whole result null. A missing array is allowed and passes null
        // messages to the factory.
        final Parcelable[] parcelableArray = bundle.getParcelableArray("messages");
        int valid;
        String[] messages;
        if (parcelableArray != null) {
            messages = new String[parcelableArray.length];
            valid = 1;
            for (int i = 0; i < messages.length; ++i) {
                if (!(parcelableArray[i] instanceof Bundle)) {
                    valid = 0;
                    break;
                }
                messages[i] = ((Bundle)parcelableArray[i]).getString("text");
                if (messages[i] == null) {
                    valid = 0;
                    break;
                }
            }
        }
        else {
            valid = 1;
            messages = null;
        }
        if (valid == 0) {
            return null;
        }
        final PendingIntent readIntent = (PendingIntent)bundle.getParcelable("on_read");
        final PendingIntent replyIntent = (PendingIntent)bundle.getParcelable("on_reply");
        final android.app.RemoteInput remoteInput = (android.app.RemoteInput)bundle.getParcelable("remote_input");
        final String[] stringArray = bundle.getStringArray("participants");
        // Exactly one participant is required. A conversation with two participants written by
        // toBundle therefore reads back as null, while one with a single participant reads back.
        if (stringArray == null || stringArray.length != 1) {
            return null;
        }
        return unreadConversationFactory.create(messages, (remoteInput != null) ? fromRemoteInput(remoteInput, remoteInputFactory) : null, replyIntent, readIntent, stringArray, bundle.getLong("timestamp"));
    }

    private static android.app.RemoteInput toRemoteInput(final RemoteInputSpec remoteInput) {
        return new android.app.RemoteInput.Builder(remoteInput.getResultKey()).setLabel(remoteInput.getLabel()).setChoices(remoteInput.getChoices()).setAllowFreeFormInput(remoteInput.getAllowFreeFormInput()).addExtras(remoteInput.getExtras()).build();
    }

    private static RemoteInputSpec fromRemoteInput(final android.app.RemoteInput remoteInput, final RemoteInputFactory remoteInputFactory) {
        // The last factory argument is always null; fromBundle skips this call and passes null
        // when no remote input was stored.
        return remoteInputFactory.build(remoteInput.getResultKey(), remoteInput.getLabel(), remoteInput.getChoices(), remoteInput.getAllowFreeFormInput(), remoteInput.getExtras(), null);
    }

    public static class CompatNotificationBuilder implements ShareCallback, NotificationProvider
    {
        private Notification.Builder builder;
        private Bundle mExtras;
        private RemoteViews mContentView;
        private RemoteViews mBigContentView;
        private RemoteViews mHeadsUpContentView;
        private int mGroupAlertBehavior;

        public CompatNotificationBuilder(final Context context, final Notification notification, final CharSequence contentTitle, final CharSequence contentText, final CharSequence contentInfo, final RemoteViews remoteViews, final int number, final PendingIntent contentIntent, final PendingIntent fullScreenIntent, final Bitmap largeIcon, final int progressMax, final int progress, final boolean progressIndeterminate, final boolean showWhen, final boolean usesChronometer, final int priority, final CharSequence subText, final boolean localOnly, final String category, final ArrayList<String> people, final Bundle extras, final int color, final int visibility, final Notification publicVersion, final String group, final boolean groupSummary, final String sortKey, final RemoteViews mContentView, final RemoteViews mBigContentView, final RemoteViews mHeadsUpContentView, final int mGroupAlertBehavior) {
            // Template fields come from notification. Bit 0x2 sets ongoing, 0x8 sets
            // only-alert-once, 0x10 sets auto-cancel, and 0x80 becomes the high-priority argument
            // of setFullScreenIntent. The rest come from the explicit arguments.
            this.builder = new Notification.Builder(context).setWhen(notification.when).setShowWhen(showWhen).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, remoteViews).setSound(notification.sound, notification.audioStreamType).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 0x2) != 0x0).setOnlyAlertOnce((notification.flags & 0x8) != 0x0).setAutoCancel((notification.flags & 0x10) != 0x0).setDefaults(notification.defaults).setContentTitle(contentTitle).setContentText(contentText).setSubText(subText).setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(fullScreenIntent, (notification.flags & 0x80) != 0x0).setLargeIcon(largeIcon).setNumber(number).setUsesChronometer(usesChronometer).setPriority(priority).setProgress(progressMax, progress, progressIndeterminate).setLocalOnly(localOnly).setGroup(group).setGroupSummary(groupSummary).setSortKey(sortKey).setCategory(category).setColor(color).setVisibility(visibility).setPublicVersion(publicVersion);
            // Extras are copied into a separate Bundle and handed to the builder only in build.
            this.mExtras = new Bundle();
            if (extras != null) {
                this.mExtras.putAll(extras);
            }
            // people must not be null, since it is iterated directly.
            final Iterator<String> iterator = people.iterator();
            while (iterator.hasNext()) {
                this.builder.addPerson(iterator.next());
            }
            this.mContentView = mContentView;
            this.mBigContentView = mBigContentView;
            this.mHeadsUpContentView = mHeadsUpContentView;
            this.mGroupAlertBehavior = mGroupAlertBehavior;
        }

        /**
         * Adds one action to the wrapped builder through NotificationCompatHelper; it must be
         * called before build to be included.
         */
        @Override
        public void onResult(final NotificationCompatHolder.NotificationAction action) {
            NotificationCompatHelper.addCompatAction(this.builder, action);
        }

        @Override
        public Notification.Builder getBuilder() {
            return this.builder;
        }

        @Override
        public Notification build() {
            // The content, big and heads-up views set after building override what the builder
            // produced, but only when they are non-null.
            this.builder.setExtras(this.mExtras);
            final Notification build = this.builder.build();
            if (this.mContentView != null) {
                build.contentView = this.mContentView;
            }
            if (this.mBigContentView != null) {
                build.bigContentView = this.mBigContentView;
            }
            if (this.mHeadsUpContentView != null) {
                build.headsUpContentView = this.mHeadsUpContentView;
            }
            // The rule checks the built notification's group and its 0x200 group-summary flag.
            // Behavior 2 silences a group summary and behavior 1 silences a group child, while 0
            // or a notification without a group keeps its alerts. Example: a child in group g with
            // behavior 1 loses sound and vibration.
            if (this.mGroupAlertBehavior != 0) {
                if (build.getGroup() != null && (build.flags & 0x200) != 0x0 && this.mGroupAlertBehavior == 2) {
                    this.stripAlerts(build);
                }
                if (build.getGroup() != null && (build.flags & 0x200) == 0x0 && this.mGroupAlertBehavior == 1) {
                    this.stripAlerts(build);
                }
            }
            return build;
        }

        /**
         * Clears explicit sound and vibration plus the default-sound (1) and default-vibrate (2)
         * bits, leaving other default bits such as lights untouched.
         */
        private void stripAlerts(final Notification notification) {
            notification.sound = null;
            notification.vibrate = null;
            notification.defaults &= ~1;
            notification.defaults &= ~2;
        }
    }
}
