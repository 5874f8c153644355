import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

final class cGame extends Canvas implements Runnable
{
  private static boolean s_bVibrationOn;
  public static cActor s_player;
  private static int s_bossEndCinematic = -1;
  private static boolean s_disableStartUpCinematic;
  static int s_DisableControlsHint;
  static boolean s_optionsIsTutorialEnabled;
  public static int m_UpdateCameraMode = 9;
  private static cActor[] s_zoomActor = (cActor[])null;
  private static int[] s_zoomFrom = new int[5];
  private static int[] s_zoomTo = new int[5];
  private static int[] s_zoomFrame = new int[5];
  private static int[] s_zoomTotalFrames = new int[5];
  private static int[] s_zoomColW = new int[5];
  private static int[] s_zoomColH = new int[5];
  private static boolean s_cinematicsPause;
  private static int s_cinematicWaitType = 8;
  public static int s_specialCineCommand;
  private static int m_cinematicWaitTimer = 0;
  private static int[] m_CustomCommandNumBytesParams;
  static int s_loopingSound = -1;
  private static boolean s_drawFireworks = false;
  private static String s_pack_filename;
  private static InputStream s_pack_is;
  private static int s_pack_curOffset;
  private static short s_pack_nbData;
  private static int[] s_pack_offset;
  private static short s_pack_subPack_nbOf;
  private static short[] s_pack_subPack_fat;
  private static int s_pack_subPack_curSubPack;

  static void EndCameraAutoMove()
  {
    SetCameraSpeed(0, 0);
    m_UpdateCameraMode = 9;
    // Clears only flag bit 0x200.
    s_player.m_ActorFlags &= -513;
  }

  private static void EndWitchChase()
  {
    cActor.s_isAutoMoving = false;
    s_player.SwitchMCState(0);
    EndCameraAutoMove();
    s_player.m_ActorFlags &= -513;
    cActor.SendGlobalEvent(32);
  }

  static void BlockPlayer()
  {
    // A swimmer is forced to state 13. Other players return to state 0 unless in state 2, 3 or 34.
    if (cActor.IsSwimming())
      s_player.SwitchMCState(13);
    else if ((cActor.m_MCCurrentState != 2) && (cActor.m_MCCurrentState != 3) && (cActor.m_MCCurrentState != 34))
      s_player.SwitchMCState(0);
    StartCinematicWait(6, 0);
    s_player.EndEffect();
    s_specialCineCommand |= 1;
  }

  static void EndBossFight()
  {
    if (s_bossEndCinematic != -1)
    {
      StopSound(-1);
      // Cleared so the stopped loop is not treated as still playing.
      s_loopingSound = -1;
      PlaySound(11);
      ResetCinematic(s_bossEndCinematic);
      StartCinematic(s_bossEndCinematic);
    }
  }

  private static void StartCinematicWait(int paramInt1, int paramInt2)
  {
    s_cinematicsPause = true;
    s_cinematicWaitType = paramInt1;
    switch (paramInt1)
    {
    default:
      break;
    case 3:
      // Scales paramInt2 by 16/1000, rounded to nearest: 250 gives (4000 + 500) / 1000 = 4.
      m_cinematicWaitTimer = ((paramInt2 << 4) + 500) / 1000;
      break;
    }
  }

  private static int GetCustomCinematicCommandNumParams(int paramInt)
  {
    // Custom command numbers start at 100, so command 100 reads index 0.
    return m_CustomCommandNumBytesParams[(paramInt - 100)];
  }

  static void ZoomActor(cActor paramcActor, int paramInt1, int paramInt2)
  {
    if (s_zoomActor == null)
      s_zoomActor = new cActor[5];
    if (paramcActor == null)
      return;
    // A zero frame count applies the zoom at once, without using a slot.
    if (paramInt2 == 0)
    {
      paramcActor.m_zoom = paramInt1;
      paramcActor.SetCollisionBox(paramcActor.GetCollisionWidth(), paramcActor.GetCollisionHeight());
      return;
    }
    if ((paramcActor == s_player) && (paramcActor.m_zoom != paramInt1))
      PlaySound(paramcActor.m_zoom > paramInt1 ? 36 : 38);
    // find a free zoom slot (negative total frames)
    int i = -1;
    for (int j = 0; j < 5; j++)
    {
      if (s_zoomTotalFrames[j] < 0)
      {
        i = j;
        break;
      }
    }
    s_zoomActor[i] = paramcActor;
    s_zoomFrom[i] = paramcActor.m_zoom;
    s_zoomTo[i] = paramInt1;
    s_zoomFrame[i] = 0;
    s_zoomTotalFrames[i] = paramInt2;
    // Collision size is scaled back to zoom 100: width 30 at zoom 150 stores 20.
    s_zoomColW[i] = paramcActor.GetCollisionWidth() * 100 / paramcActor.m_zoom;
    s_zoomColH[i] = paramcActor.GetCollisionHeight() * 100 / paramcActor.m_zoom;
  }

