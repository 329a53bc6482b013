/*
 * Holds a fixed-capacity pool of animated sprite entries as parallel arrays, one slot per index,
 * and steps and draws them on each pass. allocate must run before any other call; slots are then
 * filled by addEntry, insertAt or insertNext and freed again by setFree or reset. Animation data
 * comes from SpriteManager: setFrame loads an action header and per-frame data, and step advances
 * a repeat counter and the frame number and sets per-step movement. paint and paintVisible step
 * every occupied slot, run onStep, recompute visibility against Geometry's view and draw the
 * visible ones, remembering where the first visible slot was so the next pass can start near it.
 */
package app.sprite;

import javax.microedition.lcdui.Graphics;

public class SpriteTable {
   private short[] ids;
   private short[] ordinal;
   private byte[] group;
   private byte[] layer;
   private byte[] repeatCount;
   private byte[] stepX;
   private byte[] stepY;
   private short[] frame;
   private short[] frameLimit;
   private byte[] frameIndex;
   private byte[] level;
   private byte[] resetValue;
   private byte[] loopFrame;
   private byte[] offsetX;
   private byte[] pieceWidth;
   private byte[] originX;
   private byte[] originY;
   private byte[] boxX;
   private byte[] boxY;
   private byte[] boxOffset;
   private byte[] boxHeight;
   private byte[] imageIndex;
   private byte[] deltaX;
   private byte[] deltaY;
   private short[] extent;
   private byte[] typeId;
   private byte[] kind;
   private short[] code;
   private String[] names;
   private byte[] charCode;
   private byte[] charIndex;
   /**
    * Serves as the entry count for addEntry and as the search cursor for the insert methods, so
    * after an insert it points just past the slot written, not at the number of occupied slots.
    */
   private int count;
   /**
    * First slot scanned by paint and paintVisible; unless cached, it moves each pass to the first
    * visible slot minus margin.
    */
   private int startIndex;
   private byte layerId;
   /**
    * When true, every pass scans from slot 0 and paint never stops early.
    */
   private boolean cached;
   private int margin;
   protected short[][] pieces;
   private int[] posX;
   private int[] posY;
   private boolean[] flipped;
   private boolean[] looping;
   private boolean[] resetOnEnd;
   private boolean[] visible;
   /**
    * Reused by updateVisibility so no array is allocated per entry per pass.
    */
   private short[] scratchBox;
   private byte[] scratchBytes;
   /**
    * true marks an unused slot; painting skips it and insertNext may reuse it.
    */
   private boolean[] free;
   /**
    * Preallocated, but applyHeader and applyBoxData replace these references with the arrays
    * SpriteManager returns.
    */
   private byte[] decodedHeader;
   private byte[] decodedData;

   /**
    * cached decides whether each pass rescans from slot 0; margin defaults to 4.
    */
   public SpriteTable(boolean cached) {
      this.margin = 4;
      this.scratchBox = new short[4];
      this.scratchBytes = new byte[4];
      this.decodedHeader = new byte[6];
      this.decodedData = new byte[12];
      this.cached = cached;
      this.startIndex = 0;
   }

   public SpriteTable() {
      this.cached = false;
      this.margin = 4;
      this.scratchBox = new short[4];
      this.scratchBytes = new byte[4];
      this.decodedHeader = new byte[6];
      this.decodedData = new byte[12];
      this.startIndex = 0;
   }

   /**
    * Replaces every per-slot array, discarding prior entries, and marks all slots free; capacity
    * is later read back as code.length.
    */
   public final void allocate(int capacity, byte layerId) {
      this.repeatCount = new byte[capacity];
      this.stepX = new byte[capacity];
      this.stepY = new byte[capacity];
      this.frameIndex = new byte[capacity];
      this.resetValue = new byte[capacity];
      this.loopFrame = new byte[capacity];
      this.offsetX = new byte[capacity];
      this.pieceWidth = new byte[capacity];
      this.originX = new byte[capacity];
      this.originY = new byte[capacity];
      this.boxX = new byte[capacity];
      this.boxY = new byte[capacity];
      this.boxOffset = new byte[capacity];
      this.boxHeight = new byte[capacity];
      this.imageIndex = new byte[capacity];
      this.deltaX = new byte[capacity];
      this.deltaY = new byte[capacity];
      this.level = new byte[capacity];
      this.kind = new byte[capacity];
      this.typeId = new byte[capacity];
      this.group = new byte[capacity];
      this.layer = new byte[capacity];
      this.frameLimit = new short[capacity];
      this.frame = new short[capacity];
      this.extent = new short[capacity];
      this.names = new String[capacity];
      this.ordinal = new short[capacity];
      this.code = new short[capacity];
      this.pieces = new short[capacity][];
      this.ids = new short[capacity];
      this.posX = new int[capacity];
      this.posY = new int[capacity];
      this.flipped = new boolean[capacity];
      this.looping = new boolean[capacity];
      this.resetOnEnd = new boolean[capacity];
      this.visible = new boolean[capacity];
      this.free = new boolean[capacity];
      this.count = 0;
      this.layerId = layerId;
      this.charCode = new byte[capacity];
      this.charIndex = new byte[capacity];

      for(int index = 0; index < this.code.length; ++index) {
         this.free[index] = true;
      }

   }

