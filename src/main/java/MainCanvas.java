/*
 * Runs a fighting game on a full-screen MIDP canvas. run loops on its own thread, calling tick and
 * then repainting about every 50 ms unless hideNotify has paused it. subState picks the screen,
 * from the mode and fighter menus through the fight to the result screens, and keyPressed moves
 * between them. The constructor loads any saved setup, builds both fighters and the controller,
 * and loads the sprite sets before the first frame. startFight chooses the pair and placeFighters
 * puts them on the stage. paint then draws the stage, fighters, gauges and overlays for whichever
 * screen is current.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.sprite.Geometry;
import app.sprite.SpriteManager;

public class MainCanvas extends Canvas implements Runnable {

    // Screens; the fighters set 2, 5, 8, 9 and 10 themselves at a knockout
    static final int SCREEN_MODE = 0;
    static final int SCREEN_FIGHTER = 1;
    static final int SCREEN_STORY_WON = 2;
    static final int SCREEN_FIGHT = 3;
    static final int SCREEN_NEXT_ROUND = 5;
    static final int SCREEN_STORY_LOST = 8;
    static final int SCREEN_FOE_OUT = 9;
    static final int SCREEN_PLAYER_OUT = 10;

    static final int KEY_UP = -1;
    static final int KEY_DOWN = -2;
    static final int KEY_FIRE = -5;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;

    // The record slot of each fighter, the same slots MonsterAi unlocks
    static final int[] FIGHTER_SLOTS = {0, 1, 3, 4, 5};
    /**
     * The last entry must stay Quit, because keyPressed treats the last index as quitting. Any
     * other index becomes the difficulty, so Tutorial is difficulty 0.
     */
    static final String[] MODES = {"Tutorial", "Story", "Versus", "Hard", "Quit"};
    /**
     * Index 1 returns to the mode menu; index 0 only closes the pause menu.
     */
    static final String[] FIGHT_MENU = {"Continue", "Menu"};
    static final int FRAME_MS = 50;

    /**
     * Static, so stopGame can end the loop without a canvas reference. run exits once it sees
     * false, after the frame in progress.
     */
    static boolean running;

    GameMidlet midlet;
    Thread thread;
    Random random = new Random();
    Player2 fighterOne;
    MonsterAi fighterTwo;
    AiController scenePanel;
    RecordStorage gameSetup;
    Image[] hudImages = new Image[19];

    /**
     * Indexed by record slot, not by menu position; a non-zero entry marks that slot as won in the
     * fighter menu.
     */
    int[] slotUnlocked = new int[6];
    int[] enteredDigits = new int[11];
    boolean spareFlagG;

    int difficulty;
    int charIndex;
    int tutorialIndex;
    int subState = SCREEN_MODE;
    int transitionY;
    int transitionHeight;
    /**
     * Frames left of the white flash; SCREEN_NEXT_ROUND waits for it to reach zero.
     */
    int flashTimer;
    /**
     * Counts fight frames outside the pause menu, and the portrait's slide-in is timed by it.
     */
    int bgScroll;
    int menuIndex;
    boolean inputReady;
    boolean paused;
    boolean inGameMenuOpen;
    String tutorialText = "";
    /**
     * -1 matches no tutorial index, so the first prompt drawn loads its text.
     */
    int tutorialShown = -1;

    public MainCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        gameSetup = new RecordStorage(this);
        // Only an existing store is loaded; otherwise the fields keep their defaults.
        if (gameSetup.exists()) {
            gameSetup.load();
        }
        scenePanel = new AiController(this);
        fighterOne = new Player2(this);
        fighterTwo = new MonsterAi(this);
        // The two fighters differ here only in the byte: 0 for the player, 1 for the opponent.
        fighterOne.allocate(22, (byte) 0);
        fighterTwo.allocate(22, (byte) 1);
        // Sprite codes: 0 the player, 2 the opponent (its own colours on the same frames),
        // 1 and 3 their partners, 10 effects, 11 hit sparks, 12 guard sparks
        SpriteManager.initSprites(7, 0);
        SpriteManager.loadSprite((short) 0, "fighter", 0);
        SpriteManager.loadSpriteSplit((short) 2, "foe", "fighter", 1);
        SpriteManager.loadSprite((short) 1, "partner", 2);
        SpriteManager.loadSprite((short) 3, "partner", 3);
        SpriteManager.loadSprite((short) 10, "effect", 4);
        SpriteManager.loadSprite((short) 11, "spark", 5);
        SpriteManager.loadSprite((short) 12, "spark", 6);
        // One text slot, so only slot 0 exists; paintPrompt draws into it and startFight resets
        // it.
        PagedText.init((byte) 1, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    /**
     * Clears the pause and makes the loop thread only while none exists, so later calls just
     * resume.
     */
    public void startThread() {
        paused = false;
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public static void stopGame() {
        running = false;
    }

    /**
     * The platform calls these when the canvas leaves or returns to the screen. run keeps looping
     * but skips tick and painting while paused.
     */
    public void hideNotify() {
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                tick();
                repaint();
                serviceRepaints();
            }
            // Sleeps the rest of the frame but at least 10 ms. A 20 ms frame sleeps 30, and a 45
            // ms frame sleeps 10 rather than 5.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame of the game's own counters; the fighters step when they are painted
    void tick() {
        if (flashTimer > 0) {
            --flashTimer;
        }
        if (subState == SCREEN_FIGHT && !inGameMenuOpen) {
            Geometry.scroll();
            ++bgScroll;
        } else if (subState == SCREEN_NEXT_ROUND && flashTimer == 0) {
            // The counts are read before initStats and written back after it, so they carry into
            // the next round while the stats are rebuilt.
            byte deaths = fighterOne.deathCount;
            byte respawns = fighterTwo.respawnCount;
            fighterOne.initStats();
            fighterTwo.initStats();
            fighterOne.deathCount = deaths;
            fighterTwo.respawnCount = respawns;
            // placeFighters switches back to SCREEN_FIGHT, so this branch runs once per round
            // break.
            placeFighters();
        } else if (subState == SCREEN_STORY_WON && transitionY > (GameGraphics.SCREEN_HEIGHT - transitionHeight) / 2) {
            transitionY -= 8;
        }
    }

    /**
     * Lower bound inclusive, upper exclusive: randomRange(0, 4) gives 0 to 3. to must exceed from,
     * or nextInt throws IllegalArgumentException.
     */
    public int randomRange(int from, int to) {
        return from + random.nextInt(to - from);
    }

    void startFight() {
        // Adding 1 to 4 modulo 5 never lands back on charIndex, so the foe always differs from the
        // player. For example, charIndex 4 with a roll of 0 gives foe 0, and with a roll of 3
        // gives foe 3.
        int foe = (charIndex + 1 + randomRange(0, 4)) % 5;
        fighterOne.subState = (byte) FIGHTER_SLOTS[charIndex];
        // Each side's partner is the next fighter in the list, wrapping from last to first. The
        // player keeps its own slot in subState, while the foe keeps its own slot in animState and
        // its partner in subState.
        fighterOne.partnerSubState = (byte) FIGHTER_SLOTS[(charIndex + 1) % 5];
        fighterOne.imageName = "face" + FIGHTER_SLOTS[charIndex];
        fighterTwo.animState = (byte) FIGHTER_SLOTS[foe];
        fighterTwo.subState = (byte) FIGHTER_SLOTS[(foe + 1) % 5];
        fighterTwo.imageName = "face" + FIGHTER_SLOTS[foe];
        fighterOne.initStats();
        fighterTwo.initStats();
        // Only the player's score is cleared; the tutorial restarts at entry 0 with text slot 0
        // back at its start.
        fighterOne.score = 0;
        tutorialIndex = 0;
        PagedText.resetState(0);
        placeFighters();
    }

    // Both fighters back on the ground, the view in the middle of the stage
    void placeFighters() {
        // The speed is zeroed so tick does not scroll on. Moving by 120 minus the origin sets the
        // origin to 120, the middle of the 480 stage for a 240 view.
        Geometry.setSpeed(0);
        Geometry.moveX(120 - Geometry.getOriginX());
        fighterOne.reset();
        fighterTwo.reset();
        // Both fighters stand on y 300, the ground line paintStage draws. The foe is flipped. With
        // origin 120, stage x 180 and 300 appear at screen x 60 and 180.
        fighterOne.insertAt(0, 180, 300, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        fighterTwo.insertAt(0, 300, 300, (short) 2, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
        // Pending input and attack state are cleared so nothing from the last round fires in the
        // new one.
        fighterOne.comboStep = 0;
        fighterOne.actionPending = false;
        fighterOne.pendingCommand = 0;
        fighterOne.attackHeld = false;
        fighterTwo.attackState = 0;
        flashTimer = 0;
        inGameMenuOpen = false;
        inputReady = true;
        subState = SCREEN_FIGHT;
    }

    void backToMenu() {
        inputReady = false;
        inGameMenuOpen = false;
        menuIndex = 0;
        subState = SCREEN_MODE;
    }

    /**
     * Wraps both ways. Adding count - 1 instead of subtracting 1 keeps the remainder non-negative,
     * so index 0 of 5 moves up to 4. Any other key, FIRE included, leaves the index unchanged.
     */
    int moveIndex(int index, int keyCode, int count) {
        if (keyCode == KEY_UP) {
            return (index + count - 1) % count;
        } else if (keyCode == KEY_DOWN) {
            return (index + 1) % count;
        }
        return index;
    }

    protected void keyPressed(int keyCode) {
        boolean softKey = keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT;
        switch (subState) {
            case SCREEN_MODE:
                // FIRE never moves the index, so it acts on the item already highlighted.
                menuIndex = moveIndex(menuIndex, keyCode, MODES.length);
                if (keyCode == KEY_FIRE && menuIndex == MODES.length - 1) {
                    midlet.quit();
                } else if (keyCode == KEY_FIRE) {
                    difficulty = menuIndex;
                    subState = SCREEN_FIGHTER;
                }
                break;
            case SCREEN_FIGHTER:
                charIndex = moveIndex(charIndex, keyCode, FIGHTER_SLOTS.length);
                if (keyCode == KEY_FIRE) {
                    startFight();
                } else if (softKey) {
                    backToMenu();
                }
                break;
            case SCREEN_FIGHT:
                // While the pause menu is open, keys go to it and not to the fighter.
                if (inGameMenuOpen) {
                    menuIndex = moveIndex(menuIndex, keyCode, FIGHT_MENU.length);
                    if (keyCode == KEY_FIRE && menuIndex == 1) {
                        backToMenu();
                    } else if (keyCode == KEY_FIRE || softKey) {
                        inGameMenuOpen = false;
                    }
                } else if (softKey) {
                    // A soft key opens the pause menu on Continue; tick stops scrolling while it
                    // is open.
                    menuIndex = 0;
                    inGameMenuOpen = true;
                } else {
                    fighterOne.keyPressed(keyCode);
                }
                break;
            case SCREEN_NEXT_ROUND:
                break;
            default:
                // Every other screen, the result screens among them, returns to the mode menu on
                // FIRE.
                if (keyCode == KEY_FIRE) {
                    backToMenu();
                }
        }
    }

    protected void keyReleased(int keyCode) {
        if (subState == SCREEN_FIGHT && !inGameMenuOpen) {
            // Releases reach the same fighter handler with the code negated, so releasing FIRE
            // (-5) arrives as 5.
            fighterOne.keyPressed(-keyCode);
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT);
        if (subState == SCREEN_MODE) {
            paintMenu(g, "Choose a mode", MODES, menuIndex, 60);
            return;
        }
        if (subState == SCREEN_FIGHTER) {
            String[] names = new String[FIGHTER_SLOTS.length];
            for (int i = 0; i < names.length; i++) {
                // Item i shows the win mark of record slot FIGHTER_SLOTS[i], not of slot i.
                names[i] = "Fighter " + (i + 1) + (slotUnlocked[FIGHTER_SLOTS[i]] != 0 ? " (won)" : "");
            }
            paintMenu(g, "Choose a fighter", names, charIndex, 60);
            return;
        }
        paintStage(g);
        // The foe is painted first so the player is drawn over it. The full clip is set again
        // before the HUD so it is not cut by any clip the fighters left.
        fighterTwo.paint(g);
        fighterOne.paint(g);
        g.setClip(0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT);
        paintHud(g);
        // Blinks two frames on and two off: as flashTimer counts down, values with a remainder of
        // 0 or 1 modulo 4 draw the half-alpha white.
        if (flashTimer > 0 && flashTimer % 4 < 2) {
            g.setColor(0xFFFFFF);
            GameGraphics.fillRectAlpha(g, 0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT, 128);
        }
        if (difficulty == 0 && subState == SCREEN_FIGHT) {
            paintPrompt(g);
        }
        if (inGameMenuOpen) {
            g.setColor(0x000000);
            GameGraphics.fillRectAlpha(g, 40, 110, 160, 90, 192);
            paintMenu(g, "Paused", FIGHT_MENU, menuIndex, 120);
        }
        if (subState == SCREEN_STORY_WON) {
            g.setColor(0x2C48F7);
            g.fillRect(0, transitionY, GameGraphics.SCREEN_WIDTH, transitionHeight);
            GameGraphics.drawOutlinedString(g, "Story complete!", 120, transitionY + 12, Graphics.TOP | Graphics.HCENTER);
            GameGraphics.drawOutlinedString(g, "FIRE: menu", 120, transitionY + 36, Graphics.TOP | Graphics.HCENTER);
        } else if (subState == SCREEN_STORY_LOST || subState == SCREEN_FOE_OUT || subState == SCREEN_PLAYER_OUT) {
            // SCREEN_FOE_OUT reads as the player's win, SCREEN_STORY_LOST as the story loss, and
            // SCREEN_PLAYER_OUT as a plain loss.
            String result = subState == SCREEN_FOE_OUT ? "You win!" : (subState == SCREEN_STORY_LOST ? "Story lost" : "You lose");
            GameGraphics.drawOutlinedString(g, result, 120, 130, Graphics.TOP | Graphics.HCENTER);
            GameGraphics.drawOutlinedString(g, "FIRE: menu", 120, 160, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Items start 30 px below the title, 22 px apart, all centred on x 120.
     */
    void paintMenu(Graphics g, String title, String[] items, int index, int top) {
        GameGraphics.drawOutlinedString(g, title, 120, top, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < items.length; i++) {
            String item = i == index ? "> " + items[i] + " <" : items[i];
            GameGraphics.drawOutlinedString(g, item, 120, top + 30 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Sky, ground and a post every 60 px of the stage, so that the view's scrolling shows
    void paintStage(Graphics g) {
        g.setColor(0x6080C0);
        g.fillRect(0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT);
        g.setColor(0x405030);
        // Nine posts at stage x 0 to 480, each shifted by the view origin and spanning y 250 down
        // to the ground at 300.
        for (int x = 0; x <= 480; x += 60) {
            g.fillRect(Geometry.toScreenX(x) - 2, Geometry.toScreenY(250), 4, 50);
        }
        g.setColor(0x806040);
        g.fillRect(0, Geometry.toScreenY(300), GameGraphics.SCREEN_WIDTH, 20);
    }

    // Energy, power gauge, stocks and score of both fighters; the super move's portrait
    void paintHud(Graphics g) {
        // The player's gauges start at x 4 and the foe's at 136, each 100 px wide. The foe passes
        // stamina where the player passes energy.
        paintGauges(g, 4, fighterOne.energy, fighterOne.energyCap, fighterOne.getPieces(0));
        paintGauges(g, 136, fighterTwo.stamina, fighterTwo.maxStamina, fighterTwo.getPieces(0));
        GameGraphics.drawOutlinedString(g, String.valueOf(fighterOne.score), 120, 22, Graphics.TOP | Graphics.HCENTER);
        // Shown while piece 10 of either fighter equals 1. Its x grows 16 px per bgScroll frame
        // from off the left edge and stops at 20.
        if (hudImages[18] != null && (fighterOne.getPieces(0)[10] == 1 || fighterTwo.getPieces(0)[10] == 1)) {
            int x = bgScroll * 16 - hudImages[18].getWidth();
            g.drawImage(hudImages[18], x < 20 ? x : 20, 90, 0);
        }
    }

    void paintGauges(Graphics g, int x, int energy, int energyCap, short[] state) {
        g.setColor(0x400000);
        g.fillRect(x, 4, 100, 8);
        g.setColor(0xFFFFFF);
        // Energy and its cap scale against 78 onto the 100 px bar, so 39 fills 50 px; negative
        // values draw nothing. The cap is drawn in white behind the red energy.
        g.fillRect(x, 4, Math.max(0, energyCap) * 100 / 78, 8);
        g.setColor(0xE02020);
        g.fillRect(x, 4, Math.max(0, energy) * 100 / 78, 8);
        g.setColor(0x202060);
        g.fillRect(x, 14, 100, 4);
        g.setColor(0x40C0FF);
        // The power bar shows state[4] out of state[5], so 3 of 6 fills 50 px. state[6] sets how
        // many 6 px squares are drawn, 8 px apart.
        g.fillRect(x, 14, state[4] * 100 / state[5], 4);
        g.setColor(0xFFE000);
        for (int i = 0; i < state[6]; i++) {
            g.fillRect(x + i * 8, 20, 6, 6);
        }
    }

    void paintPrompt(Graphics g) {
        // The resource is read only when the tutorial index changes, not every frame. A failed
        // read shows an empty prompt.
        if (tutorialShown != tutorialIndex) {
            tutorialShown = tutorialIndex;
            try {
                ResourceReader reader = new ResourceReader("/text/tutorial.dat");
                tutorialText = reader.readStringAt(tutorialIndex);
                reader.close();
            } catch (IOException e) {
                tutorialText = "";
            }
        }
        // Draws in a 224 by 48 box at 8,40 with 16 px rows, then sets the full clip again for
        // later drawing.
        PagedText.drawString(0, g, tutorialText, 8, 40, 224, 48, 16, 0xFFFFFF, false);
        g.setClip(0, 0, GameGraphics.SCREEN_WIDTH, GameGraphics.SCREEN_HEIGHT);
    }
}
