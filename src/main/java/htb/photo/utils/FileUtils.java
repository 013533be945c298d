package htb.photo.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File helpers for the slideshow: listing the images of a folder and naming files in the cache.
 */
public class FileUtils {

    /**
     * Returns the files of the folder whose name ends with the extension, ignoring case, sorted
     * by name. The list may be changed by the caller.
     */
    public static List<File> getFiles(String folder, String extension) {
        String suffix = extension.toLowerCase(Locale.ROOT);
        List<File> files = new ArrayList<>();
        File[] found = new File(folder).listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(suffix));
        if (found != null) {
            files.addAll(List.of(found));
        }
        files.sort(Comparator.comparing(File::getName));
        return files;
    }

    /**
     * Creates the folder and its missing parents; does nothing for null.
     */
    public static void createFolderIfNotExist(String folder) {
        if (folder != null) {
            new File(folder).mkdirs();
        }
    }

    /**
     * Replaces each character that a file name can't hold with '_'; path separators are kept.
     */
    public static String replaceIllegalCharactersInFileName(String name) {
        return name.replaceAll("[:*?\"<>|]", "_");
    }
}
