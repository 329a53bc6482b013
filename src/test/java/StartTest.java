/*
 * Runs the game's own loop thread and checks that it ticks by itself, freezes on pause, carries on
 * in the same thread after startApp and ends on destroyApp.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest extends GameTest {

    // The loop is left running here: this class is about it
    public void holdLoop() {
        // Replaces the base's before-test step, so the loop is neither stopped nor joined.
        game = midlet.canvas;
    }

    @Test
    public void splashThenOneLoopThatPausesGoesOnAndStops() throws Exception {
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        assertTrue(game.isShown());
        assertEquals(320, game.getHeight());
        Thread loop = game.thread;
        assertTrue(loop.isAlive());
        game.flashTimer = 100;
        // Twenty frame times let the running loop count the flash down by more than 5.
        Thread.sleep(20 * MainCanvas.FRAME_MS);
        assertTrue(game.flashTimer < 95);

        midlet.pauseApp();
        assertTrue(game.paused);
        int held = game.flashTimer;
        Thread.sleep(10 * MainCanvas.FRAME_MS);
        assertEquals(held, game.flashTimer);

        // A splash built now has its animation on its last frame.
        SplashScreen splash = new SplashScreen(midlet);
        assertEquals(splash.animation.frameCount - 1, splash.animation.frame);
        midlet.startApp();
        assertSame(loop, game.thread);
        Thread.sleep(10 * MainCanvas.FRAME_MS);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        assertTrue(game.flashTimer < held);

        midlet.destroyApp(true);
        loop.join(1000);
        assertFalse(loop.isAlive());
    }
}
