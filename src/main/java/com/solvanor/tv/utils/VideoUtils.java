/*
 * Maps server-side video beans to the model Video type, one to one and in the same order.
 */
package com.solvanor.tv.utils;

import com.solvanor.tv.global.Constant;
import com.solvanor.tv.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoUtils {
    public static Video video2Video(com.solvanor.tv.bean.Video item) {
        // The category is fixed to "视频", and the cover path becomes HOST + cover + "_min" (e.g.
        // "a.jpg" gives HOST + "a.jpg_min"), passed for both image arguments.
        Video video = new Video(item.getId(), "视频", item.getTitle(), item.getSummary(), item.getVideoUrl(), Constant.HOST + item.getCover() + "_min",
                Constant.HOST + item.getCover() + "_min", item.getAuthor(), item.getType());

        return video;
    }

    public static ArrayList<Video> getVideoList(List<com.solvanor.tv.bean.Video> videoList) {
        ArrayList<Video> list = new ArrayList<Video>();
        // An empty input yields an empty list.
        for (int i = 0; i < videoList.size(); i++) {
            list.add(video2Video(videoList.get(i)));
        }

        return list;
    }


}