   public final void setMargin(int margin) {
      this.margin = margin;
   }

   /**
    * Writes at count without checking free, so callers must keep count below capacity. Unlike the
    * insert methods, it calls onLoad and loads frame 0 of the given level at once; charCode is set
    * before setFrame so that setFrame can look up charIndex.
    */
   protected final void addEntry(byte typeId, short id, int x, int y, short code, byte kind, short extent, String name, byte level, short[] pieces, byte group, byte layer, boolean flipped) {
      this.ids[this.count] = id;
      this.posX[this.count] = x;
      this.posY[this.count] = y;
      this.kind[this.count] = kind;
      this.extent[this.count] = extent;
      this.names[this.count] = name;
      this.onLoad(name);
      this.typeId[this.count] = typeId;
      this.code[this.count] = code;
      this.free[this.count] = false;
      this.pieces[this.count] = pieces;
      this.group[this.count] = group;
      this.layer[this.count] = layer;
      this.flipped[this.count] = flipped;
      this.charCode[this.count] = (byte)SpriteManager.findShadowIndex(code);
      this.setFrame(this.count, level, 0);
      ++this.count;
   }

   public final void setPosition(int index, int x, int y) {
      this.posX[index] = x;
      this.posY[index] = y;
   }

   public final void setPosX(int index, int x) {
      this.posX[index] = x;
   }

   public final void setPosY(int index, int y) {
      this.posY[index] = y;
   }

   public final void setOffset(int index, byte dx, byte dy) {
      this.deltaX[index] = dx;
      this.deltaY[index] = dy;
   }

   public final void setFlipped(int index, boolean flipped) {
      this.flipped[index] = flipped;
   }

   /**
    * Stores into extent, the value getWidth returns.
    */
   public final void setWidth(int index, byte width) {
      this.extent[index] = width;
   }

   public final void setActive(int index, boolean active) {
      this.visible[index] = active;
   }

   public final void setFree(int index, boolean free) {
      this.free[index] = free;
   }

   /**
    * A later setFrame reloads looping and loopFrame from the action header, overwriting what this
    * sets.
    */
   public final void setLoop(int index, byte loopFrame) {
      this.looping[index] = true;
      this.loopFrame[index] = loopFrame;
   }

   public void setName(String name, int index) {
      this.names[index] = name;
   }

   public byte getLayerId() {
      return this.layerId;
   }

   public short getId(int index) {
      return this.ids[index];
   }

   public int getCount() {
      return this.count;
   }

   public String getNameById(short id) {
      return this.names[this.indexOfId(id)];
   }

   public String getName(int index) {
      return this.names[index];
   }

   /**
    * Scans all slots, free ones included, and returns the first match or -1; getNameById uses that
    * result directly as an index, so an unknown id throws ArrayIndexOutOfBoundsException.
    */
   public int indexOfId(short id) {
      int found = -1;

      for(int index = 0; index < this.ids.length; ++index) {
         if (this.ids[index] == id) {
            found = index;
            break;
         }
      }

      return found;
   }

   public final int getLoopFrame(int index) {
      return this.loopFrame[index];
   }

   public final short[] getPieces(int index) {
      return this.pieces[index];
   }

   /**
    * When flipped, the span is mirrored about x=0 with originX as its length: offsetX 5 and
    * originX 10 give -15.
    */
   public final byte getOffsetX(int index) {
      byte offset = 0;
      if (this.flipped[index]) {
         offset = (byte)(-this.offsetX[index] - this.originX[index]);
      } else {
         offset = this.offsetX[index];
      }

      return offset;
   }

