/*
 * Checks the view: it follows the walking player by 4 a frame and stops at 240. paintVisible gives
 * its callback only the entries inside the view.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import app.sprite.EntryPainter;
import app.sprite.Geometry;
import app.sprite.SpriteTable;

public class ViewTest extends GameTest {

    @Test
    public void viewFollowsTheWalkOnceAFrameAndStaysOnTheStage() {
        startFight(2, 0);
        game.fighterTwo.setFree(0, true);
        // a second busy slot: onStep runs twice a frame, the view still moves once
        game.fighterOne.insertAt(5, 100, 300, (short) 10, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        assertEquals(120, Geometry.getOriginX());
        game.keyPressed(RIGHT);
        framesUntil(new Condition() {
            public boolean holds() {
                // Waits until the player is past screen x 150; by then the view is following.
                return Geometry.toScreenX(game.fighterOne.getPosX(0)) > 150;
            }
        }, 40);
        int origin = Geometry.getOriginX();
        frame();
        // One frame moves the origin by 4, even with two busy slots in the player's table.
        assertEquals(origin + 4, Geometry.getOriginX());
        frames(60);
        // Sixty more frames bring the origin to its limit of 240, while the player stays at or
        // below 460.
        assertEquals(240, Geometry.getOriginX());
        assertTrue(game.fighterOne.getPosX(0) <= 460);
        // Screen x is stage x minus the origin.
        assertEquals(game.fighterOne.getPosX(0) - 240, Geometry.toScreenX(game.fighterOne.getPosX(0)));
    }

    @Test
    public void paintVisibleHandsOnlyVisibleEntriesToTheCallback() {
        final Vector<String> drawn = new Vector<String>();
        SpriteTable table = new SpriteTable(true);
        table.allocate(4, (byte) 5);
        int left = Geometry.getOriginX();
        table.insertAt(0, left + 50, 300, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // 400 past the origin lies beyond the 240-pixel-wide screen, so this entry is skipped.
        table.insertAt(1, left + 400, 300, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        table.insertAt(2, left + 120, 200, (short) 0, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
        table.paintVisible(screen.getGraphics(), new EntryPainter() {
            public void drawEntry(boolean flag, byte layerId, short index, short x, short y, short imageIndex, byte typeId, boolean flipped) {
                drawn.addElement(index + "@" + x + "," + y + " layer " + layerId + (flipped ? " flipped" : ""));
            }
        }, true);
        // Only entries 0 and 2 come through, in index order, with the flipped flag passed on; slot
        // 3 was never filled.
        assertEquals("[0@" + (left + 50) + ",300 layer 5, 2@" + (left + 120) + ",200 layer 5 flipped]", drawn.toString());
    }
}
