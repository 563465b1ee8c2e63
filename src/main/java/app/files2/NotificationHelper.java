/*
 * Posts one notification under a fixed id on a per-package channel and updates it as work goes on.
 * The constructor makes the shared builder; on API 26 and up it also registers a silent,
 * high-importance channel, and below that it puts title, priority, color and lights on the
 * builder. The update methods change that one builder and post it through postNotification. cancel
 * and showFinished set the builder to null, and every method that checks it then does nothing. The
 * methods that read from content need setContent to be called first.
 */
package app.files2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.browser.NotificationBuilder;

public class NotificationHelper {

   private final Context context;
   private final NotificationManager manager;
   /**
    * Holds every update. Once it is null, later progress calls cannot repost a finished or
    * cancelled notification.
    */
   private NotificationCompat.Builder builder;
   private final String channelId;
   private NotificationChannel channel;
   private final int notificationId;
   /**
    * Supplies icons and texts to the content-based methods. It stays null until setContent is
    * called.
    */
   private NotificationBuilder content;

   public NotificationHelper(Context context, int notificationId) {
      this.context = context;
      this.notificationId = notificationId;
      // Built from the package name, so an app with the package "com.example" gets
      // "com.example-notification-channel".
      channelId = context.getPackageName() + "-notification-channel";
      manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      builder = new NotificationCompat.Builder(context, channelId);

      // Channels exist only from API 26. Older versions take priority, color and lights from each
      // notification instead.
      if (Build.VERSION.SDK_INT >= 26) {
         channel = new NotificationChannel(channelId, context.getString(StringIds.app_name), NotificationManager.IMPORTANCE_HIGH);
         channel.enableLights(true);
         channel.setLightColor(Color.RED);
         // A null sound makes the channel silent, so only the lights and the high importance alert
         // the user.
         channel.setSound(null, null);
         manager.createNotificationChannel(channel);
      } else {
         builder.setContentTitle(context.getString(StringIds.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, AppColors.transparent))
                .setLights(Color.RED, 500, 5000)
                .setAutoCancel(true);

      }

      // Progress reposts reuse the same id, so this keeps them from alerting again after the first
      // post.
      builder.setOnlyAlertOnce(true);
      builder.setChannelId(channelId);
   }

   public void cancel() {
      manager.cancel(notificationId);
      builder = null;
   }

   /**
    * Turns the notification into a final state that is not ongoing, uses big-text style and has no
    * progress bar. It posts once and then ends the session.
    */
   public void showFinished(int icon, String title, String text, String bigText, String info) {
      if (builder == null) {
         return;
      }

      NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
      builder.setStyle(big);
      builder.setOngoing(false);

      builder.setSmallIcon(icon)
             .setContentTitle(title)
             .setContentText(text)
             .setContentInfo(info)
             .setProgress(0, 0, false);

      // The collapsed text also becomes the expanded title, and bigText, when given, becomes the
      // expanded body.
      if (text != null) {
         big.setBigContentTitle(text);
      }

      if (bigText != null) {
         big.bigText(bigText);
      }

      postNotification();
      builder = null;
   }

   /**
    * On success it uses the cancel icon and the complete text, otherwise the warning icon and the
    * failed text. With bigText "3 files copied", that text shows collapsed and as the expanded
    * title, while the content's notification text becomes the expanded body.
    */
   public void showFromContent(boolean success, String info, String bigText) {
      NotificationBuilder content = this.content;
      int icon = success ? content.getCancelIcon() : content.getWarningIcon();
      String title = success ? content.getCompleteText() : content.getFailedText();
      String text = content.getNotificationText();
      showFinished(icon, title, bigText == null ? text : bigText, bigText == null ? null : text, info);
   }

   public void updateProgress(int icon, String title, String text) {
      if (builder == null) {
         return;
      }
      builder.setSmallIcon(icon).setContentTitle(title);
      setText(text);
      postNotification();
   }

   /**
    * Uses the sync icon, with the content's notification text as the title and the given text
    * below it.
    */
   public void showContentInfo(String text) {
      updateProgress(content.getSyncIcon(), content.getNotificationText(), text);
   }

   public void postNotification() {
      if (builder == null) {
         return;
      }
      manager.notify(notificationId, builder.build());
   }

   public void showIndeterminateProgress(int icon, String title, String text) {
      if (builder == null) {
         return;
      }
      // Calling setProgress(0, 0, true) shows an animated bar with no value. A null text keeps the
      // content text already set.
      builder.setSmallIcon(icon).setContentTitle(title).setProgress(0, 0, true);
      if (text != null) {
         builder.setContentText(text);
      }
      postNotification();
   }

   public void showContentText(String text) {
      showIndeterminateProgress(content.getSyncIcon(), content.getProgressText(), text);
   }

   public NotificationHelper setTitle(String title) {
      if (builder == null) {
         return this;
      }
      // Writes into the content info slot, not the title.
      builder.setContentInfo(title);
      return this;
   }

   public NotificationHelper setText(String text) {
      if (builder == null) {
         return this;
      }
      builder.setContentText(text);
      return this;
   }

   public NotificationHelper setInfo(String info) {
      if (builder == null) {
         return this;
      }
      // Writes into the content title slot.
      builder.setContentTitle(info);
      return this;
   }

   public NotificationHelper setContentIntent(PendingIntent intent) {
      if (builder == null) {
         return this;
      }
      builder.setContentIntent(intent);
      return this;
   }

   public NotificationHelper setProgress(int progress) {
      if (builder == null) {
         return this;
      }
      // a negative progress shows an indeterminate bar
      builder.setProgress(100, progress, progress < 0);
      return this;
   }

   /**
    * The setters only change the builder, so each show method has to post at the end.
    */
   public void showProgressText(int progress, String text) {
      setProgress(progress);
      setText(text);
      postNotification();
   }

   public void showProgressWithTitle(int progress, String text, String title) {
      setProgress(progress);
      setText(text);
      setTitle(title);
      postNotification();
   }

   public NotificationHelper setSmallIcon(int icon) {
      if (builder == null) {
         return this;
      }
      builder.setSmallIcon(icon);
      return this;
   }

   public NotificationHelper setSmallIconFromContent() {
      setSmallIcon(content.getSyncIcon());
      return this;
   }

   public NotificationHelper setSmallIconProgress() {
      // Uses the warning icon as the small icon.
      setSmallIcon(content.getWarningIcon());
      return this;
   }

   public void setContent(NotificationBuilder content) {
      this.content = content;
   }

   /**
    * Returns null after cancel or showFinished.
    */
   public NotificationCompat.Builder getBuilder() {
      return builder;
   }

   public int getId() {
      return notificationId;
   }
}