   public final byte getPieceWidth(int index) {
      return this.pieceWidth[index];
   }

   public final byte getOriginX(int index) {
      return this.originX[index];
   }

   public final byte getOriginY(int index) {
      return this.originY[index];
   }

   /**
    * Same mirroring with boxOffset as the length: boxX 2 and boxOffset 6 give -8 when flipped.
    */
   public final byte getBoxX(int index) {
      byte boxLeft = 0;
      if (this.flipped[index]) {
         boxLeft = (byte)(-this.boxX[index] - this.boxOffset[index]);
      } else {
         boxLeft = this.boxX[index];
      }

      return boxLeft;
   }

   public final byte getBoxY(int index) {
      return this.boxY[index];
   }

   public final byte getBoxOffset(int index) {
      return this.boxOffset[index];
   }

   public final byte getBoxHeight(int index) {
      return this.boxHeight[index];
   }

   public final int getLevel(int index) {
      return this.level[index];
   }

   public final int getImageIndex(int index) {
      return this.imageIndex[index];
   }

   public final int getPosX(int index) {
      return this.posX[index];
   }

   public final int getPosY(int index) {
      return this.posY[index];
   }

   public final int getDeltaX(int index) {
      return this.deltaX[index];
   }

   public final int getDeltaY(int index) {
      return this.deltaY[index];
   }

   public final boolean isFlipped(int index) {
      return this.flipped[index];
   }

   public final boolean isLooping(int index) {
      return this.looping[index];
   }

   public final byte getType(int index) {
      return this.kind[index];
   }

   public final short getWidth(int index) {
      return this.extent[index];
   }

   public final short getCode(int index) {
      return this.code[index];
   }

   public final boolean isFree(int index) {
      return this.free[index];
   }

   public final boolean isVisible(int index) {
      return this.visible[index];
   }

   public final byte getGroup(int index) {
      return this.group[index];
   }

   public final byte getLayer(int index) {
      return this.layer[index];
   }

   public final int getCapacity() {
      return this.code.length;
   }

   public final void advance(int index) {
      this.posX[index] += this.deltaX[index];
      this.posY[index] += this.deltaY[index];
   }

   /**
    * Reads the frame entry's first eight bytes as four little-endian shorts (left, top, width,
    * height) and returns a new {left, top, right, bottom}. A negative width or height gets 256
    * added, so -56 counts as 200. When flipped, left becomes -left - width: left 3 and width 10
    * give a box from -13 to -3.
    */
   public final short[] getPieceBox(int index) {
      byte[] entry = SpriteManager.getFrameEntry(this.typeId[index], this.imageIndex[index]);
      short[] box = new short[]{(short)(entry[1] << 8 | entry[0] & 255), (short)(entry[3] << 8 | entry[2] & 255), (short)(entry[5] << 8 | entry[4] & 255), (short)(entry[7] << 8 | entry[6] & 255)};
      int width = box[2] < 0 ? box[2] + 256 : box[2];
      int height = box[3] < 0 ? box[3] + 256 : box[3];
      box[0] = this.flipped[index] ? (short)(-box[0] - width) : box[0];
      box[2] = (short)(box[0] + width);
      box[3] = (short)(box[1] + height);
      return box;
   }

   /**
    * Returns 1 while the current frame is still repeating and 0 when it moved on. With repeatCount
    * 3, the counter goes 1, 2, 3 over three calls and the fourth call advances the frame; a count
    * of 0 or 1 advances on every call. A negative frameIndex, set by the insert methods, first
    * loads frame 0 of the entry's level.
    */
   public final byte step(int index) {
      byte repeating = 0;
      if (this.frameIndex[index] < 0) {
         this.setFrame(index, this.level[index], 0);
      }

      if (this.frameIndex[index] >= this.repeatCount[index]) {
         // applyBoxData runs after advanceFrame, so it loads data for the frame as held or looped,
         // not for one past the limit.
         this.frame[index] = (short)(this.frame[index] + 1);
         this.frameIndex[index] = 1;
         this.advanceFrame(index);
         this.applyBoxData(index);
      } else {
         repeating = 1;
         ++this.frameIndex[index];
         this.advanceFrame(index);
      }

      // Movement per step is stepX, negated when flipped; advance adds it to the position.
      this.deltaX[index] = this.flipped[index] ? (byte)(-this.stepX[index]) : this.stepX[index];
      this.deltaY[index] = this.stepY[index];
      return repeating;
   }

