/*
 * Checks the text and drawing helpers of PagedText and GameGraphics by drawing onto the screen
 * image inherited from GameTest and reading its pixels back, with white as the empty colour. Most
 * tests draw through the screen's own Graphics. Where MicroEmulator's blending or anchoring
 * differs from MIDP, they draw through Device instead. PagedText keeps paging state per text slot,
 * so the paging tests call init first. The last test drives game.startFight and the shared
 * Geometry view. The helpers at the end build solid tiles and a digit strip, count pixels, read
 * digits back and check outlines.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.sprite.Geometry;

import static org.junit.Assert.*;
import org.junit.Test;

// The drawing helpers of PagedText and GameGraphics that the game itself does not call yet
public class DrawingHelpersTest extends GameTest {
    /**
     * The same small system font the game passes to PagedText.init, so measured widths match.
     */
    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int WHITE = 0xFFFFFF;
    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;
    /**
     * Row height given to every drawString here; boxes two rows high are 2 * LINE.
     */
    static final int LINE = 12;

    // Five rows, four of them broken by #r and the last wrapped at the width of four M's; row 1 in red
    static final String TEXT = "#RMM#n#rMM#rMM#rMMMMMM";
    /**
     * Each M is counted one pixel wider than its glyph, the spacing the helper adds. Exactly four
     * M's then fit a row, and the trailing six split four and two.
     */
    static final int TEXT_W = 4 * (FONT.charWidth('M') + 1);

    @Test
    public void pagesThroughFormattedText() {
        PagedText.init((byte) 2, FONT);
        Graphics g = screen.getGraphics();
        // Two rows a page: TEXT in 3 pages on string 1, and 4 rows in 2 pages on string 0
        PagedText.drawString(0, g, "M#rM#rM#rM", 150, 10, TEXT_W, 2 * LINE, LINE, 0x000000, false);
        PagedText.drawString(1, g, TEXT, 10, 10, TEXT_W, 2 * LINE, LINE, 0x000000, false);
        // Five rows at two per page round up to three pages, and a fresh draw sets the current
        // page to 1.
        assertEquals(5, PagedText.getMaxRow(1));
        assertEquals(3, PagedText.getMaxPage(1));
        assertEquals(1, PagedText.getNowPage(1));
        // The first row band, y 10 to 21, holds red, while the second holds black and no red, so
        // the colour does not carry into row 2.
        assertTrue(count(RED, 10, 10, TEXT_W, LINE) > 0);
        assertEquals(0, count(RED, 10, 10 + LINE, TEXT_W, LINE));
        assertTrue(count(0x000000, 10, 10 + LINE, TEXT_W, LINE) > 0);

        assertFalse(PagedText.hasPreviousPage(1));
        assertTrue(PagedText.hasNextPage(1));
        PagedText.nextPage(1);
        assertEquals(2, PagedText.getNowPage(1));
        // Page 2 starts at row 3, so the red row 1 is out of the box
        clear();
        PagedText.drawString(1, g, TEXT, 10, 10, TEXT_W, 2 * LINE, LINE, 0x000000, false);
        assertEquals(0, count(RED, 0, 0, 240, 320));
        assertTrue(count(0x000000, 10, 10, TEXT_W, LINE) > 0);
        PagedText.nextPage(1);
        assertFalse(PagedText.hasNextPage(1));
        // nextPage on the last page wraps back to page 1.
        PagedText.nextPage(1);
        assertEquals(1, PagedText.getNowPage(1));

        // Back from page 1 to the last page: row 5 of 5, and row 3 of 4
        PagedText.previousPage(1);
        assertEquals(3, PagedText.getNowPage(1));
        assertEquals(4, PagedText.getNowRow(1));
        PagedText.previousPage(0);
        assertEquals(2, PagedText.getNowPage(0));
        assertEquals(2, PagedText.getNowRow(0));
        assertFalse(PagedText.hasNextPage(0));
        assertTrue(PagedText.hasPreviousPage(1));
        PagedText.previousPage(1);
        assertEquals(2, PagedText.getNowPage(1));
        // advancePage moves on and returns false while a page follows, and returns true without
        // moving on the last page. Here 2 goes to 3 with false, then 3 stays 3 with true.
        assertFalse(PagedText.advancePage(1));
        assertEquals(3, PagedText.getNowPage(1));
        assertTrue(PagedText.advancePage(1));
        assertEquals(3, PagedText.getNowPage(1));

        // resetState clears one slot only, leaving slot 0 on page 2; resetAll clears every slot.
        PagedText.resetState(1);
        assertEquals(0, PagedText.getNowPage(1));
        assertEquals(2, PagedText.getNowPage(0));
        PagedText.resetAll();
        assertEquals(0, PagedText.getNowPage(0));

        // A marker that ends the text is drawn as a character
        clear();
        PagedText.drawString(0, g, "M#", 10, 10, TEXT_W, 2 * LINE, LINE, 0x000000, false);
        assertEquals(1, PagedText.getMaxRow(0));
        // The # sits one pixel past the M, starting at 10 + charWidth('M') + 1.
        assertTrue(count(0x000000, 11 + FONT.charWidth('M'), 10, FONT.charWidth('#'), LINE) > 0);
    }

    @Test
    public void scrollsMovingTextAndWraps() {
        PagedText.init((byte) 2, FONT);
        Graphics g = screen.getGraphics();
        PagedText.drawMoveString(1, g, "MM", 10, 10, TEXT_W, 2 * LINE, LINE, 0x000000, -5, 2);
        assertTrue(count(0x000000, 10, 10, TEXT_W, LINE) > 0);
        // Still for delayAddLoop + 1 calls, then by speed; past the top it restarts below the box, and back
        int[] speeds = {-5, -5, -5, -5, -5, 7};
        int[] offsets = {0, 0, -5, -10, 2 * LINE, -LINE};
        for (int i = 0; i < speeds.length; i++) {
            PagedText.drawMoveString(1, g, "MM", 10, 10, TEXT_W, 2 * LINE, LINE, 0x000000, speeds[i], 2);
            assertEquals("call " + (i + 2), offsets[i], PagedText.getOffset(1));
        }
    }

    @Test
    public void drawsDigitsFromStrip() {
        Image strip = digitStrip();
        Graphics g = screen.getGraphics();
        // After the value come x 20, the row's y, 4 by 5 cells, 5 positions, and whether to pad
        // with zeros.
        PagedText.drawNumber(g, strip, 305, 20, 10, 4, 5, 5, true);
        PagedText.drawNumber(g, strip, 305, 20, 20, 4, 5, 5, false);
        PagedText.drawNumber(g, strip, 0, 20, 30, 4, 5, 5, false);
        // Right-aligned: the last cell ends at fx + position * cellW
        assertEquals("00305", readDigits(20 + 5 * 4, 10, 4, 5));
        assertEquals("  305", readDigits(20 + 5 * 4, 20, 4, 5));
        // Unpadded, the leading positions stay white, and 0 still draws a single digit.
        assertEquals("    0", readDigits(20 + 5 * 4, 30, 4, 5));

        // GameGraphics.drawNumber is the same helper
        int[] numbers = {0, 305, 99999};
        for (int i = 0; i < numbers.length; i++) {
            for (int zeros = 0; zeros < 2; zeros++) {
                Image mine = Image.createImage(40, 5);
                Image theirs = Image.createImage(40, 5);
                PagedText.drawNumber(mine.getGraphics(), strip, numbers[i], 10, 0, 4, 5, 5, zeros == 1);
                GameGraphics.drawNumber(theirs.getGraphics(), strip, numbers[i], 10, 0, 4, 5, 5, zeros == 1);
                assertArrayEquals("" + numbers[i], pixels(mine), pixels(theirs));
            }
        }
    }

    @Test
    public void outlinesStrings() {
        Graphics g = screen.getGraphics();
        PagedText.drawOutlinedString(g, "M", 20, 20, RED, BLUE, 0);
        assertOutlined(RED, BLUE, 0, 0, 240, 320);

        g.setColor(0x808080);
        g.fillRect(100, 100, 40, 40);
        // The 1 by 1 clip at the origin does not cover the grey square, yet the white text with
        // its black outline is expected inside it. So GameGraphics.drawOutlinedString is not
        // limited by the caller's clip.
        g.setClip(0, 0, 1, 1);
        GameGraphics.drawOutlinedString(g, "M", 110, 110, 0);
        assertOutlined(WHITE, 0x000000, 100, 100, 40, 40);
    }

    @Test
    public void drawsArrowsPointingTheirWay() {
        Graphics g = screen.getGraphics();
        PagedText.drawArrowUp(g, 10, 10, RED, BLUE, 4);
        PagedText.drawArrowDown(g, 30, 10, RED, BLUE, 4);
        PagedText.drawArrowLeft(g, 50, 10, RED, BLUE, 4);
        PagedText.drawArrowRight(g, 70, 10, RED, BLUE, 4);
        // Size 4 gives triangles 9 px across. Row i of the up arrow has 2i + 1 drawn pixels,
        // widest at base row 4, and the down arrow mirrors it. The left and right arrows do the
        // same by columns.
        for (int i = 0; i <= 4; i++) {
            assertEquals("up row " + i, 2 * i + 1, count(-1, 10, 10 + i, 9, 1));
            assertEquals("down row " + i, 9 - 2 * i, count(-1, 30, 10 + i, 9, 1));
            assertEquals("left column " + i, 2 * i + 1, count(-1, 50 + i, 10, 1, 9));
            assertEquals("right column " + i, 9 - 2 * i, count(-1, 70 + i, 10, 1, 9));
        }
        // Tips and edges are the blue outline, and the inside is red. In row 2 of the up arrow, x
        // 12 to 16, the middle (14,12) is red and the end (16,12) is blue.
        assertEquals(BLUE, pixel(14, 10));
        assertEquals(BLUE, pixel(34, 14));
        assertEquals(BLUE, pixel(50, 14));
        assertEquals(BLUE, pixel(74, 14));
        assertEquals(RED, pixel(14, 12));
        assertEquals(BLUE, pixel(16, 12));
    }

    @Test
    public void fillsRectWithAlphaInsideClip() {
        Graphics g = new Device(screen);
        g.setColor(0x000000);
        // Alpha 0 leaves the white. Black at 128 over white gives (255 * 127) / 255 = 127, so
        // 0x7F7F7F, over x and y 10 to 29.
        GameGraphics.fillRectAlpha(g, 10, 10, 20, 20, 0);
        assertEquals(WHITE, pixel(15, 15));
        GameGraphics.fillRectAlpha(g, 10, 10, 20, 20, 128);
        assertEquals(0x7F7F7F, pixel(10, 10));
        assertEquals(0x7F7F7F, pixel(29, 29));
        assertEquals(WHITE, pixel(30, 29));

        // The rectangle reaches past the clip on the left and bottom. Device.drawRGB ignores the
        // clip, yet the blend stays inside 0..59 by 0..49, so fillRectAlpha cuts to the clip
        // itself.
        g.setClip(0, 0, 60, 50);
        GameGraphics.fillRectAlpha(g, -5, 40, 100, 100, 128);
        assertEquals(0x7F7F7F, pixel(0, 49));
        assertEquals(0x7F7F7F, pixel(59, 40));
        assertEquals(WHITE, pixel(60, 45));
        assertEquals(WHITE, pixel(30, 50));

        // fillArray must set exactly the first n entries, for each n from 1 to 20, and leave index
        // n at 0.
        for (int n = 1; n <= 20; n++) {
            int[] array = new int[n + 1];
            GameGraphics.fillArray(array, n, 7);
            for (int i = 0; i < n; i++) {
                assertEquals(n + ": " + i, 7, array[i]);
            }
            assertEquals(0, array[n]);
        }
    }

    @Test
    public void drawsImageRegionWithAlpha() {
        int[] argb = {0xFF00FF00, 0xFFFF0000, 0x00000000, 0xFF00FF00, 0x800000FF, 0xFFFF0000};
        Image image = Image.createRGBImage(argb, 3, 2, true);
        // Draws the 2 by 2 region from column 1 of the 3 by 2 image at alpha 128. Opaque red gives
        // 0xFF7F7F, and the transparent pixel leaves white. The blue's own 0x80 combines with 128
        // to 64, so red and green come out as (255 * 191) / 255 = 191, giving 0xBFBFFF.
        GameGraphics.drawImageWithAlpha(new Device(screen), image, 50, 60, 1, 0, 2, 2, 0, 0, 128);
        assertEquals(0xFF7F7F, pixel(50, 60));
        assertEquals(WHITE, pixel(51, 60));
        assertEquals(0xBFBFFF, pixel(50, 61));
        assertEquals(0xFF7F7F, pixel(51, 61));
    }

    @Test
    public void framesAndPanelsPutCornersAtCorners() {
        Image[] tiles = new Image[8];
        for (int i = 0; i < 8; i++) {
            tiles[i] = tile(0x100000 * (i + 1));
        }
        // The frame spans x 20 to 115 and y 20 to 83. The expected colours place the tiles as
        // top-left, top-right, bottom-left and bottom-right corners, then the left, right, bottom
        // and top edges.
        GameGraphics.drawFrameBorder(new Device(screen), 0, 20, 20, 96, 64, tiles[0], tiles[1], tiles[2], tiles[3],
                tiles[4], tiles[5], tiles[6], tiles[7]);
        assertEquals(0x100000, pixel(20, 20));
        assertEquals(0x200000, pixel(115, 20));
        assertEquals(0x300000, pixel(20, 83));
        assertEquals(0x400000, pixel(115, 83));
        assertEquals(0x500000, pixel(20, 50));
        assertEquals(0x600000, pixel(115, 50));
        assertEquals(0x700000, pixel(60, 83));
        assertEquals(0x800000, pixel(60, 20));
        assertEquals(0xACB7FB, pixel(60, 50)); // 0x2C48F7 at alpha 100 over white

        Image corner = tile(0x100000);
        Graphics g = corner.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 1, 1);
        clear();
        // The corner tile is red only at its top-left pixel. Exactly four red pixels, 6 px in from
        // the left and right sides on the top and bottom edges, show the corner drawn facing each
        // corner of the panel.
        GameGraphics.drawPanel(new Device(screen), BLUE, 20, 120, 96, 64, tiles[4], corner);
        assertEquals(RED, pixel(26, 120));
        assertEquals(RED, pixel(109, 120));
        assertEquals(RED, pixel(26, 183));
        assertEquals(RED, pixel(109, 183));
        assertEquals(4, count(RED, 0, 0, 240, 320));
        assertEquals(BLUE, pixel(68, 152));
    }

    @Test
    public void rippleRunsSevenFramesWhileAnimating() {
        Graphics g = screen.getGraphics();
        // drawRipple takes stage x, so origin + 120 places it at the middle of the screen.
        int x = Geometry.getOriginX() + 120;
        GameGraphics.animating = false;
        GameGraphics.animFrame = 0;
        GameGraphics.drawRipple(g, x, 200);
        assertEquals(0, count(0xFFF83B, 0, 0, 240, 320));
        // While animating, each call draws in 0xFFF83B and advances animFrame. The seventh call
        // wraps it to 0 and clears animating, so the next call draws nothing.
        GameGraphics.animating = true;
        for (int i = 1; i <= 7; i++) {
            clear();
            GameGraphics.drawRipple(g, x, 200);
            assertTrue("frame " + i, count(0xFFF83B, 0, 0, 240, 320) > 0);
            assertEquals(i < 7, GameGraphics.animating);
            assertEquals(i % 7, GameGraphics.animFrame);
        }
        clear();
        GameGraphics.drawRipple(g, x, 200);
        assertEquals(0, count(0xFFF83B, 0, 0, 240, 320));
    }

    @Test
    public void steerPlayerScrollsViewTowardsFighter() {
        game.startFight();
        Player2 fighter = game.fighterOne;
        // The setPosX values below subtract this sum to aim the fighter at a chosen x.
        int box = fighter.getBoxX(0) + fighter.getBoxOffset(0);
        assertEquals(120, Geometry.getOriginX());
        fighter.setPosX(0, 120 + GameGraphics.maxX + 50 - box);
        GameGraphics.steerPlayer(fighter, 0);
        // 50 px past maxX moves the view only 8 px, and 3 px past moves it 3, so each step follows
        // the overshoot by at most 8.
        assertEquals(128, Geometry.getOriginX());
        fighter.setPosX(0, 128 + GameGraphics.maxX + 3 - box);
        GameGraphics.steerPlayer(fighter, 0);
        assertEquals(131, Geometry.getOriginX());
        fighter.setPosX(0, 131 + GameGraphics.targetX - 50);
        GameGraphics.steerPlayer(fighter, 0);
        // A fighter 50 px left of targetX pulls the view back by 8.
        assertEquals(123, Geometry.getOriginX());
        fighter.setPosX(0, 600);
        for (int i = 0; i < 30; i++) {
            GameGraphics.steerPlayer(fighter, 0);
        }
        // Far to the right, 30 steps stop at 240, the largest origin for a 240-wide view on the
        // 480 stage.
        assertEquals(240, Geometry.getOriginX());
    }

    // Draws as MIDP says where MicroEmulator does not: drawRGB blends by alpha (MicroEmulator copies the pixels
    // and, as it does, this ignores the clip), and drawRegion anchors at the right or bottom edge (MicroEmulator
    // is a pixel off)
    static class Device extends Graphics {
        /**
         * All drawing lands in image through g, and drawRGB reads the current pixels back from it
         * to blend.
         */
        final Image image;
        final Graphics g;

        Device(Image image) {
            this.image = image;
            g = image.getGraphics();
        }

        /**
         * Blends each channel as (src * a + dst * (255 - a)) / 255, with a from the source's top
         * byte, or 255 when alpha is off. For example, black at 128 over white gives 127. The
         * result is written opaque.
         */
        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
            int[] out = new int[w * h];
            image.getRGB(out, 0, w, x, y, w, h);
            for (int i = 0; i < out.length; i++) {
                int argb = rgb[offset + i / w * scan + i % w];
                int a = alpha ? argb >>> 24 : 255;
                int mixed = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    mixed |= ((argb >> shift & 0xFF) * a + (out[i] >> shift & 0xFF) * (255 - a)) / 255 << shift;
                }
                out[i] = mixed;
            }
            g.drawRGB(out, 0, w, x, y, w, h, false);
        }

        public void drawRegion(Image img, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
            // In Sprite's constant order, transforms from TRANS_MIRROR_ROT270 up swap width and
            // height. A right or bottom anchor therefore subtracts the turned size before drawing
            // at top-left.
            boolean turned = transform >= Sprite.TRANS_MIRROR_ROT270;
            x -= (anchor & Graphics.RIGHT) != 0 ? (turned ? h : w) : 0;
            y -= (anchor & Graphics.BOTTOM) != 0 ? (turned ? w : h) : 0;
            g.drawRegion(img, xSrc, ySrc, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public int getColor() {
            return g.getColor();
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public int getClipX() {
            return g.getClipX();
        }

        public int getClipY() {
            return g.getClipY();
        }

        public int getClipWidth() {
            return g.getClipWidth();
        }

        public int getClipHeight() {
            return g.getClipHeight();
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            g.drawImage(img, x, y, anchor);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }
    }

    Image tile(int colour) {
        Image tile = Image.createImage(16, 16);
        Graphics g = tile.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 16, 16);
        return tile;
    }

    // Ten 4x5 cells, digit d in colour 0x101010 * (d + 1)
    Image digitStrip() {
        Image strip = Image.createImage(40, 5);
        Graphics g = strip.getGraphics();
        for (int d = 0; d < 10; d++) {
            g.setColor(0x101010 * (d + 1));
            g.fillRect(d * 4, 0, 4, 5);
        }
        return strip;
    }

    // The digits of the cells ending at right, each cell w wide and 1 px apart; blank where nothing is drawn
    String readDigits(int right, int y, int w, int cells) {
        String digits = "";
        for (int i = cells - 1; i >= 0; i--) {
            // Samples the middle of each cell, 2 px down, stepping left by w + 1. White reads as
            // blank, and any other colour as colour / 0x101010 - 1, so 0x404040 reads 3.
            int colour = pixel(right - w - i * (w + 1) + w / 2, y + 2);
            digits += colour == WHITE ? " " : String.valueOf(colour / 0x101010 - 1);
        }
        return digits;
    }

    int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    // Pixels of the colour in the area; colour -1 counts all that are not white
    int count(int colour, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                int p = pixel(i, j);
                n += (colour == -1 ? p != WHITE : p == colour) ? 1 : 0;
            }
        }
        return n;
    }

    // The first pixel of the colour in the area (row by row) has the outline left of and above it, the last one
    // right of and below it
    void assertOutlined(int colour, int outline, int x, int y, int w, int h) {
        int[] first = null;
        int[] last = null;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (pixel(i, j) == colour) {
                    last = new int[] {i, j};
                    first = first == null ? last : first;
                }
            }
        }
        assertNotNull(first);
        assertEquals(outline, pixel(first[0] - 1, first[1]));
        assertEquals(outline, pixel(first[0], first[1] - 1));
        assertEquals(outline, pixel(last[0] + 1, last[1]));
        assertEquals(outline, pixel(last[0], last[1] + 1));
    }

    /**
     * White is the empty colour that count and readDigits compare against.
     */
    void clear() {
        Graphics g = screen.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, 240, 320);
    }
}
