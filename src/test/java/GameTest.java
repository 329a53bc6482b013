import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.runner.RunWith;

// Base of the tests: the running game, with its loop held so that each test steps it by hand.
@RunWith(HostRunner.class)
public abstract class GameTest {
    static GameMidlet midlet;
    MainCanvas game;
    Image screen = Image.createImage(240, 320);

    @Before
    public void holdLoop() throws InterruptedException {
        game = midlet.canvas;
        game.paused = true;
        Thread.sleep(3 * MainCanvas.FRAME_MS);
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

    void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
