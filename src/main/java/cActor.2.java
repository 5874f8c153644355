// This excerpt is part 2 of 22 of the cActor class. It covers actor construction, loading,
// freeing and reinitialising, unique ID generation, default actor creation, and the
// object-property helpers. Members used here but declared in other parts:
//   private void AllocateMechModel()
//   public final void MoveActorTo(int x, int y)
//   final boolean SetAnim(int animIndex)
//   private boolean SetAnim(int animIndex, int nextAnim, boolean syncPosition)
//   private int GetFloorYStartingAtThisPoint(int x, int y, int flags)
//   final void EndEffect()
//   private boolean IsEnemy()
//   final int GetBossTotalHP()
//   private static int GetDestructibleSubBlockSavedID(int uniqueId)
//   final short GetExtraParam(int index)
//   private void SetExtraParam(int index, int value)
//   final void SetCollisionBox(int width, int height)
//   private void SetMainCharacterCollisionBox(int state)
//   private void UpdateDetectionRect(int left, int top, int right, int bottom)
//   private static void SetRect(short[] rect, short[] rect1)
//   private static void SetRect(short[] rect, int left, int top, int right, int bottom)
//   final void SwitchMCState(int mcCurrentState)
public final class cActor {

	public int m_RangeResult = 3;
	public int m_pX;
	public int m_pY;

	/** collision rectangle */
	public short[] m_collisionRect = new short[4];

	/** detection rectangle */
	public short[] m_detectionRect;

	public int m_zoom;
	private int m_angle;
	public int[] m_mech;
	public int m_ActorFlags;
	public boolean m_isFlippedX;
	public int m_uniqueID;
	public int m_stateIndex;
	public int m_actorType;
	public int m_updateType;

	private static short m_lastUniqueID = 9999;

	/** default z order */
	public int m_z_order;

	private short[] m_extraParams;
	private int m_CurrentDestWayPointId;
	public int[] m_instanceIntArray = null;

	/** generic array of Actor instances */
	private cActor[] m_instanceActorArray = null;

	public int m_State;
	private int m_NextState;
	public int m_Timer = 0;
	private int m_Timer2 = 0;
	private boolean m_hasShield;
	private cActor m_AttachedActor;
	private int m_ReceivedEvents = 1;

	/** starting position */
	private int m_startX;
	private int m_startY;

	private int[] m_respawnParams;

	static int m_MCCurrentState = -1;
	private static int m_MCStateTick;
	private static int m_CurrentControls;
	private static int m_LockedControls;

	public int m_phyAttrib;

	private int m_palette = -1;

	int m_nCurrentAnim = -1;
	/** current animation frame */
	int m_nCurrentAFrame;
	private int m_nCurrentFTime;
	/** time of current animation */
	private int m_nCurrentAnimTime;
	/** anim flags */
	private int m_CurrentAnimFlags;
	private int m_nNextAnim;
	/** loops counter for animation */
	private int m_nAnimLoopCpt;

	/** sprite pointer */
	cSprite _sprite;

	private byte[][] m_destructibleParts;
	public static int s_generalCollectableSpriteId;
	private static int[] s_destructibleSubBlockSavedInfo;
	static int[] ObjectProperties;
	public static int[] ObjectPropertiesIndexes;

	/**
	 * Control masks are static, so locking or unlocking affects every actor.
	 */
	static void LockControl(int flags) {
		m_LockedControls |= flags;
	}

	static void UnlockControl(int flags) {
		m_LockedControls &= ~flags;
	}

	static void ResetAllLockedControls() {
		m_LockedControls = 0;
	}

	private static void AddControl(int flags) {
		m_CurrentControls |= flags;
	}

	/**
	 * This checks only current controls, not locked ones. It is true if any bit of flags is set.
	 */
	private static boolean IsControl(int flags) {
		if ((m_CurrentControls & flags) != 0) {
			return true;
		}
		return false;
	}
	final int GetCameraCenterX() {
		return m_pX;
	}