  private static void pack_open(String paramString)
    throws Exception
  {
    // Reopening the same name does nothing, so the current stream and position are kept.
    if ((s_pack_filename != null) && (paramString.compareTo(s_pack_filename) == 0))
      return;
    if (s_pack_is != null)
      pack_close();
    s_pack_filename = paramString;
    s_pack_is = paramString.getClass().getResourceAsStream(s_pack_filename);
    s_pack_curOffset = 0;
    // The header is little-endian 16-bit values: the entry count, the sub-pack count, then the
    // first entry index of each sub-pack.
    s_pack_nbData = (short)pack_read16();
    s_pack_subPack_fat = new short[s_pack_subPack_nbOf = (short)pack_read16()];
    for (int i = 0; i < s_pack_subPack_nbOf; i++)
      s_pack_subPack_fat[i] = (short)pack_read16();
    s_pack_subPack_curSubPack = 0;
    pack_getDataOffset();
  }

  private static void pack_getDataOffset()
    throws Exception
  {
    int i;
    // Entry count of the current sub-pack. With a table {0, 10} and 25 entries, sub-pack 0 holds
    // 10 entries and sub-pack 1 holds 15. One extra little-endian 32-bit offset is read so the
    // last entry also has an end.
    if (s_pack_subPack_curSubPack == s_pack_subPack_nbOf - 1)
      i = s_pack_nbData - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    else
      i = s_pack_subPack_fat[(s_pack_subPack_curSubPack + 1)] - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    s_pack_offset = new int[i + 1];
    for (int j = 0; j < i + 1; j++)
      s_pack_offset[j] = (pack_read() & 0xFF | (pack_read() & 0xFF) << 8 | (pack_read() & 0xFF) << 16 | (pack_read() & 0xFF) << 24);
  }

  private static void pack_close()
    throws Exception
  {
    if (s_pack_is != null)
    {
      s_pack_is.close();
      s_pack_is = null;
    }
    s_pack_curOffset = 0;
    System.gc();
  }

  private static int pack_positionAtData(int paramInt)
    throws Exception
  {
    int i = 0;
    // Picks the last sub-pack whose first entry index is not above paramInt. Sub-pack 0 is the
    // base file; sub-pack N is the file with ".N" appended.
    for (i = s_pack_subPack_nbOf - 1; (i >= 0) && (s_pack_subPack_fat[i] > paramInt); i--);
    if (s_pack_subPack_curSubPack != i)
    {
      s_pack_subPack_curSubPack = i;
      pack_close();
      if (s_pack_subPack_curSubPack == 0)
      {
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
        // Only the base file starts with the pack header, so its offset table begins after 4 + 2 *
        // sub-pack count bytes. The other files start with their table at byte 0.
        pack_seek(4 + ((int)s_pack_subPack_nbOf << 1));
      }
      else
      {
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
      }
      pack_getDataOffset();
    }
    else if (s_pack_is == null)
    {
      if (s_pack_subPack_curSubPack == 0)
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
      else
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
    }
    // Each entry's first byte is skipped, so the size returned is one less than the gap between
    // offsets. With offsets 100 and 110, the data is 9 bytes starting at byte 101. Equal offsets
    // give -1, which marks an empty entry.
    int j = paramInt - s_pack_subPack_fat[s_pack_subPack_curSubPack];
    int k = s_pack_offset[j];
    i = s_pack_offset[(j + 1)] - s_pack_offset[j] - 1;
    pack_seek(k);
    pack_read();
    return i;
  }

  private static byte[] pack_readData(int paramInt)
    throws Exception
  {
    int i;
    if ((i = pack_positionAtData(paramInt)) < 0)
      return null;
    byte[] arrayOfByte;
    pack_readFully(arrayOfByte = new byte[i], 0, arrayOfByte.length);
    return arrayOfByte;
  }

