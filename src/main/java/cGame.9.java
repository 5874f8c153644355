import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class cGame extends Canvas implements Runnable {

    static cGame s_game;

    static cSprite[] s_sprFonts;
    private static cSprite s_menuBackgroundSprite;

    private static int s_IGPNewY;
    private static boolean s_IGPIsNewDrawed;

    private static int s_totalScore;
    private static int m_CurrentState = -1;
    static Graphics s_g;

    private static int iTouchSelect = -1;

    private static boolean drawAgainArrow = false;
    private static int s_menuTitleID;
    private static int s_menuTitlePosY;
    private static int s_menuTitleW;
    private static int s_menuTextPosX;
    private static int s_menuTextPosY;
    private static int s_menuBox_Y;
    private static int s_menuBox_H;
    private static boolean s_useMenuTranspBox;
    private static boolean s_menuUseTitleBox;
    private static int s_menuTitleBox_Y;
    private static int[] s_menu;
    private static int s_menuID;
    private static int s_menuIndex;
    private static int s_menuLength;
    private static int s_menuMaxDisplayedItems;
    private static int s_menuHighlightBackColor;
    private static int s_menuNormalColor;
    private static int s_menuTitleColor;
    private static int[] s_menuFlags = new int[15];
    private static boolean s_needRedraw;
    private static boolean s_needFullRedraw;
    private static boolean s_redrawingParent;
    private static int s_highlightPosY;
    private static boolean s_menuEnableArrows;
    private static cActor s_menuArrowLeft;
    private static int s_menuArrowLeftX;
    private static int s_menuArrowLeftY;
    private static cActor s_menuArrowRight;
    private static int s_menuArrowRightX;
    private static int s_menuArrowRightY;
    private static cActor s_menuLeftArrowActor;
    private static cActor s_menuRightArrowActor;
    private static cActor s_menuSelectAnim;
    private static boolean s_menuUseSelectAnim;
    public static int s_levelDifficulty;

    private static int[][] TextPages;
    private static boolean s_isScrolling;
    private static int s_scrollingHeight;
    private static int s_scrollStrID;
    private static int s_scrollTotalLines;
    private static boolean s_isLeftPressed;
    private static boolean s_isRightPressed;

    static int[] m_SpriteRect = new int[4];

    private static boolean isItemChoosed;
    private static int isItemPressed;

    private static void DrawMenu() {
        if (s_needFullRedraw || s_needRedraw || s_isScrolling) {
            s_g.setClip(0, 0, 240, 298);
            // These menus lay a translucent box over what is already on screen instead of
            // restoring the back buffer. In state 16 the box is 35 px shorter.
            if (s_menuID == 8
                    || s_menuID == 1
                    || (s_menuID == 4 && GetParentState(m_CurrentState) == 16)) {
                if (s_useMenuTranspBox) {
                    if (m_CurrentState == 16) {
                        DrawAlphaRect(s_g, s_menuBox_Y + 10, s_menuBox_H - 35, 0xffaaaaaa);
                    } else {
                        DrawAlphaRect(s_g, s_menuBox_Y + 10, s_menuBox_H, 0xffaaaaaa);
                    }
                }
            } else if (s_menuID == 0) {
                DrawBackBuffer(s_g, 0, 0);
            } else {
                DrawBackBuffer(s_g, 0, 0);
            }
        }
        
        // On incremental frames the back buffer is restored under both 29x21 arrow areas before
        // the arrows are drawn again at the end.
        if (s_menuEnableArrows && (s_needRedraw == false && s_needFullRedraw == false)) {
            s_g.setClip(s_menuArrowLeftX, s_menuArrowLeftY, 29, 21);
            DrawBackBuffer(s_g, 0, 0);
            s_g.setClip(s_menuArrowRightX, s_menuArrowRightY, 29, 21);
            DrawBackBuffer(s_g, 0, 0);
        }
        if (s_menuLeftArrowActor != null && s_needRedraw == false && s_needFullRedraw == false) {
            if ((s_menuID == 3 && GetParentState(m_CurrentState) == 16) ||
                    GetParentState(m_CurrentState) == 14) {
            } else {
                // Same 16x19 box, starting 11 px left of m_pX, that the left arrow is later drawn
                // into, so the restored area matches the drawn one.
                s_g.setClip(s_menuLeftArrowActor.m_pX - 16 + 5, s_menuLeftArrowActor.m_pY, 16, 19);
                DrawBackBuffer(s_g, 0, 0);
            }
            // The fill is limited by the arrow clip, so only the highlight band inside the
            // restored area is painted again.
            if (s_menuUseSelectAnim) {
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
        }
        if (s_menuRightArrowActor != null && s_needRedraw == false && s_needFullRedraw == false) {
            if ((s_menuID == 3 && GetParentState(m_CurrentState) == 16) ||
                    GetParentState(m_CurrentState) == 14) {
            } else {
                s_g.setClip(s_menuRightArrowActor.m_pX, s_menuRightArrowActor.m_pY, 16, 19);
                DrawBackBuffer(s_g, 0, 0);
            }
            if (s_menuUseSelectAnim) {
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
            }
        }

        if (IGP.IsAvailable()) {
            // In state 6 the 21x7 area at x 216 is restored, and the highlight is repainted when
            // the selected entry is that item.
            if (m_CurrentState == 6 && s_IGPIsNewDrawed) {
                s_g.setClip(216, s_IGPNewY - 3, 21, 7);
                DrawBackBuffer(s_g, 0, 0);
                if (s_menuUseSelectAnim && s_menu[s_menuIndex] == 0x0001000c) {
                    s_g.setColor(s_menuHighlightBackColor);
                    s_g.fillRect(0, s_highlightPosY + 5, 240, 30);
                }
            }
        }
        // Only animation 3 is patched in place, in a 38x34 box around the actor; any other
        // animation forces a full redraw.
        if (s_menuUseSelectAnim && s_needRedraw == false && s_needFullRedraw == false) {
            if (s_menuSelectAnim.m_nCurrentAnim == 3) {
                SetClipScreen(s_menuSelectAnim.m_pX - 19, s_menuSelectAnim.m_pY - 17, 38, 34);
                s_g.setColor(s_menuHighlightBackColor);
                s_g.fillRect(0, s_highlightPosY + 5, 240, 30); 
            } else {
                s_needFullRedraw = true;
            }
        }
        // set to 1 once every menu item has been drawn in the full redraw
        int itemsDrawn = 0;
        // && binds tighter than ||, so drawAgainArrow forces this full repaint even while
        // s_redrawingParent is set; the other flags only count when it is false.
        if ((s_needRedraw || s_needFullRedraw || s_isScrolling) && (s_redrawingParent == false) || drawAgainArrow) {
            int textX = s_menuTextPosX;
            s_g.setClip(0, 0, 240, 298);
            if (s_menuTitleID != -1) {
                cSprite titleBoxSprite;
                byte titleText[];
                if (s_menuUseTitleBox) {
                    titleBoxSprite = GetSprite(1, 2);

                    titleBoxSprite.PaintFrame(s_g, 41, 0, s_menuTitleBox_Y, 0, 0, 0);
                }
                if (s_menuID == 0) {
                    s_menuBackgroundSprite.PaintFrame(s_g, 1, 120, 149, 0, 0, 0);
                } else {
                    s_sprFonts[0].SetCurrentPalette(s_menuTitleColor);
                    titleText = GetString(s_menuTitleID);
                    s_sprFonts[0].Str_DrawText(s_g, titleText, 120, s_menuTitlePosY, 0x1000003, s_menuTitleW, 0, -1);
                }
            }
            if (s_menuID != 5) {
                itemsDrawn = 1;
                int hiddenCount = 0;
                // Visible window ends on the selected item. Example: index 5, 4 visible, length 8
                // gives items 2..5; if one of them is hidden, the end grows to 7, and if the
                // window already reaches the end, the start moves back instead.
                int firstItem = ConstraintToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
                int lastItem = ConstraintToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
                for (int item = firstItem; item < lastItem; item++) {
                    if ((s_menuFlags[item] & 0x2) != 0) {
                        hiddenCount++;
                    }
                }
                if (lastItem < s_menuLength) {
                    lastItem += hiddenCount;
                } else {
                    firstItem -= hiddenCount;
                }
                // Clamped again because adding or subtracting the hidden count can leave
                // 0..s_menuLength.
                firstItem = ConstraintToRange(firstItem, 0, s_menuLength);
                lastItem = ConstraintToRange(lastItem, 0, s_menuLength);
                int skipped = 0;
                for (int item = firstItem; item < lastItem; item++) {
                    // skipped counts the items DrawMenuItem$3b4dfe47 reports as not drawn, so
                    // later items move up into their rows.
                    if (!DrawMenuItem$3b4dfe47(item, firstItem, skipped)) {
                        skipped++;
                    }
                }
                if (s_menuID == 7) {
                    // Menu 7 shows a score row in the 30 px band at y 259, with the label at textX
                    // and the score right-aligned at x 230.
                    s_g.setColor(s_menuHighlightBackColor);
                    s_g.fillRect(0, 259, 240, 30);
                    byte[] scoreText = GetString(24);
                    s_sprFonts[0].SetCurrentPalette(2);
                    s_sprFonts[0].Str_DrawString(s_g, GetString(40), textX, 264, 0);
                    s_sprFonts[0].SetCurrentPalette(7);
                    cSprite.Str_SetEscapedDigitValue(s_totalScore, 0);
                    s_sprFonts[0].Str_DrawString(s_g, scoreText, 230, 264, 8);
                    s_sprFonts[0].SetCurrentPalette(0);
                    if (s_isLeftPressed) {
                        // s_levelDifficulty is 1-based here: difficulty 1 reads string 65553. The
                        // left or right arrow frame changes while that side is pressed.
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 1, 2);
                    } else if (s_isRightPressed) {
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 0, 3);
                    } else {
                        DrawStringWithLRArrows(s_g, GetString(65553 + (s_levelDifficulty - 1)),
                                s_sprFonts[0], 120, 38, 1,
                                GetSprite(0, 2), 0, 2);
                    }
                }
            } else if (s_isScrolling) {
                int strID = s_scrollStrID;
                byte[] text = null;
                text = GetString(strID);
                if (strID == 65620) {
                    cSprite.Str_SetEscapedStringID(-1, 0);

                }
                s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
                // The line count of the scrolled text is kept in s_scrollTotalLines.
                s_scrollTotalLines = s_sprFonts[0].Str_DrawText(s_g, text, 120, s_menuTextPosY + s_scrollingHeight, 0x1000011, 214, 0, -1);
            } else {
                int page_id = s_menu[s_menuIndex];
                // The page shown is chosen by the id stored in the selected menu entry, not by
                // s_menuIndex itself.
                int[] tuts = TextPages[page_id];
                int textY = 0;
                byte[] text = null;
                s_sprFonts[0].SetCurrentPalette(s_menuNormalColor);
                // each entry: string id, sprite id, sprite palette, frame id
                for (int j = 0; j < tuts.length; j += 4) {
                    int stringID = tuts[j + 0];
                    text = GetString(stringID);
                    int frame;
                    int textPosX;
                    int anchor;

                    cSprite sprite;
                    // Entries with an icon start the text at x 52 and wrap it at 185 px. Entries
                    // without one are centred at 120 and wrap at 237 px.
                    if (tuts[j + 1] != -1) {
                        sprite = GetSprite(tuts[j + 1], tuts[j + 2]);
                        frame = tuts[j + 3];
                        textPosX = 52;
                        anchor = 0x1000014;
                    } else {
                        sprite = null;
                        frame = -1;
                        textPosX = 120;
                        anchor = 0x1000011;
                    }
                    int lineY = textY + 40;

                    s_scrollTotalLines = s_sprFonts[0].Str_DrawText(s_g, text, textPosX, lineY + s_scrollingHeight, 0x1000000 | anchor, (sprite != null ? 240 - textPosX : 240) - 3, 0, -1);
                    if (sprite != null) {

                        // The icon is centred on x 25 and on the middle of its text block. The
                        // frame's offset in m_SpriteRect is cancelled so that its box, not its
                        // origin, lands on that point.
                        textPosX -= 27;
                        int centerY = lineY + (s_scrollTotalLines * s_sprFonts[0].Str_GetLineSpacing() >> 1);
                        GetAnimOrFrameRect(sprite, -1, frame, 0);

                        int offsetX = textPosX - m_SpriteRect[0];
                        int offsetY = centerY - m_SpriteRect[1];
                        int spriteX = offsetX - (m_SpriteRect[2] >> 1);
                        int spriteY = offsetY - (m_SpriteRect[3] >> 1);
                        m_SpriteRect[0] = spriteX;
                        m_SpriteRect[1] = spriteY;
                        sprite.PaintFrame(s_g, frame, m_SpriteRect[0], m_SpriteRect[1], 0, 0, 0);
                    }
                    // The next entry starts below this entry's lines plus a 4 px gap.
                    textY += s_scrollTotalLines * s_sprFonts[0].Str_GetLineSpacing();
                    textY += 4;
                }
                // Page counter: escaped digit 0 is the 1-based page and digit 1 is the page count,
                // both used in string 65619.
                cSprite.Str_SetEscapedDigitValue(s_menuIndex + 1, 0);
                cSprite.Str_SetEscapedDigitValue(s_menuLength, 1);
                s_sprFonts[0].SetCurrentPalette(2);
                if (s_isLeftPressed) {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 1, 2);
                } else if (s_isRightPressed) {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 0, 3);
                } else {
                    DrawStringWithLRArrows(s_g, GetString(65619), s_sprFonts[0], 120, 298 - 29, 3, GetSprite(0, 2), 0, 2);
                }
            }
            DrawSoftKeys();
            // State 16 keeps s_needFullRedraw set, so it repaints fully on every frame.
            s_needFullRedraw = false;
            if (m_CurrentState == 16) {
                s_needFullRedraw = true;
            }
            // drawAgainArrow applies to one repaint only.
            drawAgainArrow = false;

        }
        // Incremental frame: only the selected item is repainted. Hidden items before it are still
        // counted so its row matches the full redraw.
        if (s_menuID != 5 && itemsDrawn == 0) {
            s_g.setClip(0, 0, 240, 298);
            int hiddenCount = 0;
            int firstItem = ConstraintToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
            int lastItem = ConstraintToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
            for (int item = firstItem; item < lastItem; item++) {
                if ((s_menuFlags[item] & 0x2) != 0) {
                    hiddenCount++;
                }
            }

            if (lastItem < s_menuLength) {
                lastItem += hiddenCount;
            } else {
                firstItem -= hiddenCount;
            }
            firstItem = ConstraintToRange(firstItem, 0, s_menuLength);
            lastItem = ConstraintToRange(lastItem, 0, s_menuLength);
            for (int item = firstItem, skipped = 0; item < lastItem; item++) {
                if ((s_menuFlags[item] & 0x2) != 0) {
                    skipped++;
                } else if (s_menuIndex == item) {
                    DrawMenuItem$3b4dfe47(item, firstItem, skipped);
                    break;
                }
            }
        }
        DrawSoftKeys();

        // touch handling for the visible menu items
        int firstItem = ConstraintToRange((s_menuIndex + 1 - s_menuMaxDisplayedItems), 0, s_menuLength);
        int lastItem = ConstraintToRange((firstItem + s_menuMaxDisplayedItems), 0, s_menuLength);
        int hiddenCount = 0;
        for (int item = firstItem; item < lastItem; item++) {
            if ((s_menuFlags[item] & 0x2) != 0) {
                hiddenCount++;
            }
        }
        if (lastItem < s_menuLength) {
            lastItem += hiddenCount;
        } else {
            firstItem -= hiddenCount;
        }
        int firsItem = ConstraintToRange(firstItem, 0, s_menuLength);
        int lastIem = ConstraintToRange(lastItem, 0, s_menuLength);
        int numSkip = 0;
        // Reset every frame; isItemPressed goes back to -1 when no row was pressed this frame.
        isItemChoosed = false;
        for (int i = firsItem; i < lastIem; i++) {
            if ((s_menuFlags[i] & 0x2) != 0) {
                numSkip++;
            }
            // Menus 7 and 5 get no per-item touch boxes, but hidden items are still counted.
            if (s_menuID == 7 || s_menuID == 5) {
                continue;
            } 
            // Items with any flag set get no touch box unless bit 0x8 is among the flags.
            if (s_menuFlags[i] != 0 && (s_menuFlags[i] & 8) == 0) {
                continue;
            }
            
            // Rows are 30 px tall and hidden items take no row. Example: firsItem 2, i 4, one
            // hidden, s_menuTextPosY 100 gives a touch box at y 127, x 28..211.
            if (pointerPressHW(28, 30 * (i - numSkip - firsItem) + s_menuTextPosY - 8 + 5, 184, 30)) {
                System.out.println("numSkip = " + numSkip + "\nfirstItem = " + firsItem + "\nlastItem = " + lastIem);
                isItemPressed = i;
                if (isItemPressed != -1) {
                    cGame.iTouchSelect = i;
                }
                isItemChoosed = true;
                s_needFullRedraw = true;
            }
            // A hit sends KEY_NUM5 through keyPressed, so touch uses the same path as key
            // selection.
            if (pointerHW(28, (30 * (i - numSkip - firsItem) + s_menuTextPosY - 8 + 5), 184, 30)) {
                s_game.keyPressed(Canvas.KEY_NUM5);
                s_needFullRedraw = true;
            }
        }
        if (!isItemChoosed) {
            isItemPressed = -1;
        }

        // Menus 3, 4 and 6 always ask for a full redraw on the next frame.
        if (s_menuID == 3 || s_menuID == 4 || s_menuID == 6
        ) {
            s_needFullRedraw = true;
        }

        if (s_menuEnableArrows) {
            s_g.setClip(0, 0, 240, 298);
            // The arrows' Y positions are set for each state before hit testing. A press moves the
            // arrow 2 px and sends KEY_NUM2 or KEY_NUM8.
            if (m_CurrentState == 7) {
                s_menuArrowLeft.m_pY = 56;
                s_menuArrowRight.m_pY = 278;
            }
            if (m_CurrentState == 6) {
                s_menuArrowLeft.m_pY = 118;
                s_menuArrowRight.m_pY = 259;
            }else if(m_CurrentState == 21){
                s_menuArrowLeft.m_pY = 38;
                s_menuArrowRight.m_pY = 264;         
            }
            s_needFullRedraw = true;
            // The left hit box starts 5 px above the arrow and is 26 tall; the right one starts at
            // its Y and is 31 tall.
            if (pointerHW(s_menuArrowLeft.m_pX, s_menuArrowLeft.m_pY - 5, 29, 26)) {
                s_menuArrowLeft.m_pY -= 2;
                s_game.keyPressed(Canvas.KEY_NUM2);
                
            }
            if (pointerHW(s_menuArrowRight.m_pX, s_menuArrowRight.m_pY, 29, 31)) {
                s_menuArrowRight.m_pY += 2;
                s_game.keyPressed(Canvas.KEY_NUM8);
                
            }

            s_menuArrowLeft.DrawAnim(false);
            s_menuArrowRight.DrawAnim(false);
        }
        s_g.setClip(0, 0, 240, 298);
        if (s_menuLeftArrowActor != null) {
            if (s_menuID == 1) {
                // Menu 1 fills two 20x14 patches in a fixed colour, using the full-screen clip,
                // before the left arrow is drawn.
                s_g.setColor(0x00cfe030);
                s_g.fillRect(83, 271, 20, 14);
                s_g.fillRect(148, 271, 20, 14);
            }
            s_g.setClip(s_menuLeftArrowActor.m_pX - 16 + 5, s_menuLeftArrowActor.m_pY, 16, 19);
            s_menuLeftArrowActor.DrawAnim(false);
        }
        if (s_menuRightArrowActor != null) {

            s_g.setClip(s_menuRightArrowActor.m_pX, s_menuRightArrowActor.m_pY, 16, 19);
            s_menuRightArrowActor.DrawAnim(false);
        }
        if (s_menuUseSelectAnim) {
            s_g.setClip(0, 0, 240, 298);
            s_menuSelectAnim.DrawAnim(false);
        }
    }
}
