/*
 * Checks how fights end. In versus and hard modes a knockout ends the fight on an out screen with
 * a flash that counts down. In story mode a first knockout gives a new round, and a second either
 * wins, unlocking and saving fighter slot 3, or loses.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingsTest extends GameTest {

    // The player punches the opponent, who is on its last point of stamina, until it is out
    void knockOutOpponent() {
        game.fighterTwo.stamina = 1;
        // Places the opponent 40 to the player's right, as FightTest's punch test does (220
        // against 180), so the hit lands.
        game.fighterTwo.setPosX(0, game.fighterOne.getPosX(0) + 40);
        // Set again after placing the opponent, so it holds still even when frames have run since
        // startFight, as after a story round's pause.
        game.fighterTwo.idleTicks = Byte.MIN_VALUE;
        press(FIRE);
        // The game stops taking input once a fight ends; if that has not happened within 60
        // frames, framesUntil throws.
        framesUntil(new Condition() {
            public boolean holds() {
                return !game.inputReady;
            }
        }, 60);
    }

    // The opponent's own punch, as its decision hands it to AiController, reaches the weakened player
    void knockOutPlayer() {
        game.fighterOne.energy = 1;
        game.fighterTwo.setPosX(0, game.fighterOne.getPosX(0) + 40);
        game.fighterTwo.idleTicks = Byte.MIN_VALUE;
        game.scenePanel.applyAction(game.fighterTwo, game.fighterTwo, true, (byte) 0, (byte) FIRE, (byte) 3);
        framesUntil(new Condition() {
            public boolean holds() {
                return !game.inputReady;
            }
        }, 60);
    }

    @Test
    public void knockoutEndsTheFightWithAFlashThenFireGoesToTheMenu() {
        startFight(2, 0);
        knockOutOpponent();
        assertEquals(MainCanvas.SCREEN_FOE_OUT, game.subState);
        assertEquals(37, game.fighterTwo.getLevel(0));
        int flash = game.flashTimer;
        assertTrue(flash > 0 && flash < 100);
        frame();
        assertEquals(flash - 1, game.flashTimer);
        // FIRE leaves for the menu while the flash is still running.
        press(FIRE);
        assertEquals(MainCanvas.SCREEN_MODE, game.subState);

        startFight(3, 0);
        // Hard mode starts the player at 39 energy, half the 78 that a story round restores.
        assertEquals(39, game.fighterOne.energy);
        knockOutPlayer();
        assertEquals(MainCanvas.SCREEN_PLAYER_OUT, game.subState);
        assertEquals(37, game.fighterOne.getLevel(0));
    }

    @Test
    public void storyGivesAnotherRoundThenUnlocksTheFighterAndSaves() {
        startFight(1, 2);
        knockOutOpponent();
        assertEquals(MainCanvas.SCREEN_NEXT_ROUND, game.subState);
        framesUntil(new Condition() {
            public boolean holds() {
                return game.subState == MainCanvas.SCREEN_FIGHT;
            }
        }, 110);
        assertEquals(1, game.fighterTwo.respawnCount);
        assertEquals(78, game.fighterTwo.stamina);
        // Back at 300, although knockOutOpponent had placed it at 220, next to the player.
        assertEquals(300, game.fighterTwo.getPosX(0));
        assertEquals(0, game.slotUnlocked[3]);
        knockOutOpponent();
        assertEquals(MainCanvas.SCREEN_STORY_WON, game.subState);
        assertEquals(1, game.slotUnlocked[3]);
        assertEquals(320, game.transitionY);
        frames(30);
        assertEquals(128, game.transitionY);
        // Clearing the flag in memory and then loading it back proves that the win wrote it to the
        // record.
        game.slotUnlocked[3] = 0;
        assertTrue(new RecordStorage(game).load());
        assertEquals(1, game.slotUnlocked[3]);
    }

    @Test
    public void storyIsLostWhenThePlayerIsOutTwice() {
        startFight(1, 0);
        knockOutPlayer();
        assertEquals(MainCanvas.SCREEN_NEXT_ROUND, game.subState);
        assertEquals(1, game.fighterOne.deathCount);
        frames(110);
        assertEquals(MainCanvas.SCREEN_FIGHT, game.subState);
        assertEquals(78, game.fighterOne.energy);
        // The new round refills energy but keeps the death count, so the next knockout is the
        // second.
        assertEquals(1, game.fighterOne.deathCount);
        knockOutPlayer();
        assertEquals(MainCanvas.SCREEN_STORY_LOST, game.subState);
    }
}
