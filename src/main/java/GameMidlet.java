/*
 * Runs the game as a MIDlet. The constructor builds the MainCanvas and gets the Display. startApp
 * creates a SplashScreen, then shows the canvas and starts its thread. pauseApp hides the canvas
 * and flags it as paused, and destroyApp stops the game before telling the platform it is
 * destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet
{
	Display display;
	MainCanvas canvas;
	GameMidlet midlet = this;

	public GameMidlet()
	{
		canvas = new MainCanvas(this);
		display = Display.getDisplay(this);
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException
	{
		MainCanvas.stopGame();
		notifyDestroyed();
		midlet = null;
	}

	public void pauseApp()
	{
		canvas.hideNotify();
		canvas.paused = true;
	}

	public void quit()
	{

		try
		{
			destroyApp(false);
		} catch (MIDletStateChangeException e)
		{

			e.printStackTrace();
		}
		notifyDestroyed();
	}

	protected void startApp() throws MIDletStateChangeException
	{
		new SplashScreen(this);
		display.setCurrent(canvas);
		canvas.startThread();

	}

	protected void startAppBackup(GameMidlet midlet) throws MIDletStateChangeException
	{
		display.setCurrent(canvas);
		canvas.startThread();

	}

}
