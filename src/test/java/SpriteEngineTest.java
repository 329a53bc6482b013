import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

import app.sprite.SpriteManager;
import app.sprite.SpriteTable;

// The engine calls the game does not use yet: costume layers, the afterimage queue and sprite slots.
// Each test starts from its own slots: 0 fighter, 1 effect (id 10), 2 spark (id 11), 1 the start index.
// The fighter's id has both bytes set, so the costume lists' little-endian codes are checked.
public class SpriteEngineTest extends GameTest {
    /**
     * 0x105 is stored little-endian in the lists as 5, 1.
     */
    static final short FIGHTER = 0x105;
    static final int BLUE = 0x285AC8;    // fighter body
    static final int YELLOW = 0xFAF050;  // effect piece 0 (aura)
    static final int WHITE = 0xFFFFFF;   // spark

    @Before
    public void loadSlots() {
        // Three slots, with released slots counted from index 1.
        SpriteManager.initSprites(3, 1);
        SpriteManager.loadSprite(FIGHTER, "fighter", 0);
        SpriteManager.loadSprite((short) 10, "effect", 1);
        SpriteManager.loadSprite((short) 11, "spark", 2);
    }

    Graphics blank() {
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        return g;
    }

    // A fighter standing at (120, 300): body 110..130 x 250..300, frame 0 of action 0
    SpriteTable standing(int x) {
        SpriteTable table = new SpriteTable(true);
        table.allocate(1, (byte) 0);
        table.insertAt(0, x, 300, FIGHTER, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        return table;
    }

    // findSpriteIndex is the engine's own: a subclass reaches it
    static class Names extends SpriteManager {
        static byte find(String name) {
            return findSpriteIndex(name);
        }
    }

    static void writeSp(String name, byte[] data) throws IOException {
        File dir = new File("target/test-classes/sp");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    static void putChoice(byte[] list, int at, int choice, String name) {
        list[at + 1] = (byte) choice;  // layer 0
        byte[] bytes = name.getBytes();
        // Each choice takes 22 bytes: a byte left 0, the layer's choice, then the 20-byte name.
        System.arraycopy(bytes, 0, list, at + 2, bytes.length);  // 20 bytes, zero padded
    }

    @Test
    public void costumeLayerIsDrawnFromTheSpriteItsChoiceLoads() throws IOException {
        // Count 2, then codes 0x0002 and 0x0105, each low byte first.
        writeSp("cloth.lst", new byte[] {2, 2, 0, 5, 1});  // codes 2 and FIGHTER: the fighter is shadow 1
        // 4 header bytes, 22 per choice, then 3 for the action table: 51 in all.
        byte[] shadows = new byte[4 + 2 * 22 + 3];
        shadows[0] = 5;  // code FIGHTER, 1 layer, 2 choices
        shadows[1] = 1;
        shadows[2] = 1;
        shadows[3] = 2;
        putChoice(shadows, 4, 0, "spark");
        putChoice(shadows, 26, 1, "effect");
        shadows[48] = 1;  // 1 action: the code's action 0 shows the layer's action 0
        writeSp("cloth.sha", shadows);
        // 4 + 22 + 1 = 27; the last byte 0 means no actions.
        byte[] other = new byte[4 + 22 + 1];
        other[0] = 2;  // code 2, 1 layer, 1 choice, no actions
        other[2] = 1;
        other[3] = 1;
        putChoice(other, 4, 0, "spark");
        writeSp("other.sha", other);
        SpriteManager.loadChangeClothList("cloth.lst");
        SpriteManager.loadShadowList("cloth.sha");
        SpriteManager.loadShadowList("other.sha");  // the fighter's list stays
        SpriteManager.setShadowPalette(FIGHTER, new byte[] {2});  // layer 0 lives in slot 2
        SpriteTable table = standing(120);

        table.paint(blank());
        assertEquals(WHITE, pixel(120, 260));  // slot 2's spark over the body
        assertEquals(BLUE, pixel(120, 280));
        // x = 107 lies left of the body at 110, so it stays black while the spark is shown.
        assertEquals(0, pixel(107, 260));

        SpriteManager.updateShadow(FIGHTER, new byte[] {1});
        table.paint(blank());
        assertEquals(YELLOW, pixel(120, 260));  // the aura of the effect now in slot 2
        // The aura reaches past the body's left edge to x = 107.
        assertEquals(YELLOW, pixel(107, 260));
        assertEquals(BLUE, pixel(120, 295));    // the body below it
    }

    @Test
    public void afterimagesAreRecolouredUpToTheLimitOfTheirType() {
        // queue slot k: pixel & mask k | colour k; type 0 may be drawn until its count reaches 3
        SpriteManager.initDrawQueue(1024, new int[] {0xFF00FF00, 0xFF00FF00, 0xFF000000, 0xFF00FF00},
                new int[] {0, 0xFF0000, 0x0000FF, 0}, new int[] {0}, new int[] {3});
        Graphics g = blank();
        // A 1x1 clip, so any change to the clip by an empty flush would show in its width.
        g.setClip(0, 0, 1, 1);
        SpriteManager.flushDrawQueue(g);  // nothing queued: nothing drawn, the clip untouched
        assertEquals(1, g.getClipWidth());
        SpriteTable table = standing(30);
        table.drawBox(0);  // queue slot 1: keeps green, red added
        table.setPosX(0, 90);
        table.drawBox(0);  // slot 2: blue only
        table.setPosX(0, 150);
        // Type 0's count reaches 3 here, so this copy is not drawn.
        table.drawBox(0);  // third of type 0 in a row: past it
        table.setFrame(0, 1, 0);
        table.setPosX(0, 210);
        table.drawBox(0);  // type 1 has no limit at all

        SpriteManager.flushDrawQueue(blank());
        assertEquals(0xFF5A00, pixel(30, 280));
        assertEquals(0xFFC800, pixel(30, 240));  // the head
        assertEquals(0x0000FF, pixel(90, 280));
        assertEquals(0, pixel(150, 280));
        assertEquals(0, pixel(210, 280));

        // The count starts again each frame: past its limit in one, type 0 is drawn in the next
        table.setFrame(0, 0, 0);
        table.drawBox(0);
        table.drawBox(0);
        table.drawBox(0);
        SpriteManager.flushDrawQueue(blank());
        table.setPosX(0, 150);
        table.drawBox(0);
        SpriteManager.flushDrawQueue(blank());
        // 0x005A00 is the body's green byte kept with no colour added, so the type's count has
        // started again.
        assertEquals(0x005A00, pixel(150, 280));
    }

    @Test
    public void slotsAreReloadedRemovedAndReleased() {
        // Replaces the effect in slot 1 under the new id 20.
        SpriteManager.reloadSprite((short) 20, "spark", null, 1);
        assertEquals(1, SpriteManager.findSpriteIndexById((short) 20));
        SpriteManager.drawSpriteById(blank(), 120, 300, (short) 20, 0, false);
        assertEquals(WHITE, pixel(120, 260));
        // The effect's aura drew at y = 285, so black there shows the old sprite is gone.
        assertEquals(0, pixel(120, 285));  // no effect aura left

        SpriteManager.loadSpriteSplit((short) 30, "effect", "fighter", 1);  // slot taken: refused
        assertEquals(1, SpriteManager.findSpriteIndexById((short) 20));
        SpriteManager.removeSprite(1);
        // Slot 1 is now empty, so the name lookup must go on to slot 2.
        assertEquals(2, Names.find("spark"));  // past the empty slot
        SpriteManager.loadSpriteSplit((short) 30, "effect", "fighter", 1);
        assertEquals(1, SpriteManager.findSpriteIndexById((short) 30));
        SpriteManager.drawSpriteById(blank(), 120, 300, (short) 30, 0, false);
        // x = 137 is past the body's right edge at 130, where only the aura reaches.
        assertEquals(YELLOW, pixel(137, 285));    // effect pieces on the fighter's frame: aura as the body
        assertEquals(0x96785A, pixel(120, 238));  // and dust as the head

        SpriteManager.releaseSprites(false);  // released slots get id 1000
        // Released slots start at the start index; with false, slot 0 below it is left alone.
        assertEquals(SpriteManager.getStartIndex(), SpriteManager.findSpriteIndexById((short) 1000));
        SpriteManager.drawSpriteById(blank(), 120, 300, FIGHTER, 0, false);
        assertEquals(BLUE, pixel(120, 280));  // slot 0 kept
        SpriteManager.releaseSprites(true);
        // With true, slot 0 is released too, and it comes first.
        assertEquals(0, SpriteManager.findSpriteIndexById((short) 1000));
    }
}
