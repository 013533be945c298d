package htb.slideshow;

import htb.photo.utils.FileUtils;
import htb.photo.utils.GraphicsUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Keeps scaled copies of images in a cache directory, named after the source file name.
 */
public class ScaledImageService {
    private final Optional<String> scaledImageDirectory; // directory where cache of scaled images is located
    private final static Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());
    
    public ScaledImageService(String scaledImageDirectory) {
        // A null directory is allowed here and is wrapped as empty.
        this.scaledImageDirectory = Optional.ofNullable(scaledImageDirectory);
        FileUtils.createFolderIfNotExist(scaledImageDirectory);
    }
    
    public Optional<BufferedImage> getScaledImage(String fileName, int width, int height) {
        Optional<BufferedImage> retVal = Optional.empty();
        try {
            // The source name is appended to the cache directory before illegal characters are
            // replaced, so the replacement applies to the whole joined path. Without a cache
            // directory the name is not used.
            String scaledImageFileName = scaledImageDirectory.orElse("") + File.separator + fileName;
            scaledImageFileName = FileUtils.replaceIllegalCharactersInFileName(scaledImageFileName);
            if (scaledImageDirectory.isPresent()) {
                // get filehandles, test if file exists in cache
                Path path = Paths.get(scaledImageFileName);
                // A cached copy is returned as is, whatever width and height are requested now.
                if (Files.exists(path)) {
                    LOG.log(Level.INFO, "Loading pre-scaled image from " + path);
                    BufferedImage bufferedImage = ImageIO.read(path.toFile());
                    return Optional.of(bufferedImage);
                }
            }
            // not in cache, create new scaled image
            Path path = Paths.get(fileName);
            // On a cache miss, the original is scaled and the result is saved as JPEG.
            retVal = GraphicsUtils.scaleImage(path, width, height);
            if (retVal.isEmpty() || scaledImageDirectory.isEmpty()) {
                return retVal; // no image, or no cache to save it to
            }

            // save scaled image to cache
            Path scaledImagePath = Paths.get(scaledImageFileName);
            Path scaledImageParent = scaledImagePath.getParent();
            if (scaledImageParent != null) {
                // The source name may contain folders, so the matching folders are created inside
                // the cache.
                Files.createDirectories(scaledImageParent);
            }
            ImageIO.write(retVal.get(), "jpeg", scaledImagePath.toFile());
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Problem scaling image from file " + fileName, ex);
        }
        return retVal;
    }
}
