package app.sprite;

// The view onto the stage: a screen-sized window that scrolls along the 480-wide stage.
public class Geometry {
  private static final int STAGE_WIDTH = 480;
  private static final int STAGE_HEIGHT = 320;
  private static final int WIDTH = 240;
  private static final int HEIGHT = 320;
  private static int originX = 0;
  private static int originY = 0;
  private static int speed = 0;

  public static short toScreenX(int x) {
    return (short)(x - originX);
  }

  public static short toScreenY(int y) {
    return (short)(y - originY);
  }

  public static int getOriginX() {
    return originX;
  }

  public static int getWidth() {
    return WIDTH;
  }

  public static int getHeight() {
    return HEIGHT;
  }

  public static void moveX(int dx) {
    originX = clamp(originX + dx, STAGE_WIDTH - WIDTH);
  }

  public static void moveY(int dy) {
    originY = clamp(originY + dy, STAGE_HEIGHT - HEIGHT);
  }

  public static void setSpeed(int s) {
    speed = s;
  }

  // Called once a frame: moves the view by the speed the player's step set.
  public static void scroll() {
    moveX(speed);
  }

  private static int clamp(int value, int max) {
    return value < 0 ? 0 : (value > max ? max : value);
  }
}
