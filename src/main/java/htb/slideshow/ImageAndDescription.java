/*
 * Pairs a decoded image with its caption text, both set once in final fields; ImageController
 * fills it and MainApp reads it.
 */
package htb.slideshow;

import java.awt.image.BufferedImage;

public class ImageAndDescription {
    
    private final BufferedImage image;
    private final String description;
    
    public ImageAndDescription(BufferedImage image, String description) {
        this.image = image;
        this.description = description;
    }
    
    public BufferedImage getImage() {
        return image;
    }
    
    public String getDescription() {
        return description;
    }
}