   /**
    * Handles running past frameLimit. A looping action sets the frame to resetValue or to the last
    * frame, lets onFrameChange see it, then setFrame switches to frame 0 of the action numbered
    * loopFrame. A non-looping action keeps that held frame and restarts its repeat counter.
    */
   private final void advanceFrame(int index) {
      if (this.looping[index]) {
         if (this.frame[index] >= this.frameLimit[index]) {
            this.frame[index] = this.resetOnEnd[index] ? (short)this.resetValue[index] : (short)(this.frame[index] - 1);
            this.onFrameChange(index);
            this.setFrame(index, this.loopFrame[index], 0);
         }
      } else if (this.frame[index] >= this.frameLimit[index]) {
         this.frame[index] = this.resetOnEnd[index] ? (short)this.resetValue[index] : (short)(this.frame[index] - 1);
         this.frameIndex[index] = 1;
         this.onFrameChange(index);
      }

   }

   public void paintVisible(Graphics graphics, EntryPainter painter, boolean flag) {
      try {
         // Non-cached tables resume from where the previous pass found its first visible slot.
         this.startIndex = this.cached ? 0 : this.startIndex;
         boolean foundVisible = false;

         for(int index = this.startIndex; index < this.code.length; ++index) {
            if (!this.free[index]) {
               this.step(index);
               this.onStep(index);
               this.updateVisibility(index);
               if (!foundVisible && this.visible[index]) {
                  // Starts the next pass margin slots before the first visible one, clamped at 0:
                  // first visible at 10 with margin 4 gives 6, at 2 it gives 0.
                  this.startIndex = index - this.margin < 0 ? 0 : index - this.margin;
                  foundVisible = true;
               }

               if (this.visible[index]) {
                  // Positions are narrowed to short for the painter.
                  painter.drawEntry(flag, this.layerId, (short)index, (short)this.posX[index], (short)this.posY[index], this.imageIndex[index], this.typeId[index], this.flipped[index]);
               }
            }
         }
      } catch (Exception e) {
         // An exception in a hook or lookup ends the pass for the remaining slots; it is only
         // printed.
         System.out.println("move Expection " + e);
      }

   }

   public final void paintItem(Graphics graphics, int index) {
      SpriteManager.drawSprite(graphics, this.posX[index], this.posY[index], this.typeId[index], this.imageIndex[index], this.flipped[index]);
      // The shadow is drawn only when both the code lookup and the action lookup found a match.
      if (this.charCode[index] > -1 && this.charIndex[index] > -1) {
         SpriteManager.drawShadow(graphics, this.charCode[index], this.charIndex[index], this.posX[index], this.posY[index], this.typeId[index], this.frame[index], this.flipped[index]);
      }

      this.onPaint(graphics, index);
   }

   public void onFrameChange(int index) {
   }

   public void onPaint(Graphics graphics, int index) {
   }

   public void onStep(int index) {
   }

   public void onLoad(String name) {
   }

   /**
    * Builds the same box as getPieceBox in scratchBox and offsets it by the screen position. The
    * two branches are complementary, so the entry ends visible exactly when the box overlaps the
    * view: with screenX -20 and a right edge of 15, the box ends at -5 and is hidden.
    */
   protected final void updateVisibility(int index) {
      short screenX = Geometry.toScreenX(this.posX[index]);
      short screenY = Geometry.toScreenY(this.posY[index]);
      this.scratchBytes = SpriteManager.getFrameEntry(this.typeId[index], this.imageIndex[index]);
      this.scratchBox[0] = (short)(this.scratchBytes[1] << 8 | this.scratchBytes[0] & 255);
      this.scratchBox[1] = (short)(this.scratchBytes[3] << 8 | this.scratchBytes[2] & 255);
      this.scratchBox[2] = (short)(this.scratchBytes[5] << 8 | this.scratchBytes[4] & 255);
      this.scratchBox[3] = (short)(this.scratchBytes[7] << 8 | this.scratchBytes[6] & 255);
      int width = this.scratchBox[2] < 0 ? this.scratchBox[2] + 256 : this.scratchBox[2];
      int height = this.scratchBox[3] < 0 ? this.scratchBox[3] + 256 : this.scratchBox[3];
      this.scratchBox[0] = this.flipped[index] ? (short)(-this.scratchBox[0] - width) : this.scratchBox[0];
      this.scratchBox[2] = (short)(this.scratchBox[0] + width);
      this.scratchBox[3] = (short)(this.scratchBox[1] + height);
      if (this.visible[index]) {
         if (screenX + this.scratchBox[2] <= 0 || screenY + this.scratchBox[3] <= 0 || screenX + this.scratchBox[0] >= Geometry.getWidth() || screenY + this.scratchBox[1] >= Geometry.getHeight()) {
            this.visible[index] = false;
         }
      } else if (screenX + this.scratchBox[2] > 0 && screenY + this.scratchBox[3] > 0 && screenX + this.scratchBox[0] < Geometry.getWidth() && screenY + this.scratchBox[1] < Geometry.getHeight()) {
         this.visible[index] = true;
      } else {
         this.visible[index] = false;
      }

   }

