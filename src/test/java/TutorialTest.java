/*
 * Plays the tutorial: its prompt follows the moves the player makes, a jump and then an air attack
 * finish it, and unlike versus the player does not turn to face the opponent.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest extends GameTest {

    static String prompt(String text) {
        // Prompts use non-breaking spaces, so the expected text is converted the same way.
        return text.replace(' ', '\u00a0');
    }

    @Test
    public void promptsFollowTheMovesTheyName() {
        startFight(0, 0);
        frame();
        assertEquals(prompt("Press LEFT or RIGHT to walk."), game.tutorialText);
        tap(RIGHT);
        assertEquals(1, game.tutorialIndex);
        assertEquals(prompt("Tap RIGHT twice to dash."), game.tutorialText);
        // Pressing RIGHT again right after a tap makes the second tap of a dash, which gives level
        // 4.
        game.keyPressed(RIGHT);
        frame();
        assertEquals(2, game.tutorialIndex);
        assertEquals(4, game.fighterOne.getLevel(0));
        game.tutorialIndex = 12;
        frame();
        assertEquals(prompt("Well done! Soft key: menu."), game.tutorialText);
    }

    @Test
    public void jumpThenAirAttackFinishTheTutorial() {
        startFight(0, 0);
        // Starting at step 10 skips ahead to the jump lesson.
        game.tutorialIndex = 10;
        tap(UP);
        assertTrue(game.fighterOne.getPosY(0) < 300);
        framesUntil(new Condition() {
            public boolean holds() {
                return game.fighterOne.getLevel(0) == 25;
            }
        }, 40);
        // Back on the ground at y 300 by level 25, which moves the lesson on to 11.
        assertEquals(300, game.fighterOne.getPosY(0));
        assertEquals(11, game.tutorialIndex);
        frames(5);
        tap(UP);
        game.keyPressed(FIRE);
        frame();
        assertEquals(28, game.fighterOne.getLevel(0));
        framesUntil(new Condition() {
            public boolean holds() {
                return game.tutorialIndex == 12;
            }
        }, 20);
    }

    @Test
    public void onlyOutsideTheTutorialDoesThePlayerTurnToFaceTheOpponent() {
        startFight(0, 0);
        // 100 puts the opponent to the left of the player's 180.
        game.fighterTwo.setPosX(0, 100);
        frames(3);
        assertFalse(game.fighterOne.isFlipped(0));
        startFight(2, 0);
        game.fighterTwo.setPosX(0, 100);
        frames(3);
        assertTrue(game.fighterOne.isFlipped(0));
    }
}
