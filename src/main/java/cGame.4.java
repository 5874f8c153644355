import javax.microedition.lcdui.Canvas;

final class cGame extends Canvas implements Runnable {
    public static cActor[] m_loadedActors;
    private static int m_loadedActorsCount;
    private static short[] s_gameObjectsUniqueIDToActorID;
    private static int s_level;
    static int s_mapWidth;
    static int s_mapHeight;

    /**
     * Reuses the preallocated actor at the first free slot.
     */
    private static cActor LoadActorInPool(short[] sprite, int type, int variety, int valueData) {
        m_loadedActors[m_loadedActorsCount].ReInitActor();
        m_loadedActors[m_loadedActorsCount].Load(sprite, type, variety, valueData);
        m_loadedActors[m_loadedActorsCount].Init();
        m_loadedActors[m_loadedActorsCount].m_PoolIndex = m_loadedActorsCount;
        m_loadedActorsCount++;
        return m_loadedActors[m_loadedActorsCount-1];
    }
    static int GetActorInPoolIndex(int UniqueID) {
        for ( int i = 0; i < m_loadedActorsCount; i++ ) {
            if ( m_loadedActors[i] != null && m_loadedActors[i].m_uniqueID == UniqueID ) {
                return i;
            }
        }
        return -1;
    }
    private static void FreeActorInPool(int PoolIndex) {
        if ( m_loadedActorsCount < 1 ) {
            return;
        }
        cActor loadedActor = m_loadedActors[m_loadedActorsCount - 1];
        // Swap-remove: the freed actor moves into the last slot, so its object stays in the array
        // for reuse, and the last actor fills the hole.
        m_loadedActors[m_loadedActorsCount - 1] = m_loadedActors[PoolIndex];
        // -524289 is ~(1 << 19), so this clears only bit 19.
        m_loadedActors[PoolIndex].m_ActorFlags &= -524289;
        m_loadedActors[PoolIndex].EndEffect();
        m_loadedActors[PoolIndex].Free();
        m_loadedActors[PoolIndex] = loadedActor;
        // The moved actor's stored index must follow it, or later frees would hit the wrong slot.
        m_loadedActors[PoolIndex].m_PoolIndex = PoolIndex;
        m_loadedActorsCount--;
    }
    private static int GetActorIDFromUID(int UID) {
        int i = -1;
        int j = 0;
        while ( j < s_gameObjectsUniqueIDToActorID.length ) {
            if ( s_gameObjectsUniqueIDToActorID[j] == UID ) {
                i = j;
                break; // Actor id found
            }
            j++;
        }
        return i;
    } // get list id from unique id
    private static short[] s_currentZoneRect = new short[4];
    // Clamps the rectangle to the map and returns a bit mask of the 960x764 zones it covers
    private static long GetZoneFlags(short[] zoneRect) {
        // Clamping writes back into the caller's array.
        if ( zoneRect[0] < 0 ) {
            zoneRect[0] = 0;
        }
        if ( zoneRect[1] < 0 ) {
            zoneRect[1] = 0;
        }
        if ( zoneRect[2] > s_mapWidth ) {
            zoneRect[2] = (short) s_mapWidth;
        }
        if ( zoneRect[3] > s_mapHeight ) {
            zoneRect[3] = (short) s_mapHeight;
        }
        long bit = 0L;
        // Zone bits are row-major with maxZoneX+1 bits per row, e.g. width 2880 gives 3 per row,
        // so zone (1,1) is bit 4.
        int maxZoneX = (s_mapWidth - 1) / 960;
        int endZoneX = zoneRect[2] / 960;
        int beginZoneX = zoneRect[0] / 960;
        int beginZoneY = 0;
        int endZoneY = 0;
        // Flying levels use only zone row 0.
        if ( !IsFlyingLevel(s_level) ) {
            beginZoneY = zoneRect[1] / 764;
            endZoneY = zoneRect[3] / 764;
        }
        long bit2 = 1L << beginZoneY*(maxZoneX+1);
        int z = beginZoneY;
        while ( z <= endZoneY ) {
            int k = beginZoneX;
            long bit3 = bit2;
            while ( k <= endZoneX ) {
                bit |= bit3 << k;
                k++;
            }
            bit2 <<= maxZoneX+1;
            z++;
        }

        return bit;
    }

    private static int[] s_stack_state = new int[8];
    private static int[] s_stack_menu = new int[8];
    private static int[] s_stack_menu_pos = new int[8];
    /**
     * -1 means the three parallel stacks are empty.
     */
    private static int s_stackPos = -1;
}
