/*
 * Checks the menus: picking the mode and the fighter with the keys, saving and loading the record
 * that marks won fighters, and the in-fight soft-key menu that freezes play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends GameTest {

    // The rightmost lit pixel in a row band of the screen
    int rightEdge(int top, int bottom) {
        for (int x = 239; x >= 0; x--) {
            for (int y = top; y < bottom; y++) {
                if (pixel(x, y) != 0) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void keysPickTheModeAndTheFighter() {
        assertEquals(MainCanvas.SCREEN_MODE, game.subState);
        // Three DOWNs and then an UP leave the cursor on versus, mode 2.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(UP);
        press(FIRE);
        assertEquals(2, game.difficulty);
        assertEquals(MainCanvas.SCREEN_FIGHTER, game.subState);
        // UP from the first fighter wraps round to index 4.
        press(UP);
        assertEquals(4, game.charIndex);
        press(SOFT);
        assertEquals(MainCanvas.SCREEN_MODE, game.subState);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(0, game.difficulty);
        assertEquals(0, game.charIndex);
        assertEquals(MainCanvas.SCREEN_FIGHT, game.subState);
    }

    @Test
    public void fightersWhoseStoryIsWonAreMarkedFromTheRecord() {
        game.slotUnlocked[1] = 1;
        game.enteredDigits[0] = 7;
        // Save, clear in memory, then load: the values can only come back from the record.
        game.gameSetup.save();
        game.slotUnlocked[1] = 0;
        game.enteredDigits[0] = 0;
        assertTrue(new RecordStorage(game).load());
        assertEquals(1, game.slotUnlocked[1]);
        assertEquals(7, game.enteredDigits[0]);
        // with the flag set, both halves of the record are kept too
        game.spareFlagG = true;
        game.gameSetup.save();
        game.slotUnlocked[1] = 0;
        assertTrue(new RecordStorage(game).load());
        assertEquals(1, game.slotUnlocked[1]);
        game.backToMenu();
        press(FIRE);
        frame();
        // centred rows: fighter 2 at 112..130 reaches further right than fighter 3 below it
        assertTrue(rightEdge(112, 130) > rightEdge(134, 152) + 10);
    }

    @Test
    public void softKeyHoldsTheFightInItsMenuThenGoesOnOrBack() {
        startFight(2, 0);
        frames(3);
        press(SOFT);
        assertTrue(game.inGameMenuOpen);
        int foeX = game.fighterTwo.getPosX(0);
        int scroll = game.bgScroll;
        // The hold on the opponent is lifted and RIGHT is held, so any movement within 20 frames
        // would show that the menu did not freeze play.
        game.fighterTwo.idleTicks = 20;
        game.keyPressed(RIGHT);
        frames(20);
        assertEquals(foeX, game.fighterTwo.getPosX(0));
        assertEquals(scroll, game.bgScroll);
        assertEquals(0, game.fighterOne.getLevel(0));
        press(FIRE);
        assertFalse(game.inGameMenuOpen);
        // SOFT reopens the menu; DOWN then FIRE picks its second entry, which leads back to the
        // mode menu.
        press(SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(MainCanvas.SCREEN_MODE, game.subState);
    }
}
