import javax.microedition.lcdui.Graphics;

public final class cActor
{
	private static short[] s_rect = new short[4];
	public int m_pX, m_pY;
	public short[] m_collisionRect = new short[4];
	public boolean m_isFlippedX;
	public int m_uniqueID;
	public int m_actorType;
	public int m_updateType;
	int m_nCurrentAnim = -1;
	int m_nCurrentAFrame;
	cSprite _sprite;
	private byte[][] m_destructibleParts;
	private static short[] s_blockUniqueIDToSavedID;
	private static int[] s_destructibleSubBlockSavedInfo;
	private static int s_destructibleSubBlockSavedInfoCount = 0;
	private static int m_currentNumberOfSpawnPoints = 0;
	private static short[] m_spawnPoints = new short[576];
	final void Init()
	{
		//Sprite
		if(m_actorType == 83 || m_actorType == 84 || m_actorType == 2 || m_actorType == 82)
		{
			// The short cast keeps negative values, so a negative ID leaves no sprite.
			int spriteIndex = (short)GetExtraParam(GetSpriteIdParamIndex(m_actorType));
			if(spriteIndex >= 0)
			{
				_sprite = cGame.s_sprites[spriteIndex];
			}
		}
		else
		{
			int spriteID = (m_actorType == 15 ? cGame.SignsSprite[0] : GetObjectParam(2));
			if(spriteID >= 0)
			{
				int defaultSpeed = GetObjectParam(3);
				_sprite = cGame.GetSprite(spriteID,defaultSpeed);
			}
		}
		//collision box
		if(GetCollisionWidth() < 0 || GetCollisionHeight() < 0)
		{
			if(null != _sprite)
			{
				// setdefaultcollisionbox
				{
					cActor actor = this;
					if(actor.m_actorType != 83 && actor.m_actorType != 84)
					{
						cGame.GetAnimOrFrameRect(actor._sprite, actor.m_nCurrentAnim, 0);
					}
					else
					{
						cGame.GetAnimOrFrameRect(actor._sprite, -1, actor.m_nCurrentAnim);
					}
					actor.SetCollisionBox(cGame.m_SpriteRect[2], cGame.m_SpriteRect[3]);
				}
			}
		}
		OnScreenTest();
		if(m_updateType == 4)
		{
			cActor th = this;
			final int countX = th.GetExtraParam(3);
			final int countY = th.GetExtraParam(4);
			final int width  = th.GetObjectParam(6);
			final int height = th.GetObjectParam(7);
			final int totalWidth  = countX * width;
			final int totalHeight = countY * height;
			final int clampedX = (th.m_pX / width) * width;
			// Snaps to the grid after moving up half a cell, so a Y within half a cell past a line
			// stays in the cell above; with height 16, m_pY 40 gives (40-8)/16*16 = 32.
			final int clampedY = (th.m_pY - (height >> 1)) / height * height;
			// The actor ends up at the bottom-centre of the block; width 16, pX 37, countX 3 gives
			// 32 + 24 = 56.
			th.m_pX = clampedX + (totalWidth >> 1);
			th.m_pY = clampedY + totalHeight;
			SetRect(th.m_collisionRect,
			        th.m_pX - (totalWidth >> 1),
			        th.m_pY - totalHeight,
			        th.m_pX + (totalWidth >> 1),
			        th.m_pY);
			if(th.GetExtraParam(0) != 0)
			{
				// The block's unique ID goes into its tiles with 0x4000 set.
				cGame.SetTileValueToRect(4,
				                         0x4000 | th.m_uniqueID,
				                         th.m_collisionRect);
			}
			th.m_destructibleParts = new byte[countX][];
			for(int i = 0; i < countX; i++)
			{
				th.m_destructibleParts[i] = new byte[countY];
				for(int j = 0; j < countY; j++)
				{
					// -1 means no spawn point is linked to this sub-block.
					th.m_destructibleParts[i][j] = -1;
				}
			}
			// walk the chain of linked spawn points and map each one to its sub-block
			int spawnPointsTrueID = ConvertUniqueIdToSpawnPointID(GetExtraParam(5));
			if(spawnPointsTrueID > -1)
			{
				do
				{
					if(spawnPointsTrueID < m_currentNumberOfSpawnPoints)
					{
						// Each spawn point takes 9 shorts: X at +0, Y at +1, the unique ID of the
						// next linked point at +2.
						int spawnerMapX = (m_spawnPoints[spawnPointsTrueID * 9] - th.m_collisionRect[0]) / width;
						int spawnerMapY = (m_spawnPoints[spawnPointsTrueID * 9 + 1] - th.m_collisionRect[1]) / height;
						// Only spawn points that map inside the parts grid are recorded.
						if((spawnerMapX < th.m_destructibleParts.length) && (spawnerMapY < th.m_destructibleParts[spawnerMapX].length))
						{
							th.m_destructibleParts[spawnerMapX][spawnerMapY] = (byte)spawnPointsTrueID;
						}
					}
				}
				while((spawnPointsTrueID = ConvertUniqueIdToSpawnPointID(m_spawnPoints[spawnPointsTrueID * 9 + 2])) > -1);
			}
			int savedID = GetDestructibleSubBlockSavedID(th.m_uniqueID);
			// The first time this block is seen it gets a slot with nothing destroyed, and the
			// lookup is repeated to get that slot.
			if(savedID == -1)
			{
				s_blockUniqueIDToSavedID[s_destructibleSubBlockSavedInfoCount] = (short)th.m_uniqueID;
				s_destructibleSubBlockSavedInfo[s_destructibleSubBlockSavedInfoCount] = 0;
				s_destructibleSubBlockSavedInfoCount++;
			}
			savedID = GetDestructibleSubBlockSavedID(th.m_uniqueID);
			// each set bit marks an already destroyed sub-block
			int mask = s_destructibleSubBlockSavedInfo[savedID];
			int bitmapIt = 0;
			for(int i = 0; i < th.m_destructibleParts.length; i++)
			{
				for(int j = 0; j < th.m_destructibleParts[i].length; j++)
				{
					// Bits run column by column, bit = i*countY + j; with countY 2, part (1,0) is
					// bit 2. The int mask holds 32 bits, and Java uses only the low 5 bits of the
					// shift count.
					if((mask & 1 << bitmapIt) != 0)
					{
						// -3 marks a destroyed part, and its area is filled with the tile value
						// from object param 12.
						th.m_destructibleParts[i][j] = (byte)-3;
						int x = th.m_collisionRect[0] + i * width;
						int y = th.m_collisionRect[1] + j * height;
						SetRect(s_rect,x,y,x + width,y + height);
						cGame.SetTileValueToRect(4,
						                         th.GetObjectParam(12),
						                         s_rect);
					}
					bitmapIt++;
				}
			}
		}
		else if(m_actorType == 6)
		{
			cActor th = this;
			int iAbilities = cGame.GetPlayerProperty(1);
			if((iAbilities & (1 << th.m_nCurrentAnim)) != 0)
			{
				th.SetAnim(th.m_nCurrentAnim);
			}
		}
		else if(m_updateType == 2)
		{
			if((GetExtraParam(1) & 8) != 0)
			{
				SetAnim(3);
			}
		}
	}
	public static int GetSpriteIdParamIndex(int actorType)
	{
		return (actorType == 2 ? 2 : (actorType == 82 ? 7 : 0));
	}
	private static int[] s_TempBox = new int[4];
	static Graphics s_context;
	private static int s_currentEnumActorCol;
	private void GrabCollisionBoxInfoFromSprite()
	{
		_sprite.GetAFrameRect(s_TempBox, m_nCurrentAnim, m_nCurrentAFrame, 0, 0, (m_isFlippedX ? 1 : 0), 0, 0);
		// frame rect values are fixed point (8 fractional bits)
		m_collisionRect[0] = (short)((s_TempBox[0] >> 8) + m_pX);
		m_collisionRect[1] = (short)((s_TempBox[1] >> 8) + m_pY);
		m_collisionRect[2] = (short)((s_TempBox[2] >> 8) + m_pX);
		m_collisionRect[3] = (short)((s_TempBox[3] >> 8) + m_pY);
	}
	private static cActor m_ActiveInteractionObj;
	private static int m_ActiveInteractionType = 7;
	private static cActor m_CurrentInteractionObj;
	private static int m_CurrentInteractionType;
	private static void AddInteractiveObject(cActor actor, int type)
	{
		// Lower type wins, and ties keep the first actor; 7 means no interaction.
		if(type < m_CurrentInteractionType)
		{
			m_CurrentInteractionType = type;
			m_CurrentInteractionObj = actor;
		}
	}
	// sets the current interaction without checking its priority
	private static void AddInteractiveObjectNoPriority(cActor actor, int type)
	{
		m_CurrentInteractionType = type;
		m_CurrentInteractionObj = actor;
	}
	static boolean HasThrowableObject()
	{
		return (m_ActiveInteractionType == 3);
	}
	private static boolean HasActiveInteraction()
	{
		return (m_ActiveInteractionObj != null);
	}
	static void EndInteraction()
	{
		m_ActiveInteractionType = 7;
		m_ActiveInteractionObj = null;
	}
	private static void StartInteraction()
	{
		m_ActiveInteractionType = m_CurrentInteractionType;
		m_ActiveInteractionObj = m_CurrentInteractionObj;
	}
	private static final short[] _ldcst_tileoffset = {1, 1, 0, 0};
	private static int s_currentCurrentStunnedHPLost;
	static int s_codeTriggeredTurorial;
}
