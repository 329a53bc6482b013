import app.sprite.SpriteBoard;

import javax.microedition.lcdui.Graphics;

public class BoardCanvas extends SpriteBoard {
    MainCanvas game;

    public BoardCanvas(final MainCanvas game) {
        super(10, 30, 240, 320);
        this.game = game;
    }

    public void paint(final Graphics graphics, final int n, final int n2) {
        final byte cellAt = this.cellAt(n, n2);
        this.select(n, n2);
        switch (cellAt) {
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
