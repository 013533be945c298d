package htb.photo.utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Random;

import javax.imageio.ImageIO;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.util.Duration;

/**
 * Image scaling and the transitions of the slideshow.
 */
public class GraphicsUtils {

    private static final Random RANDOM = new Random();

    /**
     * Decodes the file and scales it to fit within width x height, keeping its aspect ratio.
     * Empty when the file is no image; the result is RGB, so it can be written as JPEG.
     */
    public static Optional<BufferedImage> scaleImage(Path file, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(file.toFile());
        if (source == null) {
            return Optional.empty();
        }
        double factor = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
        int scaledWidth = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int scaledHeight = Math.max(1, (int) Math.round(source.getHeight() * factor));
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, scaledWidth, scaledHeight, null);
        graphics.dispose();
        return Optional.of(scaled);
    }

    public static ImageView fromBufferedImage(BufferedImage image) {
        return new ImageView(SwingFXUtils.toFXImage(image, null));
    }

    public static Transition getFadeIn(Node node, int seconds) {
        return fade(node, 0, 1, Duration.seconds(seconds));
    }

    public static Transition getSimpleFadeOut(Node node, int seconds) {
        return fade(node, 1, 0, Duration.seconds(seconds));
    }

    /**
     * Fades the node out while it shrinks to the given scale.
     */
    public static Transition getFadeOut(Node node, double scale, int seconds) {
        ScaleTransition shrink = new ScaleTransition(Duration.seconds(seconds), node);
        shrink.setToX(scale);
        shrink.setToY(scale);
        return new ParallelTransition(getSimpleFadeOut(node, seconds), shrink);
    }

    /**
     * A slow zoom from scale 1 to a random scale between 1.0 and 1.2.
     */
    public static Transition getRandomScaleTransition(Node node, Duration duration) {
        double scale = 1 + RANDOM.nextDouble() * 0.2;
        ScaleTransition zoom = new ScaleTransition(duration, node);
        zoom.setFromX(1);
        zoom.setFromY(1);
        zoom.setToX(scale);
        zoom.setToY(scale);
        return zoom;
    }

    /**
     * Fades the label pane in and out again within the seconds.
     */
    public static Transition getLabelTransition(AnchorPane pane, int seconds) {
        FadeTransition fade = fade(pane, 0, 1, Duration.seconds(seconds / 2.0));
        fade.setAutoReverse(true);
        fade.setCycleCount(2);
        return fade;
    }

    /**
     * Fades in, fades out and moves current off the screen in a random direction, all together
     * over transitionSeconds; then plays scale and label together.
     */
    public static SequentialTransition getRandomFancySequentialTransition(Transition fadeIn, Transition fadeOut,
            Transition scale, Transition label, Node current, int transitionSeconds, int maxHeight, int maxWidth) {
        TranslateTransition move = new TranslateTransition(Duration.seconds(transitionSeconds), current);
        switch (RANDOM.nextInt(4)) {
            case 0 -> move.setByX(-maxWidth);
            case 1 -> move.setByX(maxWidth);
            case 2 -> move.setByY(-maxHeight);
            default -> move.setByY(maxHeight);
        }
        return new SequentialTransition(new ParallelTransition(fadeIn, fadeOut, move),
                new ParallelTransition(scale, label));
    }

    private static FadeTransition fade(Node node, double from, double to, Duration duration) {
        FadeTransition fade = new FadeTransition(duration, node);
        fade.setFromValue(from);
        fade.setToValue(to);
        return fade;
    }
}
