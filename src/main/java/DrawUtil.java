/*
 * Static helpers the screens share: image loading that yields null on failure, random numbers, a
 * mirrored image draw, outlined text, fixed-width text wrapping and a double-bordered frame.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
	public static final Random random = new Random();

	public static Image loadImage(String name) {
		Image image = null;
		try {
			// The name is looked up from the jar root. A missing file prints a message and returns
			// null, so callers must check for null.
			image = Image.createImage("/" + name);
		} catch (IOException ioexception) {
			System.out.println("don't load:" + name + "----");
		}
		return image;
	}

	public static int abs(int x) {
		return x < 0 ? -x : x;
	}

	/**
	 * The unsigned shift clears the sign bit, so the result lies in 0..range-1. A range of 0
	 * throws ArithmeticException.
	 */
	public static int randomBelow(int range) {
		return (DrawUtil.random.nextInt() >>> 1) % range;
	}

	/**
	 * Unlike randomBelow, the remainder keeps the sign of nextInt, so the result lies in
	 * -(mod-1)..mod-1.
	 */
	public static int randomMod(int mod) {
		return DrawUtil.random.nextInt() % mod;
	}

	public static void drawImageWithMode(Graphics g, Image src, int type, int x, int y) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Mode 0 draws one-pixel columns so that screen column i shows source column w-1-i. For
		// example, with w=10 and i=0 the image sits at x-9, so source column 9 shows, which
		// mirrors the image. Mode 1 does the same per row, mode 2 draws plainly, and the clip is
		// left narrowed afterwards.
		switch (type) {
		case 1:
			for (int i = 0; i < h; ++i) {
				g.setClip(x, y + i, w, 1);
				g.drawImage(src, x, y - h + i * 2, 20);
			}
			g.drawImage(src, x, y, 20);
			break;
		case 0:
			for (int i = 0; i < w; ++i) {
				g.setClip(x + i, y, 1, h);
				g.drawImage(src, x - w + i * 2 + 1, y, 20);
			}
			break;
		case 2:
			g.drawImage(src, x, y, 20);
			break;
		default:
			break;
		}
	}

	public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor,
			int anchor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	public static void drawWrappedString(Graphics g, int color, String text, int charsPerLine, int x, int y,
			int lineHeight) {
		g.setColor(color);
		// Chunks are taken by character count, so 10 characters at 4 per line give lines of 4, 4
		// and 2. charsPerLine must be positive.
		if (text.length() % charsPerLine == 0) {
			for (int i = 0; i < text.length() / charsPerLine; ++i) {
				g.drawString(text.substring(i * charsPerLine, i * charsPerLine + charsPerLine), x, y + i * lineHeight, 20);
			}
		} else {
			for (int i = 0; i < text.length() / charsPerLine + 1; ++i) {
				if (text.length() - i * charsPerLine > charsPerLine) {
					g.drawString(text.substring(i * charsPerLine, i * charsPerLine + charsPerLine), x,
							y + i * lineHeight, 20);
				} else {
					g.drawString(text.substring(i * charsPerLine, text.length()), x, y + i * lineHeight, 20);
				}
			}
		}
	}

	public static void drawFrame(Graphics g, int color, int bgColor, int x, int y, int width, int height, int thickness) {
		g.setColor(color);
		g.drawRect(x, y, width, height);
		g.drawRect(x + thickness + 1, y + thickness + 1, width - (thickness + 1 << 1), height - (thickness + 1 << 1));
		g.setColor(bgColor);
		g.fillRect(x + 1, y + 1, width - thickness, thickness);
		g.fillRect(x + 1, y + 1, thickness, height - thickness);
		g.fillRect(x + 1, y + height - thickness, width - (thickness - 1), thickness);
		g.fillRect(x + width - thickness, y + 1, thickness, height - thickness - 1);
	}
}
