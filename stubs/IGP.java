// Stand-in for the IGP library, the in-game promotion of other products (an ad service). It is
// not the real library: it only lets the game's "more games" item and screen run. It paints a
// plain screen with the message it was given; back (26) or a tap in the back soft-key zone leaves it.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class IGP
{
	static final int ACTION_BACK = 26;

	private static int s_width;
	private static int s_height;
	private static String s_message = "";
	private static boolean s_backTapped;

	static boolean IsAvailable()
	{
		return true;
	}

	static void initialize(MIDlet midlet, Canvas canvas, int width, int height)
	{
		s_width = width;
		s_height = height;
	}

	static void enterIGP(String message, int entry)
	{
		s_message = message == null ? "" : message;
		s_backTapped = false;
	}

	static int getMenuEntry()
	{
		return 0;
	}

	/** Returns true when the user leaves the screen. */
	static boolean update(int action)
	{
		boolean leave = action == ACTION_BACK || s_backTapped;
		s_backTapped = false;
		return leave;
	}

	static void paint(Graphics g)
	{
		g.setClip(0, 0, s_width, s_height);
		g.setColor(0x000000);
		g.fillRect(0, 0, s_width, s_height);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getDefaultFont());
		g.drawString(s_message, s_width / 2, s_height / 2, Graphics.HCENTER | Graphics.BASELINE);
		int backX = IGPConfig.softkeyOKOnLeft ? s_width - IGPConfig.softkeyXOffsetFromBorders : IGPConfig.softkeyXOffsetFromBorders;
		g.drawString("Back", backX, s_height - 2, (IGPConfig.softkeyOKOnLeft ? Graphics.RIGHT : Graphics.LEFT) | Graphics.BOTTOM);
	}

	static boolean drawNewArrow(Graphics g, Image arrow, int x, int y, int anchor)
	{
		if (arrow == null) {
			return false;
		}
		g.drawImage(arrow, x, y, anchor);
		return true;
	}

	static void updatePointerPressed(int x, int y)
	{
	}

	static void updatePointerDragged(int x, int y)
	{
	}

	static void updatePointerReleased(int x, int y)
	{
		boolean rightZone = x > s_width - 40;
		if (y > s_height - 20 && rightZone == IGPConfig.softkeyOKOnLeft) {
			s_backTapped = true;
		}
	}
}
