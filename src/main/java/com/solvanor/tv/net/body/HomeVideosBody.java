/*
 * Gson target for the home reply. JSON object keys are strings, and Gson turns them into Integer
 * keys here, so lookups use the int category id.
 */
package com.solvanor.tv.net.body;

import com.solvanor.tv.bean.Video;

import java.util.List;
import java.util.Map;

/** Reply to the home videos request: each category's videos, keyed by category id. */
public class HomeVideosBody {
    private int status;
    private Map<Integer, List<Video>> videos;

    public int getStatus() {
        return status;
    }

    public Map<Integer, List<Video>> getVideos() {
        return videos;
    }
}
