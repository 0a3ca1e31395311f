/*
 * Converts notification actions between a helper action type and the platform Notification.Action,
 * and fills a Notification.Builder from many separate field values. NotificationBuilderImpl copies
 * those values into one builder at construction, receives actions through onResult (which calls
 * addCompatAction) and, in build, may silence the finished notification based on its stored group
 * alert value. readActions and writeActions convert whole action lists in each direction. The
 * allowGeneratedReplies flag is kept both on the platform action and in its extras under a support
 * key, so reading back can recover it from either place.
 */
package com.baidu;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompatHelper {

    /**
     * The lists are parallel, so index i of each list describes message i; texts.size() drives the
     * loop, so every other list must be at least that long or get throws.
     */
    public static void applyMessagingStyle(NotificationProvider value, CharSequence userName,
                                           CharSequence conversationTitle, List<CharSequence> texts, List<Long> timestamps, List<CharSequence> senders, List<String> dataMimeTypes, List<Uri> dataUris) {
        final Notification.MessagingStyle style =
                new Notification.MessagingStyle(userName)
                        .setConversationTitle(conversationTitle);
        for (int i = 0; i < texts.size(); i++) {
            Notification.MessagingStyle.Message message = new Notification.MessagingStyle.Message(
                    texts.get(i), timestamps.get(i), senders.get(i));
            // The data URI at the same index is attached only when its MIME type is non-null;
            // otherwise it is ignored.
            if (dataMimeTypes.get(i) != null) {
                message.setData(dataMimeTypes.get(i), dataUris.get(i));
            }
            style.addMessage(message);
        }

        // Attaching the style is done last, after all messages are added, and it binds the style
        // to the provider's builder.
        style.setBuilder(value.getBuilder());
    }

    /**
     * Wraps one Notification.Builder; actions arrive through the ShareCallback result, and build
     * applies the stored group alert setting to the notification it produces.
     */
    public static class NotificationBuilderImpl implements ShareCallback, NotificationProvider {
        private Notification.Builder builder;
        /**
         * 0 leaves sound and vibration untouched; 1 and 2 choose which grouped notifications are
         * silenced in build.
         */
        private int mGroupAlertBehavior;

        public NotificationBuilderImpl(Context context, Notification notification, CharSequence contentTitle,
                                       CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView, int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
                                       Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate, boolean showWhen, boolean useChronometer, int priority, CharSequence subText, boolean localonly,
                                       String category, ArrayList<String> people, Bundle extras, int color, int visibility, Notification publicVersion, String groupKey,
                                       boolean groupSummary, String sortKey, CharSequence[] remoteInputHistory, RemoteViews remoteViews, RemoteViews bigRemoteViews, RemoteViews headsUpRemoteView,
                                       int groupAlertBehavior) {
            // Flag bits of the given notification become boolean setters, e.g. FLAG_AUTO_CANCEL
            // set in notification.flags gives setAutoCancel(true), and FLAG_HIGH_PRIORITY decides
            // the high-priority argument of the full-screen intent.
            this.builder = new Notification.Builder(context)
                    .setWhen(notification.when).setShowWhen(showWhen)
                    .setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView)
                    .setTicker(notification.tickerText, tickerView).setSound(notification.sound, notification.audioStreamType)
                    .setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                    .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                    .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                    .setContentTitle(contentTitle).setContentText(contentText).setSubText(subText)
                    .setContentInfo(contentInfo).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent)
                    .setFullScreenIntent(fullScreenIntent, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon(largeIcon)
                    .setNumber(number).setUsesChronometer(useChronometer).setPriority(priority)
                    .setProgress(progressMax, progress, progressIndeterminate).setLocalOnly(localonly).setExtras(extras)
                    .setGroup(groupKey).setGroupSummary(groupSummary).setSortKey(sortKey)
                    .setCategory(category).setColor(color).setVisibility(visibility)
                    .setPublicVersion(publicVersion).setRemoteInputHistory(remoteInputHistory);
            // Custom views are set only when supplied, so a null leaves the builder's standard
            // layout for that slot.
            if (remoteViews != null) {
                this.builder.setCustomContentView(remoteViews);
            }
            if (bigRemoteViews != null) {
                this.builder.setCustomBigContentView(bigRemoteViews);
            }
            if (headsUpRemoteView != null) {
                this.builder.setCustomHeadsUpContentView(headsUpRemoteView);
            }
            // people must not be null; each string is added as a separate person.
            for (String s : people) {
                this.builder.addPerson(s);
            }
            mGroupAlertBehavior = groupAlertBehavior;
        }

        @Override
        public void onResult(NotificationCompatHolder.NotificationAction action) {
            NotificationCompatHelper.addCompatAction(this.builder, action);
        }

        @Override
        public Notification.Builder getBuilder() {
            return this.builder;
        }

        @Override
        public Notification build() {
            Notification notification = this.builder.build();
            // Only grouped notifications are touched: with value 2 one whose flags have bit 0x200
            // set is silenced, with value 1 one with that bit clear is silenced, and a
            // notification with no group keeps its sound in every case.
            if (mGroupAlertBehavior != 0) {
                if (notification.getGroup() != null && (notification.flags & 0x200) != 0 && mGroupAlertBehavior == 2) {
                    clearSoundAndVibrate(notification);
                }
                if (notification.getGroup() != null && (notification.flags & 0x200) == 0 && mGroupAlertBehavior == 1) {
                    clearSoundAndVibrate(notification);
                }
            }
            return notification;
        }

        /**
         * -2 and -3 are all-ones masks missing bit 0 and bit 1, so the two lowest default bits are
         * cleared and every other default bit is kept.
         */
        private void clearSoundAndVibrate(Notification notification) {
            notification.sound = null;
            notification.vibrate = null;
            notification.defaults &= -2;
            notification.defaults &= -3;
        }
    }

    /**
     * Builds a platform action from the helper action, copying its remote inputs and extras, and
     * appends it to the given builder.
     */
    public static void addCompatAction(Notification.Builder builder, NotificationCompatHolder.NotificationAction action) {
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.getIcon(),
                action.getTitle(), action.getActionIntent());
        if (action.getRemoteInputs() != null) {
            RemoteInput[] remoteInputs = RemoteInputUtils.fromCompat(action.getRemoteInputs());
            for (RemoteInput remoteInput : remoteInputs) {
                actionBuilder.addRemoteInput(remoteInput);
            }
        }
        Bundle extras;
        if (action.getExtras() != null) {
            // The extras are copied into a new Bundle so adding the flag below does not change the
            // action's own Bundle.
            extras = new Bundle(action.getExtras());
        } else {
            extras = new Bundle();
        }

        // Storing the flag in extras as well as through the setter lets readAction recover it from
        // either source.
        extras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
        actionBuilder.setAllowGeneratedReplies(action.getAllowGeneratedReplies());

        actionBuilder.addExtras(extras);
        builder.addAction(actionBuilder.build());
    }

    /**
     * notification.actions must be non-null and index within its bounds, or the array access
     * throws.
     */
    public static NotificationCompatHolder.NotificationAction getCompatAction(Notification notification, int index, NotificationCompatHolder.NotificationAction.ActionFactory factory,
                                                                              RemoteInputCompat.RemoteInputSpec.RemoteInputFactory remoteInputFactory) {
        Notification.Action action = notification.actions[index];
        return readAction(action, factory, remoteInputFactory);
    }

    /**
     * The action's extras must be non-null, since getBoolean is called on them directly; generated
     * replies count as allowed when either the extras key or the action's own flag is true.
     */
    private static NotificationCompatHolder.NotificationAction readAction(Notification.Action action, NotificationCompatHolder.NotificationAction.ActionFactory factory, RemoteInputCompat.RemoteInputSpec.RemoteInputFactory remoteInputFactory) {
        RemoteInputCompat.RemoteInputSpec[] remoteInputs =
                RemoteInputUtils.toCompat(action.getRemoteInputs(), remoteInputFactory);
        return factory.create(action.icon, action.title, action.actionIntent, action.getExtras(),
                remoteInputs, null, action.getExtras().getBoolean("android.support.allowGeneratedReplies") || action.getAllowGeneratedReplies());
    }

    /**
     * Same conversion as addCompatAction, but returns the built action instead of adding it to a
     * builder, and adds the remote inputs after the extras.
     */
    private static Notification.Action toNotificationAction(NotificationCompatHolder.NotificationAction action) {
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.getIcon(),
                action.getTitle(), action.getActionIntent());
        Bundle extras;
        if (action.getExtras() != null) {
            extras = new Bundle(action.getExtras());
        } else {
            extras = new Bundle();
        }

        extras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
        actionBuilder.setAllowGeneratedReplies(action.getAllowGeneratedReplies());


        actionBuilder.addExtras(extras);
        RemoteInputCompat.RemoteInputSpec[] remoteInputs = action.getRemoteInputs();
        if (remoteInputs != null) {
            for (RemoteInput remoteInput : RemoteInputUtils.fromCompat(remoteInputs)) {
                actionBuilder.addRemoteInput(remoteInput);
            }
        }
        return actionBuilder.build();
    }

    /**
     * A null list yields null; every element must be a Notification.Action or the cast throws, and
     * the factory supplies an array of exactly the list's size.
     */
    public static NotificationCompatHolder.NotificationAction[] readActions(ArrayList<Parcelable> actions, NotificationCompatHolder.NotificationAction.ActionFactory actionFactory, RemoteInputCompat.RemoteInputSpec.RemoteInputFactory remoteInputFactory) {
        if (actions == null) {
            return null;
        }
        NotificationCompatHolder.NotificationAction[] notificationActions = actionFactory.newArray(actions.size());
        for (int i = 0; i < notificationActions.length; i++) {
            notificationActions[i] = readAction((Notification.Action) actions.get(i), actionFactory, remoteInputFactory);
        }
        return notificationActions;
    }

    /**
     * Inverse of readActions: a null array yields null, and each helper action becomes one
     * platform action in the same order.
     */
    public static ArrayList<Parcelable> writeActions(NotificationCompatHolder.NotificationAction[] actions) {
        if (actions == null) {
            return null;
        }
        ArrayList<Parcelable> notificationActions = new ArrayList<Parcelable>(actions.length);
        for (NotificationCompatHolder.NotificationAction notificationAction : actions) {
            notificationActions.add(toNotificationAction(notificationAction));
        }
        return notificationActions;
    }
}
