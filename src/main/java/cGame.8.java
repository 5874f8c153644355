import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class cGame extends Canvas implements Runnable {
    private static int s_menuTextPosX = 0, s_menuTextPosY = 0, s_menuTextPosFlags;
    private static int[] s_menu;
    private static int s_menuID= 0, s_menuIndex, s_menuHighlightColor, s_menuHighlightBackColor, s_menuNormalColor;
    private static int[] s_menuFlags = new int[15];
    private static cSprite s_menuIcon[] = new cSprite[15];
    private static int[] s_menuIconAnim = new int[15];
    private static int s_highlightPosY;
    private static cActor s_menuLeftArrowActor,s_menuRightArrowActor,s_menuSelectAnim;
    private static int s_menuScrollCounter,s_menuStartChar,s_menuStartStep;
    private static byte[] s_tmpString = new byte[64];
    public static int s_levelDifficulty = 0;
    private static byte[] m_CharacterMapOld;
    private static boolean s_snd_soundEnabled;
    static cSprite[] s_sprFonts = null;
        private static int iTouchSelect = -1;
        private static int isItemPressed;
            private static int s_IGPNewY;
    private static boolean s_bVibrationOn;
    static boolean s_optionsIsTutorialEnabled = false;

        static Graphics s_g;

    // Draws one menu entry; returns false if the entry is hidden and takes no line
    private static boolean DrawMenuItem$3b4dfe47(int i,int firstVisibleIndex,int temp_skip)
    {
        int startx = s_menuTextPosX, starty = s_menuTextPosY;
        // Entries with flag 2 are hidden and take no row, so the caller must not advance its row
        // count for them. The character map is not saved yet, so returning here needs no restore.
        if ((s_menuFlags[i] & 2) != 0)//sub-menu, hide entry, dont increase y
        {
            return false;
        }
        //paint text
        if ((s_menuFlags[i] & 1) != 0) {
            s_sprFonts[0].SetCurrentPalette(12);
        } else if ((s_menuFlags[i] & 4) != 0)
        {
            s_sprFonts[0].SetCurrentPalette(5);
        } else if ((((s_menuIndex == i) && (iTouchSelect == -1)) ||(iTouchSelect == i)) && (s_menuID != 7)) {
            s_sprFonts[0].SetCurrentPalette(s_menuHighlightColor);
            if (s_menuID == 7) {
                s_g.setColor(s_menuHighlightBackColor);
                s_highlightPosY = ((i - temp_skip - firstVisibleIndex) * 30) + starty - 8;
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
            if (s_menuSelectAnim != null) {
                System.out.println("numItemsToSkip = " + temp_skip);
                if (iTouchSelect != -1) {
                    // count hidden entries between the first visible one and the touched one
                    int tempSkipDraw = 0;
                    // Hidden entries between the first visible entry and the touched one take no
                    // row, so they are subtracted. Without this the selection marker would sit one
                    // row low for each hidden entry.
                    for (int skipIndex = firstVisibleIndex; skipIndex < iTouchSelect; skipIndex++) {
                        if ((s_menuFlags[skipIndex] & 2) != 0) {
                            tempSkipDraw++;
                        }
                    }
                    System.out.println("??? numskipdraw = " + tempSkipDraw);
                    s_menuSelectAnim.SetAnimPosition(19, 7 + (((iTouchSelect - tempSkipDraw - firstVisibleIndex) * 30) + starty));
                } else {
                    s_menuSelectAnim.SetAnimPosition(19, 7 + (((i - temp_skip - firstVisibleIndex) * 30) + starty));
                }
            }
            // The y of this entry is recorded whether or not it is highlighted.
            if ((s_menuID == 0) && (s_menu[i] == 65548)) {
                s_IGPNewY = s_menuTextPosY + ((i - temp_skip - firstVisibleIndex) * 30) + s_sprFonts[0].Str_GetLineSpacing() / 2 + 5;
            }
        } else if((s_menuID == 0) && (s_menu[i] == 65548))
        {
            s_sprFonts[0].SetCurrentPalette(3);
            s_IGPNewY = s_menuTextPosY + ((i - temp_skip - firstVisibleIndex) * 30) + s_sprFonts[0].Str_GetLineSpacing() / 2 + 5;
        }
        else {
            s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
        }

        byte[] pTempText = null;
        if(s_menu[i] == 65548)
        {
            switch(IGP.getMenuEntry())
                {
                case 0:
                    pTempText = GetString(65548);
                    break;
                case 1:
                    pTempText = GetString(65549);
                    break;
                case 2:
                    pTempText = GetString(65547);
                    break;
            }
        } else if (s_menu[i] >= 0)
        {
            pTempText = GetString(s_menu[i]);
        } else {
            pTempText = GetString(30);
        }
        // The character map is restored at the end, after every draw in this method has used it.
        m_CharacterMapOld = s_sprFonts[0]._map_char;

        switch (s_menu[i]) {
            // Negative ids are option toggles drawn with text 30. The escaped value becomes 11
            // when the setting is on and 12 when it is off.
            case -1://Sound
             {
                cSprite.Str_SetEscapedStringID(s_snd_soundEnabled ? 11 : 12, 0);
                break;
            }
            case -2://Tutorial
            {
                cSprite.Str_SetEscapedStringID(s_optionsIsTutorialEnabled ? 11 : 12, 0);
                break;
            }
            case -4://Vibration
            {
                cSprite.Str_SetEscapedStringID(s_bVibrationOn ? 11 : 12, 0);
                break;
            }
        }

        int font_height = 30;
        if (s_menuID == 7) {
            font_height = 25;
        }
        // For example, i=5, temp_skip=1, firstVisibleIndex=2 and starty=40 give (5-1-2)*30+40+5 =
        // 105.
        int y = ((i - temp_skip - firstVisibleIndex) * font_height) + starty + 5;
        if ((s_menuID != 7) && ((s_menuFlags[i] & 4) == 0)) {
            cSprite sprite = cGame.GetSprite(0, 2);
            // Frame 4 shows the pressed entry and frame 5 every other one, both centred at x 120.
            if(isItemPressed == i) {
                sprite.PaintFrame(cGame.s_g, 4, 120, y - 8, 0, 0, 0);
            } else {
                sprite.PaintFrame(cGame.s_g, 5, 120, y - 8, 0, 0, 0);
            }
        }

        if (((s_menuIndex == i) && (iTouchSelect == -1)) ||(iTouchSelect == i))
        {
           if(s_menuID != 7) {
                cSprite.s_wavyText = true;
            }
            // s_tmpString holds 64 bytes. Only 22 characters plus a zero terminator are copied, so
            // longer texts show through a 22-character window.
            if (pTempText.length > 22)
            {
                // text longer than 22 chars scrolls back and forth
                if (s_menuID != 7) {
                    s_menuScrollCounter++;
                    // The window moves one character every 6 calls. At either end the counter is
                    // set to -20, which holds the text for 26 calls. While the step is still 0,
                    // the start is below 1, so the step becomes 1.
                    if (s_menuScrollCounter > 5)
                    {
                        s_menuScrollCounter = 0;
                        s_menuStartChar += s_menuStartStep;
                        if (s_menuStartChar >= (pTempText.length - 22))
                        {
                            s_menuStartStep = -1;
                            s_menuScrollCounter = -20;
                        }
                        if (s_menuStartChar < 1)
                        {
                            s_menuStartStep = 1;
                            s_menuScrollCounter = -20;
                        }
                    }
                }
                System.arraycopy(pTempText, s_menuStartChar, s_tmpString, 0, 22);
                s_tmpString[22] = (byte)0;
            } else {
                System.arraycopy(pTempText, 0, s_tmpString, 0, pTempText.length);
                s_tmpString[pTempText.length] = (byte)0;
            }

            if ((s_menuFlags[i] & 8) != 0)
            {
                s_sprFonts[0].Str_GetStringWidth(s_tmpString);
                s_sprFonts[0].Str_DrawString(s_g, s_tmpString, startx, y, s_menuTextPosFlags);
            }
            else
            {
                if (s_menuID != 7) {
                    // The arrow actors are stopped and dropped whenever a highlighted entry
                    // without flag 8 is drawn.
                    if(s_menuLeftArrowActor != null)
                    {
                        s_menuLeftArrowActor.StopAnim();
                        s_menuLeftArrowActor = null;
                    }
                    if(s_menuRightArrowActor != null)
                    {
                        s_menuRightArrowActor.StopAnim();
                        s_menuRightArrowActor = null;
                    }
                }
                s_sprFonts[0].Str_DrawString(cGame.s_g, cGame.s_tmpString, startx, y, cGame.s_menuTextPosFlags);
            }
            cSprite.s_wavyText = false;
        } else {
            if (pTempText.length > 22)
            {
                System.arraycopy(pTempText, 0, s_tmpString, 0, 22);
                s_tmpString[22] = (byte)0;
            } else {
                System.arraycopy(pTempText, 0, s_tmpString, 0, pTempText.length);
                s_tmpString[pTempText.length] = (byte)0;
            }
            s_sprFonts[0].Str_DrawString(s_g, s_tmpString, startx, y, s_menuTextPosFlags);
        }
        if (s_menuIcon[i] != null)
        {
            s_menuIcon[i].PaintAFrame(s_g, s_menuIconAnim[i], 0, (startx + 40), y, 0, 0, 0);
        }
        if (s_menuID == 7) {

            // Menu 7 adds the entry's saved high score at x 230 for the current difficulty.
            // Palette 6 is set afterwards.
            byte[] scoreString = GetString(24);
            int highScore = GetHighestScoreFromSave(i, s_levelDifficulty);
            s_sprFonts[0].SetCurrentPalette(7);
            cSprite.Str_SetEscapedDigitValue(highScore, 0);
            s_sprFonts[0].Str_DrawString(s_g, scoreString, 230, y, 8);
            s_sprFonts[0].SetCurrentPalette(6);
        }
        s_sprFonts[0]._map_char = m_CharacterMapOld;
        return true;
    }
}
