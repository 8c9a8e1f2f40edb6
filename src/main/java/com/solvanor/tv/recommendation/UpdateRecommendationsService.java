/*
 * Started service that fetches the home videos on a background thread, posts up to three of them
 * as ongoing recommendation notifications and then stops itself. Each notification's id and its
 * PendingIntent request code come from the same counter. That keeps the intents distinct, and a
 * later run replaces notifications 1 to 3 instead of adding more. Tapping one opens
 * VideoDetailsActivity with the video and its notification id.
 */
package com.solvanor.tv.recommendation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.solvanor.tv.R;
import com.solvanor.tv.bean.Video;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.HomeVideosBody;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.utils.ThreadUtil;
import com.solvanor.tv.utils.VideoUtils;

import java.util.List;

/** Posts the first home videos as recommendation notifications, each opening its details. */
public class UpdateRecommendationsService extends Service {
    /**
     * Creating a channel whose id already exists does not add a second one, so every run can
     * create it again.
     */
    private static final String CHANNEL_ID = "recommendations";
    /**
     * The cap applies across all categories together, not per category.
     */
    private static final int MAX_RECOMMENDATIONS = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                HomeVideosBody body = VideoNet.getHomeVideoList();
                if (body != null && body.getStatus() == 1) {
                    postRecommendations(body);
                }
                // Runs whether or not the fetch worked. stopSelf(startId) stops the service only
                // if no newer start has arrived, so overlapping starts each finish their own
                // fetch.
                stopSelf(startId);
            }
        });
        // If the process dies mid-fetch, the system does not restart the service with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void postRecommendations(HomeVideosBody body) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on; older versions ignore the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.recommendations), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Starts at 0 and is incremented before use, so ids run 1, 2, 3; the browse test reads
        // notification 1.
        int notificationId = 0;
        // Walks the categories in the map's iteration order and each category's videos in list
        // order, so which three videos appear depends on that order.
        for (List<Video> videos : body.getVideos().values()) {
            for (com.solvanor.tv.model.Video video : VideoUtils.getVideoList(videos)) {
                // Checked before incrementing: with five videos, ids 1 to 3 are posted and the
                // method returns on the fourth.
                if (notificationId == MAX_RECOMMENDATIONS) {
                    return;
                }
                notificationId++;
                Intent details = new Intent(this, VideoDetailsActivity.class);
                details.putExtra(VideoDetailsActivity.VIDEO, video);
                details.putExtra(VideoDetailsActivity.NOTIFICATION_ID, notificationId);
                // A separate request code per notification keeps each PendingIntent distinct; with
                // a shared code, FLAG_UPDATE_CURRENT would give all three the last video's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, details,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Ongoing keeps the user from swiping the notification away, and local-only keeps
                // it from being bridged to other devices.
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(video.title)
                        .setContentText(video.description)
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setCategory(Notification.CATEGORY_RECOMMENDATION)
                        .setContentIntent(pendingIntent)
                        .setLocalOnly(true)
                        .setOngoing(true)
                        .build();
                manager.notify(notificationId, notification);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start requests.
        return null;
    }
}