   /**
    * Overwrites the slot even if it is occupied and leaves count just past it. Frame data is not
    * loaded here: frameIndex -1 makes the first step call setFrame.
    */
   public final void insertAt(int index, int x, int y, short code, byte kind, byte width, boolean flipped, String name, byte group, byte layer, byte level) {
      this.count = (short)index;
      this.ids[index] = 0;
      this.posX[index] = x;
      this.posY[index] = y;
      this.kind[index] = kind;
      this.extent[index] = width;
      this.names[index] = name;
      this.typeId[index] = SpriteManager.findSpriteIndexById(code);
      this.code[index] = code;
      this.free[index] = false;
      this.flipped[index] = flipped;
      this.visible[index] = true;
      this.group[index] = group;
      this.layer[index] = layer;
      this.frameIndex[index] = -1;
      this.level[index] = level;
      short[] framePieces = SpriteManager.getFrameIds(code);
      this.charCode[index] = (byte)SpriteManager.findShadowIndex(code);
      this.pieces[index] = framePieces;
      ++this.count;
   }

   // Scans for a free slot from the cursor, wrapping once to the start; returns the slot or -1.
   public final int insertNext(int x, int y, short code, byte kind, byte width, boolean flipped, String name, byte group, byte layer, byte level) {
      int slot = 0;
      boolean found = false;

      // Two passes, the first from the cursor to the end and the second from slot 0. With capacity
      // 8, cursor 5, slots 5-7 taken and slot 2 free, the first pass finds nothing, the cursor
      // resets to 0, and the second pass returns 2, leaving count at 3.
      for(int pass = 0; pass < 2; ++pass) {
         // A cursor at or past the last slot restarts the scan at 0.
         this.count = this.count >= this.code.length - 1 ? 0 : this.count;

         for(int index = this.count; index < this.code.length; ++index) {
            if (this.free[index]) {
               slot = index;
               found = true;
               break;
            }

            // The cursor follows the scan, so it passes over occupied slots as they are checked.
            ++this.count;
         }

         if (found) {
            break;
         }

         this.count = 0;
      }

      if (found) {
         this.count = (short)slot;
         this.ids[slot] = 0;
         this.posX[slot] = x;
         this.posY[slot] = y;
         this.kind[slot] = kind;
         this.extent[slot] = width;
         this.names[slot] = name;
         this.typeId[slot] = SpriteManager.findSpriteIndexById(code);
         this.code[slot] = code;
         this.free[slot] = false;
         this.flipped[slot] = flipped;
         this.visible[slot] = true;
         this.group[slot] = group;
         this.layer[slot] = layer;
         this.frameIndex[slot] = -1;
         this.level[slot] = level;
         short[] framePieces = SpriteManager.getFrameIds(code);
         this.charCode[slot] = (byte)SpriteManager.findShadowIndex(code);
         this.pieces[slot] = framePieces;
         ++this.count;
         return this.count - 1;
      } else {
         return -1;
      }
   }

   public final void paint(Graphics graphics) {
      try {
         this.startIndex = this.cached ? 0 : this.startIndex;
         boolean foundVisible = false;

         for(int index = this.startIndex; index < this.code.length; ++index) {
            if (!this.free[index]) {
               this.step(index);
               this.onStep(index);
               this.updateVisibility(index);
               if (!foundVisible && this.visible[index]) {
                  this.startIndex = index - this.margin < 0 ? 0 : index - this.margin;
                  foundVisible = true;
               }

               // In non-cached mode, once a visible slot has been seen, the first later slot that
               // is hidden and lies right of the view's right edge in world x ends the pass; slots
               // after it are neither stepped nor drawn this time.
               if (!this.cached && !this.visible[index] && foundVisible && this.posX[index] > Geometry.getOriginX() + Geometry.getWidth()) {
                  return;
               }

               if (this.visible[index]) {
                  this.paintItem(graphics, index);
               }
            }
         }
      } catch (Exception e) {
         System.out.println("Paint Expection " + e);
      }

   }

