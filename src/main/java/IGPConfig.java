/**
 * Every setting is a non-final static, so package code can change it at run time; until then each
 * keeps the default shown here.
 */
final class IGPConfig
{
	// Location of the softkeys in the screen.
	static boolean softkeyOKOnLeft = true;
	// Number of pixels for the X axis from left and right borders.
	static int softkeyXOffsetFromBorders = 2;

	static int loadType = 1;

	// Select between red and white font for small menu text
	static boolean useRedFonts = true;

	// use detailed backgrounds instead of flat gradients
	static boolean useDetailedBackgrounds = true;

	// offset of the image manually in code
	static boolean createImageOffsetBug = false;

	// escape sequences during text encoding
	static boolean useUTF8Encoding = false;

	// type of platform request
	static int platformRequestType = 2;

	// destroy application when going to browser
	static boolean destroyApplicationAfterPlatformRequest = true;
	/**
	 * Sits beside the flag above; both concern what follows a platform request, and only that one
	 * is on by default.
	 */
	static boolean exitIGPAfterPlatformRequest = false;

	// platform supports touchscreen actions
	static boolean isTouchScreen = true;

	// load a theme for blackberry
	static boolean enableBlackBerry = false;
	// load a theme for global offer
	static boolean enableGlobalOrange = false;

	// remove text at bottom/top of screen like "move with the arrow keys"
	static boolean removeArrowLabels = false;

	// replace " press 5" or "<5>" labels to "press OK"
	static boolean usePressOKInsteadOfPress5 = false;

	// render numbers at anchor (otherwise X offset centers text)
	static boolean useAnchorPoints = true;
}
