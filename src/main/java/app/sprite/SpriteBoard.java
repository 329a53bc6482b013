package app.sprite;

// A board of cells laid over the screen, one byte a cell.
public class SpriteBoard {
  private byte[][] cells;
  private int selectedCol = -1;
  private int selectedRow = -1;

  public SpriteBoard(int cols, int rows, int width, int height) {
    this.cells = new byte[rows][cols];
  }

  public byte cellAt(int col, int row) {
    return cells[row][col];
  }

  public void select(int col, int row) {
    selectedCol = col;
    selectedRow = row;
  }
}
