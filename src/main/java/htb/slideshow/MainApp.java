/*
 * Runs the full-screen slideshow as a JavaFX application: start checks the image folder, reads the
 * primary screen size, loads the FXML root and shows the stage. Two ImageViews rotate, because
 * startImage retires current, promotes next and fades in a new view. Each transition's finished
 * handler fetches the following image and calls startImage again, so the show continues as a chain
 * of callbacks.
 */
package htb.slideshow;

import htb.photo.utils.GraphicsUtils;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

public class MainApp extends Application {

    /**
     * Initialised with the instance, so preferences.xml is read or created before start runs.
     */
    protected final Configuration config = new Configuration();
    private StackPane stackPane;
    private AnchorPane anchorPane = new AnchorPane();

    private ImageController controller;

    private ImageView current;
    private ImageView next;

    private int maxHeight;
    private int maxWidth;
    private SequentialTransition displayTransition;

    private final static Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());

    @Override
    public void start(Stage stage) throws Exception {
        File d = new File(config.getImageDir());
        if (!d.isDirectory()) {
            LOG.warning("Image directory " + config.getImageDir() + " does not exist, please check configuration");
            // Ends the JVM before any window is created.
            System.exit(-1);
        }

        controller = new ImageController(config);

        Screen screen = Screen.getPrimary();
        // Bounds are doubles and the cast truncates, e.g. 1919.5 becomes 1919.
        maxHeight = (int) screen.getBounds().getHeight();
        maxWidth = (int) screen.getBounds().getWidth();
        LOG.info("Screen size is " + maxWidth + " x " + maxHeight);
        // The FXML root must be a StackPane, since the image views and label pane are added to its
        // children.
        stackPane = FXMLLoader.load(getClass().getResource("/fxml/Scene.fxml"));

        Scene scene = new Scene(stackPane);
        scene.getStylesheets().add("/styles/Styles.css");
        if (config.isHideMouse()) {
            scene.setCursor(Cursor.NONE);
        }

        stage.setTitle("Slideshow with JavaFX");
        stage.setScene(scene);
        stage.setFullScreen(true);
        // hide hint at full screen
        stage.setFullScreenExitHint("");
        stage.show();
        // Blocks until a first image exists, then starts the transition chain.
        showFirstImage();
    }

    /**
     * Launches the slideshow.
     *
     * @param args the command line parameters
     *
     */
    public static void main(String[] args) {
        launch(args);
    }

    private void showFirstImage() {
        ImageAndDescription img = null;
        // getNextImage is called again, one second apart, until it returns an image.
        while (img == null) {
            img = controller.getNextImage(maxWidth, maxHeight);
            LOG.info("GetNextImage returned null, waiting and re-trying ...");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                Logger.getLogger(MainApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        current = GraphicsUtils.fromBufferedImage(img.getImage());

        ImageAndDescription img2 = controller.getNextImage(maxWidth, maxHeight);
        if (img2 != null) {
            next = GraphicsUtils.fromBufferedImage(img2.getImage());
        } else {
            // only single image returned from controller
            next = GraphicsUtils.fromBufferedImage(img.getImage());
        }
        // startImage makes next the current view, so it must be on the pane to be seen
        stackPane.getChildren().add(next);
        // startImage removes the view of img, which was never on the pane, and promotes img2's
        // view to current. It then builds a fresh view of img to fade in, so img2 fades out as img
        // appears.
        startImage(img);
    }

    /**
     * Shows one image: the outgoing view leaves the pane, next becomes current and a hidden view
     * of the given image is built. One combined transition then fades between them and, when
     * finished, calls this method with the next image.
     */
    public void startImage(ImageAndDescription imageAndDescription) {
        ObservableList<Node> childList = stackPane.getChildren();
        if (current != null) {
            // Removing the outgoing view each step keeps the pane at three children: current, next
            // and the label pane.
            childList.remove(current);
        }
        current = next;
        next = GraphicsUtils.fromBufferedImage(imageAndDescription.getImage());
        // use screen size for scaling
        next.setFitWidth(maxWidth);
        next.setFitHeight(maxHeight);
        // Fits to the screen while keeping the aspect ratio, e.g. a 3000x2000 image on a 1920x1080
        // screen shows at 1620x1080.
        next.setPreserveRatio(true);
        next.setOpacity(0);

        // if there is no current image yet, use the next one as current as well
        if (current == null) {
            current = next;
        }

        // Removing and re-adding puts the label pane last, which the StackPane draws on top of the
        // new image.
        childList.remove(anchorPane);
        childList.add(next);
        anchorPane.setOpacity(0);
        childList.add(anchorPane);
        System.gc();

        Transition fadeOut;
        if (config.getFancyFadeOut()) {
            fadeOut = GraphicsUtils.getFadeOut(current, 0.75, config.getTransitionTimeSeconds());
        } else {
            fadeOut = GraphicsUtils.getSimpleFadeOut(current, config.getTransitionTimeSeconds());
        }

        displayTransition = GraphicsUtils.getRandomFancySequentialTransition(
                GraphicsUtils.getFadeIn(next, config.getTransitionTimeSeconds()),
                fadeOut,
                GraphicsUtils.getRandomScaleTransition(next, Duration.seconds(config.getSleepTimeSeconds())),
                GraphicsUtils.getLabelTransition(anchorPane, config.getSleepTimeSeconds()),
                current,
                config.getTransitionTimeSeconds(),
                maxHeight,
                maxWidth
        );

        displayTransition.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                ImageAndDescription image = controller.getNextImage(maxWidth, maxHeight);
                // A null image ends the chain, since no new transition is started.
                if (image != null) {
                    startImage(image);
                }
            }
        });
        displayTransition.playFromStart();
    }
}