	final int GetCameraCenterY() {
		// This is the vertical midpoint of the collision rect raised by 21. For top 100 and bottom
		// 160 it gives 109.
		return ((m_collisionRect[1] + m_collisionRect[3]) >> 1) - 21;
	}
	/**
	 * Applies only after main-character state 2 has lasted at least 2 ticks. It probes the floor
	 * at the actor's x and again 24 units ahead in the facing direction (left when flipped). It
	 * returns true only if both floors lie at least 177 below referenceY.
	 */
	final boolean IsFallingCamera(int referenceY) {
		if (m_MCCurrentState == 2 && m_MCStateTick >= 2) {
			int offsetX = 0;
			for (int n = 0; n < 2; n++) {
				int floorY;
				if ((floorY = GetFloorYStartingAtThisPoint(m_pX + offsetX, m_pY, 0x800008)) - referenceY < 177) {
					return false;
				}
				offsetX += m_isFlippedX ? -24 : 24;
			}
			return true;
		}
		return false;
	}

	public cActor() {
		m_zoom = 100;
		m_angle = 0;
	}

	public cActor(short[] data, int paramCount, int offset, int gameObjectID) {
		Load(data, paramCount, offset, gameObjectID);
	}

	private int m_GameObjectID = -1;

	final void Load(short[] data, int paramCount, int offset, int gameObjectID) {
		this.m_GameObjectID = gameObjectID;
		// Only non-negative IDs are registered in cGame.s_gameObjectsActor. Free clears that slot
		// and resets the ID to -1.
		if (this.m_GameObjectID >= 0) {
			cGame.s_gameObjectsActor[this.m_GameObjectID] = this;
		}
		m_zoom = 100;
		m_angle = 0;
		m_actorType = data[offset];
		m_uniqueID = data[offset + 1];
		if (m_actorType == 86) {
			m_hasShield = true;
		}
		m_ActorFlags = 0;
		// data[offset + 6] is a short, so the mask keeps sign extension out of the high bits. For
		// example, 0x8001 (-32767) stays 0x00008001 rather than 0xFFFF8001, which would also
		// switch on 0x400000, 0x800000 and 0x1000000. The per-type flags from object param 8 are
		// then OR-ed in.
		m_ActorFlags |= data[offset + 6] & 0xffff;
		m_ActorFlags |= GetObjectParam(8);
		m_isFlippedX = (m_ActorFlags & 1) != 0;
		m_updateType = GetObjectParam(5);
		if ((m_ActorFlags & 0x400000) != 0) {
			AllocateMechModel();
		}
		SetCollisionBox(GetObjectParam(6), GetObjectParam(7));
		// Positions are kept with 8 fractional bits, so a stored x of 50 becomes 12800.
		MoveActorTo(data[offset + 2] << 8, data[offset + 3] << 8);
		SetAnim(data[offset + 5]);
		m_z_order = GetObjectParam(9);
		// parameters after the first 7 are stored as extra params
		int extraCount;
		// Values past the first 7 of a record become extra params. A 12-value record gives 5,
		// copied from data[offset + 7] to data[offset + 11]. With 7 or fewer, m_extraParams is not
		// assigned here.
		if ((extraCount = paramCount - 7) > 0) {
			m_extraParams = new short[extraCount];
			for (int n = 0; n < extraCount; n++) {
				m_extraParams[n] = data[offset + 7 + n];
			}
		}
		if (IsEnemy()) {
			UpdateDetectionRect(GetExtraParam(3), GetExtraParam(4), GetExtraParam(1), GetExtraParam(2));
		} else if (m_updateType == 17) {
			m_startX = m_pX;
			m_startY = m_pY;
		}
		if ((m_ActorFlags & 0x1000000) != 0) {
			m_phyAttrib |= 4;
		}
		// This runs after m_isFlippedX, m_updateType and m_zoom are set, because the spawn point
		// records all three.
		if ((m_ActorFlags & 0x800000) != 0) {
			CreateSpawnPoint(m_pX, m_pY, data[offset + 5]);
		}
		// Extra params 0 and 1 are a width and height. The collision rect starts at the placed
		// point, then the position moves to its bottom centre. For example, placed at (100,200)
		// with 40x20, the rect is 100,200,140,220 and the position becomes (120,220). Extra param
		// 3 is swapped from its stored value to the cinematic index.
		if (m_updateType == 10) {
			short width = GetExtraParam(0);
			short height = GetExtraParam(1);
			SetRect(m_collisionRect, m_pX, m_pY, m_pX + width, m_pY + height);
			m_pX += width >> 1;
			m_pY += height;
			SetExtraParam(3, cGame.GetCinematicIndex(GetExtraParam(3)));
			cGame.ResetCinematic(GetExtraParam(3));
			m_State = 2;
		}
		m_State = 0;
		// Each type gets its own per-instance arrays. Slot 2 starts at the boss total HP or at 3
		// where set. Every case returns, so nothing after the switch runs.
		switch (m_actorType) {
			case 0:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 20:
				m_instanceActorArray = new cActor[1];
				m_instanceIntArray = new int[28];
				m_instanceIntArray[2] = GetBossTotalHP();
				return;
			case 27:
				m_instanceIntArray = new int[9];
				m_instanceActorArray = new cActor[1];
				return;
			case 41:
			case 55:
			case 59:
			case 64:
			case 71:
			case 86:
			case 87:
			case 97:
			case 118:
			case 119:
			case 124:
			case 150:
			case 155:
				m_instanceIntArray = new int[9];
				m_instanceIntArray[2] = 3;
				return;
			case 50:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 66:
				m_instanceIntArray = new int[34];
				m_instanceIntArray[2] = GetBossTotalHP();
				return;
			case 67:
				m_instanceIntArray = new int[9];
				return;
			case 93:
			case 148:
				m_instanceIntArray = new int[9];
				m_instanceIntArray[2] = 3;
				return;
			case 94:
				m_instanceIntArray = new int[9];
				return;
			case 96:
			case 103:
				m_instanceIntArray = new int[9];
				return;
			case 104:
				m_instanceIntArray = new int[14];
				m_instanceIntArray[2] = GetBossTotalHP();
				m_instanceActorArray = new cActor[1];
				return;
			case 105:
				m_instanceIntArray = new int[9];
				m_instanceActorArray = new cActor[1];
				return;
			case 106:
			case 143:
				{
					m_instanceIntArray = new int[61];
					m_instanceIntArray[0] = 0;
					// Twelve entries are kept in five parallel blocks of 12, at indexes 1-12,
					// 13-24, 25-36, 37-48 and 49-60, with index 0 separate, so the array needs 61
					// slots. X bases from n % 4 * 240 / 5 are 0, 48, 96 and 144. Y bases from n /
					// 3 * 255 / 4 are 0, 63, 127 and 191. Only type 106 adds cGame.Random(8) to
					// them.
					for (int n = 0; n < 12; n++) {
						m_instanceIntArray[n + 1] = cGame.Random(m_actorType == 106 ? 7 : 2);
						m_instanceIntArray[n + 13] = n % 4 * 240 / 5
								+ (m_actorType == 106 ? cGame.Random(8) : 0);
						m_instanceIntArray[n + 25] = n / 3 * 255 / 4
								+ (m_actorType == 106 ? cGame.Random(8) : 0);
						m_instanceIntArray[n + 37] = 0;
						m_instanceIntArray[n + 49] = 0;
					}
					return;
				}
			case 113:
				m_instanceIntArray = new int[9];
				SetMainCharacterCollisionBox(0);
				SwitchMCState(0);
				return;
			case 122:
				m_instanceIntArray = new int[27];
				m_instanceIntArray[2] = GetBossTotalHP();
				m_instanceActorArray = new cActor[1];
				return;
			case 123:
			case 131:
				m_instanceIntArray = new int[9];
				return;
			case 126:
				m_instanceIntArray = new int[9];
				return;
			case 132:
				m_instanceIntArray = new int[2];
				break;
			default:
				break;
		}
	}

