/*
 * Checks the push-message service. A new token is saved under regId in Config.SHARED_PREF and
 * broadcast locally. An incoming message, whether its title and body come as data or as a
 * notification payload, is posted under Config.NOTIFICATION_ID with a tap that opens the main
 * screen.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Built through Robolectric so that onCreate has run and the service has a context for
     * preferences and system services.
     */
    MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    @Test
    public void newTokenIsStoredAndBroadcast() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(Config.REGISTRATION_COMPLETE));
        service.onNewToken("push-token-1");
        // LocalBroadcastManager delivers through a main-thread handler, so the looper is idled
        // before the received list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("push-token-1", service.getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("push-token-1", received.get(0).getStringExtra("token"));
    }

    void assertPosted(String title, String text) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both message tests post under the same id, so this reads the notification last posted
        // under it.
        Notification posted = shadowOf(manager).getNotification(Config.NOTIFICATION_ID);
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, posted.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its saved intent names the activity that a tap
        // would start.
        assertEquals(AdminMainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataMessageIsPosted() {
        // Plain title and body keys make a data-only message.
        Bundle bundle = new Bundle();
        bundle.putString("title", "New enquiry");
        bundle.putString("body", "A student asked for a call back.");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertPosted("New enquiry", "A student asked for a call back.");
    }

    @Test
    public void notificationMessageIsPosted() {
        Bundle bundle = new Bundle();
        // gcm.n.e set to 1 with the gcm.n. title and body keys makes RemoteMessage carry a
        // notification payload rather than data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Fees due");
        bundle.putString("gcm.n.body", "Three fees are due today.");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertPosted("Fees due", "Three fees are due today.");
    }
}
