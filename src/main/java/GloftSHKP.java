/*
 * MIDlet entry point that builds one cGame when constructed and passes the platform's start, pause
 * and destroy calls on to cGame.
 */
import javax.microedition.midlet.MIDlet;

public class GloftSHKP extends MIDlet
{
	static cGame s_game;
	static GloftSHKP s_midlet;

	public GloftSHKP()
	{
		GloftSHKP.s_midlet = this;
		GloftSHKP.s_game = new cGame();
	}

	public void startApp()
	{
		if (GloftSHKP.s_game != null) {
			GloftSHKP.s_game.start();
		}
	}

	public void pauseApp()
	{
		if (GloftSHKP.s_game != null) {
			cGame.pause();
		}
		notifyPaused();
	}

	public void destroyApp(boolean p_unconditional)
	{
		if (GloftSHKP.s_game != null) {
			cGame.destroy();
		}
		// Tells the platform the MIDlet is destroyed after cGame.destroy runs, whatever
		// p_unconditional is.
		notifyDestroyed();
	}
}