	final void Free() {
		EndEffect();
		if (m_GameObjectID >= 0) {
			// The registry slot is cleared before the sprite is dropped.
			cGame.GetBoundingRect(m_GameObjectID);
			cGame.s_gameObjectsActor[m_GameObjectID] = null;
			m_GameObjectID = -1;
		}
		_sprite = null;
		if (m_updateType == 4) {
			int savedId;
			if ((savedId = GetDestructibleSubBlockSavedID(m_uniqueID)) != -1) {
				// one bit per sub-block, set when that part is destroyed (-2 or -3)
				s_destructibleSubBlockSavedInfo[savedId] = 0;
				// Parts are numbered row by row. With 3 columns, row 1 col 0 is bit 3. Java masks
				// an int shift count to 5 bits, so part 32 would reuse bit 0. Only the first 32
				// parts get distinct bits.
				int bitIndex = 0;
				for (int row = 0; row < m_destructibleParts.length; row++) {
					for (int col = 0; col < m_destructibleParts[row].length; col++) {
						int bit = 1 << bitIndex;
						if (m_destructibleParts[row][col] == -2 || m_destructibleParts[row][col] == -3) {
							s_destructibleSubBlockSavedInfo[savedId] |= bit;
						}
						bitIndex++;
					}
				}
			}
		}
	}

