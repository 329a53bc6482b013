package app.sprite;

// The caller's drawing callback: SpriteTable.paintVisible hands it each visible entry.
public interface EntryPainter {
  /**
   * x and y are shorts, so positions must stay within -32768 to 32767.
   */
  void drawEntry(boolean flag, byte layerId, short index, short x, short y, short imageIndex, byte typeId, boolean flipped);
}
