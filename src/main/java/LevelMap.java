/*
 * Holds one level's tile map and its animated objects. loadMap reads a tile file and fills
 * per-level tables of short rows, and paint then draws the background, the visible tiles and the
 * objects. Tile bytes are stored column by column; the low six bits of each byte index tileFlags
 * and the top two bits select a flip. Each object row carries its own position, counter, state and
 * frame, and the update methods advance them when paintObjects calls them, so object logic moves
 * once per paint. Collision queries report what they touched through platformX, platformY,
 * platformIndex or monsterIndex. Each method except the constructor first compares one checkN
 * field with an entry of Checksum.table, and when they differ it returns at once with nothing,
 * false or 0.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMap {

	static final int NONE = 0;
	/**
	 * View size, tile size and scroll position are static, so every LevelMap instance shares them,
	 * and so do the static paint helpers.
	 */
	static int viewWidth;
	static int viewHeight;
	static byte tileWidth;
	static byte tileHeight;
	/**
	 * [0] is the number of tile columns and [1] the number of rows. Both are read as unsigned
	 * bytes, so each is 0..255.
	 */
	static int[] mapSize = new int[2];
	short[] tileFlags;
	String[] tileNames;
	static int scrollX;
	static int scrollY;
	
	/**
	 * Output fields written by the contact checks for the caller to read: the surface y to stand
	 * on, the x to snap to, and the moving platform's index and its last per-tick movement.
	 */
	int platformY;
	
	short platformX;
	short spareShortL;
	short spareShortM;
	
	byte spareByte;
	
	/**
	 * One byte per tile, laid out column by column, so the tile at column c and row r sits at c *
	 * mapSize[1] + r. -1 means no tile.
	 */
	byte[] tileData;
	byte mapIndex;
	/**
	 * Per-level object tables. Each row is one object, and the columns after x and y hold that
	 * object's counters and state (see loadMap).
	 */
	short[][] blocks;
	short[][] pickups;
	short[][] enemies;
	
	GameCanvas game;
	
	static int bgOffset = 0;
	
	/**
	 * Horizontal position of the HUD item drawn by paintHudItem, reset every 200 frames.
	 */
	int hudX = 240;
	
	short[][] flyers;
	short[][] spawns;
	short[][] hazards;
	short[][] monsters;
	
	byte monsterIndex = 0;
	short[][] movingPlatforms;
	
	int platformDx = 0;
	int platformDy = 0;
	byte platformIndex = 0;
	short[][] bouncers;
	short[][] blades;
	short[][] drops;
	short[][] torches;
	
	public static final byte TILE_LEVEL = 10;
	
	// values compared against Checksum.table before each method runs
	public static int check0 = 16825;
	public static int check1 = 12275;
	public static int check2 = 16664;
	public static int check3 = 428;
	public static int check4 = 24332;
	public static int check5 = 41266;
	public static int check6 = 18985;
	public static int check7 = 16664;
	
	/**
	 * Stores the view size in the shared static fields and resets the scroll to the map origin.
	 */
	public LevelMap(int w, int h, GameCanvas g) {
		viewWidth = w;
		viewHeight = h;
		setScroll(0, 0);
		game = g;
	}
	
	/**
	 * Releases the current level's arrays before another level loads. flyers, hazards, bouncers
	 * and blades are not cleared here, so they keep an earlier level's rows unless loadMap assigns
	 * them again.
	 */
	public void clearLevel() {
		if (check6 != Checksum.table[6]) {
			return;
		}
		blocks = null;
		pickups = null;
		enemies = null;
		spawns = null;
		tileData = null;
		torches = null;
		movingPlatforms = null;
		monsters = null;
		drops = null;
		
		System.gc();
	}
	
	public static void setScroll(int x, int y) {
		if (check4 != Checksum.table[4]) {
			return;
		}
		scrollX = x;
		scrollY = y;
	}
	
	/**
	 * Each case sets the starting scroll, then loads the map file. loadMapFile must run before
	 * SpriteRenderer.loadTiles because it fills tileNames. The case then builds that level's
	 * object tables. An index with no case leaves only the cleared state.
	 */
	public void loadMap(int level) {
		if (check7 != Checksum.table[7]) {
			return;
		}
		mapIndex = (byte) level;
		clearLevel();
		
		switch (mapIndex) {
			case 0:
				// init
				scrollX = 0;
				scrollY = 68;
				// map
				loadMapFile("map0.dat");
				SpriteRenderer.loadTiles(tileNames, 1);
				// objects
				spawns = new short[][] { {157, 267}, 
						{ 790, 241 }, 
						{1454, 244 }};
				
				blocks = new short[][] {{505, 216}, 
						{945, 241}, 
						{1069, 97}};
				
				// pickups
				pickups = new short[][] { {154, 265}, {1450, 241} };
				
				// Moving platform rows are {x, y, counter, direction, dx, dy, limit}. The first
				// one rises 5 per tick for 21 ticks (105 px), then comes back down the same
				// distance.
				movingPlatforms = new short[][] { {984, 220, 0, 0, 0, -5, 20}, 
						{1307, 137, 0, 0, 5, 0, 20}
						};
				
				// Bouncer rows are {x, y, counter, state, frame}, all starting idle.
				bouncers = new short[][] { {535, 216, 0, 0, 0}, {605, 216, 0, 0, 0} };
				
				// Torch rows are {x, y, kind, counter, period}. Kind NONE, 1 and any other value
				// pick the sprite, the mirroring and the shot direction in paintTorches.
				torches = new short[][] { {481, 231, NONE, 0, 30}, 
						{551, 230, NONE, 0, 30}, 
						{624, 229, NONE, 0, 30}, 
						{1261, 255, NONE, 0, 30}, 
						{1306, 258, NONE, 0, 30}, 
						{1165, 113, NONE, 0, 30}, 
						{1186, 113, NONE, 0, 30}};

				break;
				
			case 1:
				// init
				scrollX = 0;			
				scrollY = 1232;
				// map
				loadMapFile("map1.dat");
				SpriteRenderer.loadTiles(tileNames, 1);
				// objects
				spawns = new short[][] { {97, 1417} };
				
				blocks = new short[][] { {357, 1392} };
				
				// pickups
				pickups = new short[][] { {95, 1416} };
				
				movingPlatforms = new short[][] { 
						{14, 1073, 0, 0, 0, 5, 10}, 
						{247, 674, 0, 0, 0, 5, 10}, 
						{240, 1183, 0, 0, 0, 5, 10}, 
						{383, 1017, 0, 0, 0, 5, 10}, 
						
						{73, 823, 0, 0, 0, 5, 10}, 
						{27, 583, 0, 0, 0, 5, 10}, 
						{296, 860, 0, 0, 0, 5, 10}, 
						{373, 645, 0, 0, 0, 5, 10}, 
						
						{258, 436, 0, 0, 0, 5, 10}, 
						{93, 209, 0, 0, 0, 5, 14}, 
						
						{190, 1319, 0, 0, 5, 0, 10}, 
						{314, 1318, 0, 0, 5, 0, 10}, 
						
						{73, 1174, 0, 0, 5, 0, 10}, 
						{312, 1175, 0, 0, 5, 0, 10}, 
						
						{208, 1009, 0, 0, 5, 0, 10}, 
						{23, 1009, 0, 0, 5, 0, 10}, 
						
						{145, 766, 0, 0, 5, 0, 10}, 
						{79, 669, 0, 0, 5, 0, 10}, 
						
						{125, 531, 0, 0, 5, 0, 10}, 
						{25, 363, 0, 0, 5, 0, 10}, 
						{103, 920, 0, 0, 5, 0, 10}
						};
				
				// Drop rows are {x, y, counter, state, push direction, homeX, homeY}. Every drop
				// starts at its home position.
				drops = new short[][] { 
						{144, 1181, NONE, 0, 0, 144, 1181}, 
						{300, 1065, NONE, 0, 0, 300, 1065}, 
						{164, 619, NONE, 0, 0, 164, 619}, 
						{124, 299, NONE, 0, 0, 124, 299}};
				
				// A torch whose counter starts at 15 fires first when the counter reaches 60 (the
				// first multiple of 30 above 30), the same as a torch starting at 0, so the start
				// value does not shift the schedule here.
				torches = new short[][] { {448, 1370, 1, 15, 30}, 
						{449, 1297, 1, 15, 30}, 
						{448, 1251, 1, 15, 30}, 
						{448, 1179, 1, 0, 30}, 
						{448, 1129, 1, 15, 30}, 
						{448, 1082, 1, 15, 30}, 
						{449, 1010, 1, 0, 30}, 
						{448, 890, 1, 15, 30}, 
						
						{447, 337, 1, 0, 30}, 
						{448, 361, 1, 15, 30}, 
						{449, 409, 1, 15, 30}, 
						{446, 480, 1, 0, 30}, 
						{451, 554, 1, 0, 30}, 
						{449, 576, 1, 15, 30}, 
						{452, 648, 1, 15, 30}, 
						{453, 672, 1, 15, 30}, 
						{451, 720, 1, 0, 30}, 
						{453, 768, 1, 0, 30}, 
						
						{447, 193, 1, 0, 30}, 
						{446, 241, 1, 0, 30}};
				
				break;
				
			case 2:
				// init
				scrollX = 0;
				scrollY = 608;
				
				// map
				loadMapFile("map2.dat");
				SpriteRenderer.loadTiles(tileNames, 1);
				// objects
				flyers = new short[][] { {233, 746}, {808, 746}, {955, 746}, 
						{2034, 102}, {2108, 102} };
				enemies = new short[][] { {1712, 738}, {1834, 401} };
				
				// Monster rows are {x, y, counter, state, frame, frame height}. The frame height
				// is filled in by updateMonsters on its first pass.
				monsters = new short[][]{ {1749, 792, 0, 0, 0, 0}, 
						{1859, 695, 0, 0, 0, 0}, 
						{1733, 600, 0, 0, 0, 0}, 
						{1852, 504, 0, 0, 0, 0}, 
						{1730, 408, 0, 0, 0, 0}, 
						{1853, 312, 0, 0, 0, 0}, 
						{1745, 216, 0, 0, 0, 0}};
				
				// Blade rows are {x, y, counter, state}.
				blades = new short[][] { {194, 768, NONE, 0}, 
						{458, 768, NONE, 0}, 
						{698, 768, NONE, 0},
						{914, 768, NONE, 0}, 
						{1153, 768, NONE, 0}, 
						{1394, 768, NONE, 0}, 
						{1634, 768, NONE, 0}};
				
				hazards = new short[][] { {573, 793, NONE, 0, 0, 0, 0}, 
						{1480, 793, NONE, 0, 0, 0, 0}, 
						{1614, 793, NONE, 0, 0, 0, 0} };
				
				// The third drop starts at x 1600 but has home x 1537. Being more than 30 px right
				// of home, it drifts left by 0..2 px per tick until it comes back within range.
				drops = new short[][]{{574, 707, NONE, 0, 0, 574, 707}, 
						{1284, 730, NONE, 0, 0, 1284, 730},
						{1600, 72, NONE, 0, 0, 1537, 72}};
				
				torches = new short[][] { {1276, 806, NONE, 0, 30}, 
						{1297, 806, NONE, 0, 30}, 
						{1319, 806, NONE, 0, 30}, 
						{1517, 808, NONE, 0, 30}, 
						{1537, 808, NONE, 0, 30}, 
						{1559, 809, NONE, 0, 30}, 
						
						{1891, 623, 1, 0, 30}, 
						{1891, 600, 1, 0, 30}, 
						{1891, 432, 1, 0, 30}, 
						{1891, 409, 1, 0, 30}, 
						{1891, 217, 1, 0, 30}, 
						{1891, 240, 1, 0, 30}, 
						
						
						{1689, 529, 2, 0, 30}, 
						{1689, 505, 2, 0, 30}, 
						{1689, 315, 2, 0, 30}, 
						{1689, 337, 2, 0, 30}, 
						{1689, 147, 2, 0, 30}, 
						{1689, 170, 2, 0, 30}};
				
				break;
				
			case 3:
				// init
				scrollX = 0;
				scrollY = 44;

				// map
				loadMapFile("map3.dat");
				SpriteRenderer.loadTiles(tileNames, 1);
				// objects
				flyers = new short[][] { {641, 1469}, {284, 151}, {138, 151} };
				
				enemies = new short[][] { 
						{341, 369}, 
						{491, 609}, 
						{389, 970}, 
						{338, 1350}, 
						{449, 1483}
						};
				
				torches = new short[][] { {414, 643, NONE, 0, 30}, 
						{456, 643, NONE, 0, 20}, 
						{388, 1148, NONE, 0, 20}, 
						{432, 1148, NONE, 10, 20}, 
						{478, 1148, NONE, 0, 20}, 
						{393, 904, NONE, 0, 20}, 
						{416, 904, NONE, 0, 20}, 
						{334, 788, NONE, 10, 20}, 
						{358, 788, NONE, 0, 20}, 
						{382, 788, NONE, 10, 20}, 
						{405, 788, NONE, 0, 20},
						
						{334, 1532, NONE, 0, 30}, 
						{358, 1532, NONE, 15, 30}, 
						{382, 1532, NONE, 0, 30}, 
						{406, 1532, NONE, 15, 30}, 
						{430, 1532, NONE, 0, 30}, 
						{454, 1532, NONE, 15, 30}, 
						{478, 1532, NONE, 0, 30}, 
						{502, 1532, NONE, 0, 15}, 
						{525, 1532, NONE, 0, 30}, 
						{549, 1532, NONE, 15, 30}, 
						
						{548, 265, 1, 0, 15}, 
						{548, 384, 1, 0, 15}, 							
						{548, 433, 1, 0, 15}, 
						{548, 505, 1, 0, 15}, 
						{548, 600, 1, 0, 15}, 
						{548, 673, 1, 0, 15}, 
						{548, 744, 1, 0, 15}, 
						{548, 816, 1, 0, 15}, 
						{548, 889, 1, 0, 15}, 
						{548, 961, 1, 0, 15}, 
						{548, 1057, 1, 0, 15}, 
						{548, 1129, 1, 0, 15}, 
						{548, 1249, 1, 0, 15}, 
						{548, 1225, 1, 0, 15}, 
						{548, 1321, 1, 0, 15}, 
						
						{297, 313, 2, 0, 15},
						{297, 433, 2, 0, 15},															
						{297, 505, 2, 0, 15},
						{297, 601, 2, 0, 15},
						{297, 673, 2, 0, 15},
						{297, 744, 2, 0, 15},
						{297, 817, 2, 0, 15},
						{297, 889, 2, 0, 15},
						{297, 961, 2, 0, 15},
						{297, 1058, 2, 0, 15},
						{297, 1129, 2, 0, 15},
						{297, 1249, 2, 0, 15},
						{297, 1321, 2, 0, 15},
						{297, 1417, 2, 0, 15},
						{297, 1490, 2, 0, 15},
						{297, 1225, 2, 0, 15} 
						};
				bouncers = new short[][] { {345, 1249, 0, 0, 0}, 
						{413, 1249, 0, 0, 0}, 
						{456, 1249, 0, 0, 0}, 
						
						{362, 505, 0, 0, 0}, 
						{396, 507, 0, 0, 0}, 
						{440, 506, 0, 0, 0}, 
						
						{365, 266, 0, 0, 0}, 
						{395, 266, 0, 0, 0}, 
						
						{421, 384, 0, 0, 0}, 
						{465, 384, 0, 0, 0}, 
						{508, 384, 0, 0, 0}, 
						
						{347, 1008, 0, 0, 0}, 
						{394, 1009, 0, 0, 0}, 
						{443, 1008, 0, 0, 0}, 
						
						{399, 1368, 0, 0, 0}, 
						{444, 1369, 0, 0, 0}, 
						{500, 1368, 0, 0, 0} };
				drops = new short[][] { {495, 1465, NONE, 0, 0, 495, 1465} };
				
				break;
			
			case 4:
				// init
				scrollX = 0;			
				scrollY = 32;
				// map
				loadMapFile("map4.dat");
				SpriteRenderer.loadTiles(tileNames, 1);
				// objects
				blades = new short[][] { 
						{74, 192, NONE, 0}, 
						{242, 192, NONE, 0} };
				
				break;
		}
		
	}
	
	/**
	 * Scrolls a repeating strip left by speed per call, independent of the camera. Example: with
	 * iw 64 and speed 2, bgOffset runs 0, -2, ... -64, then wraps back to 0. Ten copies are queued
	 * starting at scrollX + bgOffset.
	 */
	public static void scrollBackground(int index, int y, int speed, int level) {
		if (check7 != Checksum.table[7]) {
			return;
		}
		Image image = SpriteRenderer.getImage(index);
		int iw = image.getWidth();
		int ih = image.getHeight();
		int i;
		
		bgOffset = bgOffset - speed;
		
		if (bgOffset <= -iw) {
			bgOffset += iw;
		}
		// draw
		for (i = 0; i < 10; ++i) {
			SpriteRenderer.enqueueImageRegion(index, bgOffset + i*iw + scrollX, y,
					0, 0, iw, ih,
					36, (byte) 0, level);
		}
	}
	
	/**
	 * Clears the view area at the scroll origin with black, then queues the level's backdrop
	 * layer. Level 0 also gets a fast strip at y 266.
	 */
	public void paintBackground(Graphics g) {
		if (check2 != Checksum.table[2]) {
			return;
		}
		switch (mapIndex) {
			case 0:
				// fill
				g.setColor(0);
				g.fillRect(scrollX, scrollY, 240, 320);
				
				paintScrollingLayer(0, scrollY, 60, 1);
				scrollBackground(1, 266, 2, 5);
				break;

			case 1:
				// fill
				g.setColor(0);
				g.fillRect(scrollX, scrollY, 240, 320);
				
				paintScrollingLayer(3, scrollY, 60, 1);
				break;
					
			case 2: case 3: case 4: case 5:
				//fill
				g.setColor(0);
				g.fillRect(scrollX, scrollY, 240, 320);
				
				paintScrollingLayer(2, scrollY, 60, 1);
				break;
				
		}
	}

	/**
	 * Starting index i is the tile at the view's top-left: (scrollX / tileWidth) column times the
	 * rows per column, plus the row. Example: tileWidth 24, 20 rows, scrollX 50, scrollY 100 gives
	 * column 2, row 4, so i = 44. Two extra columns and rows cover partial tiles at the edges.
	 */
	public void paintTiles() {
		if (check3 != Checksum.table[3]) {
			return;
		}
		int tile;
		int x, y;
		int i, j, k, l;
		int w, h;
		byte flip;
		
		i = (scrollX/tileWidth) * mapSize[1] + (scrollY/tileHeight);
		w = viewWidth/tileWidth + 2;
		h = viewHeight/tileHeight + 2;
		
		for (j = 0; j < w; ++j) {
			// Each column is a contiguous run of mapSize[1] bytes, so stepping j columns adds j *
			// mapSize[1].
			l = i+j*mapSize[1];
			for (k = l; k < l+h; ++k) {
				if (k >= tileData.length || k < 0) continue;
				
				tile = tileData[k];
				if (tile == -1) continue;
				
				// destination coordinates
				y = k / mapSize[1] * tileHeight;
				x = k % mapSize[1] * tileWidth;

				flip = 0;
				// The top two bits of the tile byte select the flip passed to the renderer. Image
				// ids start at 100 plus the low six bits.
				switch (getTileKind(tileData[k])) {
				case 1: flip = 1; break;
				case 2: flip = 2; break;
				case 3: flip = 3; break;
				}
				
				// render
				SpriteRenderer.enqueueImageRegion(
						100 + getTileIndex(tile),
						y, x,
						0, 0, tileWidth, tileHeight,
						20, flip, 10);
			}
		}
	}
	
	/**
	 * The order sets the layering: background first, then tiles (only once a map is loaded), then
	 * objects.
	 */
	public void paint(Graphics g) {
		if (check2 != Checksum.table[2]) {
			return;
		}
		paintBackground(g);
		if (tileData != null) {
			paintTiles();
		}
		paintObjects(g);
	}
	
	/**
	 * Per-level object pass. Each update runs inside painting, so objects advance once per paint.
	 * Drops are moved before being drawn, and paintDrops and paintBouncers run their own player
	 * checks after drawing.
	 */
	public void paintObjects(Graphics g) {
		if (check7 != Checksum.table[7]) {
			return;
		}
		switch (mapIndex) {
		case 0:
			updateMonsters();
			updateBouncers();
			paintBouncers();
			updateDrops();
			paintDrops();
			paintTorches();
			paintMovingPlatforms();
			updateHazards();
			// paint objects
			paintSprites((byte) 27, blocks);
			paintSprites((byte) 28, pickups);
			paintBlocks((byte) 41, spawns);

			break;
			
		case 1:
			updateMonsters();
			updateDrops();
			paintDrops();
			// paint objects
			paintTorches();
			paintMovingPlatforms();
			paintSprites((byte) 27, blocks);
			paintSprites((byte) 28, pickups);
			paintBlocks((byte) 41, spawns);
			
			break;
			
		case 2:
			updateMonsters();
			updateDrops();
			paintDrops();
			// paint objects
			paintTorches();
			updateBlades();
			updateHazards();
			paintFlyers((byte) 16, flyers);
			paintSprites((byte) 42, enemies);
			break;
			
		case 3:
			game.drawTimer();
			paintTorches();
			updateBouncers();
			paintBouncers();
			updateDrops();
			paintDrops();
			break;
			
		case 4:
			updateBlades();
			break;
		}
	}
	
	/**
	 * On every 200th frame (from frame 200 on), hudX resets to just past the right edge of the
	 * view, then moves by z each call. With z -2 it travels 400 px before the next reset.
	 */
	public void paintHudItem(byte gid, int y, int z) {
		if (check4 != Checksum.table[4]) {
			return;
		}
		if (game.frameCount % 200 == 0 && game.frameCount >= 200) {
			hudX = 240 + scrollX;
		}
		
		hudX += z;
		SpriteRenderer.enqueueImage(gid, hudX, y, 36,
				(byte) 0, 25);
	}
	
	/**
	 * All flyers show the same frame, chosen from three 16x28 cells by frameCount % 3.
	 */
	public void paintFlyers(byte gid, short[][] flyers) {
		if (check3 != Checksum.table[3]) {
			return;
		}
		if (flyers == null) return;
		byte[][] flyer = new byte[][] { {0,0,16,28}, {16,0,16,28}, {32,0,16,28} };
		
		int i;
		short x, y;
		for(i = 0; i < flyers.length; ++i) {
			x = flyers[i][0];
			y = flyers[i][1];
			// draw
			SpriteRenderer.enqueueImageBytes(gid, x, y, flyer[game.frameCount % 3],
					36, (byte) 0, 15);
		}
	}
	
	/**
	 * Draws a 76x137 body, then one of three animated cells 28 px right and 41 px up from its
	 * anchor, cycling with frameCount % 3.
	 */
	public void paintBlocks(byte gid, short[][] blocks) {
		if (check2 != Checksum.table[2]) {
			return;
		}
		if (blocks == null) return;
		short[][] objects = new short[][] { {0,0,76,137}, {76,0,7,13}, {76,16,6,16}, {76,35,6,12} };
		// draw the body, then one of three animated parts on top of it
		int i;
		for(i = 0; i < blocks.length; ++i) {
			SpriteRenderer.enqueueImageShorts(gid, blocks[i][0], blocks[i][1], objects[0], 36, (byte) 0, 50);
			SpriteRenderer.enqueueImageShorts(gid, blocks[i][0] + 28, blocks[i][1] - 41, objects[1 + game.frameCount % 3], 36, (byte) 0, 50);
		}
	}
	
	public void paintSprites(byte gid, short[][] sprites) {
		if (check1 != Checksum.table[1]) {
			return;
		}
		if (sprites == null) return;
		
		int i;
		short x, y;
		for(i = 0; i < sprites.length; ++i) {
			x = sprites[i][0];
			y = sprites[i][1];
			
			// draw
			SpriteRenderer.enqueueImage(gid, x, y, 36, (byte) 0, 50);
		}
	}
	
	/**
	 * Hazard rows use [2] as a tick counter and [3] as the state: waiting 20 ticks, extending 11
	 * ticks, active 20 ticks, retracting 11 ticks, then back to waiting.
	 */
	public void updateHazards() {
		if (check0 != Checksum.table[0]) {
			return;
		}
		if (hazards == null) return;
		
		byte[][] hazard = new byte[][] { {0,0,15,7}, {0,7,15,7}, {0,14,15,67} };
		
		int i;
		for(i = 0; i < hazards.length; ++i) {
			byte t = 0;
			byte transform = 0;
			switch (hazards[i][3]) {
			// waiting
			case 0:
				hazards[i][2]++;
				if(hazards[i][2] == 20) {
					hazards[i][3] = 1;
					hazards[i][2] = 0;
				}
				SpriteRenderer.enqueueImageRegion(38, hazards[i][0], hazards[i][1], 0, 14, 15, 7, 36, transform, 30);
				
				break;
				
			// extending
			case 1:
				// Height grows by 5 per tick, from 7 to 57 over counter 0..10.
				SpriteRenderer.enqueueImageRegion(38, hazards[i][0], hazards[i][1], 0, 14, 15, 7 + 5 * hazards[i][2], 36, transform, 30);
				hazards[i][2]++;
				if(hazards[i][2] == 11) {
					hazards[i][3] = 2;
					hazards[i][2] = 0;
				}
				
				break;
			
			// active
			case 2:
				// triples of {frame, dx, dy}, five bytes apart
				byte[] swords = null;
				switch (hazards[i][2]) {
					// Cases 0 and 3 fall through on purpose to share their sprite table after
					// shifting x. The shifts of -3 at counter 0, -2 at counter 3 and -6 at counter
					// 6 total -11, which the retract state adds back.
					case 0:
						hazards[i][0] -= 3;
						
					case 1: case 2:
						swords = new byte[] {
								1,	0,-56,	5,
								0,	1,	0,	-34,	5,
								0,	1,	0,	-10,	5,	0,
								
								0,	5,	-56,	0,	0,
								0,	5,	-34,	0,	0,
								0,	5,	-10,	0,	0,
								
								2,	3,	0,	2,	0
								}; 
						break;
						
					case 3:
						hazards[i][0] -= 2;
						
					case 4: case 5:
						swords = new byte[] {
								1,	0,-56,	9,
								0,	1,	0,	-10,	9,
								0,	1,	0,	-34,	9,	0,
								
								0,	9,	-56,	0,	0,
								0,	9,	-34,	0,	0,
								0,	9,	-10,	0,	0,
								
								2,	5,	0,	4,	0
								}; 
						break;
					
					default:
						if(hazards[i][2] == 6) {
							hazards[i][0] -= 6;
						}
						
						swords = new byte[] {
								1,	0,-56,	23,
								0,	1,	0,	-34,	23,
								0,	1,	0,	-10,	23,	0,
								
								0,	22,	-34,	1,	0,
								0,	22,	-10,	1,	0,
								0,	22,	-56,	0,	0,
								
								2,	11,	0,	12,	0
								}; 
				}
				
				// Every fifth byte starts an entry: the cell index into hazard, then dx and dy
				// from the hazard's position.
				for (t = 0; t < swords.length; t += 5) {
					SpriteRenderer.enqueueImageBytes(38, hazards[i][0]+swords[t+1], hazards[i][1]+swords[t+2], hazard[swords[t]],
							36, (byte) 0, 1);
				}
				
				// The player's hit box is shifted left by a reach that depends on facing. The
				// active hazard's box is 35x65 from its position.
				int dx = game.player.posX - (game.player.facingLeft ? Player.dropReach : Player.sideReach);
				int dy = game.player.posY;
				if(SpriteRenderer.rectsOverlap(dx, dy, game.player.width, game.player.height, hazards[i][0], hazards[i][1], 35, 65)) {
					// hazard hits the player
					game.player.takeHit(5);
				}
				
				hazards[i][2]++;
				if(hazards[i][2] == 20) {
					hazards[i][3] = 3;
					hazards[i][2] = 0;
				}
				
				break;
				
			// retracting
			case 3:
				// Undoes the -11 of x shifts made while active, so the hazard returns to its start
				// x.
				if(hazards[i][2] == 0) {
					hazards[i][0] += 11;
				}
				
				SpriteRenderer.enqueueImageRegion(38, hazards[i][0], hazards[i][1], 0, 14, 15, 67 - 5 * hazards[i][2], 36, transform, 30);

				hazards[i][2]++;
				if(hazards[i][2] == 11) {
					hazards[i][3] = 0;
					hazards[i][2] = 0;
				}
				break;
			}
		}
	}
			
	public void tickIdle() {
		if (check1 != Checksum.table[1]) {
			return;
		}
	}
	
	/**
	 * Monster state 0 waits, state 3 is a 20-tick wind-up, state 1 is a 10-tick attack and state 2
	 * is hidden for 50 ticks. The frame index in [4] picks the body cell, and its height is saved
	 * in [5] for the contact checks.
	 */
	public void updateMonsters() {
		if (check0 != Checksum.table[0]) {
			return;
		}
		if (monsters == null) return;
		
		int i;
		// frame regions: {srcX, srcY, width, height}
		byte[][] frames = new byte[][] {
				{0,	0,	12,	52},
				{15,	0,	12,	41},
				{35,	0,	12,	36},
				{56,	0,	12,	30},
				{58,	34,	12,	23},
				{35,	41,	12,	16},
				
				{12,	0,	3,	41},
				{27,	0,	4,	41},
				{31,	0,	4,	36},
				{47,	0,	3,	36},
				{50,	0,	6,	30},
				{68,	0,	7,	30},
				{51,	34,	7,	23},
				{70,	30,	5,	27},
				{27,	41,	8,	16},
				{47,	41,	3,	16} };
		
		for(i = 0; i < monsters.length; ++i) {
			switch (monsters[i][3]) {
			case 0:
				monsters[i][4] = 0;
				
				// Both checks store the first monster they touch in monsterIndex, so only that
				// monster starts its wind-up. When checkMonsterContact succeeds, checkMonsterHit
				// is skipped.
				if ((checkMonsterContact() || checkMonsterHit()) && monsterIndex == i) {
					monsters[i][3] = 3;
				}
				break;
			
			// attack
			case 1:
				if (game.player.state == 34) {
					game.player.setState((byte)15);
				}

				// Each frame 1..5 is held for two ticks across counter 0..9.
				byte[] loop = new byte[] {1,1,2,2,3,3,4,4,5,5};
				
				monsters[i][4] = (short) loop[monsters[i][2]];

				// side parts left and right of the body
				switch (monsters[i][4]) {
				case 1:
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] - frames[6][2], monsters[i][1],
							frames[6], 36, (byte) 0, 30);
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] + 12, monsters[i][1],
							frames[7], 36, (byte) 0, 30);
					break;
					
				case 2:
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] - frames[8][2], monsters[i][1], 
							frames[8], 36, (byte) 0, 30);
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] + 12, monsters[i][1],
							frames[9], 36, (byte) 0, 30);
					break;
				
				case 3:
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] - frames[10][2], monsters[i][1],
							frames[10], 36, (byte) 0, 30);
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] + 12, monsters[i][1],
							frames[11], 36, (byte) 0, 30);
					break;
					
				case 4:
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] - frames[12][2], monsters[i][1],
							frames[12], 36, (byte) 0, 30);
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] + 12, monsters[i][1],
							frames[13], 36, (byte) 0, 30);
					break;
					
				case 5:
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] - frames[14][2], monsters[i][1],
							frames[14], 36, (byte) 0, 30);
					SpriteRenderer.enqueueImageBytes(39, monsters[i][0] + 12, monsters[i][1],
							frames[15], 36, (byte) 0, 30);
					break;
				}

				monsters[i][2]++;
				if (monsters[i][2] == loop.length) {
					monsters[i][3] = 2;
					monsters[i][2] = 0;
				}
				
				break;
			
			// hidden
			case 2:
				monsters[i][2]++;
				if (monsters[i][2] == 50) {
					monsters[i][3] = 0;
					monsters[i][2] = 0;
				}
				
				break;
			
			case 3:
				monsters[i][4] = 0;
				monsters[i][2]++;
				if (monsters[i][2] == 20) {
					monsters[i][3] = 1;
					monsters[i][2] = 0;
				}

				break;
			
			}
			
			// draw
			if (monsters[i][3] != 2) {
				SpriteRenderer.enqueueImageBytes(39, monsters[i][0], monsters[i][1],
						frames[monsters[i][4]], 
						36, (byte) 0, 30);
			}
			// current frame height
			monsters[i][5] = (short) frames[monsters[i][4]][3];
		}
	}
	
	/**
	 * Tests a 12x5 strip just below the top of each waiting or winding-up monster against the
	 * upper half of the player, inset 8 px. Example: y 792 with height 52 gives platformY 740.
	 */
	public boolean checkMonsterHit() {
		if (check4 != Checksum.table[4]) {
			return false;
		}
		if (monsters == null) return false;
		
		byte m;
		for (m = 0; m < monsters.length; m++) {
			if (monsters[m][3] == 0 || monsters[m][3] == 3) {
				if (SpriteRenderer.rectsOverlap(game.player.posX+8, game.player.posY, game.player.width-8, game.player.height/2,
						monsters[m][0], monsters[m][1]-monsters[m][5]+5, 12, 5)) {
					
					platformY = monsters[m][1]-monsters[m][5];
					monsterIndex = m;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A platform counts as underfoot when the player's upper half at (x, y) meets a 19x5 strip 25
	 * px above the platform's y. platformY is then that y minus 30.
	 */
	public boolean checkPlatformBelow(int x, int y) {
		if (check7 != Checksum.table[7]) {
			return false;
		}
		if (movingPlatforms == null) return false;
		
		byte m;
		for (m = 0; m < movingPlatforms.length; m++) {
			if (game.player.posX > x - 10 && 
					SpriteRenderer.rectsOverlap(x, y, game.player.width, game.player.height/2,
					movingPlatforms[m][0], movingPlatforms[m][1]-30+5, 19, 5)) {
					
				platformY = movingPlatforms[m][1]-30;
				platformIndex = m;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Full-body overlap with a 12-wide monster of its current height. platformX is set just beside
	 * the monster on the side the player approaches from: 27 px left of it, or at its right edge.
	 */
	public boolean checkMonsterContact() {
		if (check6 != Checksum.table[6]) {
			return false;
		}
		if (monsters == null) return false;
		
		// check monster contact
		byte m;
		for (m = 0; m < monsters.length; m++) {
			
			if ((monsters[m][3] == 0 || monsters[m][3] == 3) && 
				SpriteRenderer.rectsOverlap(game.player.posX, game.player.posY, game.player.width, game.player.height,
						monsters[m][0], monsters[m][1], 12, monsters[m][5])) {
				
				if (!game.player.facingLeft) {
					platformX = (short) (monsters[m][0] - 27);
				} else {
					platformX = (short) (monsters[m][0] + 12);
				}
				monsterIndex = m;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The player probe is split into left and right halves, 10 px tall, against a 19x25 platform
	 * box. The half matching the facing is tried first. A hit with the other half turns the player
	 * around. The player is snapped to x - 25 or x + 15, and platformY keeps the player's target
	 * y.
	 */
	public boolean checkPlatformSide(int x, int y) {
		if (check6 != Checksum.table[6]) {
			return false;
		}
		if (movingPlatforms == null) return false;
		
		byte m;
		for (m = 0; m < movingPlatforms.length; m++) {
			// check platform contact
			if (game.player.facingLeft) {
				// check back
				if (SpriteRenderer.rectsOverlap(x, y, game.player.width/2, 10, movingPlatforms[m][0], movingPlatforms[m][1], 19, 25)) {
					
					platformX = (short) (movingPlatforms[m][0] + 15);
					platformIndex = m;
					platformY = game.player.targetY;
					return true;
					
				} else if (SpriteRenderer.rectsOverlap(x + game.player.width/2, y, game.player.width/2, 10, movingPlatforms[m][0], movingPlatforms[m][1], 19, 25)) {
					
					platformX = (short) (movingPlatforms[m][0] - 25);
					game.player.facingLeft = false;
					platformIndex = m;
					platformY = game.player.targetY;
					return true;
				}
			} else {
				// check front
				if (SpriteRenderer.rectsOverlap(x + game.player.width/2, y, game.player.width/2, 10, movingPlatforms[m][0], movingPlatforms[m][1], 19, 25)) {
					
					platformX = (short) (movingPlatforms[m][0] - 25);
					platformIndex = m;
					platformY = game.player.targetY;
					return true;
				
				} else if (SpriteRenderer.rectsOverlap(x, y, game.player.width/2, 10, movingPlatforms[m][0], movingPlatforms[m][1], 19, 25)) {
						
						game.player.facingLeft = true;
						platformX = (short) (movingPlatforms[m][0] + 15);
						platformIndex = m;
						platformY = game.player.targetY;
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false, with monsterIndex set, when any visible monster overlaps the band of half the
	 * player's height above posY. In player state 21 the player is also pushed beside that
	 * monster.
	 */
	public boolean isClearOfMonsters() {
		if (check6 != Checksum.table[6]) {
			return false;
		}
		if (monsters == null) {
			return true;
		}
		
		// check monster contact above the player
		byte m;
		for (m = 0; m < monsters.length; m++) {
			if (monsters[m][3] != 2) {
				if (SpriteRenderer.rectsOverlap(game.player.posX, game.player.posY - game.player.height/2, game.player.width, game.player.height/2, monsters[m][0], monsters[m][1], 12, monsters[m][5])) {
					if (game.player.state == 21) {
						if (!game.player.facingLeft) {
							platformX = (short)(monsters[m][0] - game.player.width - 5);
						} else {
							platformX = (short)(monsters[m][0] + 12);
						}
					}
					monsterIndex = m;
					return false;
				}
			}
		}
		return true;
	}
	
	public void paintMovingPlatforms() {
		if (check2 != Checksum.table[2]) {
			return;
		}
		if (movingPlatforms == null) return;
		
		int m;
		for(m = 0; m < movingPlatforms.length; m++) {
			SpriteRenderer.enqueueImageRegion(4, movingPlatforms[m][0], movingPlatforms[m][1],
					0, 0, 19, 31,
					36, (byte) 0, 19);
			
			// The lower 19x17 cell shows only on even frames, and only for platforms above scrollY
			// + 320.
			if (game.frameCount % 2 == 0 && movingPlatforms[m][1] < scrollY + 320) {
				SpriteRenderer.enqueueImageRegion(4, movingPlatforms[m][0], movingPlatforms[m][1],
						0, 31, 19, 17,
						36, (byte) 0, 19);
			}
		}
	}
	
	/**
	 * Each platform moves by (dx, dy) per tick while the counter passes 0..limit, then reverses
	 * for the same count, so its path is symmetric. The platform at platformIndex also reports
	 * that tick's motion in platformDx and platformDy.
	 */
	public void updateMovingPlatforms() {
		if (check2 != Checksum.table[2]) {
			return;
		}
		if (movingPlatforms == null) return;
		
		int m;
		for(m = 0; m < movingPlatforms.length; m++) {
			switch (movingPlatforms[m][3]) {
				case 0:
					movingPlatforms[m][0] += movingPlatforms[m][4];
					movingPlatforms[m][1] += movingPlatforms[m][5];
					if (platformIndex == m) {
						platformDx = movingPlatforms[m][4];
						platformDy = movingPlatforms[m][5];
					}
					
					movingPlatforms[m][2]++;
					if (movingPlatforms[m][2] > movingPlatforms[m][6]) {
						movingPlatforms[m][2] = 0;
						movingPlatforms[m][3] = 1;
					}
					break;
				case 1:
					movingPlatforms[m][0] -= movingPlatforms[m][4];
					movingPlatforms[m][1] -= movingPlatforms[m][5];
					
					movingPlatforms[m][2]++;
					if (movingPlatforms[m][2] > movingPlatforms[m][6]) {
						movingPlatforms[m][2] = 0;
						movingPlatforms[m][3] = 0;
					}
					if (platformIndex == m) {
						platformDx = -movingPlatforms[m][4];
						platformDy = -movingPlatforms[m][5];
					}
					break;
			}
		}
	}
	
	public void paintDrops() {
		if (check7 != Checksum.table[7]) {
			return;
		}
		if (drops == null) return;
		
		byte[][] frames = new byte[][]{
				{0,0,21,32},
				{21,0,24,30}
		};
		byte j;
		for(j = 0; j < drops.length; j++) {
			// A drop shows cell 0 while drifting (state 0) and cell 1 while being pushed.
			SpriteRenderer.enqueueImageBytes(10, drops[j][0], drops[j][1],
					frames[drops[j][3] == 0 ? 0 : 1],
					36, (byte) 0, 30);
		}
		
		checkDropCollection();
	}
	
	/**
	 * Touching a drop costs the player 5. A player shot hitting a drop starts a push left for
	 * direction -1, otherwise right, and uses up the shot.
	 */
	public void checkDropCollection() {
		if (check5 != Checksum.table[5]) {
			return;
		}
		if (drops == null) return;
		
		byte j;
		for(j = 0; j < drops.length; j++) {
			// player touches the drop
			int ha = game.player.posX - (game.player.facingLeft ? Player.dropReach : Player.sideReach);
			int hb = game.player.posY;
			if(SpriteRenderer.rectsOverlap(ha, hb, game.player.width, game.player.height, drops[j][0], drops[j][1], 21, 30)) {
				game.player.takeHit(5);
			}
			
			for(int i = 0; i < game.playerShots.size(); i++){
				// Shot rows use [0] and [1] for the position, [3] for the direction and [5] and
				// [6] for the size.
				int[] e = (int[]) game.playerShots.elementAt(i);

				if (SpriteRenderer.rectsOverlap(e[0], e[1], e[5], e[6], drops[j][0], drops[j][1], 21, 30)) {
					// knock the drop away in the shot's direction
					drops[j][3] = 1;
					if(e[3] == -1) {
						// to the left
						drops[j][4] = -2;
					} else {
						// right
						drops[j][4] = 2;
					}
					GameCanvas.addEffect(e[0], e[1], 6, 0);
					
					// delete the shot
					game.playerShots.removeElementAt(i);
					// Removing the shot moves later shots down one slot, so the index steps back
					// to test the shot now at i.
					--i;
				}
			}
		}
	}
	
	public void paintTorches() {
		if (check2 != Checksum.table[2]) {
			return;
		}
		if (torches == null) return;
		
		byte i;
		short x, y;
		// Two animation cells per orientation: 0 and 1 for kind NONE, 2 and 3 for the other kinds.
		// Each is held for two frames.
		byte[][] frames = { new byte[] {0,0,24,22}, new byte[] {24,0,24,20}, new byte[] {0,22,20,24}, new byte[] {20,22,22,24} };
		for(i = 0; i < torches.length; i++) {
			if (torches[i][2] == NONE) {
				x = torches[i][0];
				y = torches[i][1];
				
				SpriteRenderer.enqueueImageBytes(18, x, y,
						frames[game.frameCount/2 % 2],
						36, (byte) 0, 30);
				
				// shoot
				++torches[i][3];
				// Fires when the counter passes the period and lands on a multiple of it. With
				// period 30 the shots come at 60, 90, 120 and so on.
				if (torches[i][3] > torches[i][4] 
				    && torches[i][3] % torches[i][4] == 0) {
					GameCanvas.addShot(torches[i][0] + 11, torches[i][1] - 13, 19, true, NONE, -8, 4, 4, NONE,
							GameCanvas.enemyShots);
				}
			} else if (torches[i][2] == 1) {
				x = torches[i][0];
				y = torches[i][1];
				
				SpriteRenderer.enqueueImageBytes(18, x, y,
						frames[game.frameCount/2 % 2 + 2],
						36, (byte) 0, 30);
				
				// shoot
				++torches[i][3];
				if (torches[i][3] > torches[i][4] 
				    && torches[i][3] % torches[i][4] == 0) {
					GameCanvas.addShot(torches[i][0] + 3, torches[i][1] - 11, 19,
							true, 8, NONE, 4, 4, NONE, GameCanvas.enemyShots);
				}
			} else {
				x = torches[i][0];
				y = torches[i][1];
				
				SpriteRenderer.enqueueImageBytes(18, x, y,
						frames[game.frameCount/2 % 2 + 2],
						36, (byte) 1, 30);
				
				// shoot
				++torches[i][3];
				if (torches[i][3] > torches[i][4] 
				    && torches[i][3] % torches[i][4] == 0) {
					GameCanvas.addShot(torches[i][0] + 8, torches[i][1] - 11, 19,
							false, 8, NONE, 4, 4, NONE, GameCanvas.enemyShots);
				}
			}
		}
	}
	
	/**
	 * Eases the camera toward a target: distX keeps the player 100 px from the left edge, or from
	 * the right edge when mirrored, and distY is 250 on stages 3 and 4, else 200. Each axis moves
	 * 10 px per call and snaps once within 10. Example: not mirrored, tx 400, scrollX 250 gives
	 * scrollX 260.
	 */
	public void followCamera(Player player, int tx, int ty, boolean mirror) {
		if (check6 != Checksum.table[6]) {
			return;
		}
		int distX = 100, distY;
		if(game.stage == 3) {
			distY = 250;
		} else if(game.stage == 4) {
			distY = 250;
		} else {
			distY = 200;
		}
		
		// The horizontal scroll only follows while the player is on the ground or in state 9. The
		// vertical scroll always follows.
		if (Player.onGround || player.state == 9) {
			// x
			if (mirror) {
				if (Math.abs(tx - (scrollX + viewWidth - distX)) <= 10) {
					scrollX = tx - (viewWidth - distX);
				} else {
					if (tx - scrollX < viewWidth - distX) {
						scrollX -= 10;
					}
					if (tx - scrollX > viewWidth - distX) {
						scrollX += 10;
					}
				}
			} else {
				if (Math.abs(tx - (scrollX + distX)) <= 10) {
					scrollX = tx - distX;
				} else {
					if (tx - scrollX > distX) {
						scrollX += 10;
					}
					if (tx - scrollX < distX) {
						scrollX -= 10;
					}
				}
			}

			// Clamps the scroll to the map: 0 up to the map width in pixels minus the view width.
			scrollX = (short) Math.max(scrollX, 0);
			scrollX = (short) Math.min(scrollX, mapSize[0] * tileWidth - viewWidth);
		}
		
		// y
		if (Math.abs((ty - scrollY) - distY) > 10) {
			if ((ty - scrollY) - distY >= 10) {
				scrollY += 10;
			} else {
				scrollY -= 10;
			}
		} else {
			scrollY = (short) (ty - distY);
		}
		
		scrollY = (short) Math.max(scrollY, 0);
		scrollY = (short) Math.min(scrollY, mapSize[1] * tileHeight - viewHeight);
	}
	
	/**
	 * A bouncer cycles idle (30 ticks, frame 4), opening (frames 0 and 3), ready (30 ticks,
	 * alternating frames 1 and 2 every two ticks) and closing (frames 3 and 0).
	 */
	public void updateBouncers() {
		if (check4 != Checksum.table[4]) {
			return;
		}
		if (bouncers == null) return;
		
		int m;
		for(m = 0; m < bouncers.length; m++) {
			switch (bouncers[m][3]) {
			case 0:		// idle
				bouncers[m][2]++;
				if(bouncers[m][2] >= 30) {
					bouncers[m][2] = 0;
					bouncers[m][3] = 1;
				}
				bouncers[m][4] = 4;   //frame
				
				break;
			
			case 1:		// opening
				bouncers[m][2]++;
				switch (bouncers[m][2]) {
				case 1:
					bouncers[m][4] = 0;   //frame
						
					break;
				case 2:
					bouncers[m][4] = 3;   //frame
						
					break;
				case 3:
					bouncers[m][2] = 0;
					bouncers[m][3] = 2;
					
					break;
				}
				break;
			
			case 2:		// ready
				//opened loop
				bouncers[m][4] = (short) (bouncers[m][2]/2 % 2 + 1);   //frame
					
				bouncers[m][2]++;
				if(bouncers[m][2] == 30) {
					bouncers[m][2] = 0;
					bouncers[m][3] = 3;
				}
				
				break;
				
			case 3:		// closing
				bouncers[m][2]++;
				switch (bouncers[m][2]) {
				case 1:
					bouncers[m][4] = 3;   //frame
						
					break;
				case 2:
					bouncers[m][4] = 0;   //frame
						
					break;
				case 3:
					bouncers[m][2] = 0;
					bouncers[m][3] = 0;
					
					break;
				}
				break;
			}
		}
	}
	
	public void paintBouncers() {
		if (check1 != Checksum.table[1]) {
			return;
		}
		if (bouncers == null) return;
		
		int j;
		byte[] b;
		
		// per frame: groups of {part, dx, dy, ...}, five bytes apart
		byte[][] bouncer = new byte[][] { 
				{4, 0,0,0,0,0, 4,-3, 5,0}, 
				{4, 0,0,0,0,1, 5,-3, 3,0},
				{4, 0,0,0,0,2, 5,-3, 4,0},
				{4, 0,0,0,0,3, 5,-3, 3,0},
				{4, 0,0,0,0} };
		
		byte[][] objects = new byte[][] { {0,0,8,13}, {8,0,9,20}, {17,0,8,24}, {25,0,9,17}, {0,21,17,3} };
		
		int m;
		for(m = 0; m < bouncers.length; m++) {
			b = bouncer[bouncers[m][4]];    //frame
			
			for(j = 0; j < b.length; j += 5) {
				SpriteRenderer.enqueueImageBytes(20, bouncers[m][0]+b[j+1], bouncers[m][1]+b[j+2],
						objects[b[j]],
						36, (byte) 0, 40);
			}
		}
		
		checkBouncerHit();
	}
	
	/**
	 * Slows the player while touching an open (state 2) bouncer's 9x20 box, and restores speeds 6
	 * and 10 on any call with no such contact. The speeds are static, so whichever call ran last
	 * decides them.
	 */
	public void checkBouncerHit() {
		if (check4 != Checksum.table[4]) {
			return;
		}
		if (bouncers == null) return;
		
		byte m;
		for (m = 0; m < bouncers.length; m++) {
			if (SpriteRenderer.rectsOverlap(game.player.posX - (game.player.facingLeft ? Player.dropReach : Player.sideReach), game.player.posY,
						game.player.width, game.player.height, bouncers[m][0] + 5, bouncers[m][1] - 3, 9, 20)
					&& bouncers[m][3] == 2) {
				// player touches an open bouncer
				Player.moveSpeed = 1;
				Player.stepSpeed = 2;
				return;
			}
		}
		// set normal speed:
		Player.moveSpeed = 6;
		Player.stepSpeed = 10;
	}
	
	/**
	 * Blades stay hidden and harmless for 30 ticks, then spin for 30 ticks through cells 1..3,
	 * hurting the player for 5 on contact with their 20x10 box.
	 */
	public void updateBlades() {
		if (check2 != Checksum.table[2]) {
			return;
		}
		if (blades == null) return;
		
		int f;
		byte[][] frames = new byte[][] { {0,0,24,24}, {0,0,20,10}, {0,10,20,10}, {0,20,20,10} };

		int i;
		for(i = 0; i < blades.length; i++) {
			switch (blades[i][3]) {
			case 0:
				// idle
				blades[i][2]++;
				if(blades[i][2] == 30) {
					blades[i][3] = 1;
					blades[i][2] = 0;
				}
				
				break;
			
			case 1:		// moving
				blades[i][2]++;
				if(blades[i][2] == 30) {
					blades[i][3] = 0;
					blades[i][2] = 0;
				}
				
				f = 1 + blades[i][2] % 3;    //frame
				
				// draw
				SpriteRenderer.enqueueImageBytes(15, blades[i][0], blades[i][1], frames[f],
						36, (byte) 0, 40);
				
				int dx = game.player.posX - (game.player.facingLeft ? Player.dropReach : Player.sideReach);
				int dy = game.player.posY;
				if(SpriteRenderer.rectsOverlap(dx, dy, game.player.width, game.player.height, blades[i][0], blades[i][1], 20, 10)) {
					// blade hits the player
					game.player.takeHit(5);
				}
				break;
			}
		}
	}
	
	/**
	 * Drifting drops wander by random steps and are pulled back once more than 30 px from home.
	 * Pushed drops move 6 px per tick for three ticks (18 px), then take the new x as home.
	 */
	public void updateDrops() {
		if (check3 != Checksum.table[3]) {
			return;
		}
		if (drops == null) return;
		int i;
		for(i = 0; i < drops.length; ++i) {
			switch (drops[i][3]) {
			case 0:
				// drift randomly around the home position
				if (drops[i][0] < drops[i][5] - 30) {
					// The unsigned shift makes the random value non-negative, so % 3 gives a step
					// of 0..2.
					drops[i][0] += (game.random.nextInt() >>> 1) % 3;
				} else {
					if (drops[i][0] > drops[i][5] + 30) {
						drops[i][0] -= (game.random.nextInt() >>> 1) % 3;
					} else {
						drops[i][0] += (game.random.nextInt() >>> 1) % 2 == 0 ? (game.random.nextInt() >>> 1) % 3 : -(game.random.nextInt() >>> 1) % 3;
					}
				}

				if (drops[i][1] < drops[i][6] - 30) {
					drops[i][1] += (game.random.nextInt() >>> 1) % 4;
				} else {
					if (drops[i][1] > drops[i][6] + 30) {
						drops[i][1] -= (game.random.nextInt() >>> 1) % 4;
					} else {
						drops[i][1] += (game.random.nextInt() >>> 1) % 2 == 1 ? (game.random.nextInt() >>> 1) % 4 : -(game.random.nextInt() >>> 1) % 4;
					}
				}
				break;
			case 1:
				// pushed sideways, then the new position becomes home
				drops[i][0] += drops[i][4] * 3;

				++drops[i][2];
				if (drops[i][2] == 3) {
					drops[i][2] = NONE;
					drops[i][3] = NONE;
					drops[i][5] = drops[i][0];
				}
				break;
			}
		}
	}
	
	/**
	 * True for an empty or off-map tile, or one with flag bit 10.
	 */
	public boolean isPassable(int x, int y) {
		if (check7 != Checksum.table[7]) {
			return false;
		}
		// checks the specified pixel only
		if (tileAt(x, y) == -1
				|| SpriteRenderer.getBit(tileFlags[getTileIndex(tileAt(x, y))], (byte) 10)) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean isClimbable(int x, int y) {
		if (check1 != Checksum.table[1]) {
			return false;
		}
		if (tileAt(x, y) == -1) {
			return false;
		}

		if (SpriteRenderer.getBit(tileFlags[getTileIndex(tileAt(x, y))], (byte) 2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * With no map loaded everything is free. Otherwise a tile is free when empty, off-map, or
	 * flagged with bit 11.
	 */
	public final boolean isFreeAt(int x, int y) {
		if (check1 != Checksum.table[1]) {
			return false;
		}
		if (tileData == null) {
			return true;
		}

		if (tileAt(x, y) == -1
				|| SpriteRenderer.getBit(tileFlags[getTileIndex(tileAt(x, y))], (byte) 11)) {
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean isHazardAt(int x, int y) {
		if (check5 != Checksum.table[5]) {
			return false;
		}

		if (tileData == null) {
			return false;
		}

		if (tileAt(x, y) == -1) {
			return false;
		}

		// Bit 3 marks a hazard tile. With bit 1 also set, only the top 12 px of a 24 px band
		// count. Example: y 100 gives 100 - 96 = 4, a hazard, while y 110 gives 14, not a hazard.
		if (SpriteRenderer.getBit(tileFlags[getTileIndex(tileAt(x, y))], (byte) 3)) {
			// half-height tiles only count in their upper half
			if (SpriteRenderer.getBit(tileFlags[getTileIndex(tileAt(x, y))], (byte) 1)
					&& (y - y / 24 * 24 > 12)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Empty or off-map tiles count as blocked, as does a missing map, as well as tiles with flag
	 * bit 12.
	 */
	public boolean isBlockedAt(int x, int y) {
		if (check0 != Checksum.table[0]) {
			return false;
		}
		if (tileData == null) {
			return true;
		}

		if (tileAt(x, y) == -1 || SpriteRenderer.getBit(
				tileFlags[getTileIndex(tileAt(x, y))], (byte) 12)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Example: tileWidth 24, 20 rows, x 60, y 100 gives column 2, row 4, index 44. Any index
	 * outside the array reads as -1, the same as an empty tile.
	 */
	private byte tileAt(int x, int y) {
		if (check6 != Checksum.table[6]) {
			return NONE;
		}
		// tiles are stored column by column
		int x1 = x/tileWidth * mapSize[1] + y/tileHeight;
		if(x1 >= 0 && x1 < tileData.length) {
			return tileData[x1];
		} else {
			return -1;
		}
	}
	
	/**
	 * Bits 6 and 7 of the tile byte, 0..3, used as the flip in paintTiles.
	 */
	public static int getTileKind(int v) {
		if (check1 != Checksum.table[1]) {
			return 0;
		}
		return (v >> 6) & 0x03;
	}
	
	/**
	 * Shifting left one then right seven leaves bit 6 in the low place. Example: 0x40 gives 1.
	 */
	public static int getTileBit(int v) {
		if (check4 != Checksum.table[4]) {
			return 0;
		}
		return (v << 1) >> 7 & 0x01;
	}
	
	/**
	 * Low six bits, 0..63, the index into tileFlags and tileNames.
	 */
	public static int getTileIndex(int v) {
		if (check1 != Checksum.table[1]) {
			return 0;
		}
		return v & 0x3F;
	}

	/**
	 * Maps a signed byte to 0..255. Example: -1 becomes 255.
	 */
	static int toUnsigned(byte b) {
		if (check2 != Checksum.table[2]) {
			return 0;
		}
		int v = b;
		if(b < 0) {
			v += 256;
		}
		return v;
	}

	/**
	 * The layer's x is parallax * 10 / 800 of scrollX, then advanced by whole image widths until
	 * it sits within one width of the view. Example: parallax 60, scrollX 400, width 100 gives
	 * 300, then 400. It draws enough copies to cover the view plus two.
	 */
	public static void paintScrollingLayer(int index, int y, int parallax, int level) {
		if (check0 != Checksum.table[0]) {
			return;
		}
		// scrolling layer with repeat
		int x1;
		int bw = SpriteRenderer.getImage(index).getWidth(), bh = SpriteRenderer.getImage(index).getHeight();
		int n, m = viewWidth/bw + 2;
		x1 = scrollX * parallax * 10 / 800;
		while (scrollX - x1 >= bw) {
			x1 += bw;
		}
		
		// draw background
		for (n = 0; n < m; ++n) {
			SpriteRenderer.enqueueImageRegion(index, x1 + n*bw, y, 0, 0, bw, bh,
					20, (byte) 0, level);
		}
	}

	/**
	 * Reads, in order: column and row counts as unsigned bytes, tile width and height,
	 * column-major tile bytes, a short tile count, then for each tile a length-prefixed name and a
	 * short of flag bits.
	 */
	public void loadMapFile(String fileName) {
		if (check7 != Checksum.table[7]) {
			return;
		}
		tileData = null;
		tileFlags = null;
		// The file is looked up as a resource relative to this class.
		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(fileName));
		try {
			//load mapWidth, mapHeight    (horizontal number of tiles, vertical number of tiles)
			mapSize[0] = toUnsigned(in.readByte());
			mapSize[1] = toUnsigned(in.readByte());
			//tile size
			tileWidth = in.readByte();
			tileHeight = in.readByte();
			//create the tile array
			tileData = new byte[mapSize[0] * mapSize[1]];
			//load tile data
			in.read(tileData);
			//number of tiles
			short tileCount = in.readShort();
			tileNames = new String[tileCount];
			tileFlags = new short[tileCount];
			int i, j;
			for (i=0; i<tileCount; ++i)
			{
				j = in.readByte();
				
				byte[] name = new byte[j];
				in.read(name);
				tileNames[i] = new String(name);
				
				tileFlags[i] = in.readShort();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { in.close(); } catch (IOException e) { }
		}
	}
}
