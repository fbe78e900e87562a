/*
 * Loads images by index and batches drawing into a fixed ring of queue slots that drawQueued later
 * replays onto a Graphics. Plain images load lazily from /images/<name>.png by their position in
 * IMAGE_NAMES, tile sets load in groups addressed by ids of 100 or more, and getTransformedImage
 * caches flipped or rotated copies. Each enqueue method culls against a 240x320 view offset by
 * LevelMap.scrollX and scrollY, writes one slot across the parallel arrays at queueTail, then
 * calls advanceQueue to log the slot and wrap the cursor. The box helpers for collision treat y as
 * a bottom edge.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, so the image caches, tile groups and draw queue are one shared set of
 * state for the whole program rather than per instance.
 */
public final class SpriteRenderer {

    /**
     * Image ids below 100 index IMAGE_NAMES; ids of 100 or more are tile references that
     * getTiledImage splits into group id / 100 and tile id % 100.
     */
    public static final int IMAGE_GROUP_SIZE = 100;
    /**
     * Position in this array is the image index used by getImage, the caches and enqueueImage, so
     * reordering entries changes which picture every existing index draws.
     */
    public static final String[] IMAGE_NAMES = new String[]{
            "bg",
            "bg2",
            "bg3",
            "bg4",
            "block",
            "blood",
            "boom",
            "boss",
            "bossfire",
            "cp",
            "effigy",
            "enemy1",
            "enemy2",
            "enemy3",
            "enemydead",
            "fire",
            "fire2",
            "fireEff",
            "flower",
            "flowerfire",
            "hand",
            "head",
            "hit_effect",
            "icon",
            "interface",
            "item",
            "item2",
            "kulou",
            "kulou2",
            "logo",
            "menu",
            "monternet",
            "role",
            "rolefire",
            "rolefire2",
            "rolefire3",
            "rolefire4",
            "sp",
            "sting",
            "stone",
            "stone2",
            "tree",
            "wall"
    };
    /**
     * Values 0 to 5 select the drawQueued branch (round rect, rect, arc, line, text, image
     * region), and 0 to 3 also select the transform in getTransformedImage; image enqueues always
     * store KIND_5.
     */
    public static final byte KIND_0 = 0;
    public static final byte KIND_1 = 1;
    public static final byte KIND_2 = 2;
    public static final byte KIND_3 = 3;
    public static final byte KIND_4 = 4;
    public static final byte KIND_5 = 5;
    public static final byte KIND_6 = 6;
    public static final byte KIND_7 = 7;
    public static final byte KIND_8 = 8;
    public static final byte KIND_9 = 9;
    public static final byte KIND_10 = 10;
    public static final byte KIND_11 = 11;
    public static final byte KIND_12 = 12;
    public static final byte KIND_13 = 13;
    public static final byte KIND_14 = 14;
    public static final byte KIND_15 = 15;
    public static final byte KIND_16 = 16;
    public static final byte KIND_17 = 17;
    public static final byte KIND_18 = 18;
    public static final byte KIND_19 = 19;
    public static final byte KIND_20 = 20;
    public static final byte KIND_21 = 21;
    public static final byte KIND_22 = 22;
    public static final byte KIND_23 = 23;
    public static final byte KIND_24 = 24;
    public static final byte KIND_25 = 25;
    public static final byte KIND_26 = 26;
    public static final byte KIND_27 = 27;
    public static final byte KIND_28 = 28;
    public static final byte KIND_29 = 29;
    public static final byte KIND_30 = 30;
    public static final byte KIND_31 = 31;
    public static final byte KIND_32 = 32;
    public static final byte KIND_33 = 33;
    public static final byte KIND_34 = 34;
    public static final byte KIND_35 = 35;
    public static final byte KIND_36 = 36;
    public static final byte KIND_37 = 37;
    public static final byte KIND_38 = 38;
    public static final byte KIND_39 = 39;
    public static final byte KIND_40 = 40;
    public static final byte KIND_41 = 41;
    public static final byte KIND_42 = 42;
    /**
     * isOnScreen culls only for these two anchors; in drawQueued's shape branches any anchor other
     * than ANCHOR_TOP_LEFT makes y the bottom edge.
     */
    public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    public static final int ANCHOR_BOTTOM_LEFT = Graphics.LEFT | Graphics.BOTTOM;
    public static final byte FACE_0 = 0;
    public static final byte FACE_1 = 1;
    public static final byte FACE_2 = 2;
    public static final byte FACE_3 = 3;
    public static final byte LAYER_0 = 0;
    public static final byte LAYER_1 = 1;
    public static final byte LAYER_2 = 2;
    public static final byte LAYER_3 = 3;
    public static final byte LAYER_4 = 4;
    public static final byte LAYER_5 = 5;
    /**
     * Number of slots in the ring queue; every parallel array below is this long, and queueTail
     * wraps to 0 when it reaches this value.
     */
    public static final int QUEUE_CAPACITY = 250;
    /**
     * Slots 1 to 3 are the transform values that drawImageRegion maps to Sprite transforms; 0 and
     * any other value draw untransformed.
     */
    public static final byte SLOT_15 = 15;
    public static final byte SLOT_14 = 14;
    public static final byte SLOT_13 = 13;
    public static final byte SLOT_12 = 12;
    public static final byte SLOT_11 = 11;
    public static final byte SLOT_10 = 10;
    public static final byte SLOT_9 = 9;
    public static final byte SLOT_8 = 8;
    public static final byte SLOT_7 = 7;
    public static final byte SLOT_6 = 6;
    public static final byte SLOT_5 = 5;
    public static final byte SLOT_4 = 4;
    public static final byte SLOT_3 = 3;
    public static final byte SLOT_2 = 2;
    public static final byte SLOT_1 = 1;
    public static final byte SLOT_0 = 0;
    /**
     * Filled lazily by getImage; an entry stays null after a failed load, so the next getImage
     * call for that index tries loading again.
     */
    private static Image[] imageCache = new Image[IMAGE_NAMES.length];
    /**
     * Holds one transformed copy per image index, written the first time getTransformedImage
     * builds a non-identity transform for it; clearAllImages does not touch it.
     */
    private static Image[] scaledImageCache = new Image[IMAGE_NAMES.length];
    /**
     * Ten tile groups, each filled by loadTiles; a group is null until loaded, so getTiledImage on
     * it throws NullPointerException.
     */
    private static Image[][] tiledImages = new Image[10][];
    /**
     * Next slot to write; each enqueue method fills the arrays at this index before advanceQueue
     * moves it on.
     */
    static int queueTail = 0;
    /**
     * Slot indexes in the order entries were queued, which can be passed one by one to drawQueued;
     * advanceQueue appends to it at historyCount.
     */
    public static int[] queueHistory = new int[QUEUE_CAPACITY];
    /**
     * Count of entries recorded in queueHistory; it only grows here and must stay below
     * QUEUE_CAPACITY, because advanceQueue uses it as an index without a bound check.
     */
    public static short historyCount = 0;
    /**
     * Parallel per-slot arrays: one queue entry is the values at the same index across all of
     * them, and each enqueue method writes only the fields its kind uses, leaving the rest as the
     * slot held before.
     */
    static short[] srcX = new short[QUEUE_CAPACITY];
    static short[] srcY = new short[QUEUE_CAPACITY];
    static short[] srcWidth = new short[QUEUE_CAPACITY];
    static short[] srcHeight = new short[QUEUE_CAPACITY];
    static short[] posX = new short[QUEUE_CAPACITY];
    static short[] posY = new short[QUEUE_CAPACITY];
    static short[] width = new short[QUEUE_CAPACITY];
    static short[] height = new short[QUEUE_CAPACITY];
    /**
     * For arcs these are the start and sweep angles; drawQueued passes the same two values as the
     * arc width and height of round rectangles.
     */
    static short[] arcStartAngle = new short[QUEUE_CAPACITY];
    static short[] arcAngle = new short[QUEUE_CAPACITY];
    static short[] queueTag = new short[QUEUE_CAPACITY];
    static short[] imageIndex = new short[QUEUE_CAPACITY];
    static int[] anchorFlags = new int[QUEUE_CAPACITY];
    static byte[] transformMode = new byte[QUEUE_CAPACITY];
    static boolean[] filled = new boolean[QUEUE_CAPACITY];
    static int[] color = new int[QUEUE_CAPACITY];
    static String[] queueText = new String[QUEUE_CAPACITY];
    static byte[] queueKind = new byte[QUEUE_CAPACITY];

