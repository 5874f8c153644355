import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;

final class cGame extends Canvas implements Runnable {

    protected final void pointerPressed(int i, int j) {
        IGP.updatePointerPressed(i, j);
        s_pointerPressX = i;
        s_pointerDraggingX = s_pointerPressX;
        // Press and drag store Y shifted down by 7, but the _temp copies keep the raw Y, so the
        // two kinds of hit test can disagree by 7 pixels near an edge.
        s_pointerPressY = j + 7;
        s_pointerDraggingY = s_pointerPressY;
        s_pointerX_temp = i;
        s_pointerY_temp = j;
        // The soft-key zone is tested on raw coordinates: Y above 278 and X either below 40 or
        // above 200, so the middle strip of the bottom band does not count.
        if (s_pointerY_temp > 278 && (s_pointerX_temp < 40 || s_pointerX_temp > 200)) {
            s_bSoftKeyPressed = true;
        }

        return;
    }

    protected final void pointerReleased(int i, int j) {
        // A pending touch selection only becomes the menu index on release; -1 means nothing is
        // pending.
        if (iTouchSelect != -1) {
            s_menuIndex = iTouchSelect;
            iTouchSelect = -1;
        }
        IGP.updatePointerReleased(i, j);
        // Resetting to -1 makes pointerPressIn false for any box whose left or top bound is -1 or
        // greater, so a released pointer stops matching.
        s_pointerPressX = -1;
        s_pointerPressY = -1;
        s_pointerCurrentX = i;
        // The release point gets the same +7 Y shift as the press point.
        s_pointerCurrentY = j + 7;
        s_bPointerReleased = true;
        s_bSoftKeyPressed = false;
        s_pointerX_temp = -1;
        s_pointerY_temp = -1;
        // Runs last, after every pointer field has been updated.
        ClearKey();
        return;
    }

    protected final void pointerDragged(int i, int j) {
        IGP.updatePointerDragged(i, j);
        s_pointerPressX = i;
        s_pointerDraggingX = s_pointerPressX;
        s_pointerPressY = j + 7;
        s_pointerDraggingY = s_pointerPressY;
        s_pointerX_temp = i;
        s_pointerY_temp = j;
        return;
    }

    /**
     * Box is given by corners (left, top, right, bottom); all bounds are exclusive, so a press
     * exactly on an edge misses.
     */
    public static boolean pointerPressIn(int i, int j, int k, int l) {
        if (s_pointerPressX > i && s_pointerPressX < k && s_pointerPressY > j && s_pointerPressY < l) {
            return true;
        }
        return false;
    }

    /**
     * Box is given as (x, y, width, height) with exclusive edges. For example, (10, 20, 30, 40)
     * matches X 11 to 39 and Y 21 to 59.
     */
    private static boolean pointerPressHW(int i, int j, int k, int l) {
        if (s_pointerPressX > i && s_pointerPressX < i + k && s_pointerPressY > j && s_pointerPressY < j + l) {
            return true;
        }
        return false;
    }

    /**
     * Same corner form as pointerPressIn, but tests s_pointerX/s_pointerY instead of the press
     * position.
     */
    public static boolean pointerIn(int i, int j, int k, int l) {
        if (s_pointerX > i && s_pointerX < k && s_pointerY > j && s_pointerY < l) {
            return true;
        }
        return false;
    }

    private static boolean pointerHW(int i, int j, int k, int l) {
        if (s_pointerX > i && s_pointerX < i + k && s_pointerY > j && s_pointerY < j + l) {
            return true;
        }
        return false;
    }

    /**
     * Uses the unshifted coordinates, which are -1 after release.
     */
    private static boolean pointerHW_temp(int i, int j, int k, int l) {
        if (s_pointerX_temp > i && s_pointerX_temp < i + k && s_pointerY_temp > j && s_pointerY_temp < j + l) {
            return true;
        }
        return false;
    }

