/*
 * Holds an image drawn by its top-left corner while visible; each update call moves it vertically
 * by velocityY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private Image image;
	private short x;
	public short y;
	public short velocityY;
	public boolean visible = false;

	public Sprite(Image image) {
		this.image = image;
	}

	public final void setPosition(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g) {
		if (this.visible) {
			g.drawImage(image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void setImage(Image image) {
		// A null image is ignored, so the previous image stays.
		if (image != null) {
			this.image = image;
		}
	}

	public final void update() {
		this.y += velocityY;
	}
}
