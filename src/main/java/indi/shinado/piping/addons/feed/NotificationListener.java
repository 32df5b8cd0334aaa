package indi.shinado.piping.addons.feed;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ss.aris.open.pipes.pri.PRI;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

import indi.shinado.piping.config.InternalConfigs;

/**
 * The feed's source: while the feed is on, each posted notification goes to the home as a
 * NotificationEvent naming the posting app's item of the apps pipe (id 2).
 */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        InternalConfigs configs = new InternalConfigs(this);
        if (!configs.isFeedEnabled()) return;
        Notification notification = sbn.getNotification();
        NotificationEvent event = new NotificationEvent();
        event.title = Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TITLE), "");
        event.content = Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TEXT), "");
        event.script = new PRI("pipe").addId(2).addExecutable(sbn.getPackageName()).toString();
        if (configs.isNotiClickEnabled()) event.pendingIntent = notification.contentIntent;
        EventBus.getDefault().post(event);
    }
}
