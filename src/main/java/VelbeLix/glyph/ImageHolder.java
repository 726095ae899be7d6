/*
 * Wraps one public Image field with a getter that returns it.
 */
package VelbeLix.glyph;

import java.awt.Image;

public class ImageHolder {
	public Image image;

	public Image getImage() {
		return image;
	}

}
