/*
 * Tests ScaledImageService in a temporary folder. The first test expects scaling a 400 x 300 JPEG
 * into 200 x 100 to store a copy under the cache folder and later calls to serve that copy. The
 * second scales with a null cache folder and expects an empty result for a file that does not
 * decode.
 */
package htb.slideshow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScaledImageServiceTest {

    @TempDir
    Path folder;

    @Test
    void scalesOnceThenServesTheCachedCopy() throws Exception {
        Path source = folder.resolve("album").resolve("photo.jpg");
        Files.createDirectories(source.getParent());
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", source.toFile());
        String cache = folder.resolve("cache").toString();
        ScaledImageService service = new ScaledImageService(cache);

        // 400 x 300 into 200 x 100: the height factor 1/3 is the smaller, giving 133 x 100.
        BufferedImage scaled = service.getScaledImage(source.toString(), 200, 100).get();
        assertEquals(133, scaled.getWidth());
        // The whole source path is appended to the cache folder, so its folders appear again
        // beneath the cache.
        Path cached = Paths.get(cache + File.separator + source);
        assertTrue(Files.exists(cached), cached.toString());

        // With the source gone, a fresh scaling has no file to read; the result must also stay 133
        // x 100 rather than fit the larger 800 x 600 box, proving the cached copy was used.
        Files.delete(source);
        BufferedImage fromCache = service.getScaledImage(source.toString(), 800, 600).get();
        assertEquals(133, fromCache.getWidth());
        assertEquals(100, fromCache.getHeight());
    }

    @Test
    void scalesWithoutCacheAndSkipsFilesThatAreNoImage() throws Exception {
        Path source = folder.resolve("photo.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", source.toFile());
        // A null cache folder still scales, giving the same 133 width.
        assertEquals(133, new ScaledImageService(null).getScaledImage(source.toString(), 200, 100).get().getWidth());

        Path noImage = folder.resolve("text.jpg");
        Files.writeString(noImage, "no image");
        ScaledImageService service = new ScaledImageService(folder.resolve("cache").toString());
        // Text in a .jpg file does not decode, and the service is expected to return empty rather
        // than throw.
        assertTrue(service.getScaledImage(noImage.toString(), 200, 100).isEmpty());
    }
}
