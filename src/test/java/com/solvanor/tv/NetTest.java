/*
 * Calls VideoNet's three requests directly against the stub server and checks the parsed bodies:
 * status, type list, home lists by type, and search matches. The last test points Constant.HOST at
 * an unknown path and then at an address that cannot be reached, and expects every request to
 * return null instead of throwing. HOST is not restored here.
 */
package com.solvanor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvanor.tv.bean.Video;
import com.solvanor.tv.global.Constant;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.HomeVideosBody;
import com.solvanor.tv.net.body.SearchVideoBody;
import com.solvanor.tv.net.body.TVTypesBody;

import org.junit.Test;

import java.util.List;

public class NetTest extends AppTest {

    @Test
    public void repliesParseIntoBodies() {
        TVTypesBody types = VideoNet.getTVTypes();
        assertEquals(1, types.getStatus());
        assertEquals(2, types.getTypes().get(1).getId());
        assertEquals("纪录片", types.getTypes().get(1).getName());

        HomeVideosBody home = VideoNet.getHomeVideoList();
        // Entry 2 of the home videos must hold exactly the three videos whose type is 2, the id of
        // the second entry in the type list.
        List<Video> documentaries = home.getVideos().get(2);
        assertEquals(3, documentaries.size());
        for (Video video : documentaries) {
            assertEquals(2, video.getType());
        }
        assertEquals("covers/6.png", documentaries.get(2).getCover());
    }

    @Test
    public void searchFiltersTitlesByTheQuery() {
        // The lower-case partial query matches the mixed-case title Moon Garden, so matching
        // ignores case and accepts a substring.
        SearchVideoBody found = VideoNet.searchVideo("moon gar");
        assertEquals(1, found.getVideos().size());
        assertEquals("Moon Garden", found.getVideos().get(0).getTitle());
        assertTrue(VideoNet.searchVideo("nothing like this").getVideos().isEmpty());
    }

    @Test
    public void failedRequestsGiveNull() {
        // The server still answers but the path is unknown, which covers an error reply. Port 1
        // below covers a failed connection.
        Constant.HOST += "missing/";
        assertNull(VideoNet.getTVTypes());
        Constant.HOST = "http://localhost:1/";
        assertNull(VideoNet.getTVTypes());
        assertNull(VideoNet.getHomeVideoList());
        assertNull(VideoNet.searchVideo("fox"));
    }
}
