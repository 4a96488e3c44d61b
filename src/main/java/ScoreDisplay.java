/*
 * Draws a score popup from digit strip images that rises a little each frame, then hides itself
 * and adds its value to the hero's score. A caller sets value, position and the visible and
 * animating flags, calls reset, then calls paint once per frame; only visible paints advance the
 * animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreDisplay {
	private Image[] digitImages;
	private int x;
	private int y;
	public boolean visible;
	public boolean animating;
	public int value;
	private byte frameTick;
	/**
	 * Index into digitImages; it advances every second visible paint and wraps back to 0 after 2.
	 */
	private byte frame;

	public ScoreDisplay(Image[] digitImages) {
		this.digitImages = digitImages;
	}

	public final void paint(Graphics g) {
		if (this.visible) {
			this.drawDigits(g);
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void reset() {
		this.frameTick = 0;
	}

	private void drawDigits(Graphics g) {
		if (this.animating) {
			if (this.value <= 9) {
				int digit = this.value % 10;
				// Each strip holds the digits side by side, 16 pixels apart, so clipping to one
				// 16x14 cell and shifting the strip left by digit*16 shows only that digit; 7
				// draws the strip at x-112.
				g.setClip(this.x, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - digit * 16, this.y - this.frameTick, 20);
			} else if (this.value > 9 && this.value <= 99) {
				int tens = this.value / 10;
				g.setClip(this.x, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - tens * 16, this.y - this.frameTick, 20);

				int ones = this.value % 10;
				g.setClip(this.x + 16, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - ones * 16 + 16, this.y - this.frameTick, 20);
			} else if (this.value > 99 && this.value <= 999) {
				int hundreds = this.value / 100;
				// Three digits start one cell left of x, spanning x-16 to x+32.
				g.setClip(this.x - 16, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - hundreds * 16 - 16, this.y - this.frameTick, 20);

				int tens = this.value % 100 / 10;
				g.setClip(this.x + 16 - 16, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - tens * 16 + 16 - 16, this.y - this.frameTick, 20);

				int ones = this.value % 10;
				g.setClip(this.x + 32 - 16, this.y - this.frameTick, 16, 14);
				g.drawImage(this.digitImages[this.frame], this.x - ones * 16 + 32 - 16, this.y - this.frameTick, 20);
			}
			// Restores the full-screen clip so later drawing is not cut to the last digit cell.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		frameTick += 2;
		// With frameTick reset to 0 and frame at 0, frame reaches 3 on the sixth paint, ending the
		// popup and crediting value once.
		if (frameTick % 4 == 0) {
			++frame;
			if (frame > 2) {
				animating = false;
				visible = false;
				frame = 0;
				if (Hero.getInstance().score < 99999999) {
					Hero.getInstance().increaseScore(value);
				}
			}
		}
	}
}
