public final class cActor
{
	public int m_RangeResult = 3;
	public int m_pX;
	public short[] m_collisionRect = new short[4];
	public boolean m_isFlippedX;
	private static boolean m_isSwimming;
	private static boolean m_isQuickSanding;
	public int m_actorType;

	public int m_updateType;
	public int m_State;
	private int m_NextState;
	public int m_Timer = 0;

	private int m_respawnParams[];

	private short[] m_colBox = new short[4];
	public int m_phyAttrib;

	private static int m_phyResult;
	private static cActor m_lastCollidedPhysicalActor;
	private int m_CurrentAnimFlags;

	// Walks down from the given point until a tile with the requested attribute is found
	private int GetFloorYStartingAtThisPoint(int pointXInPixel, int pointYInPixel, int myAttrib)
	{
		int currentTileY = pointYInPixel / 24;
		int currentTileX = pointXInPixel / 24;
		int resultY = 0;
		// With no match, this stops at the map bottom and returns s_mapPHeight * 24.
		while (currentTileY < cGame.s_mapPHeight && (pcbGetTileAttrib(currentTileX, currentTileY) & myAttrib) == 0)
		{
			currentTileY++;
		}
		resultY = currentTileY * 24;

		if(myAttrib == 8)
		{
			int slopePos;
			if ((slopePos = pcbGetSlopePos(currentTileX * 24, currentTileY * 24)) != -1)
			{
				resultY = slopePos;
			}
		}
		return resultY;
	}

	private boolean pcbIntersectColBox(short[] colBox)
	{
		GetActorBoxInfo(m_colBox);
		// Boxes are left, top, right, bottom; comparisons are strict, so boxes that only touch
		// edges do not intersect.
		if ( m_colBox[0] < colBox[2] && m_colBox[1] < colBox[3] && m_colBox[2] > colBox[0] && m_colBox[3] > colBox[1] )
		{
			return true;
		}
		return false;
	}

	// Maps the tile type at the given tile position to physical attribute flags
	private int pcbGetTileAttrib(int tileX, int tileY)
	{
		int tileSet = 1;

		// The swimming and quicksand flags are static and shared, but only the player reads them.
		if (this == cGame.s_player && m_isSwimming)
		{
			tileSet = 3;
		}
		if (this == cGame.s_player && m_isQuickSanding)
		{
			tileSet = 3;
		}
		int tile = cGame.GetTilesetP(tileX, tileY, tileSet);
		int currentSet = 1 << tile;
		int attrib = 0;

		// 1 << 31 is negative, so tile id 31 never takes the object branch.
		if (cGame.IsObjectTile(tileX, tileY) && currentSet > 0)
		{
			cActor physicalObject = cGame.ForceActorToBeLoaded(cGame.GetTilesetP(tileX, tileY, 0));
			m_lastCollidedPhysicalActor = physicalObject;
			switch (physicalObject.m_updateType)
			{
				case 4:

					// Side effect: this actor's own attributes are flagged, not just the returned
					// value.
					m_phyAttrib = m_phyAttrib | 0x8000;
					if (physicalObject.m_actorType == 151)
					{
						attrib = attrib | 0x12c000c;
					}
					else
					{
						attrib = attrib | 0x002c000c;
					}

					break;
				default:
					attrib = attrib | 0xc;
			}
			return attrib;
		}

		if (false)
		{
			attrib = attrib | 0xc0000;
		}

		if ((currentSet & 0x000380c0) != 0)
		{
			attrib = attrib | 0x4;
		}

		if ((currentSet & 0x00038140) != 0)
		{
			if (this == cGame.s_player || tile != 15)
			{
				attrib = attrib | 0x8;
			}
		}

		if ((currentSet & 0x40400000) != 0)
		{
			attrib = attrib | 0x40000008;
		}

		if ((currentSet & 0x20000000) != 0)
		{
			attrib = attrib | 0x400000;
		}

		if ((currentSet & 0x00003e00) != 0)
		{
			attrib = attrib | 0x800000;
		}

		if ((currentSet & 0x00100000) != 0)
		{
			attrib = attrib | 0x80000000;
		}

		if ((currentSet & 0x00800000) != 0)
		{
			attrib = attrib | 0x41000008;
		}

		if ((currentSet & 0x00200000) != 0)
		{
			attrib = attrib | 0x4000000;
		}

		return attrib;
	}