	/**
	 * Fields that Load always assigns are left as they are here. These are type, unique ID, zoom,
	 * angle, flip, update type and z order.
	 */
	final void ReInitActor() {
		EndEffect();
		m_RangeResult = 3;
		m_respawnParams = null;
		m_CurrentDestWayPointId = 0;
		m_phyAttrib = 0;
		m_pX = 0;
		m_pY = 0;
		// The collision rect array is zeroed in place rather than replaced.
		m_collisionRect[0] = m_collisionRect[1] = m_collisionRect[2] = m_collisionRect[3] = 0;
		m_detectionRect = null;
		m_mech = null;
		m_ActorFlags = 0;
		m_extraParams = null;
		m_instanceIntArray = null;
		m_instanceActorArray = null;
		m_Timer = 0;
		m_Timer2 = 0;
		m_AttachedActor = null;
		m_ReceivedEvents = 0;
		m_State = 0;
		m_NextState = 0;
		m_stateIndex = 0;
		m_palette = -1;
		m_nCurrentAnim = -1;
		m_nCurrentAFrame = 0;
		m_nCurrentFTime = 0;
		m_nCurrentAnimTime = 0;
		m_CurrentAnimFlags = 0;
		m_nNextAnim = 0;
		m_nAnimLoopCpt = 0;
		_sprite = null;
	}

	/**
	 * The first call returns 10000. Past 32767 the short wraps to -32768.
	 */
	private static short GenerateUniqueID() {
		return ++m_lastUniqueID;
	}

