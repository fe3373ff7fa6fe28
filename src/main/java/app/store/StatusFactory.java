/*
 * Builds a Status for an image or a video, saves it locally through DataManager and returns it;
 * nothing is uploaded here. The key is a push ID from statuses(), generated without a database
 * write. The image path is a compressed copy for images and a generated thumbnail for videos, and
 * video statuses also carry their duration.
 */
package app.store;

import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.utils.MyApp;

import java.util.Date;

import constants.StatusType;
import store.DataManager;

public class StatusFactory {

    public static Status createStatus(String imgSrc) {
        String key = FirebaseRefs.statuses().push().getKey();
        String imgDest = ImageUtils.compressImage(imgSrc, false);
        String uid = FirebaseUsers.currentUid();
        // The timestamp comes from the device clock, not from fetchServerTime.
        long time = new Date().getTime();
        Status status = new Status(key, uid, time, imgDest, null, imgSrc, StatusType.IMAGE);
        DataManager.getInstance().saveRecord(status);
        return status;
    }

    public static Status createTimedStatus(String videoSrc) {
        String key = FirebaseRefs.statuses().push().getKey();
        String imgDest = ImageUtils.createVideoThumb(videoSrc);
        long duration = MediaUtils.extractDurationMillis(MyApp.getContext(), videoSrc);
        String uid = FirebaseUsers.currentUid();
        long time = new Date().getTime();
        Status status = new Status(key, uid, time, imgDest, null, videoSrc, StatusType.VIDEO, duration);
        DataManager.getInstance().saveRecord(status);
        return status;
    }
}
