/*
 * Loads a sprite animation from resources, shows itself full-screen and plays the animation inside
 * the constructor, so the caller blocks until playback ends. paint clears to black and draws the
 * current frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// The splash that startApp shows: plays its animation once, then startApp shows the game.
public class SplashScreen extends Canvas {
    SpriteAnimation animation = new SpriteAnimation();

    public SplashScreen(GameMidlet midlet) {
        setFullScreenMode(true);
        try {
            animation.loadImages("/splash/splash", 2);
            animation.load("/splash/splash.ani");
        } catch (IOException e) {
            e.printStackTrace();
            // If loading fails, the canvas is never shown and nothing plays.
            return;
        }
        Display.getDisplay(midlet).setCurrent(this);
        // The first frame is drawn before nextFrame is first called, and serviceRepaints finishes
        // each draw before the 150 ms pause.
        do {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
        } while (!animation.nextFrame());
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        animation.paint(g, 0, 0);
    }
}
