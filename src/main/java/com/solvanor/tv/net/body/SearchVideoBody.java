/*
 * Gson target for the search reply; status stays 0 and videos stays null when the JSON lacks them.
 */
package com.solvanor.tv.net.body;

import com.solvanor.tv.bean.Video;

import java.util.List;

/** Reply to a search: the videos whose titles match the query. */
public class SearchVideoBody {
    private int status;
    private List<Video> videos;

    public int getStatus() {
        return status;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