	// Returns the surface Y on a slope tile at the given pixel position, or -1 if there is none
	private static int pcbGetSlopePos(int mapPixelPosX, int mapPixelPosY)
	{
		int tileX = mapPixelPosX / 24;
		// Subtracting one makes a point exactly on a tile border, such as y = 48, read the tile
		// above (tile 1).
		int tileY = (mapPixelPosY - 1) / 24;
		int tileId = cGame.GetTilesetP(tileX, tileY, 1);
		int tileSet0 = 1 << tileId;
		// Each tile id becomes one bit of an int, so a mask tests membership in a group of ids;
		// Java masks the shift count to five bits, so ids of 32 and above repeat earlier bits.
		if ((tileSet0 & 0x1e0c01bf) == 0)
		{
			int offset = mapPixelPosY % 24;

			// Only look at the tile below when close to a tile border
			if (offset > 1 && offset < 23)
			{
				return -1;
			}

			tileY = (mapPixelPosY + 1) / 24;
			tileId = cGame.GetTilesetP(tileX, tileY, 1);
			tileSet0 = 1 << tileId;
			if ((tileSet0 & 0x1e0c01bf) == 0)
			{
				return -1;
			}
		}
		else if((tileSet0 & 0x100 ) != 0)
		{
			// Prefer the slope tile above, fall back to the original one
			tileY--;
			tileId = cGame.GetTilesetP(tileX, tileY, 1);
			tileSet0 = 1 << tileId;
			if ((tileSet0 & 0x1e0c01bf) == 0)
			{
				tileY++;
				tileId = cGame.GetTilesetP(tileX, tileY, 1);
				tileSet0 = 1 << tileId;
			}
		}

		int resultY = tileY * 24;
		if ((tileSet0 & 0x1e0c00bf) != 0)
		{
			int offset = mapPixelPosX % 24;

			if (cGame.m_isLastGetPhysicalFlipped)
			{
				// Mirrors the offset so a flipped slope is read from the other edge.
				offset = 24 - offset;
				m_phyResult = m_phyResult | 0x40;
			}
			else
			{
				m_phyResult = m_phyResult | 0x80;
			}

			if ((tileSet0 & 0x1e00000f) != 0)
			{
				int correction = (tileSet0 & 0xf) != 0 ? 0 : 25;
				// Ids 0-3 (or 25-28 after the correction) make one quarter-rise run across four
				// tiles, for example id 2 at offset 12 gives (48 + 12) / 4 = 15 pixels down; the
				// result always stays within 0-23.
				resultY = resultY + ((tileId - correction) * 24 + offset) / 4;
			}
			else if ((tileSet0 & 0x000c0030) != 0)
			{
				int correction = (tileSet0 & 0x30) != 0 ? 4 : 18;
				// Two ids per group split 24 pixels at half rate, for example id 5 at offset 6
				// gives (24 + 6) / 2 = 15.
				resultY = resultY + ((tileId - correction) * 24 + offset) / 2;
				m_phyResult = m_phyResult | 0x100;
			}
			else
			{
				resultY = resultY + 24 / 2;
			}
		}
		return resultY;
	}

	private int GetCharacterTileY(int kind)
	{
		int y;
		// 0: above the head, 1: middle, otherwise: feet
		if (kind == 0)
		{
			// Java division truncates toward zero, so a point just above the map top still gives
			// tile 0.
			y = m_collisionRect[1] - 12;
		}
		else
		{
			if (kind == 1)
			{
				y = m_collisionRect[1] + (m_collisionRect[3] - m_collisionRect[1] >> 1);
			}
			else
			{
				y = m_collisionRect[3];
			}
		}
		return y / 24;
	}

	private int GetCharacterTileX(int kind)
	{
		int x = m_pX;
		// 1: front edge, -1: back edge, otherwise: position
		if (kind == 1)
		{
			x = m_isFlippedX ? m_collisionRect[0] : m_collisionRect[2];
		}
		else if (kind == -1)
		{
			x = m_isFlippedX ? m_collisionRect[2] : m_collisionRect[0];
		}
		return x / 24;
	}

	private int GetCharacterTile(int x, int y)
	{
		int tileX = GetCharacterTileX(x);
		int tileY = GetCharacterTileY(y);

		return cGame.GetTilesetP(tileX, tileY, 1);
	}

	private int GetStepTile(int stepTileDir)
	{
		return GetCharacterTile(0, 2);
	}

	private int GetStepTilePhy(int stepTileDir)
	{
		int tileX = GetCharacterTileX(0);
		int tileY = GetCharacterTileY(2);

		return pcbGetTileAttrib(tileX, tileY);
	}

	final void InactiveUpdate()
	{
		cActor current = this;

		if (m_respawnParams != null &&  current.m_respawnParams[0] >= 0)
		{
			current.m_respawnParams[0]--;
			if (current.m_respawnParams[0] <= 0)
			{
				int width = current.m_collisionRect[2] - current.m_collisionRect[0];
				int height = current.m_collisionRect[3] - current.m_collisionRect[1];
				int diffX = Math.abs(cGame.s_cameraX - current.m_respawnParams[1]);
				int diffY = Math.abs(cGame.s_cameraY - current.m_respawnParams[2]);
				if (diffX > (120 + (width / 2)) || diffY > (255 + (height / 2)))
				{
					current.Spawn();
				}
				else
				{
					// The camera is still close, so the countdown goes back to 1 and the check
					// repeats on every call.
					current.m_respawnParams[0]++;
				}
			}
		}

		current = this;
		if (m_updateType != 6)
		{
			if (current.m_State == 8)
			{
				// State 8 waits out m_Timer, then switches to the queued next state.
				if ( --current.m_Timer <= 0)//Timer
				{
					current.m_State = current.m_NextState;
				}
			}
		}

		if (m_isFlippedX)
		{
			m_CurrentAnimFlags |= 1;
		}
		else
		{
			m_CurrentAnimFlags &= ~1;
		}

		if (cGame.s_player != this)
		{
			UpdateEffect(m_RangeResult);
		}
	}
}
