/*
 * Loads sprite art into numbered slots and draws animation frames from it on an MIDP Graphics.
 * Each slot holds piece images, a packed frame table read from a .frm resource and a packed action
 * table read from a .act resource. An action's records name frames, and a frame lists pieces with
 * offsets and transforms, so drawing runs from action to frame number to pieces. An outfit layer
 * maps character ids to parts, each drawn from its own slot, so parts can be swapped by reloading
 * slots. A ring-buffer draw queue collects capped entries and later draws them recoloured from
 * slot 0, and all state is static, so initSprites, loadChangeClothList and initDrawQueue must run
 * before the methods that use their arrays.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteManager {
  /**
   * Per slot, packed frame table: bytes 0-1 hold the frame count little-endian, then 3 bytes per
   * frame (body offset low, high, piece count), then each frame body of 7-byte piece records
   * followed by 8 extra bytes.
   */
  private static byte[][] frameData = null;
  /**
   * Per slot, packed action table: bytes 0-1 hold the action count, then 8 bytes per action (body
   * offset low/high, five header bytes, frame count), then 12 bytes per action frame whose first
   * byte is a frame number.
   */
  private static byte[][] actionData = null;
  /**
   * Shared scratch returned by getActionFrame; every call overwrites it, so callers must copy what
   * they keep before calling again.
   */
  private static byte[] frameBuffer = new byte[8];
  /**
   * 12-byte scratch returned by getActionEntry, overwritten on every call.
   */
  private static byte[] actionBuffer = new byte[12];
  /**
   * Piece images per slot; a frame's piece index selects one, and a non-null entry marks the slot
   * as occupied for loadSprite.
   */
  private static Image[][] spriteImages = null;
  private static String[] spriteNames = null;
  /**
   * Id per slot searched by findSpriteIndexById; releaseSprites writes 1000 and removeSprite
   * writes 0.
   */
  private static short[] spriteIds = null;
  /**
   * 8-byte scratch returned by getFrameEntry, overwritten on every call.
   */
  private static byte[] frameTemp = new byte[8];
  /**
   * First slot cleared by releaseSprites(false); slots below it survive a partial release.
   */
  private static int startIndex = 0;
  /**
   * Rows keyed by their first element; getFrameIds returns the rest of a row.
   */
  protected static short[][] frameIndexTable = {{0, 0, 0, 0, 0, 0, 57, 0, 10, 0, 0, 0, 0}};
  /**
   * Character ids with outfit data; an id's position here is the shadow index used by every shadow
   * array below.
   */
  private static short[] changeClothIds;
  /**
   * Indexed [shadow][part][choice], giving the sprite resource name to load for that part.
   */
  private static String[][][] shadowNames;
  private static byte[][] shadowActionIds;
  /**
   * Indexed [shadow][action row][part], giving the action index in the part's slot; negative means
   * the part is not drawn.
   */
  private static byte[][][] shadowActions;
  /**
   * Indexed [shadow][part], giving the sprite slot that holds that part's art.
   */
  private static byte[][] shadowPalette;
  /**
   * Pixel buffers for drawImageRecolor; each must hold width*height ints of the largest piece
   * drawn.
   */
  private static int[] drawBuffer;
  private static int[] drawTemp;
  /**
   * Ring capacity, and the slot written by the latest enqueueDraw.
   */
  private static int queueSize = 0;
  private static int queueHead = 0;
  private static int[] queueX;
  private static int[] queueY;
  private static byte[] queueType;
  private static short[] queueScale;
  private static boolean[] queueFlip;
  /**
   * Type of the current enqueue run, its cap (maxCount) and the calls made in it (count); -1 makes
   * the next call start a new run.
   */
  private static int lastType = -1;
  private static int maxCount = 0;
  private static int count = 0;
  /**
   * Parallel with typeLimits: typeLimits[k] caps one run of type typeIds[k].
   */
  private static int[] typeIds;
  private static int[] typeLimits;
  /**
   * OR value (queueDirs) and AND mask (queueIds) handed to drawImageRecolor.
   */
  private static int[] queueDirs;
  private static int[] queueIds;

  public SpriteManager() {
    super();
  }

  /**
   * Returns a fresh copy of the row whose first element equals i, minus that key. Both i == 0
   * (through the 999 marker) and an unmatched key fall back to row 0, so with the default table
   * getFrameIds(5) returns the 12 values after the leading 0.
   */
  protected static final short[] getFrameIds(int i) {
    short[] ids = null;
    int j = 0;
    if (i != 0) {
      for (int k = 0; k < frameIndexTable.length; k++) {
        if (i == frameIndexTable[k][0]) {
          j = k;
          break;
        }
      }
    }
    else {
      j = 999;
    }
    if (j == 999) {
      ids = new short[frameIndexTable[0].length - 1];
      System.arraycopy(frameIndexTable[0], 1, ids, 0, ids.length);
    }
    else {
      ids = new short[frameIndexTable[j].length - 1];
      System.arraycopy(frameIndexTable[j], 1, ids, 0, ids.length);
    }
    return ids;
  }

  /**
   * Allocates the parallel per-slot arrays; must run before any other slot method, and calling it
   * again discards every loaded slot. Errors are only printed.
   */
  public static void initSprites(int count, int first) {
    try {
      startIndex = first;
      spriteImages = new Image[count][];
      frameData = new byte[count][];
      actionData = new byte[count][];
      spriteNames = new String[count];
      spriteIds = new short[count];
    }
    catch (Exception exception) {
      System.out.println("NewSpriteTypeList Err: " + exception.toString());
    }
  }

  public static int getStartIndex() {
    return startIndex;
  }

  /**
   * Clears slots from startIndex up (flag false) or every slot (flag true), marks their ids 1000,
   * then requests garbage collection and sleeps 500 ms.
   */
  public static void releaseSprites(boolean flag) {
    try {
      if (!flag) {
        for (int i = startIndex; i < spriteImages.length; i++) {
          spriteImages[i] = null;
          frameData[i] = null;
          actionData[i] = null;
          spriteNames[i] = null;
          spriteIds[i] = 1000;
        }

      }
      else {
        for (int j = 0; j < spriteImages.length; j++) {
          spriteImages[j] = null;
          frameData[j] = null;
          actionData[j] = null;
          spriteNames[j] = null;
          spriteIds[j] = 1000;
        }

      }
      System.gc();
      Thread.sleep(500L);
    }
    catch (Exception exception) {
      System.out.println("DestoryCharacterData Err: " + exception.toString());
    }
  }

  /**
   * Fills an empty slot from three resources sharing one name; an occupied slot is left as it is
   * and only reported, so use removeSprite or reloadSprite to replace it. Failures are printed and
   * can leave the slot partly filled.
   */
  public static void loadSprite(short spriteId, String name, int index) {
    try {
      if (spriteImages[index] != null) {
        System.out.println("LoadCharacterData Err: SpriteImg[" + index + "] is not empty");
      }
      else {
        spriteImages[index] = SpriteLoader.loadImagePieces("/da/" + name + ".data", null);
        frameData[index] = loadFrames("/sp/" + name + ".frm");
        actionData[index] = loadActions("/sp/" + name + ".act");
        spriteNames[index] = name;
        spriteIds[index] = spriteId;
      }
    }
    catch (Exception exception) {
      System.out.println("LoadCharacterData Err" + exception.toString() + "FileName: " + name);
    }
  }

  /**
   * Like loadSprite, but art and frame/action data come from different names; the slot records
   * dataName, which updateShadow compares against.
   */
  public static void loadSpriteSplit(short spriteId, String imageName, String dataName, int index) {
    try {
      if (spriteImages[index] != null) {
        System.out.println("LoadCharacterData Err: SpriteImg[" + index + "] is not empty");
      }
      else {
        spriteImages[index] = SpriteLoader.loadImagePieces("/da/" + imageName + ".data", null);
        frameData[index] = loadFrames("/sp/" + dataName + ".frm");
        actionData[index] = loadActions("/sp/" + dataName + ".act");
        spriteNames[index] = dataName;
        spriteIds[index] = spriteId;
      }
    }
    catch (Exception exception) {
      System.out.println("LoadCharacterData Err" + exception.toString() + "FileName: " + imageName);
    }
  }

  /**
   * Unlike loadSprite, replaces an occupied slot: clears it, collects garbage and waits, then
   * loads. A non-null paletteName becomes /da/<paletteName>.pla for the image loader; null passes
   * no palette.
   */
  public static void reloadSprite(short spriteId, String name, String paletteName, int index) {
    try {
      if (spriteImages[index] != null) {
        spriteImages[index] = null;
        frameData[index] = null;
        actionData[index] = null;
        spriteNames[index] = null;
        spriteIds[index] = 1000;
        System.gc();
        Thread.sleep(500L);
      }
      String paletteFile = paletteName != null ? "/da/" + paletteName + ".pla" : null;
      spriteImages[index] = SpriteLoader.loadImagePieces("/da/" + name + ".data", paletteFile);
      frameData[index] = loadFrames("/sp/" + name + ".frm");
      actionData[index] = loadActions("/sp/" + name + ".act");
      spriteNames[index] = name;
      spriteIds[index] = spriteId;
    }
    catch (Exception exception) {
      System.out.println("ReLoadCharacterData Err" + exception.toString() + "FileName: " + name);
    }
  }

  /**
   * Empties an occupied slot and marks its id 0 rather than the 1000 used by releaseSprites; an
   * empty slot is ignored.
   */
  public static void removeSprite(int index) {
    try {
      if (spriteImages[index] != null) {
        spriteImages[index] = null;
        frameData[index] = null;
        actionData[index] = null;
        spriteNames[index] = null;
        spriteIds[index] = 0;
        System.gc();
        Thread.sleep(500L);
      }
    }
    catch (Exception exception) {
      System.out.println("RemoveCharacterData Err" + exception.toString());
    }
  }

  public static int getSpriteCount() {
    return spriteImages.length;
  }

  /**
   * First-match search by name; a miss returns 0, the same as a match in slot 0. Cleared slots
   * never match, since equals(null) is false.
   */
  protected static byte findSpriteIndex(String s) {
    byte index = 0;
    for (int i = 0; i < spriteNames.length; i++) {
      if (s.equals(spriteNames[i])) {
        index = (byte)i;
        break;
      }
    }
    return index;
  }

  /**
   * First-match search by id; a miss returns 0, and ids 1000 or 0 left by cleared slots can match.
   */
  public static byte findSpriteIndexById(short spriteId) {
    byte index = 0;
    for (int i = 0; i < spriteIds.length; i++) {
      if (spriteIds[i] == spriteId) {
        index = (byte)i;
        break;
      }
    }
    return index;
  }

  /**
   * Builds 8 bytes for one action: its body offset (low byte first), then the six table bytes
   * after it, which are the five header bytes and the frame count. Returns the shared frameBuffer.
   */
  protected static byte[] getActionFrame(int id, int action) {
    short offset = (short)((actionData[id][action * 8 + 2] & 255) | actionData[id][action * 8 + 3] << 8);
    frameBuffer[0] = (byte)((offset << 8) >> 8 & 255);
    frameBuffer[1] = (byte)(offset >> 8 & 255);
    System.arraycopy(actionData[id], action * 8 + 4, frameBuffer, 2, 6);
    return frameBuffer;
  }

  /**
   * Copies the 12-byte record of one frame in an action, where offset is the action's body start;
   * offset 40 and frame 2 copy bytes 52 to 63.
   */
  protected static byte[] getActionEntry(int id, int frame, short offset) {
    System.arraycopy(actionData[id], (short)(offset + frame * 12), actionBuffer, 0, 12);
    return actionBuffer;
  }

  /**
   * Maps a signed byte frame number to 0..255 (-1 becomes 255), then copies the 8 bytes that
   * follow the frame's piece records into the shared frameTemp.
   */
  protected static byte[] getFrameEntry(int id, int frame) {
    int frameIndex = frame < 0 ? frame + 256 : frame;
    short offset = (short)((frameData[id][frameIndex * 3 + 2] & 255) | frameData[id][frameIndex * 3 + 3] << 8);
    byte pieceCount = frameData[id][frameIndex * 3 + 4];
    System.arraycopy(frameData[id], offset + pieceCount * 7, frameTemp, 0, 8);
    return frameTemp;
  }

  /**
   * Draws each piece of one frame at the screen base plus its offset, after resetting the clip to
   * the whole screen. When flipped, a piece is placed mirrored about baseX (x becomes baseX -
   * pieceX - width) and one extra mirror is combined with its transform, so transform 0 draws
   * mirrored and 1 draws plain. Transform values outside 0 to 3 draw nothing.
   */
  protected static void drawSprite(Graphics g, int x, int y, int id, int frame, boolean flipped) {
    short baseX = Geometry.toScreenX(x);
    short baseY = Geometry.toScreenY(y);
    int frameIndex = frame < 0 ? frame + 256 : frame;
    short offset = (short)((frameData[id][frameIndex * 3 + 2] & 255) | frameData[id][frameIndex * 3 + 3] << 8);
    short pieceCount = frameData[id][frameIndex * 3 + 4];
    g.setClip(0, 0, Geometry.getWidth(), Geometry.getHeight());
    for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
      // A piece record is 7 bytes: image index, x and y as little-endian 16-bit values, then a
      // transform byte.
      short piece = (short)((frameData[id][offset + pieceIndex * 7] & 255) | frameData[id][offset + pieceIndex * 7 + 1] << 8);
      short pieceX = (short)((frameData[id][offset + pieceIndex * 7 + 2] & 255) | frameData[id][offset + pieceIndex * 7 + 3] << 8);
      short pieceY = (short)((frameData[id][offset + pieceIndex * 7 + 4] & 255) | frameData[id][offset + pieceIndex * 7 + 5] << 8);
      short transform = frameData[id][offset + pieceIndex * 7 + 6];
      if (flipped) {
        switch (transform) {
          case 0:
            g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_MIRROR,
                         baseX - pieceX - spriteImages[id][piece].getWidth(), baseY + pieceY, Graphics.TOP | Graphics.LEFT);
            break;

          case 1:
            g.drawImage(spriteImages[id][piece], baseX - pieceX - spriteImages[id][piece].getWidth(), baseY + pieceY, Graphics.TOP | Graphics.LEFT);
            break;

          case 2:
            g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_ROT180,
                         baseX - pieceX - spriteImages[id][piece].getWidth(), baseY + pieceY, Graphics.TOP | Graphics.LEFT);
            break;

          case 3:
            g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_MIRROR_ROT180,
                         baseX - pieceX - spriteImages[id][piece].getWidth(), baseY + pieceY, Graphics.TOP | Graphics.LEFT);
            break;
        }
        continue;
      }
      switch (transform) {
        case 0:
          g.drawImage(spriteImages[id][piece], baseX + pieceX, baseY + pieceY, Graphics.TOP | Graphics.LEFT);
          break;

        case 1:
          g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_MIRROR, baseX + pieceX,
                       baseY + pieceY, Graphics.TOP | Graphics.LEFT);
          break;

        case 2:
          g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_MIRROR_ROT180, baseX + pieceX,
                       baseY + pieceY, Graphics.TOP | Graphics.LEFT);
          break;

        case 3:
          g.drawRegion(spriteImages[id][piece], 0, 0, spriteImages[id][piece].getWidth(), spriteImages[id][piece].getHeight(), Sprite.TRANS_ROT180, baseX + pieceX,
                       baseY + pieceY, Graphics.TOP | Graphics.LEFT);
          break;
      }
    }
  }

  public static void drawSpriteById(Graphics graphics, int x, int y, short spriteId, int frame, boolean flipped) {
    // An unknown id resolves to slot 0 through findSpriteIndexById.
    drawSprite(graphics, x, y, findSpriteIndexById(spriteId), frame, flipped);
  }

  /**
   * Reads a .frm resource in two passes over two streams: the first only sums sizes so the array
   * can be allocated exactly, the second fills it. After a 20-byte header and a frame count, each
   * frame in the file is a piece-count byte followed by count*7+8 bytes. Two frames of 3 and 1
   * pieces give an 8-byte table (2*3+2), frame 0 at offset 8 taking 29 bytes, frame 1 at 37, and
   * 52 bytes in all. An error is printed and null or a partly filled array is returned.
   */
  protected static byte[] loadFrames(String s) {
    byte data[] = null;
    byte header[] = new byte[2];
    try {
      int l = 0;
      int i1 = 0;
      int j1 = 0;
      int k1 = 0;
      Object obj = new Object();
      InputStream inputstream = obj.getClass().getResourceAsStream(s);
      inputstream.skip(20L);
      header[0] = (byte)inputstream.read();
      header[1] = (byte)inputstream.read();
      k1 = (short)((header[1] << 8) | (header[0] & 255));
      l = i1 = (short)(k1 * 3 + 2); //buffer size
      for (int l1 = 0; l1 < k1; l1++) {
        j1 = (short)inputstream.read();
        l = i1 = (short)(l + j1 * 7 + 8); //buffer size
        inputstream.skip(j1 * 7 + 8L);
      }

      inputstream.close();
      inputstream = null;
      System.gc();
      DataInputStream inputstream1 = new DataInputStream(obj.getClass().getResourceAsStream(s));
      data = new byte[i1];
      inputstream1.skip(20L);
      header[0] = (byte)inputstream1.read();
      header[1] = (byte)inputstream1.read();
      k1 = (short)((header[1] << 8) | (header[0] & 255));
      data[0] = header[0];
      data[1] = header[1];
      l = i1 = (short)(k1 * 3 + 2);
      for (int i2 = 0; i2 < k1; i2++) {
        j1 = (short)inputstream1.read();
        // Records where this frame's body starts, low byte first, before the body is copied there.
        data[i2 * 3 + 2] = (byte)((l << 8) >> 8 & 255);
        data[i2 * 3 + 3] = (byte)(l >> 8 & 255);
        data[i2 * 3 + 4] = (byte)j1;
        // Copies the piece records and 8 extra bytes straight to the running offset, so bodies sit
        // back to back.
        inputstream1.readFully(data, l, j1 * 7 + 8);
        l = i1 = (short)(l + j1 * 7 + 8);
      }

      inputstream1.close();
      inputstream1 = null;
      System.gc();
    }
    catch (Exception exception) {
      System.out.println("LoadFrames Err: " + exception.toString() + s);
    }
    return data;
  }

  /**
   * Reads a .act resource with the same two passes. Each action in the file is a skipped 20-byte
   * block, a frame-count byte, five header bytes and then its frame records; 12 bytes are kept per
   * frame, so the array holds 2 + 8 per action + 12 per frame.
   */
  protected static byte[] loadActions(String s) {
    byte data[] = null;
    byte header[] = new byte[2];
    try {
      int l = 0;
      int i1 = 0;
      int j1 = 0;
      int k1 = 0;
      Object obj = new Object();
      InputStream inputstream = obj.getClass().getResourceAsStream(s);
      inputstream.skip(20L);
      header[0] = (byte)inputstream.read();
      header[1] = (byte)inputstream.read();
      k1 = (short)((header[1] << 8) | (header[0] & 255));
      l = i1 = (short)(k1 * 8 + 2);
      for (int l1 = 0; l1 < k1; l1++) {
        inputstream.skip(20L);
        j1 = (short)inputstream.read();
        l = i1 = (short)(l + j1 * 12);
        inputstream.skip(j1 * 22 + 5);
      }

      inputstream.close();
      inputstream = null;
      System.gc();
      DataInputStream inputstream1 = new DataInputStream(obj.getClass().getResourceAsStream(s));
      data = new byte[i1];
      inputstream1.skip(20L);
      header[0] = (byte)inputstream1.read();
      header[1] = (byte)inputstream1.read();
      k1 = (short)((header[1] << 8) | (header[0] & 255));
      data[0] = header[0];
      data[1] = header[1];
      l = i1 = (short)(k1 * 8 + 2);
      for (int i2 = 0; i2 < k1; i2++) {
        inputstream1.skip(20L);
        j1 = (short)inputstream1.read();
        data[i2 * 8 + 2] = (byte)((l << 8) >> 8 & 255);
        data[i2 * 8 + 3] = (byte)(l >> 8 & 255);
        // The five header bytes fill entry positions 2 to 6; position 7 takes the frame count.
        inputstream1.readFully(data, i2 * 8 + 4, 5);
        data[i2 * 8 + 9] = (byte)j1;
        for (int j2 = 0; j2 < j1; j2++) {
          // Keeps the first three bytes of the record, then for the other nine keeps one byte and
          // drops the next, giving 12 stored bytes.
          data[l + j2 * 12] = (byte)inputstream1.read();
          data[l + j2 * 12 + 1] = (byte)inputstream1.read();
          data[l + j2 * 12 + 2] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 3] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 4] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 5] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 6] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 7] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 8] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 9] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 10] = (byte)inputstream1.read();
          inputstream1.read();
          data[l + j2 * 12 + 11] = (byte)inputstream1.read();
          inputstream1.read();
        }

        l = i1 = (short)(l + j1 * 12);
      }

      inputstream1.close();
    }
    catch (Exception exception) {
      System.out.println("LoadAction Err: " + exception.toString() + s);
    }
    return data;
  }

  /**
   * Reads a count byte, then that many little-endian ids, and allocates one empty outer entry per
   * id in every shadow array for loadShadowList to fill. Must run before loadShadowList and
   * setShadowPalette, which find shadows through these ids.
   */
  public static void loadChangeClothList(String s) {
    byte header[] = new byte[2];
    try {
      Object obj = new Object();
      InputStream inputstream = obj.getClass().getResourceAsStream("/sp/" + s);
      changeClothIds = new short[inputstream.read()];
      shadowNames = new String[changeClothIds.length][][];
      shadowPalette = new byte[changeClothIds.length][];
      shadowActionIds = new byte[changeClothIds.length][];
      shadowActions = new byte[changeClothIds.length][][];
      for (int i = 0; i < changeClothIds.length; i++) {
        header[0] = (byte)inputstream.read();
        header[1] = (byte)inputstream.read();
        short id = (short)((header[1] << 8) | (header[0] & 255));
        changeClothIds[i] = id;
      }

      inputstream.close();
      inputstream = null;
      System.gc();
    }
    catch (Exception exception) {
      System.out.println("LoadChangeClothSpriteList Err: " + exception.toString() + s);
    }
  }

  /**
   * Fills one shadow from a resource starting with its character id; an id not in the list closes
   * the stream and stores nothing. Then come part count, name count, name records (part, choice,
   * 20-byte name), an action count, and per action an id byte plus one action index per part.
   * Choice indexes must stay below the name count, since that sizes the last dimension.
   */
  public static void loadShadowList(String s) {
    byte header[] = new byte[2];
    try {
      Object obj = new Object();
      DataInputStream inputstream = new DataInputStream(obj.getClass().getResourceAsStream("/sp/" + s));
      header[0] = (byte)inputstream.read();
      header[1] = (byte)inputstream.read();
      short id = (short)((header[1] << 8) | (header[0] & 255));
      int i = 0;
      int j = 0;
      i = findShadowIndex(id);
      if (i == -1) {
        inputstream.close();
        return;
      }
      j = inputstream.read();
      int k1 = inputstream.read();
      shadowNames[i] = new String[j][k1];
      // Entries stay 0 until setShadowPalette assigns the slots.
      shadowPalette[i] = new byte[j];
      for (int i1 = 0; i1 < k1; i1++) {
        int l = inputstream.read();
        int k = inputstream.read();
        byte nameBytes[] = new byte[20];
        inputstream.readFully(nameBytes, 0, 20);
        String s1 = bytesToString(nameBytes);
        shadowNames[i][l][k] = s1;
      }

      int j1 = inputstream.read();
      shadowActionIds[i] = new byte[j1];
      shadowActions[i] = new byte[j1][j];
      for (int l1 = 0; l1 < j1; l1++) {
        byte actionId = (byte)inputstream.read();
        shadowActionIds[i][l1] = actionId;
        for (int i2 = 0; i2 < j; i2++) {
          // A 255 byte in the file becomes -1, which drawShadow skips.
          byte actionFrame = (byte)inputstream.read();
          shadowActions[i][l1][i2] = actionFrame;
        }
      }

      inputstream.close();
      inputstream = null;
      System.gc();
    }
    catch (Exception exception) {
      System.out.println("LoadChangeClothSpriteList Err: " + exception.toString() + s);
    }
  }

  /**
   * Copies one slot number per part for shadow id i; palette must have at least as many entries as
   * the shadow has parts. Unknown ids are ignored.
   */
  public static void setShadowPalette(int i, byte palette[]) {
    int j = findShadowIndex((short)i);
    if (j > -1) {
      for (int k = 0; k < shadowPalette[j].length; k++) {
        shadowPalette[j][k] = palette[k];
      }

    }
  }

  /**
   * For each part j, takes the name chosen by choices[j] and reloads the part's slot only when
   * that slot holds a different name, so repeating the same choices loads nothing. Reloaded slots
   * get id 999, and each reload of an occupied slot sleeps 500 ms. choices must not be longer than
   * the part count.
   */
  public static void updateShadow(short id, byte choices[]) {
    int i = findShadowIndex(id);
    if (i == -1) {
      return;
    }
    for (int j = 0; j < choices.length; j++) {
      if (!shadowNames[i][j][choices[j]].equals(spriteNames[shadowPalette[i][j]])) {
        System.out.println("" + j + "Change!");
        reloadSprite((short)999, shadowNames[i][j][choices[j]], null, shadowPalette[i][j]);
      }
      else {
        System.out.println("" + j + "not Change");
      }
    }

  }

  /**
   * Drops every outfit table, after which findShadowIndex returns -1 for any id. All steps share
   * one try, so an exception stops clearing at that point and is only printed.
   */
  public static void destroyShadow() {
    try {
      changeClothIds = null;
      for (int i = 0; i < shadowNames.length; i++) {
        for (int k = 0; k < shadowNames[i].length; k++) {
          shadowNames[i][k] = null;
        }

        shadowNames[i] = null;
      }

      shadowNames = null;
      for (int j = 0; j < shadowActions.length; j++) {
        for (int l = 0; l < shadowActions[j].length; l++) {
          shadowActions[j][l] = null;
        }

        shadowActions[j] = null;
      }

      shadowActions = null;
      for (int k1 = 0; k1 < shadowActionIds.length; k1++) {
        shadowActionIds[k1] = null;
      }

      shadowActionIds = null;
      for (int l1 = 0; l1 < shadowPalette.length; l1++) {
        shadowPalette[l1] = null;
      }

      shadowPalette = null;
      System.gc();
      Thread.sleep(500L);
    }
    catch (Exception exception) {
      System.out.println("DestoryShadow Err: " + exception.toString());
    }
  }

  /**
   * Position of id in changeClothIds, or -1 when it is absent or no list is loaded.
   */
  protected static int findShadowIndex(short id) {
    int i = -1;
    if (changeClothIds != null) {
      for (int j = 0; j < changeClothIds.length; j++) {
        if (changeClothIds[j] == id) {
          return j;
        }
      }

      return i;
    }
    else {
      return i;
    }
  }

  /**
   * shadow is an index from findShadowIndex, not an id; returns the row for action, or -1, as the
   * action argument drawShadow expects.
   */
  protected static int findShadowAction(byte shadow, byte action) {
    int i = -1;
    for (int j = 0; j < shadowActionIds[shadow].length; j++) {
      if (shadowActionIds[shadow][j] == action) {
        i = j;
        break;
      }
    }

    return i;
  }

  /**
   * For each part with a non-negative action index, reads that action's body offset in the part's
   * slot, steps actionFrame 12-byte records in and draws the frame named by the record's first
   * byte; offset 100 and actionFrame 3 read byte 136. Parts draw in order, so later parts overlap
   * earlier ones.
   */
  protected static void drawShadow(Graphics g, byte shadow, byte action, int x, int y, int type, int actionFrame, boolean flipped) {
    for (int part = 0; part < shadowActions[shadow][action].length; part++) {
      if (shadowActions[shadow][action][part] <= -1) {
        continue;
      }
      byte spriteIndex = shadowPalette[shadow][part];
      byte actionIndex = shadowActions[shadow][action][part];
      short offset = (short)((actionData[spriteIndex][actionIndex * 8 + 2] & 255) | actionData[spriteIndex][actionIndex * 8 + 3] << 8);
      offset = (short)(offset + actionFrame * 12);
      byte frame = actionData[spriteIndex][offset];
      drawSprite(g, x, y, spriteIndex, frame, flipped);
    }

  }

  /**
   * Each byte becomes one char, and trim strips padding including zero bytes, so "hero" plus
   * sixteen zero bytes gives "hero".
   */
  private static String bytesToString(byte bytes[]) {
    StringBuffer stringbuffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      stringbuffer.append((char)bytes[i]);
    }

    return stringbuffer.toString().trim();
  }

  /**
   * Sets up the ring: capacity equals ids.length, every slot starts empty (type -1), and ids,
   * dirs, types and limits are kept by reference. dirs must be at least as long as ids, and
   * bufferSize must cover the largest piece image.
   */
  public static void initDrawQueue(int bufferSize, int[] ids, int[] dirs, int[] types, int[] limits) {
    drawBuffer = new int[bufferSize];
    drawTemp = new int[bufferSize];
    queueSize = ids.length;
    queueIds = ids;
    queueDirs = dirs;
    queueX = new int[queueSize];
    queueY = new int[queueSize];
    queueType = new byte[queueSize];
    queueScale = new short[queueSize];
    queueFlip = new boolean[queueSize];
    for (int k = 0; k < queueSize; k++) {
      queueType[k] = -1;
    }
    typeIds = types;
    typeLimits = limits;
  }

  /**
   * Drops the buffers and slot arrays but keeps queueSize, the colour arrays and the type limits,
   * so neither enqueueDraw nor flushDrawQueue may run until initDrawQueue is called again.
   */
  public static void destroyDrawQueue() {
    try {
      drawBuffer = null;
      drawTemp = null;
      queueX = null;
      queueY = null;
      queueType = null;
      queueScale = null;
      queueFlip = null;
      queueX = null;
      queueY = null;
      queueType = null;
      queueScale = null;
      queueFlip = null;
      System.gc();
      Thread.sleep(500L);
    }
    catch (Exception exception) {
      System.out.println("DestoryShadow Err: " + exception.toString());
    }
  }

  /**
   * Position of type i in typeIds, or -1.
   */
  private static int findTypeIndex(int i) {
    int j = -1;
    for (int k = 0; k < typeIds.length; k++) {
      if (typeIds[k] == i) {
        j = k;
        break;
      }
    }

    return j;
  }

  /**
   * Advances the head on every call, wrapping at queueSize, and stores the entry only while the
   * run count stays below the type's limit; otherwise the slot is marked empty. With limit 3, four
   * calls of one type store two entries and empty the next two slots, so a run keeps at most
   * limit-1 entries. An unlisted type has limit 0 and stores none.
   */
  protected static void enqueueDraw(int x, int y, byte type, short scale, boolean flipped) {
    if (lastType != type) {
      lastType = type;
      int typeIndex = findTypeIndex(lastType);
      if (typeIndex > -1) {
        maxCount = typeLimits[typeIndex];
        count = 0;
      }
      else {
        maxCount = count = 0;
      }
    }
    count++;
    queueHead++;
    queueHead = queueHead < queueSize ? queueHead : 0;
    if (count < maxCount) {
      queueX[queueHead] = x;
      queueY[queueHead] = y;
      queueType[queueHead] = type;
      queueScale[queueHead] = scale;
      queueFlip[queueHead] = flipped;
    }
    else {
      queueType[queueHead] = -1;
      count = maxCount;
    }
  }

  /**
   * Draws each non-empty slot from sprite slot 0, starting at the slot last written and wrapping:
   * type picks the action, scale picks the 12-byte record whose first byte is the frame, and that
   * frame's pieces are drawn recoloured. Slots are not emptied afterwards, so entries are drawn
   * again by later flushes until overwritten. Resetting lastType makes the next enqueueDraw start
   * a fresh run.
   */
  public static void flushDrawQueue(Graphics graphics) {
    lastType = -1;
    for (int k = 0; k < queueSize; k++) {
      int sprite = 0;
      int slot = (queueHead + k) % queueSize;
      byte type = queueType[slot];
      if (type == -1) {
        continue;
      }
      int x = queueX[slot];
      int y = queueY[slot];
      short scale = queueScale[slot];
      boolean flipped = queueFlip[slot];
      int entry = 0;
      short offset = (short)((actionData[sprite][type * 8 + 2] & 255) | actionData[sprite][type * 8 + 3] << 8);
      entry = (short)(offset + scale * 12);
      offset = actionData[sprite][entry];
      short baseX = Geometry.toScreenX(x);
      short baseY = Geometry.toScreenY(y);
      int frameIndex = offset < 0 ? offset + 256 : offset;
      offset = (short)((frameData[sprite][frameIndex * 3 + 2] & 255) | frameData[sprite][frameIndex * 3 + 3] << 8);
      short pieceCount = frameData[sprite][frameIndex * 3 + 4];
      graphics.setClip(0, 0, Geometry.getWidth(), Geometry.getHeight());
      for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
        short piece = (short)((frameData[sprite][offset + pieceIndex * 7] & 255) | frameData[sprite][offset + pieceIndex * 7 + 1] << 8);
        short pieceX = (short)((frameData[sprite][offset + pieceIndex * 7 + 2] & 255) | frameData[sprite][offset + pieceIndex * 7 + 3] << 8);
        short pieceY = (short)((frameData[sprite][offset + pieceIndex * 7 + 4] & 255) | frameData[sprite][offset + pieceIndex * 7 + 5] << 8);
        short transform = frameData[sprite][offset + pieceIndex * 7 + 6];
        // Only mirroring is applied here: transform 1 reverses the flipped setting, and transforms
        // 2 and 3 draw like 0.
        if (flipped) {
          if(transform==1 ){
            // The mask and OR value come from walk position k, while the entry's data comes from
            // slot.
            drawImageRecolor(graphics, spriteImages[sprite][piece], queueIds[k], queueDirs[k], baseX - pieceX - spriteImages[sprite][piece].getWidth(), baseY + pieceY, false);
          }else {
            drawImageRecolor(graphics, spriteImages[sprite][piece], queueIds[k], queueDirs[k], baseX - pieceX - spriteImages[sprite][piece].getWidth(), baseY + pieceY, true);
          }
        }
        else {
          if(transform==1 ){
            drawImageRecolor(graphics, spriteImages[sprite][piece], queueIds[k], queueDirs[k], baseX + pieceX, baseY + pieceY, true);
          }else {
            drawImageRecolor(graphics, spriteImages[sprite][piece], queueIds[k], queueDirs[k], baseX + pieceX, baseY + pieceY, false);
          }
        }
      }

    }

  }

  /**
   * Copies the image's ARGB pixels into drawBuffer, writes (pixel & mask) | source into drawTemp,
   * reversing each row when mirrored, and draws with alpha. Mask 0xFF00FFFF and source 0x00FF0000
   * turn 0x80112233 into 0x80FF2233. Both buffers are shared, so calls must not overlap.
   */
  protected static void drawImageRecolor(Graphics g, Image image,int mask,int source, int x, int y, boolean mirrored) {
    int width = image.getWidth();
    int height = image.getHeight();
    image.getRGB(drawBuffer, 0, image.getWidth(), 0, 0, width, height);
    if (mirrored) {
      // mirror each row horizontally
      for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
          // For width 10, column 0 lands in column 9 and column 9 in column 0.
          int mirroredCol = width - 1 - col;
          drawTemp[row * width + mirroredCol] = (drawBuffer[row * width + col] & mask) | source;
        }

      }

    }
    else {
      for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
          int pixel = row * width + col;
          drawTemp[pixel] = (drawBuffer[pixel] & mask) | source;
        }

      }

    }
    g.drawRGB(drawTemp, 0, width, x, y, width, height, true);
  }
}
