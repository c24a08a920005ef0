/*
 * Acts as the MIDlet entry point. startApp sets everything up once: a shared Random, the display,
 * and a Mainframe canvas whose init starts the game thread. It then shows the canvas and keeps
 * itself in self so that die() can end the app from the game code. destroyApp stops the canvas
 * loop before notifying.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class KORa extends MIDlet implements CommandListener {
	public static Mainframe m_pCanvas = null;
	public static Display m_pDisplay = null;
	public static MIDlet self = null;

	public static Random rand = null;

	public void startApp() {
		// A later startApp call, such as after a pause, returns here, so the canvas and its thread
		// are not built twice.
		if (m_pDisplay != null) {
			return;
		}

		rand = new Random();

		m_pDisplay = Display.getDisplay(this);

		m_pCanvas = new Mainframe();
		m_pCanvas.init();

		m_pCanvas.setCommandListener(this);

		m_pDisplay.setCurrent(m_pCanvas);

		self = this;
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		m_pCanvas.stopRunning();
		this.notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {

	}

	public static void die() {
		self.notifyDestroyed();
	}
}
