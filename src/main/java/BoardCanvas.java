/*
 * Board of cells drawn through MIDP Graphics, sized by the fixed values given to SpriteBoard, with
 * a reference to the game canvas.
 */
import app.sprite.SpriteBoard;

import javax.microedition.lcdui.Graphics;

public class BoardCanvas extends SpriteBoard {
    MainCanvas game;

    public BoardCanvas(final MainCanvas game) {
        super(10, 30, 240, 320);
        this.game = game;
    }

    public void paint(final Graphics graphics, final int col, final int row) {
        final byte cell = this.cellAt(col, row);
        this.select(col, row);
        // Cell value 0 sets the colour to black (RGB 0); other values leave the colour unchanged,
        // and nothing is drawn here.
        switch (cell) {
            case 0: {
                graphics.setColor(0);
                break;
            }
            default: {
                break;
            }
        }
    }
}
