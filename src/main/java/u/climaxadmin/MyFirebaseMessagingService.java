/*
 * Receives messaging tokens and push messages. New tokens are saved under "regId" in the
 * SHARED_PREF preferences, where the login screens read them, and announced through a local
 * REGISTRATION_COMPLETE broadcast. Each message becomes a notification that opens
 * AdminMainActivity, using the data payload when it has entries and the notification payload
 * otherwise, with an optional downloaded image shown as a big picture.
 */
package u.climaxadmin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    String url;
    Config apiObject=new Config();
    String baseUrl=apiObject.getBaseurl();
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Stored before broadcasting so any receiver of the broadcast can already read it from
        // preferences.
        storeRegIdInPref(s);
        // A local broadcast reaches only receivers inside this app that registered for
        // REGISTRATION_COMPLETE.
        Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, AdminMainActivity.class);
        // The task is cleared so tapping the notification opens AdminMainActivity as a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code is 0 to 99, for example Math.random() = 0.537 gives 53.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)(Math.random()*100),intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_id_1");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The data payload takes priority; the notification payload is read only when data is
        // empty.
        if (remoteMessage.getData().size() > 0) {
            try {
                Map<String, String> dataMap = remoteMessage.getData();
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(dataMap.get("title"));
                builder.setContentText(dataMap.get("body"));
                // The image key must be present and non-empty before any download is attempted.
                if (remoteMessage.getData().get("image") != null && !remoteMessage.getData().get("image").isEmpty()) {

                    Bitmap bitmap = null;
                    // image is downloaded on this thread, so network access is allowed here
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    // Relaxes StrictMode for this thread so the blocking download below is not
                    // rejected.
                    StrictMode.setThreadPolicy(policy);
                    try (InputStream stream = new URL(remoteMessage.getData().get("image")).openStream()) {
                        // If the download or decoding fails, bitmap stays null and is still passed
                        // to the style below.
                        bitmap = BitmapFactory.decodeStream(stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any exception in this branch is caught below, leaving whatever title and
                    // text were already set, and the notification is still posted.
                    NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                    s.bigPicture(bitmap);
                    builder.setStyle(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (remoteMessage.getNotification() != null) {
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
            builder.setContentText(remoteMessage.getNotification().getBody());
            if (remoteMessage.getNotification().getIcon() != null && !remoteMessage.getNotification().getIcon().isEmpty()) {
                Bitmap bitmap = null;
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                try (InputStream stream = new URL(remoteMessage.getNotification().getIcon()).openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.bigPicture(bitmap);
                builder.setStyle(s);
            }
        }
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; creating one with an existing id does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_id_1", "my_id_1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Example Academy");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The id is always NOTIFICATION_ID, so each new message replaces the previous notification
        // in the tray.
        notificationManager.notify (Config.NOTIFICATION_ID, builder.build ());
    }
    /**
     * Writes with commit(), so the token is saved before onNewToken sends its broadcast.
     */
    public void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.commit();
    }
}
