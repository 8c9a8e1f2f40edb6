/*
 * Runs as a single Robolectric test in a 960x540 dp landscape television configuration. Native
 * graphics mode is set so that drawing the decor view produces real pixels. The launch activity is
 * resolved from the package manager instead of being named, and the main looper is pumped while
 * other threads deliver data. The rows are then printed to standard output and the window is drawn
 * into a bitmap.
 */
package com.solvanor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.solvanor.tv.model.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part (README: "Start the app"): launches the manifest's LEANBACK_LAUNCHER activity
 * against the stub server, prints each row's header and cards, and saves the window as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLeanbackLaunchIntentForPackage("com.solvanor.tv");
        // Taking the class from the launch intent means whichever activity the manifest declares
        // for the leanback launcher is the one started.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        BrowseFragment browse = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.browse_fragment);
        // The splash takes 3 s; then the replies and the covers arrive on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 100 rounds of 50 ms real sleep plus 50 ms of looper time give about five seconds for
        // background replies and cover images to post their work, and run that work on the main
        // thread.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println(browse.getTitle());
        ObjectAdapter rows = browse.getAdapter();
        // If no data arrived, the adapter is null and only the title is printed.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            StringBuilder line = new StringBuilder(row.getHeaderItem().getName()).append(":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object card = row.getAdapter().get(j);
                // A card is either a Video, printed by its title, or a nested ListRow, printed by
                // its first item.
                line.append(" [").append(card instanceof Video ? ((Video) card).title
                        : ((ListRow) card).getAdapter().get(0)).append("]");
            }
            System.out.println(line);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout. A view that was never laid out has
        // zero size, and the bitmap cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as target/screen.png");
    }
}