  private static void pack_seek(int paramInt)
    throws Exception
  {
    if (s_pack_curOffset == paramInt)
      return;
    // The stream cannot go backward, so a backward seek reopens the file and skips from byte 0.
    // pack_close resets s_pack_curOffset, which keeps paramInt an absolute position.
    if (s_pack_curOffset > paramInt)
    {
      pack_close();
      if (s_pack_subPack_curSubPack == 0)
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename);
      else
        s_pack_is = s_pack_filename.getClass().getResourceAsStream(s_pack_filename + "." + s_pack_subPack_curSubPack);
    }
    else
    {
      paramInt -= s_pack_curOffset;
    }
    pack_skip(paramInt);
  }

  private static byte[] s_pack_skipBuffer = new byte[256];

  private static void pack_skip(int paramInt)
    throws Exception
  {
    if (paramInt == 0)
      return;
    if (s_pack_skipBuffer == null)
      s_pack_skipBuffer = new byte[256];
    // Skips by reading 256-byte chunks into a scratch buffer: 600 bytes are read as 256, 256 and
    // 88.
    while (paramInt > 256)
    {
      pack_readFully(s_pack_skipBuffer, 0, 256);
      paramInt -= 256;
    }
    if (paramInt > 0)
      pack_readFully(s_pack_skipBuffer, 0, paramInt);
  }

  private static int pack_read()
    throws Exception
  {
    int i;
    if ((i = s_pack_is.read()) >= 0)
      s_pack_curOffset += 1;
    return i;
  }

  private static int pack_read16()
    throws Exception
  {
    // Java evaluates the operands left to right, so the low byte is read first: 0x34, 0x12 gives
    // 0x1234.
    return pack_read() & 0xFF | (pack_read() & 0xFF) << 8;
  }

  private static int pack_readFully(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws Exception
  {
    int i = 0;
    int j = paramInt2;
    while (j > 0)
    {
      // read may return fewer bytes than asked for, so this loops until the whole length has
      // arrived.
      int k = s_pack_is.read(paramArrayOfByte, i, j);
      j -= k;
      i += k;
    }
    s_pack_curOffset += paramInt2;
    return paramInt2;
  }

  private static short[][] s_TilesetMapData = new short[5][];
  private static short[][] s_TilesetMapDataInfo = new short[5][2];
  static int s_mapWidth;
  static int s_mapHeight;
  private static int s_mapPWidth;
  static int s_mapPHeight;
  private static short[] s_mapDataP;
  static boolean m_isLastGetPhysicalFlipped;
  private static byte[] s_saveFile;
  private static int[] m_sincos_table;

  private static void LoadResMap(int paramInt)
    throws Exception
  {
    System.gc();
    s_mapWidth = 0;
    s_mapHeight = 0;
    for (int i = 0; i < 5; i++)
    {
      // each tileset layer uses three pack entries: data, infos, collision flags
      int j = i * 3;
      s_TilesetMapDataInfo[i][0] = 0;
      s_TilesetMapDataInfo[i][1] = 0;
      byte[] arrayOfByte1;
      if ((arrayOfByte1 = pack_readData(j)) == null)
      {
        s_TilesetMapData[i] = null;
      }
      else
      {
        pack_positionAtData(j + 1);
        short s1 = s_TilesetMapDataInfo[i][0] = (short)pack_read16();
        short s2 = s_TilesetMapDataInfo[i][1] = (short)pack_read16();
        byte[] arrayOfByte2;
        pack_readFully(arrayOfByte2 = new byte[pack_read() << 1], 0, arrayOfByte2.length);
        pack_close();
        s_TilesetMapData[i] = new short[s1 * s2];
        for (int k = 0; k < s_TilesetMapData[i].length; k++)
        {
          int m = (arrayOfByte1[k] & 0xFF) << 1;
          s_TilesetMapData[i][k] = (short)((arrayOfByte2[m] & 0xFF) + ((arrayOfByte2[(m + 1)] & 0xFF) << 8));
        }
        System.gc();
        byte[] arrayOfByte3 = pack_readData(j + 2);
        for (int k = 0; k < s_TilesetMapData[i].length; k++)
        {
          if (arrayOfByte3[k] != 0)
            s_TilesetMapData[i][k] |= 0x8000;
        }
      }
      // Tiles are 24 pixels, and the largest layer sets the map size: 40x20 tiles give 960x480.
      int n = s_TilesetMapDataInfo[i][0] * 24;
      int i1 = s_TilesetMapDataInfo[i][1] * 24;
      if (s_mapWidth < n)
        s_mapWidth = n;
      if (s_mapHeight < i1)
        s_mapHeight = i1;
      // Layer 4 is the physical layer that GetTilesetP reads. Flying levels drop its cells but
      // keep its size.
      if ((IsFlyingLevel(paramInt)) && (i == 4))
        s_TilesetMapData[i] = null;
    }
    s_mapPWidth = s_TilesetMapDataInfo[4][0];
    s_mapPHeight = s_TilesetMapDataInfo[4][1];
    s_mapDataP = s_TilesetMapData[4];
    pack_close();
    System.gc();
  }

  /**
   * Bit 0 of paramInt3 makes object tiles solid, and bit 1 makes empty cells solid; 6 is the solid
   * value. Cells left or right of the map are solid. Cells above it are empty. Cells below stay
   * empty for 72 rows, then become solid.
   */
  public static int GetTilesetP(int paramInt1, int paramInt2, int paramInt3)
  {
    if ((paramInt1 < 0) || (paramInt1 >= s_mapPWidth))
      return 6;
    if (paramInt2 < 0)
      return -1;
    if (paramInt2 >= s_mapPHeight)
    {
      if (paramInt2 - s_mapPHeight > 72)
        return 6;
      return -1;
    }
    if ((IsObjectTile(paramInt1, paramInt2)) && ((paramInt3 & 0x1) != 0))
      return 6;
    short s;
    if ((s = s_mapDataP[(paramInt1 + paramInt2 * s_mapPWidth)]) == -1)
    {
      if ((paramInt3 & 0x2) != 0)
        return 6;
      return -1;
    }
    // Only updated for non-empty cells inside the map. The returned value drops the flip bit
    // 0x8000 and the object bit 0x4000.
    m_isLastGetPhysicalFlipped = (s & 0x8000) != 0;
    return s & 0x3FFF;
  }

  public static boolean IsObjectTile(int paramInt1, int paramInt2)
  {
    if ((paramInt1 >= 0) && (paramInt1 < s_mapPWidth) && (paramInt2 < s_mapPHeight) && (paramInt2 >= 0))
    {
      short s;
      // Flipped cells are negative shorts, so they never count as object tiles.
      return ((s = s_mapDataP[(paramInt1 + paramInt2 * s_mapPWidth)]) > 0) && ((s & 0x4000) != 0);
    }
    return false;
  }

  public static void SaveToRecordStore()
  {
    try
    {
      RecordStore localRecordStore;
      // The whole 266-byte save lives in record 1; the first save adds it. Any failure is ignored
      // and the bytes in memory stay as they are.
      if ((localRecordStore = RecordStore.openRecordStore("ShrekParty", true)).getNumRecords() <= 0)
        localRecordStore.addRecord(s_saveFile, 0, 266);
      else
        localRecordStore.setRecord(1, s_saveFile, 0, 266);
      localRecordStore.closeRecordStore();
      System.gc();
    }
    catch (Exception localException)
    {
    }
  }

  private static void LoadRecordStore()
  {
    try
    {
      RecordStore localRecordStore;
      if ((localRecordStore = RecordStore.openRecordStore("ShrekParty", true)).getNumRecords() <= 0)
      {
        localRecordStore.closeRecordStore();
        System.gc();
        ResetRecordStore(true);
        return;
      }
      s_saveFile = new byte[266];
      localRecordStore.getRecord(1, s_saveFile, 0);
      localRecordStore.closeRecordStore();
      System.gc();
    }
    catch (Exception localException)
    {
    }
    s_optionsIsTutorialEnabled = s_saveFile[1] != 0;
    s_bVibrationOn = s_saveFile[3] != 0;
    s_disableStartUpCinematic = s_saveFile[193] != 0;
    s_DisableControlsHint = GetIntFromSaveFile(194);
  }

  private static void ResetRecordStore(boolean paramBoolean)
  {
    byte b1 = 0;
    byte b2 = 0;
    // A partial reset keeps bytes 2 and 3; byte 3 is the vibration option.
    if (!paramBoolean)
    {
      b1 = s_saveFile[3];
      b2 = s_saveFile[2];
    }
    s_saveFile = new byte[266];
    for (int i = 0; i < s_saveFile.length; i++)
      s_saveFile[i] = 0;
    for (int i = 1; i <= 3; i++)
    {
      SetMaxHealthToSave(6, i);
      SetLivesToSave(2, i);
      SetLastLevel(-1, i);
      s_saveFile[192] &= ~(1 << i);
      SetBonusLevelCompleted(0, i);
      SetRareItemPiecesToSave(0, i);
    }
    s_saveFile[191] = 2;
    s_saveFile[1] = 1;
    s_saveFile[192] = 0;
    for (int i = 1; i <= 2; i++)
      UnlockLevel(0, i);
    if (!paramBoolean)
    {
      s_saveFile[3] = b1;
      s_saveFile[2] = b2;
    }
    SaveToRecordStore();
    LoadRecordStore();
  }

  private static void SaveOptions()
  {
    s_saveFile[1] = (byte)(s_optionsIsTutorialEnabled ? 1 : 0);
    s_saveFile[3] = (byte)(s_bVibrationOn ? 1 : 0);
    SaveToRecordStore();
  }

  /**
   * The save holds one 62-byte block per difficulty 1..3. Each block has max health at +5, lives
   * at +6, bonus at +7, rare pieces at +8..9, last level at +10, and 4-byte scores at +12 + 5 *
   * level. Level 2 on difficulty 3 uses bytes 146..149.
   */
  private static int GetDifficultyInfosOffset(int paramInt)
  {
    return (paramInt - 1) * 62;
  }

  private static void SetMaxHealthToSave(int paramInt1, int paramInt2)
  {
    s_saveFile[(5 + (paramInt2 - 1) * 62)] = (byte)paramInt1;
  }

  private static void SetLivesToSave(int paramInt1, int paramInt2)
  {
    s_saveFile[(6 + (paramInt2 - 1) * 62)] = (byte)paramInt1;
  }

  private static int GetRareItemPiecesFromSave(int paramInt)
  {
    return ((s_saveFile[(8 + (paramInt - 1) * 62)] & 0xFF) << 8) + (s_saveFile[(9 + (paramInt - 1) * 62)] & 0xFF);
  }

  public static void SetRareItemPiecesToSave(int paramInt1, int paramInt2)
  {
    s_saveFile[(8 + (paramInt2 - 1) * 62)] = (byte)(paramInt1 >> 8);
    s_saveFile[(9 + (paramInt2 - 1) * 62)] = (byte)paramInt1;
  }

  private static int GetHighestScoreFromSave(int paramInt1, int paramInt2)
  {
    return GetIntFromSaveFile(paramInt1 * 5 + 11 + 1 + (paramInt2 - 1) * 62);
  }

  private static int GetIntFromSaveFile(int paramInt)
  {
    return (s_saveFile[paramInt] & 0xFF) << 24 | (s_saveFile[(paramInt + 1)] & 0xFF) << 16 | (s_saveFile[(paramInt + 2)] & 0xFF) << 8 | s_saveFile[(paramInt + 3)] & 0xFF;
  }

  private static void SetIntToSaveFile(int paramInt1, int paramInt2)
  {
    s_saveFile[paramInt1] = (byte)(paramInt2 >> 24);
    s_saveFile[(paramInt1 + 1)] = (byte)(paramInt2 >> 16 & 0xFF);
    s_saveFile[(paramInt1 + 2)] = (byte)(paramInt2 >> 8 & 0xFF);
    s_saveFile[(paramInt1 + 3)] = (byte)paramInt2;
  }

  /**
   * Byte 199 + level is a bitmask of the difficulties that have unlocked the level. Byte 191 is
   * the current difficulty and byte 192 a bitmask of completed difficulties.
   */
  private static boolean IsLevelUnlocked(int paramInt1, int paramInt2)
  {
    return (s_saveFile[(paramInt1 + 199)] & 1 << paramInt2) != 0;
  }

  private static boolean IsDifficultyCompleted(int paramInt)
  {
    return (s_saveFile[192] & 1 << paramInt) != 0;
  }

  private static int GetCurrentLevel()
  {
    byte b = s_saveFile[191];
    // Level 0 is never returned; with no higher level unlocked the result is -1.
    for (int i = 10; i > 0; i--)
    {
      if (IsLevelUnlocked(i, b))
        return i;
    }
    return -1;
  }

  private static void UnlockLevel(int paramInt1, int paramInt2)
  {
    s_saveFile[(paramInt1 + 199)] |= 1 << paramInt2;
  }

  private static void SetDifficulty(int paramInt)
  {
    s_saveFile[191] = (byte)paramInt;
  }

  private static void SetLastLevel(int paramInt1, int paramInt2)
  {
    // 11 or more is stored as 10. A value of -1 is stored as byte 0xFF.
    if (paramInt1 >= 11)
      paramInt1 = 10;
    s_saveFile[(10 + (paramInt2 - 1) * 62)] = (byte)paramInt1;
  }

  private static void SetBonusLevelCompleted(int paramInt1, int paramInt2)
  {
    s_saveFile[(7 + (paramInt2 - 1) * 62)] = (byte)paramInt1;
  }

  /**
   * Bit-by-bit floor square root: Sqrt(10) is 3. The start bit is the highest even power of two
   * that fits, and negative input gives 0.
   */
  static long Sqrt(long paramLong)
  {
    long l1 = 0L;
    for (long l2 = 1152921504606846976L; l2 != 0L; l2 >>= 2)
    {
      long l3 = l1 + l2;
      l1 >>= 1;
      if (l3 <= paramLong)
      {
        paramLong -= l3;
        l1 += l2;
      }
    }
    return l1;
  }

  static int Sqrt(int paramInt)
  {
    int i = 0;
    for (int j = 268435456; j != 0; j >>= 2)
    {
      int k = i + j;
      i >>= 1;
      if (k <= paramInt)
      {
        paramInt -= k;
        i += j;
      }
    }
    return i;
  }

  /**
   * Integer degrees, folded onto the 0..90 table by symmetry.
   */
  static int Sin(int paramInt)
  {
    if (paramInt >= 360)
      return Sin(paramInt - 360);
    if (paramInt < 0)
      return Sin(paramInt + 360);
    if (paramInt > 180)
      return -Sin(paramInt - 180);
    if (paramInt > 90)
      return Sin(180 - paramInt);
    return m_sincos_table[paramInt];
  }

  static int Cos(int paramInt)
  {
    return Sin(paramInt + 90);
  }

  static int SinFixed(int paramInt)
  {
    // The angle has 14 fraction bits, 16384 per degree. Lerp blends the whole degree with the
    // next. CosFixed adds 90 << 14 = 1474560.
    return Lerp(Sin(paramInt >> 14), Sin((paramInt >> 14) + 1), paramInt & 0x3FFF, 0, 16384);
  }

  static int CosFixed(int paramInt)
  {
    return SinFixed(paramInt + 1474560);
  }

  static int Sinf(int paramInt)
  {
    // 8 fraction bits in, scaled up by 64 to 14 bits; the result is 64 times smaller than the
    // table.
    return SinFixed(paramInt << 6) >> 6;
  }

  static int Cosf(int paramInt)
  {
    return CosFixed(paramInt << 6) >> 6;
  }

  private static int[] m_tan_table = null;

  static int ArcTan(int paramInt1, int paramInt2)
  {
    if (m_tan_table == null)
    {
      m_tan_table = new int[46];
      for (int i = 0; i <= 45; i++)
        m_tan_table[i] = ((m_sincos_table[i] << 14) / m_sincos_table[(90 - i)]);
    }
    int i = paramInt1 >= 0 ? paramInt1 : -paramInt1;
    int j = paramInt2 >= 0 ? paramInt2 : -paramInt2;
    if ((i == 0) && (j == 0))
      return 0;
    // Smaller over larger, so the ratio stays within 0..16384 and the 0..45 table covers it.
    // Steeper vectors use 90 minus the angle.
    int k = i > j ? (j << 14) / i : (i << 14) / j;
    // binary search of the tangent table for the closest angle in 0..45
    int m = 0;
    int n = 45;
    while (m + 1 < n)
    {
      int i1 = (m + n) / 2;
      if (m_tan_table[i1] > k)
        n = i1;
      else
        m = i1;
    }
    int i2 = m_tan_table[n] - k < k - m_tan_table[m] ? n : m;
    if (j > i)
      i2 = 90 - i2;
    // Quadrants map to 0..359 degrees: (1, 1) gives 45, and (-1, -1) gives 225.
    if (paramInt1 >= 0)
    {
      if (paramInt2 >= 0)
        return i2;
      return 360 - i2;
    }
    if (paramInt2 >= 0)
      return 180 - i2;
    return i2 + 180;
  }
}
