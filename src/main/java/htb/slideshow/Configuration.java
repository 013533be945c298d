/*
 * Keeps the slideshow settings in the user preferences node slideShowFX and mirrors them to
 * preferences.xml in the working directory. The constructor either clears the node and imports
 * that file or, when the file is absent, writes every default through the setters and saves. That
 * save means later starts take the import path. Each getter reads its key and falls back to the
 * matching default field. Setters change only the preferences node, so save() must be called to
 * rewrite the XML file.
 */
package htb.slideshow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 * Manages application configuration, stored as preferences and in an xml file
 */
public class Configuration {

    /**
     * Resolved against the current working directory in both the constructor and save(), so the
     * file follows wherever the program is started.
     */
    private static final String FILE_NAME = "preferences.xml";
    /**
     * Name of the child node under the user preferences root that holds every key below.
     */
    private static final String SYSTEM_ROOT_NODE_FOR_THIS_APPLICATION = "slideShowFX";

    private static final String IMAGE_DIR_KEY = "imageDir";
    private static final String SCALED_IMAGE_DIR_KEY = "scaledImageDir";
    private static final String FILL_SCREEN_KEY = "fillScreen";
    private static final String SHOW_STATUS_KEY = "showStatus";
    private static final String RANDOM_ORDER_KEY = "randomOrder";
    private static final String PORTRAIT_ONLY_KEY = "portraitOnly";
    private static final String LANDSCAPE_ONLY_KEY = "landscapeOnly";
    private static final String SLEEP_TIME_SECONDS_KEY = "sleepTimeSeconds";
    private static final String TRANSITION_TIME_SECONDS_KEY = "transitionTimeSeconds";
    private static final String MAX_PIXELS_KEY = "maxPixels";
    private static final String AUTO_SLEEP_KEY = "autoSleep";
    private static final String AUTO_SLEEP_HOUR_KEY = "autoSleepHour";
    private static final String DESCRIPTION_FONT_SIZE_KEY = "descriptionFontSize";
    private static final String HIDE_MOUSE_KEY = "hideMouse";
    private static final String FANCY_FADE_OUT_KEY = "fancyFadeOut";

    /**
     * Fallback values: each getter returns its field here when its key is missing, and the
     * constructor writes all of them when no XML file exists.
     */
    private final String imageDirDefault = "photos";
    private final String scaledImageDirDefault = "scaledPhotoCache";
    private final boolean fillScreenDefault = true;
    private final boolean showStatusDefault = false;
    private final boolean randomOrderDefault = true;
    private final boolean portraitOnlyDefault = false;
    private final boolean landscapeOnlyDefault = false;
    /**
     * Seconds; MainApp uses it as the duration of the scale and label transitions.
     */
    private final int sleepTimeSecondsDefault = 5;
    /**
     * Seconds; MainApp uses it for the fade-in and fade-out lengths.
     */
    private final int transitionTimeSecondsDefault = 3;
    private final int maxPixelsDefault = 12_000_000;
    private final boolean autoSleepDefault = false; // sleep automatically?
    private final int autoSleepHourDefault = 23; // automatically go to sleep at this time (if autosleep is true)
    private final int descriptionFontSizeDefault = 50;
    private final boolean hideMouseDefault = true;
    private final boolean fancyFadeOutDefault = true;

    /**
     * Field initialisers run before the constructor body, so the constructor can already clear or
     * fill this node; Preferences.node creates it if absent.
     */
    private Preferences rootPrefs = Preferences.userRoot().node(SYSTEM_ROOT_NODE_FOR_THIS_APPLICATION);
    private final static Logger LOG = Logger.getLogger(Configuration.class.getName());

