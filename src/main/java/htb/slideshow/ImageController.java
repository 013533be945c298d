/*
 * Supplies screen-sized images for the slideshow by drawing .jpg files from the configured folder.
 * A list of files still to show is filled from the folder, and each pick removes its file. An
 * empty list triggers a reread, so every listed file is offered once per round. getNextImage keeps
 * drawing until one file scales into an image.
 */
package htb.slideshow;

import htb.photo.utils.FileUtils;
import htb.photo.utils.GraphicsUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class ImageController {

    private final Configuration config; // configuration settings
    private List<File> files; // the image files not yet shown in this round
    private ScaledImageService scaledImageService; // cache for scaled images
    private final Random random = new Random(); // used for picking a random image
    private final static Logger LOG = Logger.getLogger(MethodHandles.lookup().lookupClass().getName());

    public ImageController(Configuration configuration) {
        this.config = configuration;
        init();
    }

    /**
     * Builds the scaled-image service for the configured cache folder, then reads the first file
     * list.
     */
    private void init() {
        // setup scaled and cached images
        scaledImageService = new ScaledImageService(config.getScaledImageDir());
        loadFileList();
    }

    private void loadFileList() {
        File d = new File(config.getImageDir());
        if (d.isDirectory()) {
            // Replaces the list wholesale with the folder's .jpg files as returned by FileUtils.
            files = FileUtils.getFiles(config.getImageDir(), ".jpg");
            LOG.fine("Found " + files.size() + " files in " + config.getImageDir());
        } else {
            LOG.warning("Folder " + config.getImageDir() + " does not exist, please check configuration");
            // Asks the JavaFX runtime to shut down; this method still returns normally.
            Platform.exit();
        }
    }

    public ImageAndDescription getNextImage(int width, int height) {
        ImageAndDescription retVal = null;
        // Each pass handles at most one file; the loop ends only once a file has scaled into an
        // image.
        while (retVal == null) {
            int size = files.size();
            LOG.log(Level.INFO, "Files list contains {0} items", size);
            if (size > 0) {
                try {
                    // Random mode picks any index from 0 to size-1, e.g. 0 to 3 for four files;
                    // otherwise it takes the list head, so files come in list order.
                    int index = config.isRandomOrder() ? random.nextInt(size) : 0;
                    LOG.log(Level.FINE, "using index {0} from list of size {1}", new Object[]{index, size});
                    File f = files.get(index);
                    // Removed before loading, so a file that fails is skipped for the rest of this
                    // round rather than retried.
                    files.remove(index);
                    String fileName = f.getCanonicalPath();
                    LOG.log(Level.INFO, "loading image from file {0}", fileName);
                    // delete zero length files
                    int minFileSize = 0;
                    // With minFileSize 0 only empty files match; they are deleted from disk, but
                    // the scale call below still receives their path.
                    if (f.exists() && f.length() <= minFileSize) {
                        LOG.log(Level.WARNING, "Deleting zero length or too small file {0}", f.getName());
                        f.delete();
                        f = null;
                    }
                    Optional<BufferedImage> optionalImage = GraphicsUtils.scaleImage(Paths.get(fileName), width, height);
                    // An empty result leaves retVal null, so the loop draws another file.
                    if (optionalImage.isPresent()) {
                        retVal = new ImageAndDescription(optionalImage.get(), "");
                    }
                    System.gc();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, "Problem loading file", ex);
                }
            }
            // all files of this round have been used, read the folder again
            if (files.isEmpty()) {
                LOG.info("Updating fileList ...");
                // Also runs after a successful pick that took the last file, so the next call
                // starts a fresh round.
                loadFileList();
            }
        }
        LOG.log(Level.FINE, "getNextImage returning {0}", retVal);
        return retVal;
    }

}
