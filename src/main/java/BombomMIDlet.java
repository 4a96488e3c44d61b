/*
 * MIDlet entry point that builds the one game canvas (which starts its own loop), shows it on
 * start, stops the looping music on pause, and shuts down through quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BombomMIDlet extends MIDlet {
	private GameCanvas canvas;
	/**
	 * Set in the constructor and cleared by quit.
	 */
	public static BombomMIDlet instance;

	public BombomMIDlet() {
		BombomMIDlet.instance = this;
		this.canvas = new GameCanvas();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		SoundManager.getInstance().stop((byte) 5);
	}

	public void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	public final void quit() {
		BombomMIDlet.instance.destroyApp(true);
		BombomMIDlet.instance.notifyDestroyed();
		BombomMIDlet.instance = null;
		this.canvas = null;
	}
}