    /**
     * Returns the cached image, loading it on first use; an index outside IMAGE_NAMES throws
     * ArrayIndexOutOfBoundsException, and a failed load returns null.
     */
    public static Image getImage(int index) {
        Image image = imageCache[index];
        if (image == null) {
            imageCache[index] = loadImage(IMAGE_NAMES[index]);
            image = imageCache[index];
        }
        return image;
    }

    /**
     * Builds a new image of the whole source with Sprite.TRANS_MIRROR, a left-right flip, leaving
     * the source unchanged.
     */
    public static Image mirrorHorizontal(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
                Sprite.TRANS_MIRROR);
    }

    public static Image mirrorVertical(Image image) {
        // TRANS_MIRROR_ROT180 flips top to bottom.
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
                Sprite.TRANS_MIRROR_ROT180);
    }

    public static Image rotate180(Image image) {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
                Sprite.TRANS_ROT180);
    }

    /**
     * Builds the transformed copy on first request and caches it per index; mode 0 returns the
     * plain image without caching it. Once a cache entry exists it is returned for any mode, and a
     * mode outside 0 to 3 returns whatever the cache holds.
     */
    public static Image getTransformedImage(int index, int mode) {
        Image image = getImage(index);
        if (image != null && scaledImageCache[index] == null) {
            switch (mode) {
                case KIND_0:
                    return image;

                case KIND_1:
                    scaledImageCache[index] = mirrorHorizontal(image);
                    break;

                case KIND_2:
                    scaledImageCache[index] = mirrorVertical(image);
                    break;

                case KIND_3:
                    scaledImageCache[index] = rotate180(image);
                    break;
            }
        }
        return scaledImageCache[index];
    }

    // The id encodes both the tile group (id / 100) and the tile within it (id % 100).
    public static Image getTiledImage(int id, int tile) {
        // For example id 215 gives group 2 and tile 15.
        int row = id / IMAGE_GROUP_SIZE;
        int column = id % IMAGE_GROUP_SIZE;
        return tiledImages[row][column];
    }

    /**
     * Replaces the group's tile array with a fresh one the size of paths and loads each
     * /images/map/<path>.png into the same position, so a path's index is its tile number in
     * getTiledImage. A tile that fails with IOException stays null, and group must be 0 to 9.
     */
    public static Image[] loadTiles(String[] paths, int group) {
        tiledImages[group] = null;
        tiledImages[group] = new Image[paths.length];
        int index = 0;
        while (index < paths.length) {
            try {
                tiledImages[group][index] = Image.createImage("/images/map/" +
                        paths[index] + ".png");
            } catch (IOException ignored) {
            }

            index++;
        }
        return null;
    }

    public static Image createBlankImage(int w, int h) {
        return Image.createImage(w, h);
    }

    /**
     * Any exception, including a missing resource, is printed and turned into a null result, which
     * getImage then stores in imageCache.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/images/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearImage(int index) {
        imageCache[index] = null;
    }

    /**
     * Drops only the plain image cache; tiles and the transformed copies in scaledImageCache stay
     * in memory and keep being returned.
     */
    public static void clearAllImages() {
        int i = 0;
        while (i < imageCache.length) {
            clearImage(i);
            i++;
        }
    }

    /**
     * Unlike the other enqueue methods this one does no screen culling, so text is always queued;
     * kind is stored as given, and drawQueued draws it as text only when it is KIND_4.
     */
    public static void enqueueText(byte kind, String text, int x,
                                   int y, int anchor, int colorValue, int tag) {
        queueText[queueTail] = text;
        queueKind[queueTail] = kind;
        posX[queueTail] = (short) x;
        posY[queueTail] = (short) y;
        anchorFlags[queueTail] = anchor;
        color[queueTail] = colorValue;
        queueTag[queueTail] = (short) tag;
        advanceQueue();
    }

    /**
     * Entries outside the scrolled 240x320 view are dropped before the queue is touched, so
     * queueTail and queueHistory advance only for kept entries. Coordinates are cast to short, so
     * values outside -32768 to 32767 wrap.
     */
    public static void enqueueShape(byte kind, int x, int y, int w, int h,
                                    int startAngle, int arc, boolean isFilled, int anchor, int colorValue,
                                    int tag) {
        if (isOnScreen(x, y, w, h, anchor)) {
            queueKind[queueTail] = kind;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            width[queueTail] = (short) w;
            height[queueTail] = (short) h;
            arcStartAngle[queueTail] = (short) startAngle;
            arcAngle[queueTail] = (short) arc;
            filled[queueTail] = isFilled;
            anchorFlags[queueTail] = anchor;
            color[queueTail] = colorValue;
            queueTag[queueTail] = (short) tag;
            advanceQueue();
        }
    }

    /**
     * Same culling and slot layout as enqueueShape, but sets only position, size, anchor, colour
     * and tag.
     */
    public static void enqueueBox(byte kind, int x, int y, int w, int h,
                                  int anchor, int colorValue, int tag) {
        if (isOnScreen(x, y, w, h, anchor)) {
            queueKind[queueTail] = kind;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            width[queueTail] = (short) w;
            height[queueTail] = (short) h;
            anchorFlags[queueTail] = anchor;
            color[queueTail] = colorValue;
            queueTag[queueTail] = (short) tag;
            advanceQueue();
        }
    }

    public static void enqueueFilledBox(byte kind, int x, int y, int w,
                                        int h, boolean isFilled, int anchor, int colorValue, int tag) {
        if (isOnScreen(x, y, w, h, anchor)) {
            queueKind[queueTail] = kind;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            width[queueTail] = (short) w;
            height[queueTail] = (short) h;
            anchorFlags[queueTail] = anchor;
            filled[queueTail] = isFilled;
            color[queueTail] = colorValue;
            queueTag[queueTail] = (short) tag;
            advanceQueue();
        }
    }

    /**
     * Queues the whole image as a region from (0, 0) at its full size, and culls with that size;
     * the image must load, since the result of getImage is dereferenced directly.
     */
    public static void enqueueImage(int image, int x, int y, int anchor,
                                    byte transform, int tag) {
        if (isOnScreen(x, y, getImage(image).getWidth(),
                getImage(image).getHeight(), anchor)) {
            imageIndex[queueTail] = (short) image;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            srcX[queueTail] = 0;
            srcY[queueTail] = 0;
            srcWidth[queueTail] = (short) getImage(image).getWidth();
            srcHeight[queueTail] = (short) getImage(image).getHeight();
            anchorFlags[queueTail] = anchor;
            transformMode[queueTail] = transform;
            queueTag[queueTail] = (short) tag;
            queueKind[queueTail] = KIND_5;
            advanceQueue();
        }
    }

    /**
     * Culls with the region size rather than the image size, since only regionW by regionH pixels
     * are drawn.
     */
    public static void enqueueImageRegion(int image, int x, int y,
                                          int regionX, int regionY, int regionW, int regionH, int anchor,
                                          byte transform, int tag) {
        if (isOnScreen(x, y, regionW, regionH, anchor)) {
            imageIndex[queueTail] = (short) image;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            srcX[queueTail] = (short) regionX;
            srcY[queueTail] = (short) regionY;
            srcWidth[queueTail] = (short) regionW;
            srcHeight[queueTail] = (short) regionH;
            anchorFlags[queueTail] = anchor;
            transformMode[queueTail] = transform;
            queueTag[queueTail] = (short) tag;
            queueKind[queueTail] = KIND_5;
            advanceQueue();
        }
    }

    /**
     * region is read as {x, y, width, height}; byte entries limit each to -128 to 127, while
     * enqueueImageShorts and enqueueImageInts take the same layout with wider types (ints are cast
     * to short).
     */
    public static void enqueueImageBytes(int image, int x, int y,
                                         byte[] region, int anchor, byte transform, int tag) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            imageIndex[queueTail] = (short) image;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            srcX[queueTail] = region[0];
            srcY[queueTail] = region[1];
            srcWidth[queueTail] = region[2];
            srcHeight[queueTail] = region[3];
            anchorFlags[queueTail] = anchor;
            transformMode[queueTail] = transform;
            queueTag[queueTail] = (short) tag;
            queueKind[queueTail] = KIND_5;
            advanceQueue();
        }
    }

    public static void enqueueImageShorts(int image, int x, int y,
                                          short[] region, int anchor, byte transform, int tag) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            imageIndex[queueTail] = (short) image;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            srcX[queueTail] = region[0];
            srcY[queueTail] = region[1];
            srcWidth[queueTail] = region[2];
            srcHeight[queueTail] = region[3];
            anchorFlags[queueTail] = anchor;
            transformMode[queueTail] = transform;
            queueTag[queueTail] = (short) tag;
            queueKind[queueTail] = KIND_5;
            advanceQueue();
        }
    }

    public static void enqueueImageInts(int image, int x, int y,
                                        int[] region, int anchor, byte transform, int tag) {
        if (isOnScreen(x, y, region[2], region[3], anchor)) {
            imageIndex[queueTail] = (short) image;
            posX[queueTail] = (short) x;
            posY[queueTail] = (short) y;
            srcX[queueTail] = (short) region[0];
            srcY[queueTail] = (short) region[1];
            srcWidth[queueTail] = (short) region[2];
            srcHeight[queueTail] = (short) region[3];
            anchorFlags[queueTail] = anchor;
            transformMode[queueTail] = transform;
            queueTag[queueTail] = (short) tag;
            queueKind[queueTail] = KIND_5;
            advanceQueue();
        }
    }

    /**
     * Resolves ids of IMAGE_GROUP_SIZE or more to a tile and smaller ids to a named image,
     * re-checks visibility, then clamps the source region to the image before Graphics.drawRegion,
     * which throws IllegalArgumentException for a region outside the source.
     */
    public static void drawImageRegion(Graphics graphics, int image, int x,
                                       int y, int regionX, int regionY, int regionW, int regionH, int anchor,
                                       int transform) {
        Image source = image >= IMAGE_GROUP_SIZE ? getTiledImage(image, 0) :
                getImage(image);
        if (isOnScreen(x, y, regionW, regionH, anchor)) {
            int mode = Sprite.TRANS_NONE;
            // Queue transform slots map to Sprite constants; TRANS_MIRROR_ROT180 is a vertical
            // flip. Any other value draws untransformed.
            switch (transform) {
                case SLOT_1:
                    mode = Sprite.TRANS_MIRROR;
                    break;

                case SLOT_2:
                    mode = Sprite.TRANS_MIRROR_ROT180;
                    break;

                case SLOT_3:
                    mode = Sprite.TRANS_ROT180;
                    break;
            }
            // Clamp to the right edge: with source width 64, regionX 48 and regionW 32, 48 + 32 =
            // 80 is at least 64, so regionW becomes 16.
            if (regionX + regionW >= source.getWidth()) {
                regionW = source.getWidth() - regionX;
            }
            if (regionY + regionH >= source.getHeight()) {
                regionH = source.getHeight() - regionY;
            }
            // A region that starts at or past the edge clamps to zero or negative size, and a
            // negative origin is rejected; both are skipped rather than drawn.
            if (regionW > 0 && regionH > 0 && regionX >= 0 && regionY >= 0) {
                graphics.drawRegion(source, regionX, regionY, regionW,
                        regionH, mode, x, y, anchor);
            }
        }
    }

    /**
     * Tests the box against the 240x320 view whose top-left corner is (LevelMap.scrollX,
     * LevelMap.scrollY), with strict bounds; anchors other than the two named ones always pass.
     * Example: scrollX 100, x 90, w 20 gives 90 - 100 = -10 > -20, so the box is kept.
     */
    public static final boolean isOnScreen(int x, int y, int w, int h,
                                           int anchor) {
        switch (anchor) {
            case ANCHOR_TOP_LEFT:
                if (x - LevelMap.scrollX > -w && x - LevelMap.scrollX < 240 &&
                        y - LevelMap.scrollY > -h && y -
                        LevelMap.scrollY < 320) {
                    return true;
                }
                break;

            // Here y is the bottom edge, so the box shows while that edge is below the view top
            // and above 320 + h, where its top would reach the view bottom.
            case ANCHOR_BOTTOM_LEFT:
                if (x - LevelMap.scrollX > -w && x - LevelMap.scrollX < 240 &&
                        y - LevelMap.scrollY > 0 && y - LevelMap.scrollY < 320 + h) {
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Both y values are bottom edges, turned into tops before an inclusive test, so touching edges
     * count as overlap. Example: box 1 at (0, 50) size 10x10 spans y 40 to 50, box 2 at (10, 60)
     * size 5x10 spans 50 to 60; 0 <= 15, 10 <= 10, 40 <= 60 and 50 <= 50, so true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
                                       int x2, int y2, int w2, int h2) {
        y1 -= h1;
        y2 -= h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 &&
                y2 <= y1 + h1;
    }

    /**
     * a is tested with a fixed 45-wide box at its position, shifted 50 to the left when
     * facingLeft, against b's full box; with a.posX 100 facing left the box spans x 50 to 95. The
     * test is not symmetric, so swapping a and b can change the result.
     */
    public static boolean actorsOverlap(Actor a, Actor b) {
        if (rectsOverlap(a.posX + (a.facingLeft ? -50 : 0),
                a.posY, 45, a.height, b.posX, b.posY, b.width, b.height)) {
            return true;
        }
        return false;
    }

    /**
     * Pure white 0xFFFFFF is drawn in one pass; any other colorValue only selects the second
     * branch, which draws the text twice through horizontal clip bands in two fixed colours.
     * setClip replaces the clip rather than narrowing it, and the last call sets the 240x320 view
     * at the scroll position.
     */
    public static void drawOutlinedText(Graphics graphics,
                                        String text, int x, int y, int anchor, int colorValue) {
        if(colorValue == 0xFFFFFF)
        {
            graphics.setColor(colorValue);
            graphics.drawString(text, x, y, anchor);
        }
        else
        {
            // two-tone text: the lower part from y + 8 is drawn in a darker shade
            graphics.setClip(LevelMap.scrollX, y, 240, 20);
            graphics.setColor(255, 180, 21);
            graphics.drawString(text, x, y, anchor);
            graphics.setClip(LevelMap.scrollX,y + 8, 240, 20);
            graphics.setColor(217, 128, 0);
            graphics.drawString(text, x, y, anchor);
            graphics.setClip(LevelMap.scrollX,LevelMap.scrollY, 240, 320);
        }
    }

    /**
     * Records the slot just written, then moves queueTail on, wrapping 249 to 0 so new entries
     * overwrite the oldest slots.
     */
    private static void advanceQueue() {
        queueHistory[historyCount++] = queueTail;
        if (++queueTail == QUEUE_CAPACITY) {
            queueTail = 0;
        }
    }

    /**
     * index is a slot number, such as one taken from queueHistory; the kind stored in that slot
     * picks the Graphics call, and an unknown kind draws nothing.
     */
    public static void drawQueued(Graphics graphics, int index) {
        switch (queueKind[index]) {
            case KIND_0:
                int roundTop = posY[index];
                // For any anchor but TOP | LEFT posY is taken as the bottom edge, so posY 100 with
                // height 30 draws from top 70.
                if (anchorFlags[index] != ANCHOR_TOP_LEFT) {
                    roundTop = posY[index] - height[index];
                }
                graphics.setColor(color[index]);
                if (filled[index]) {
                    graphics.fillRoundRect(posX[index], roundTop,
                            width[index], height[index], arcStartAngle[index],
                            arcAngle[index]);
                } else {
                    graphics.drawRoundRect(posX[index], roundTop,
                            width[index], height[index], arcStartAngle[index],
                            arcAngle[index]);
                }
                break;

            case KIND_1:
                int rectTop = posY[index];
                if (anchorFlags[index] != ANCHOR_TOP_LEFT) {
                    rectTop = posY[index] - height[index];
                }
                graphics.setColor(color[index]);
                if (filled[index]) {
                    graphics.fillRect(posX[index], rectTop, width[index],
                            height[index]);
                } else {
                    graphics.drawRect(posX[index], rectTop, width[index],
                            height[index]);
                }
                break;

            case KIND_2:
                int arcTop = posY[index];
                if (anchorFlags[index] != ANCHOR_TOP_LEFT) {
                    arcTop = posY[index] - height[index];
                }
                graphics.setColor(color[index]);
                if (filled[index]) {
                    graphics.fillArc(posX[index], arcTop, width[index],
                            height[index], arcStartAngle[index],
                            arcAngle[index]);
                } else {
                    graphics.drawArc(posX[index], arcTop, width[index],
                            height[index], arcStartAngle[index],
                            arcAngle[index]);
                }
                break;

            // For lines, width and height hold the end point, not a size, and neither anchor nor
            // filled is used.
            case KIND_3:
                graphics.setColor(color[index]);
                graphics.drawLine(posX[index], posY[index], width[index],
                        height[index]);
                break;

            case KIND_4:
                drawOutlinedText(graphics, queueText[index], posX[index],
                        posY[index], anchorFlags[index], color[index]);
                break;

            // Image entries go through drawImageRegion, which runs the visibility test again with
            // the scroll values current at draw time.
            case KIND_5:
                drawImageRegion(graphics, imageIndex[index], posX[index],
                        posY[index], srcX[index], srcY[index], srcWidth[index],
                        srcHeight[index], anchorFlags[index],
                        transformMode[index]);
                break;
        }
    }

    /**
     * Tests a bit of value after sign extension to int, so 5 (binary 101) with index 2 gives (5 >>
     * 2) & 1 = 1, true; indexes 16 to 31 all read the sign bit.
     */
    public static boolean getBit(short value, byte index) {
        return (value >> index & 1) == 1;
    }
}