    /**
     * Read errors are logged rather than thrown, so a missing or broken file still yields a usable
     * instance.
     */
    public Configuration() {
        Path myDir = Paths.get(".");

        Path prefsFile = myDir.resolve(FILE_NAME);

        if (Files.exists(prefsFile)) {
            LOG.info("Reading configuration from " + prefsFile + " at " + myDir.toAbsolutePath());

            try {
                rootPrefs.clear(); // clear all entries first, to ensure we get the correct values from the xml document
                try (InputStream is = Files.newInputStream(prefsFile, StandardOpenOption.READ)) {
                    // importPreferences writes entries into the nodes the XML document names, so
                    // values reach rootPrefs when the file was exported from this node, as save()
                    // does.
                    Preferences.importPreferences(is);
                }
                LOG.info("Read configuration from " + prefsFile);
            } catch (IOException | InvalidPreferencesFormatException | BackingStoreException ex) {
                // If the import fails after clear() succeeded, the node holds no keys and every
                // getter returns its default field value.
                Logger.getLogger(Configuration.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            LOG.info("Creating default configuration");
            // The setters are final, so these calls from the constructor cannot reach subclass
            // overrides.
            setImageDir(imageDirDefault);
            setScaledImageDir(scaledImageDirDefault);
            setFillScreen(fillScreenDefault);
            setLandscapeOnly(landscapeOnlyDefault);
            setMaxPixels(maxPixelsDefault);
            setPortraitOnly(portraitOnlyDefault);
            setRandomOrder(randomOrderDefault);
            setShowStatus(showStatusDefault);
            setSleepTimeSeconds(sleepTimeSecondsDefault);
            setTransitionTimeSeconds(transitionTimeSecondsDefault);
            setAutoSleep(autoSleepDefault);
            setAutoSleepHour(autoSleepHourDefault);
            setDescriptionFontSize(descriptionFontSizeDefault);
            setHideMouse(hideMouseDefault);
            setFancyFadeOut(fancyFadeOutDefault);
            // Writes the defaults to preferences.xml so the next start reads the file instead of
            // taking this branch.
            save();
        }
    }

    /**
     * Flushes the node to its backing store, then rewrites preferences.xml with this node and its
     * descendants; errors are only logged, so callers cannot tell whether the file was written.
     */
    public final void save() {

        Path myDir = Paths.get(".");

        Path writeFile = myDir.resolve(FILE_NAME);

        try {
            rootPrefs.flush();
            // CREATE with TRUNCATE_EXISTING overwrites from the start, so a shorter export leaves
            // no stale XML after its end.
            try (OutputStream os = Files.newOutputStream(writeFile, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING)) {
                rootPrefs.exportSubtree(os);
            }
            LOG.log(Level.INFO, "Saved preference values to " + writeFile);
        } catch (IOException | BackingStoreException ex) {
            LOG.log(Level.SEVERE, "problem saving preferences file ", ex);
        }
    }

    /**
     * Returns the stored value, or the default when the key is absent; e.g. with no imageDir key
     * this gives photos, a relative path resolved against the working directory.
     */
    public String getImageDir() {
        return rootPrefs.get(IMAGE_DIR_KEY, imageDirDefault);
    }

    public final void setImageDir(String imageDir) {
        // Preferences.put rejects a null value with NullPointerException, so the directory must be
        // non-null.
        rootPrefs.put(IMAGE_DIR_KEY, imageDir);
    }

    public String getScaledImageDir() {
        return rootPrefs.get(SCALED_IMAGE_DIR_KEY, scaledImageDirDefault);
    }

    public final void setScaledImageDir(String scaledImageDir) {
        rootPrefs.put(SCALED_IMAGE_DIR_KEY, scaledImageDir);
    }

    public boolean isFillScreen() {
        // getBoolean yields true or false only for the strings true and false, ignoring case; any
        // other stored text gives the default.
        return rootPrefs.getBoolean(FILL_SCREEN_KEY, fillScreenDefault);
    }

    public final void setFillScreen(boolean fillScreen) {
        rootPrefs.putBoolean(FILL_SCREEN_KEY, fillScreen);
    }

    public boolean isHideMouse() {
        return rootPrefs.getBoolean(HIDE_MOUSE_KEY, hideMouseDefault);
    }

    public final void setHideMouse(boolean hideMouse) {
        rootPrefs.putBoolean(HIDE_MOUSE_KEY, hideMouse);
    }

    public boolean isShowStatus() {
        return rootPrefs.getBoolean(SHOW_STATUS_KEY, showStatusDefault);
    }

    public final void setShowStatus(boolean showStatus) {
        rootPrefs.putBoolean(SHOW_STATUS_KEY, showStatus);
    }

    public boolean isRandomOrder() {
        return rootPrefs.getBoolean(RANDOM_ORDER_KEY, randomOrderDefault);
    }

    public final void setRandomOrder(boolean orderIsRandom) {
        rootPrefs.putBoolean(RANDOM_ORDER_KEY, orderIsRandom);
    }

    public boolean isPortraitOnly() {
        return rootPrefs.getBoolean(PORTRAIT_ONLY_KEY, portraitOnlyDefault);
    }

    public final void setPortraitOnly(boolean portraitOnly) {
        rootPrefs.putBoolean(PORTRAIT_ONLY_KEY, portraitOnly);
    }

    public boolean isLandscapeOnly() {
        return rootPrefs.getBoolean(LANDSCAPE_ONLY_KEY, landscapeOnlyDefault);
    }

    public final void setLandscapeOnly(boolean landscapeOnly) {
        rootPrefs.putBoolean(LANDSCAPE_ONLY_KEY, landscapeOnly);
    }

    public int getSleepTimeSeconds() {
        // getInt falls back to the default when the stored text is not a valid int, e.g. abc gives
        // 5.
        return rootPrefs.getInt(SLEEP_TIME_SECONDS_KEY, sleepTimeSecondsDefault);
    }

    public final void setSleepTimeSeconds(int sleepTime) {
        // No range check: zero or negative seconds are stored as given.
        rootPrefs.putInt(SLEEP_TIME_SECONDS_KEY, sleepTime);
    }

    public int getTransitionTimeSeconds() {
        return rootPrefs.getInt(TRANSITION_TIME_SECONDS_KEY, transitionTimeSecondsDefault);
    }

    public final void setTransitionTimeSeconds(int transitionTime) {
        rootPrefs.putInt(TRANSITION_TIME_SECONDS_KEY, transitionTime);
    }

    public int getMaxPixels() {
        return rootPrefs.getInt(MAX_PIXELS_KEY, maxPixelsDefault);
    }

    public final void setMaxPixels(int maxPixels) {
        rootPrefs.putInt(MAX_PIXELS_KEY, maxPixels);
    }

    public boolean isAutoSleep() {
        return rootPrefs.getBoolean(AUTO_SLEEP_KEY, autoSleepDefault);
    }

    public final void setAutoSleep(boolean autoSleep) {
        rootPrefs.putBoolean(AUTO_SLEEP_KEY, autoSleep);
    }

    public int getAutoSleepHour() {
        // Defaults to 23; the value is not checked against the 0 to 23 range.
        return rootPrefs.getInt(AUTO_SLEEP_HOUR_KEY, autoSleepHourDefault);
    }

    public final void setAutoSleepHour(int autoSleepHour) {
        rootPrefs.putInt(AUTO_SLEEP_HOUR_KEY, autoSleepHour);
    }

    public int getDescriptionFontSize() {
        return rootPrefs.getInt(DESCRIPTION_FONT_SIZE_KEY, descriptionFontSizeDefault);
    }

    public final void setDescriptionFontSize(int descriptionFontSize) {
        rootPrefs.putInt(DESCRIPTION_FONT_SIZE_KEY, descriptionFontSize);
    }

    public final void setFancyFadeOut(boolean fancyFadeOut) {
        rootPrefs.putBoolean(FANCY_FADE_OUT_KEY, fancyFadeOut);
    }

    /**
     * Named get rather than is, unlike the other boolean getters; MainApp calls it to choose the
     * fade-out style.
     */
    public boolean getFancyFadeOut() {
        return rootPrefs.getBoolean(FANCY_FADE_OUT_KEY, fancyFadeOutDefault);
    }

}
