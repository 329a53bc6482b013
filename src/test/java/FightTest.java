/*
 * Steps versus and story fights by hand and checks the fighters' tables and the screen: start
 * positions and energy bar, walking, a punch, supers for every fighter slot, the partner call and
 * a thrown piece. Piece 6 is spent by a super or a partner call, and piece 10 is set while a super
 * runs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest extends GameTest {

    @Test
    public void fightPlacesBothFightersOnTheGroundAndShowsTheirEnergy() {
        startFight(2, 2);
        assertEquals(MainCanvas.SCREEN_FIGHT, game.subState);
        assertTrue(game.inputReady);
        assertEquals(22, game.fighterOne.getCapacity());
        assertEquals(180, game.fighterOne.getPosX(0));
        assertEquals(300, game.fighterOne.getPosY(0));
        assertFalse(game.fighterOne.isFlipped(0));
        assertEquals(300, game.fighterTwo.getPosY(0));
        assertTrue(game.fighterTwo.isFlipped(0));
        assertEquals(3, game.fighterOne.subState);
        assertEquals("face3", game.fighterOne.imageName);
        assertNotNull(game.fighterTwo.imageName);
        frame();
        // Full energy draws the red bar out past x 100; at 39 it ends before x 100 but still
        // reaches x 40.
        assertEquals(0xE02020, pixel(100, 6));
        game.fighterOne.energy = 39;
        frame();
        assertEquals(0xE02020, pixel(40, 6));
        assertFalse(0xE02020 == pixel(100, 6));
    }

    @Test
    public void releasingAKeyStopsTheWalk() {
        startFight(2, 0);
        // Pressed without a release, unlike press(), so the key stays held through the frame.
        game.keyPressed(RIGHT);
        frame();
        assertEquals(2, game.fighterOne.getLevel(0));
        game.keyReleased(RIGHT);
        frame();
        assertEquals(0, game.fighterOne.getLevel(0));
    }

    @Test
    public void aPunchInReachHurtsTheOpponentAndScores() {
        startFight(2, 0);
        // 220 is 40 to the right of the player's 180, within punch reach.
        game.fighterTwo.setPosX(0, 220);
        press(FIRE);
        framesUntil(new Condition() {
            public boolean holds() {
                return game.fighterTwo.getLevel(0) == 29;
            }
        }, 12);
        assertTrue(game.fighterTwo.stamina < 78);
        assertEquals(50, game.fighterOne.score);
    }

    @Test
    public void superMoveScrollsThePortraitInWhileTheOpponentStandsStill() {
        startFight(2, 0);
        // Piece 6 is what a super spends; the test sets it here and checks later that it is used
        // up.
        game.fighterOne.getPieces(0)[6] = 1;
        game.bgScroll = 40;
        int foeX = game.fighterTwo.getPosX(0);
        game.keyPressed('0');
        frame();
        assertEquals(12, game.fighterOne.getLevel(0));
        assertEquals(1, game.fighterOne.getPieces(0)[10]);
        assertEquals(0, game.fighterOne.getPieces(0)[6]);
        assertNotNull(game.hudImages[18]);
        frame();
        // The portrait is not at x 60 one frame after the start but is six frames later, so it
        // scrolls in.
        assertFalse(0x285AC8 == pixel(60, 150));
        frames(6);
        assertEquals(0x285AC8, pixel(60, 150));
        assertEquals(foeX, game.fighterTwo.getPosX(0));
    }

    @Test
    public void everyFightersSuperMoveEndsWithItAbleToActAgain() {
        // Each fighter slot is played once as the player and once as the opponent.
        for (int i = 0; i < MainCanvas.FIGHTER_SLOTS.length; i++) {
            startFight(2, i);
            game.fighterOne.getPieces(0)[6] = 1;
            tap('0');
            assertEquals(12, game.fighterOne.getLevel(0));
            // 80 frames is the limit for the super to finish; after that, RIGHT must start a walk
            // again.
            framesUntil(standsFree(game.fighterOne), 80);
            game.keyPressed(RIGHT);
            frame();
            assertEquals(2, game.fighterOne.getLevel(0));
            game.keyReleased(RIGHT);

            // the opponent's super in its own fight; the player lives through all of it
            startFight(2, 0);
            // 127, the largest byte value, keeps the player alive through any opponent's super.
            game.fighterOne.energy = 127;
            game.fighterTwo.animState = (byte) MainCanvas.FIGHTER_SLOTS[i];
            game.fighterTwo.getPieces(0)[6] = 1;
            // Action 48 is the char code of '0', the player's super key; the level-12 check
            // confirms that the opponent's super began.
            game.scenePanel.applyAction(game.fighterTwo, game.fighterTwo, true, (byte) 0, (byte) 48, (byte) 3);
            assertEquals(12, game.fighterTwo.getLevel(0));
            framesUntil(standsFree(game.fighterTwo), 80);
        }
    }

    /**
     * A fighter stands free when slot 0 is back at level 0 and piece 10 is cleared.
     */
    Condition standsFree(final app.sprite.SpriteTable fighter) {
        return new Condition() {
            public boolean holds() {
                return fighter.getLevel(0) == 0 && fighter.getPieces(0)[10] == 0;
            }
        };
    }

    @Test
    public void partnerComesInAtTheViewsEdgeThenLeavesButNotInStory() {
        startFight(2, 0);
        game.fighterOne.getPieces(0)[6] = 1;
        tap('9');
        assertFalse(game.fighterOne.isFree(1));
        assertEquals(1, game.fighterOne.getCode(1));
        // getOriginX is the stage x at the screen's left edge, as ViewTest shows, so the partner
        // appears 20 pixels inside the view.
        assertEquals(app.sprite.Geometry.getOriginX() + 20, game.fighterOne.getPosX(1));
        assertEquals(0, game.fighterOne.getPieces(0)[6]);
        tap(RIGHT);
        assertEquals(180, game.fighterOne.getPosX(0));
        framesUntil(new Condition() {
            public boolean holds() {
                return game.fighterOne.isFree(1);
            }
        }, 60);

        startFight(1, 0);
        game.fighterOne.getPieces(0)[6] = 1;
        tap('9');
        // In story mode the call is refused: slot 1 stays free and piece 6 is not spent.
        assertTrue(game.fighterOne.isFree(1));
        assertEquals(1, game.fighterOne.getPieces(0)[6]);
    }

    @Test
    public void thrownPieceFliesToTheOpponentAndHitsIt() {
        startFight(2, 0);
        // 330 puts the opponent 150 beyond the player, far past the 40 of the punch test, so only
        // the thrown piece can reach it.
        game.fighterTwo.setPosX(0, 330);
        tap('#');
        framesUntil(new Condition() {
            public boolean holds() {
                return !game.fighterOne.isFree(6);
            }
        }, 20);
        int thrownX = game.fighterOne.getPosX(6);
        frame();
        assertTrue(game.fighterOne.getPosX(6) > thrownX);
        framesUntil(new Condition() {
            public boolean holds() {
                return game.fighterTwo.getLevel(0) == 29;
            }
        }, 40);
        assertTrue(game.fighterOne.isFree(6));
        // The hit takes 4 from the opponent's 78 and frees slot 6.
        assertEquals(78 - 4, game.fighterTwo.stamina);
    }
}
