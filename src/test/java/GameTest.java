import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.runner.RunWith;

// Base of the tests: the running game, with its loop stopped so that each test steps it by hand.
@RunWith(HostRunner.class)
public abstract class GameTest {
    /**
     * Negative codes for arrows, fire and the soft key; the digit and '#' keys are sent as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;
    static GameMidlet midlet;
    MainCanvas game;
    /**
     * Same size as the device the runner starts, so pixel coordinates match the real screen.
     */
    Image screen = Image.createImage(240, 320);

    @Before
    public void holdLoop() throws InterruptedException {
        game = midlet.canvas;
        // The loop thread must have ended before a test calls tick itself, or two threads would
        // step the game.
        MainCanvas.stopGame();
        game.thread.join();
    }

    // One frame as the loop runs it; returns the screen
    Image frame() {
        game.tick();
        game.paint(screen.getGraphics());
        return screen;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    // Through the menus: mode 0 tutorial, 1 story, 2 versus, 3 hard; then the fighter
    void startFight(int mode, int fighter) {
        game.backToMenu();
        // Reset so that the DOWN presses count from the first fighter.
        game.charIndex = 0;
        for (int i = 0; i < mode; i++) {
            press(DOWN);
        }
        press(FIRE);
        for (int i = 0; i < fighter; i++) {
            press(DOWN);
        }
        press(FIRE);
        // the opponent holds its next decision, so that a test's moves are not disturbed
        game.fighterTwo.idleTicks = Byte.MIN_VALUE;
    }

    // Frames until the condition holds, at most limit; returns the frames it took
    int framesUntil(Condition condition, int limit) {
        for (int i = 1; i <= limit; i++) {
            frame();
            if (condition.holds()) {
                return i;
            }
        }
        // Thrown as an AssertionError so the test fails instead of running on.
        throw new AssertionError("not reached in " + limit + " frames");
    }

    // No lambdas here: the host's class loader rewrites classes with an ASM that predates them
    interface Condition {
        boolean holds();
    }

    // A key held for a frame, then let go for a frame
    void tap(int key) {
        game.keyPressed(key);
        frame();
        game.keyReleased(key);
        frame();
    }

    void press(int key) {
        // No frame runs between press and release; menus act on the key events alone.
        game.keyPressed(key);
        game.keyReleased(key);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so results compare as plain 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