    public static boolean IsCurrentKey(int i) {
        // A mask with several bits returns true if any one of them is held.
        if ((s_keyCurrent & i) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The argument is a bit flag (1 or 2), and m_nIsLoaded collects the flags already loaded, so a
     * repeated call does nothing. The reads must follow the exact order in which the resource
     * stores the arrays, because every loader consumes the shared stream in sequence.
     */
    private static void LoadArray(int i) {
        try {
            if ((i & m_nIsLoaded) != 0) // already loaded
            {
                return;
            }
            if (i == 1) {
                String s = "";
                s_dis = new DataInputStream(s.getClass().getResourceAsStream("/a0"));
                TextPages = intLoadPackData2();
                SpriteCacheInfos = shortLoadPackData1();
                s_soundsMapping = intLoadPackData1();
                PlayerPropertiesMinMax = intLoadPackData1();
                TutorialsAnimsArray = intLoadPackData2();
                TutorialsStringsArray = intLoadPackData2();
            } else if (i == 2) {
                String s1 = "";
                s_dis = new DataInputStream(s1.getClass().getResourceAsStream("/a1"));

                cActor.m_MCStateMachineAnims = intLoadPackData1();
                cActor.EnemyAI_Fish_Behavior = intLoadPackData2();
                cActor.EnemyAI_Villager_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirate_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateWithShield_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateRed_Behavior = intLoadPackData2();
                cActor.EnemyAI_SwordPirateGreen_Behavior = intLoadPackData2();
                cActor.EnemyAI_Villager_Guard_Behavior = intLoadPackData2();
                cActor.EnemyAI_Bear_Behavior = intLoadPackData2();
                cActor.EnemyAI_Axe_thrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinMelee_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinMeleeCandle_Behavior = intLoadPackData2();
                cActor.EnemyAI_PumpkinThrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_MoleThrower_Behavior = intLoadPackData2();
                cActor.EnemyAI_Animation = intLoadPackData2();
                cActor.ObjectProperties = intLoadPackData1();
                cActor.ObjectPropertiesIndexes = intLoadPackData1();
                s_DialogDisplayContexts = intLoadPackData2();
                m_CustomCommandNumBytesParams = intLoadPackData1();
                m_sincos_table = intLoadPackData1();
                s_dialogAuthorInfos = intLoadPackData1();
                Dialogs = intLoadPackData2();
                s_projectileTypes = shortLoadPackData2();
                s_shrekPickupRock = shortLoadPackData1();
                s_donkeyPickupRock = shortLoadPackData1();
                s_pickupPirate = shortLoadPackData1();
            }
            // Runs only if nothing threw before it. The helper loaders catch their own read errors
            // and return null, so the flag can still be set while some arrays are null.
            m_nIsLoaded |= i;
            s_dis.close();
            s_dis = null;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Format: a signed 16-bit count followed by that many 32-bit ints. For example, count 2 takes
     * 2 + 2*4 = 10 bytes. A negative count or a short read returns null.
     */
    private static int[] intLoadPackData1() {
        try {
            int[] ai = new int[(short) s_dis.readShort()];
            for (int i = 0; i < ai.length; i++) {
                ai[i] = s_dis.readInt();
            }

            return ai;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Format: a signed 16-bit count followed by that many 16-bit values. For example, count 3
     * takes 2 + 3*2 = 8 bytes.
     */
    private static short[] shortLoadPackData1() {
        try {
            short s = (short) s_dis.readShort();
            short[] aword0 = new short[s];
            for (int i = 0; i < s; i++) {
                aword0[i] = (short) s_dis.readShort();
            }

            return aword0;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Format: a 16-bit row count, then each row in the intLoadPackData1 format. Rows can differ in
     * length, and a failed row becomes null while reading continues.
     */
    private static int[][] intLoadPackData2() {
        try {
            short s;
            int[][] ai = new int[s = (short) s_dis.readShort()][];
            for (int i = 0; i < s; i++) {
                ai[i] = intLoadPackData1();
            }

            return ai;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Same layout as intLoadPackData2, but each row is read with shortLoadPackData1.
     */
    private static short[][] shortLoadPackData2() {
        try {
            short s;
            short[][] aword0 = new short[s = (short) s_dis.readShort()][];
            for (int i = 0; i < s; i++) {
                aword0[i] = shortLoadPackData1();
            }

            return aword0;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * -1 means no touch selection is waiting to be committed on release.
     */
    private static int iTouchSelect               = -1;
    private static int s_menuIndex;
    private static int[][] s_DialogDisplayContexts;
    private static int[][] TextPages;
    private static short[] SpriteCacheInfos;
    private static int[] m_CustomCommandNumBytesParams;
    private static int[] m_sincos_table;
    private static int s_keyCurrent;
    private static int[] s_soundsMapping;
    private static int[] s_dialogAuthorInfos;
    private static int[][] Dialogs;
    private static int[] PlayerPropertiesMinMax;
    static short[][]               s_projectileTypes;
    static short[]                 s_shrekPickupRock;
    static short[]                 s_donkeyPickupRock;
    static short[]                 s_pickupPirate;
    private static int[]                SplashSprite                     = { 4 };
    static final int[]                SignsSprite                      = { 20 };
    private static short[]              s_LanguagePackNames              = { 20 };
    private static int[]                SpriteArchiveBegin               = { 0, 56, 57, 99, 100 };
    private static int[]                s_levelTilesetSpriteFiles        = { 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 4, 0, 4, 0, 5, 0, 6, 0, 0, 0, 1, 0, 2, 0, 3, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 2, 1, 0, 7, 0, 8, 0, 4, 2, 1, 0, 7, 0, 8, 0, 0, 1, 1, 1, 2, 1, 3, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 4, 0, 5, 1, 6, 1, 4, 0, -1, 0, -1, 0, -1, 0 };
    private static int[]                s_tilesetToUseForHiddenRegion    = new int[]{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
    private static int[]                s_levelInfo                      =  new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static int[]                s_parallaxScaleFactors           = { 7, 16, 4, 30, 1, 1, 1, 1, 1, 1, 1, 1, 6, 14, 5, 30, 1, 1, 1, 1, 1, 1, 1, 1, 2, 16, 2, 85, 1, 8, 1, 8, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 14, 2, 60, 6, 16, 3, 60, 1, 1, 1, 1, 4, 14, 2, 80, 6, 16, 3, 80, 1, 1, 1, 1, 6, 16, 1, 50, 1, 1, 1, 1, 1, 1, 1, 1, 6, 16, 2, 16, 4, 8, 4, 8, 1, 1, 1, 1, 4, 14, 2, 65, 6, 16, 3, 65, 1, 1, 1, 1, 4, 14, 2, 40, 6, 16, 3, 40, 1, 1, 1, 1, 1, 21, 1, 32, 1, 16, 1, 16, 1, 1, 1, 1, 1, 1, 4, 180, 1, 1, 1, 1, 1, 1, 1, 1 };
    private static int[]                s_menu_main                      = new int[]{ 65538, 65537, 65539, 65548, 65540, 65541, 65542, 65543, 65544 };
    private static int[]                s_menu_inGame                    = new int[]{ 2, 3, 65540, 65542, 65536, 65544 };
    private static int[]                s_menu_levelSelect               = new int[]{ 65567, 65568, 65569, 65570, 65571, 65572, 65573, 65574, 65575, 65576, 65577 };
    private static int[]                s_menu_levelSelectShort          = new int[]{ 65556, 65557, 65558, 65559, 65560, 65561, 65562, 65563, 65564, 65565, 65566 };
    private static int[]                s_menu_help                      = new int[]{ 0, 1, 2, 3, 4, 5 };
    private static int[]                s_menu_options                   = new int[]{ 9, -1, 29, 65695, -4, 29, 22 };
    private static int[]                s_menu_confirm                   = new int[]{ 13, 16 };
    private static int[]                s_menu_difficulty                = new int[]{ 65553, 65554, 65555 };
    private static int[][] TutorialsAnimsArray;
    private static int[][] TutorialsStringsArray;
    private static int[]                TutorialOrder                    = new int[]{ 0, 6, 2, 4, 5, 1, 3, 7, 8, 9, 10, 11, 12, 13 };
    private static int[]                TutorialLevelOrder               = new int[]{ -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1 };
    private static cActor               s_touchChain                     = new cActor();
    private static cActor               s_touchChainItem                 = new cActor();
    private static int                  isItemPressed                    = -1;
    private static boolean              isItemChoosed                    = false;
    /**
     * All pointer coordinates use -1 for "no active touch".
     */
    private static int                  s_pointerX_temp                  = -1;
    private static int                  s_pointerY_temp                  = -1;
    private static int                  s_pointerX                       = -1;
    private static int                  s_pointerY                       = -1;
    private static int                  s_pointerCurrentX                = -1;
    private static int                  s_pointerCurrentY                = -1;
    private static int                  s_pointerPressX                  = -1;
    private static int                  s_pointerPressY                  = -1;
    private static int                  s_pointerDraggingX               = -1;
    private static int                  s_pointerDraggingY               = -1;
    private static boolean              s_bPointerReleased               = false;
    static boolean                s_bSoftKeyPressed                = false;
    private static DataInputStream      s_dis;
    /**
     * Bitmask of the LoadArray flags that have completed.
     */
    private static int                  m_nIsLoaded;

}