	/**
	 * Builds the same record layout Load reads: type, unique ID, x, y, an unset slot 4, anim, then
	 * the flags word. params.length is passed as the count, so slots 7 and up become extra params.
	 * x and y are truncated to short before Load shifts them. Unlisted types return null.
	 */
	private static cActor CreateDefaultActorOfType(int type, int x, int y) {
		switch (type) {
			case 2:
				{
					short[] params = new short[10];
					params[0] = 2;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					// In a 10-value record, slot 9 is read back as extra param 2.
					params[9] = (short) s_generalCollectableSpriteId;
					return cGame.CreateActor(params, params.length);
				}
			case 6:
				{
					short[] params = new short[10];
					params[0] = 6;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 7:
				{
					short[] params = new short[10];
					params[0] = 7;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 3;
					params[8] = 3;
					params[9] = 10;
					return cGame.CreateActor(params, params.length);
				}
			case 8:
				{
					short[] params = new short[10];
					params[0] = 8;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 11:
				{
					short[] params = new short[7];
					params[0] = 11;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 1;
					params[6] = 160;
					return cGame.CreateActor(params, params.length);
				}
			case 13:
				{
					short[] params = new short[10];
					params[0] = 13;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = 0;
					return cGame.CreateActor(params, params.length);
				}
			case 19:
				{
					short[] params = new short[10];
					params[0] = 19;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 1;
					return cGame.CreateActor(params, params.length);
				}
			case 29:
				{
					short[] params = new short[10];
					params[0] = 29;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 6;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 32:
				{
					short[] params = new short[10];
					params[0] = 32;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 10;
					params[6] = 160;
					params[7] = 3;
					params[8] = 0;
					params[9] = 0;
					return cGame.CreateActor(params, params.length);
				}
			case 38:
				{
					short[] params = new short[12];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 12;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 44:
				{
					short[] params = new short[10];
					params[0] = 44;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 46:
				{
					short[] params = new short[12];
					params[0] = 46;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 5;
					params[6] = 160;
					params[7] = 13;
					params[8] = 13;
					params[9] = -6;
					params[10] = -13;
					return cGame.CreateActor(params, params.length);
				}
			case 50:
				{
					short[] params = new short[11];
					params[0] = 50;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 78;
					params[6] = 160;
					params[7] = 100;
					params[8] = 20;
					params[9] = -50;
					params[10] = -20;
					return cGame.CreateActor(params, params.length);
				}
			case 65:
				{
					short[] params = new short[12];
					params[0] = 65;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 2;
					params[6] = 160;
					params[7] = 25;
					params[8] = 12;
					params[9] = -12;
					params[10] = -12;
					return cGame.CreateActor(params, params.length);
				}
			case 67:
				{
					short[] params = new short[12];
					params[0] = 67;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 9;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 105:
				{
					short[] params = new short[12];
					params[0] = 105;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 3;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 120:
				{
					short[] params = new short[12];
					params[0] = 120;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 5;
					params[6] = 160;
					params[7] = 87;
					params[8] = 12;
					params[9] = -43;
					params[10] = -12;
					return cGame.CreateActor(params, params.length);
				}
			case 123:
			case 131:
				{
					short[] params = new short[12];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 7;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			case 126:
				{
					short[] params = new short[7];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					// Only type 126 reaches this case, so the animation is always 9.
					params[5] = (short) (type == 126 ? 9 : 0);
					params[6] = 176;
					return cGame.CreateActor(params, params.length);
				}
			case 129:
				{
					short[] params = new short[10];
					params[0] = 129;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 160;
					params[7] = 50;
					params[8] = 5000;
					params[9] = -1;
					return cGame.CreateActor(params, params.length);
				}
			case 153:
				{
					short[] params = new short[7];
					params[0] = (short) type;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 0;
					params[6] = 176;
					return cGame.CreateActor(params, params.length);
				}
			case 156:
				{
					short[] params = new short[12];
					params[0] = 156;
					params[1] = GenerateUniqueID();
					params[2] = (short) x;
					params[3] = (short) y;
					params[5] = 9;
					params[6] = 160;
					params[7] = 16;
					params[8] = 16;
					params[9] = -8;
					params[10] = -16;
					return cGame.CreateActor(params, params.length);
				}
			default:
				return null;
		}
	}

	/**
	 * ObjectPropertiesIndexes gives each type's start in one flat table. If a type starts at 40,
	 * GetObjectParam(8) reads ObjectProperties[48].
	 */
	private int GetObjectParam(int index) {
		return ObjectProperties[ObjectPropertiesIndexes[m_actorType] + index];
	}

	/**
	 * The table is shared by type, so writing here changes the value for every actor of this type.
	 */
	private void SetObjectParam(int index, int value) {
		ObjectProperties[ObjectPropertiesIndexes[m_actorType] + index] = value;
	}

	public static int GetObjectParam2(int actorType, int index) {
		return ObjectProperties[ObjectPropertiesIndexes[actorType] + index];
	}

	/**
	 * An existing array is reused. Slot 1 holds x, slot 2 y, slot 3 anim, slot 4 update type, slot
	 * 5 flip (1 or 0) and slot 6 zoom. Slot 0 is always reset to -1.
	 */
	private void CreateSpawnPoint(int x, int y, int anim) {
		if (m_respawnParams == null) {
			m_respawnParams = new int[7];
		}
		m_respawnParams[1] = x;
		m_respawnParams[2] = y;
		m_respawnParams[3] = anim;
		m_respawnParams[5] = m_isFlippedX ? 1 : 0;
		m_respawnParams[6] = m_zoom;
		m_respawnParams[4] = m_updateType;
		m_respawnParams[0] = -1;
	}
}