   public final void drawBox(int index) {
      SpriteManager.enqueueDraw(this.posX[index], this.posY[index], this.level[index], this.frame[index], this.flipped[index]);
   }

   /**
    * Only the free flags and the cursors change; slot data stays until it is overwritten.
    */
   public final void reset() {
      for(int index = 0; index < this.code.length; ++index) {
         this.free[index] = true;
      }

      this.resetCursor();
   }

   protected final void resetCursor() {
      this.count = 0;
      this.startIndex = 0;
   }

   /**
    * Drops the per-slot arrays and clears the cursors; allocate must run again before any other
    * use. Exceptions, including an interrupt during the half-second sleep, are ignored.
    */
   public final void release() {
      try {
         this.repeatCount = null;
         this.stepX = null;
         this.stepY = null;
         this.frameIndex = null;
         this.resetValue = null;
         this.loopFrame = null;
         this.kind = null;
         this.group = null;
         this.layer = null;
         this.offsetX = null;
         this.pieceWidth = null;
         this.originX = null;
         this.originY = null;
         this.boxX = null;
         this.boxY = null;
         this.boxOffset = null;
         this.boxHeight = null;
         this.imageIndex = null;
         this.deltaX = null;
         this.deltaY = null;
         this.level = null;
         this.typeId = null;
         this.frameLimit = null;
         this.frame = null;
         this.extent = null;
         this.names = null;
         this.ordinal = null;
         this.code = null;
         this.count = 0;
         this.startIndex = 0;
         this.posX = null;
         this.posY = null;
         this.flipped = null;
         this.looping = null;
         this.resetOnEnd = null;
         this.visible = null;
         this.free = null;
         this.charCode = null;
         this.charIndex = null;
         System.gc();
         Thread.sleep(500L);
      } catch (Exception e) {
      }

   }

   /**
    * Header bytes as read: 0-1 little-endian ordinal, 2 reset flag, 3 reset value, 4 loop target,
    * 5 looping flag, 7 frame limit; byte 6 is not read.
    */
   private final void applyHeader(int index) {
      this.decodedHeader = SpriteManager.getActionFrame(this.typeId[index], this.level[index]);
      this.ordinal[index] = (short)(this.decodedHeader[1] << 8 | this.decodedHeader[0] & 255);
      this.resetOnEnd[index] = this.decodedHeader[2] != 0;
      this.resetValue[index] = this.decodedHeader[3];
      this.loopFrame[index] = this.decodedHeader[4];
      this.looping[index] = this.decodedHeader[5] != 0;
      this.frameLimit[index] = (short)this.decodedHeader[7];
      this.frameIndex[index] = 1;
   }

   /**
    * Copies the twelve bytes for the current frame and ordinal into the slot's arrays in order.
    */
   private final void applyBoxData(int index) {
      this.decodedData = SpriteManager.getActionEntry(this.typeId[index], this.frame[index], this.ordinal[index]);
      this.imageIndex[index] = this.decodedData[0];
      this.repeatCount[index] = this.decodedData[1];
      this.stepX[index] = this.decodedData[2];
      this.stepY[index] = this.decodedData[3];
      this.offsetX[index] = this.decodedData[4];
      this.pieceWidth[index] = this.decodedData[5];
      this.originX[index] = this.decodedData[6];
      this.originY[index] = this.decodedData[7];
      this.boxX[index] = this.decodedData[8];
      this.boxY[index] = this.decodedData[9];
      this.boxOffset[index] = this.decodedData[10];
      this.boxHeight[index] = this.decodedData[11];
   }

   /**
    * applyHeader must come first because it fills ordinal, which applyBoxData needs for its
    * lookup; charIndex is refreshed only when the slot has a shadow code.
    */
   public final void setFrame(int index, int level, int frame) {
      this.frame[index] = (short)frame;
      this.level[index] = (byte)level;
      this.applyHeader(index);
      this.applyBoxData(index);
      if (this.charCode[index] > -1) {
         this.charIndex[index] = (byte)SpriteManager.findShadowAction(this.charCode[index], (byte)level);
      }

   }
}
