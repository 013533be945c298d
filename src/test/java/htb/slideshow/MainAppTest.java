/*
 * Runs the whole slideshow end to end. It writes three JPEGs into photos, saves preferences.xml
 * with one-second sleep and transition times, and launches MainApp on its own thread. It polls the
 * scene for the top ImageView until one appears, waits past a cycle, and expects a different view
 * on top. topImage reads the scene on the FX thread through a FutureTask; Platform.exit ends the
 * toolkit after all tests.
 */
package htb.slideshow;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the show as the program does; needs a display, e.g. xvfb-run.
 */
class MainAppTest {

    @Test
    void showsAnImageAndReplacesItAfterOneCycle() throws Exception {
        Path photos = Paths.get("photos");
        Files.createDirectories(photos);
        for (int i = 0; i < 3; i++) {
            ImageIO.write(new BufferedImage(300 + 100 * i, 200, BufferedImage.TYPE_INT_RGB), "jpg",
                    photos.resolve("photo" + i + ".jpg").toFile());
        }
        // Deleting the file first means the new Configuration starts from defaults; the setters
        // then change them and save writes them before launch.
        Files.deleteIfExists(Paths.get("preferences.xml"));
        Configuration config = new Configuration();
        config.setImageDir("photos");
        config.setSleepTimeSeconds(1);
        config.setTransitionTimeSeconds(1);
        config.save();

        // Application.launch blocks until the toolkit exits, so it needs its own thread; as a
        // daemon it cannot keep the JVM alive.
        Thread show = new Thread(() -> Application.launch(MainApp.class));
        show.setDaemon(true);
        show.start();

        ImageView first = null;
        // Up to 100 polls of 200 ms, about 20 seconds, since the window and its first image appear
        // asynchronously.
        for (int i = 0; i < 100 && first == null; i++) {
            Thread.sleep(200);
            first = topImage();
        }
        assertNotNull(first, "no image shown");
        Thread.sleep(4000); // one cycle is transition plus sleep time, 2 seconds
        // assertNotSame compares identity, so a new ImageView object must be on top.
        assertNotSame(first, topImage());
    }

    @AfterAll
    static void stop() {
        Platform.exit();
    }

    /**
     * The image view drawn on top in the shown window, or null before the show starts.
     */
    private static ImageView topImage() throws Exception {
        FutureTask<ImageView> query = new FutureTask<>(() -> {
            for (Window window : Window.getWindows()) {
                List<Node> views = window.getScene().getRoot().getChildrenUnmodifiable().stream()
                        .filter(ImageView.class::isInstance).collect(Collectors.toList());
                if (window.isShowing() && !views.isEmpty()) {
                    return (ImageView) views.get(views.size() - 1);
                }
            }
            return null;
        });
        try {
            // runLater throws IllegalStateException before the toolkit has started, which the poll
            // treats as no image yet.
            Platform.runLater(query);
        } catch (IllegalStateException toolkitNotStarted) {
            return null;
        }
        // Waits for the FX thread to run the query; the 10-second bound keeps a stuck FX thread
        // from hanging the test.
        return query.get(10, TimeUnit.SECONDS);
    }
}
