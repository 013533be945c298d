/*
 * Checks that building a Configuration when preferences.xml is absent writes a default file in the
 * working directory, and that a later instance reads hand-edited values from it. The file is
 * shared with MainAppTest, which also deletes and rewrites it.
 */
package htb.slideshow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

    private final Path prefsFile = Paths.get("preferences.xml");

    @Test
    void writesDefaultsThenReadsTheEditedFile() throws Exception {
        // Removing the file makes the constructor find none, so the defaults are written; a file
        // left by an earlier run could hold other values.
        Files.deleteIfExists(prefsFile);
        Configuration first = new Configuration();
        String xml = Files.readString(prefsFile);
        assertTrue(xml.contains("<entry key=\"sleepTimeSeconds\" value=\"5\"/>"), xml);
        assertTrue(xml.contains("<entry key=\"randomOrder\" value=\"true\"/>"), xml);
        assertTrue(xml.contains("<entry key=\"imageDir\" value=\"photos\"/>"), xml);

        // a stored value that the edited file no longer names must fall back to the default
        first.setTransitionTimeSeconds(7);
        // String edits change the sleep time from 5 to 9, set randomOrder to false, and drop the
        // transitionTimeSeconds entry entirely.
        Files.writeString(prefsFile, xml
                .replace("key=\"sleepTimeSeconds\" value=\"5\"", "key=\"sleepTimeSeconds\" value=\"9\"")
                .replace("key=\"randomOrder\" value=\"true\"", "key=\"randomOrder\" value=\"false\"")
                .replaceAll("<entry key=\"transitionTimeSeconds\"[^>]*>", ""));

        Configuration edited = new Configuration();
        assertEquals(9, edited.getSleepTimeSeconds());
        assertFalse(edited.isRandomOrder());
        // The expected value is 3 although the first instance was set to 7: the entry is gone from
        // the file, so the new instance must fall back to the default.
        assertEquals(3, edited.getTransitionTimeSeconds());
        assertEquals("photos", edited.getImageDir());
    }
}
