/*
 * Drives ImageController over a temporary folder with random order off. The folder holds two
 * decodable JPEGs with mixed-case extensions, an empty file, a text file named .jpg and a PNG.
 * Every getNextImage call fits the image into 200 x 100, so the resulting size shows which file
 * was served.
 */
package htb.slideshow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ImageControllerTest {

    @TempDir
    Path folder;

    @Test
    @Timeout(30) // getNextImage loops for as long as no file decodes
    void showsEachImageOnceThenRereadsTheFolder() throws Exception {
        writeJpg(folder.resolve("a.jpg"), 400, 300);
        writeJpg(folder.resolve("b.JPG"), 100, 200);
        Files.createFile(folder.resolve("c-empty.jpg"));
        Files.writeString(folder.resolve("d-text.jpg"), "no image");
        // The PNG never shows up in the expected sequence: after the bad .jpg files the next image
        // is 0-new.jpg.
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("e.png").toFile());

        Configuration config = new Configuration();
        config.setImageDir(folder.toString());
        config.setScaledImageDir(folder.resolve("cache").toString());
        config.setRandomOrder(false);
        ImageController controller = new ImageController(config);

        // a.jpg is 400 x 300; the height bound gives a factor of 100/300, and 400 x 1/3 rounds to
        // 133.
        assertSize(133, 100, controller.getNextImage(200, 100));
        // b.JPG counts despite its upper-case extension; 100 x 200 scaled by 100/200 gives 50 x
        // 100.
        assertSize(50, 100, controller.getNextImage(200, 100));
        // Written mid-round, 0-new.jpg sorts before a.jpg by name, so it comes first once the
        // folder is reread; 300 x 300 at factor 1/3 gives 100 x 100.
        writeJpg(folder.resolve("0-new.jpg"), 300, 300);
        // the empty and the undecodable file end the round, then the reread folder starts anew
        assertSize(100, 100, controller.getNextImage(200, 100));
        // The empty file is expected to be removed from the folder once it fails to decode.
        assertFalse(Files.exists(folder.resolve("c-empty.jpg")));
        assertSize(133, 100, controller.getNextImage(200, 100));
    }

    private static void writeJpg(Path file, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file.toFile());
    }

    private static void assertSize(int width, int height, ImageAndDescription shown) {
        assertEquals(width + "x" + height, shown.getImage().getWidth() + "x" + shown.getImage().getHeight());
    }
}
