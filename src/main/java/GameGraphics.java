import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.sprite.Geometry;
import app.sprite.SpriteTable;

public class GameGraphics {

    // =========================================================
    // HẰNG SỐ CĂN CHỈNH TEXT
    // =========================================================
    /** Căn theo trục ngang (giữa chiều rộng) */
    public static final int ANCHOR_HCENTER = 1;
    /** Căn theo trục dọc (giữa chiều cao) */
    public static final int ANCHOR_VCENTER = 2;
    /** Căn hai bên trái */
    public static final int ANCHOR_LEFT = 4;
    /** Căn hai bên phải */
    public static final int ANCHOR_RIGHT = 8;
    /** Căn hai bên trên */
    public static final int ANCHOR_TOP = 16;
    /** Căn hai bên dưới */
    public static final int ANCHOR_BOTTOM = 32;

    // =========================================================
    // HẰNG SỐ KÍCH THƯỚC MÀN HÌNH
    // =========================================================
    /** Chiều rộng màn hình (px) */
    static final int SCREEN_WIDTH = 240;
    /** Chiều cao màn hình (px) */
    static final int SCREEN_HEIGHT = 320;
    /** Ngưỡng kiểm tra vượt ranh giới đối tượng theo trục Y */
    static final int TURN_LIMIT = 300;

    // =========================================================
    // BIẾN GIỚI HẠN KHUNG NHÌN VÀ HOẠT ẢNH SÓNG (RIPPLE)
    // =========================================================
    /** Biên phải theo trục X */
    static int maxX = 240;
    /** Biên trái theo trục X */
    static int targetX = 10;
    /** Biên dưới theo trục Y */
    static int maxY = 150;
    /** Biên trên theo trục Y */
    static int targetY = 130;
    /** Cờ cho biết có đang chạy hoạt ảnh sóng hay không */
    static boolean animating = false;
    /** Chỉ số khung hiện tại của hoạt ảnh sóng */
    static byte animFrame = 0;

    // Dữ liệu khung hoạt ảnh sóng (các phần tử: x, y, bán kính, góc bắt đầu, góc chu vi)
    public static short[][] RIPPLE_DATA = {
        { -27, -71, 82, -70, 5, -35, -38, 70, -48, 3, -6, 31, 47, -12, 4, -29, 81, 103, 80, 6, 64, 79, 50, 118, 6, 81, 56, 50, 156, 6, 60, 20, 35, -98, 6 },
        { 82, 17, 77, 176, 2, 14, -67, 80, 264, 5, -82, -13, 88, 349, 2, -34, 77, 92, 66, 2 },
        { -88, 6, 91, 4, 2, 15, 70, 42, 32, 10, 78, 43, 43, 179, 10, 61, 14, 43, 236, 9, 52, 43, 30, 256, 26, 72, 70, 30, 113, 26, 69, 57, 30, 133, 26, 44, 58, 22, 312, 53 },
        { -1, 5, 100, 121, 9, 42, 52, 36, 21, 29, 40, 61, 36, 21, 29, 40, 48, 36, 320, 29, 9, -2, 68, 276, 12, -54, 40, 83, 30, 2, -45, 44, 73, 25, 2 },
        { 22, 10, 73, 25, 9, 42, 39, 52, 347, 7, 13, 17, 80, 293, 11, -13, -11, 100, 213, 15, -14, -12, 101, 136, 3, 61, 51, 26, 75, 7 },
        { 23, 20, 66, 53, 3, 14, -1, 82, 29, 2, 14, 9, 78, 4, 2, 3, 7, 87, -57, 2, -21, -34, 117, 224, 4, -8, -14, 100, 212, 2, -10, -9, 105, 132, 2 },
        { 0, 38, 62, 217, 2, -15, 32, 79, 228, 1, 13, 28, 79, 313, 1, 58, 23, 57, 10, 1, 62, 13, 56, 33, 1, -13, -22, 100, 54, 4 }
    };


    /**
     * Vẽ chuỗi có viền (outline) bằng cách vẽ 4 hướng lệch pixel màu đen rồi
     * vẽ lần cuối bằng màu trắng ở chính giữa.
     * @param g     đối tượng Graphics
     * @param text  nội dung chuỗi
     * @param x     tọa độ X căn theo anchor
     * @param y     tọa độ Y căn theo anchor
     * @param anchor kiểu căn chỉnh (LEFT/RIGHT/HCENTER/TOP/BOTTOM/VCENTER)
     */
    static void drawOutlinedString(Graphics g, String text, int x, int y,
            int anchor) {
        // The clip is reset to the full 240x320 screen first, so a clip left by earlier drawing
        // cannot cut off the outline. The method leaves the colour set to white.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x000000);
        // Viền 4 hướng
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // Màu chữ chính
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Vẽ một số từng chữ số bằng ảnh sprite số (mỗi chữ số rộng `digitWidth`).
     * @param g           đối tượng Graphics
     * @param img         ảnh chứa các chữ số (10 chữ số liên tiếp theo x)
     * @param number      số cần vẽ
     * @param x           tọa độ X bắt đầu (trái)
     * @param y           tọa độ Y bắt đầu (trên)
     * @param digitWidth  chiều rộng mỗi chữ số trong ảnh
     * @param digitHeight chiều cao mỗi chữ số trong ảnh
     * @param numLen      số chữ số tối đa cần hiển thị
     * @param rightAnchor nếu true: vẽ đủ numLen chữ số (kể cả số 0 ở đầu), ngược lại: chỉ vẽ các chữ số có nghĩa
     */
    static void drawNumber(Graphics g, Image img, int number, int x, int y,
            int digitWidth, int digitHeight, int numLen, boolean rightAnchor) {
        int factor = 1;
        byte currentDigit = 0;
        for (int i = 0; i < numLen; i++) {
            // A digit is taken only while factor fits in number. Otherwise currentDigit stays at
            // 0, so higher places come out as leading zeros. A negative number never passes this
            // test.
            if (number >= factor) {
                currentDigit = (byte) ((number / factor) % 10);
            }
            // Slot i is drawn at x + (numLen-1-i)*digitWidth - i, so each slot is 1px further left
            // and neighbours overlap by 1px. The image is shifted left by digit*digitWidth so that
            // only that digit falls inside the clip. Example: number 305, numLen 4, width 10, x 0,
            // rightAnchor false gives '5' at 30, '0' at 19, '3' at 8, and nothing for the
            // thousands.
            if (rightAnchor) {
                g.setClip(x + (numLen - 1 - i) * digitWidth - i, y,
                        digitWidth, digitHeight);
                g.drawImage(img, x + (numLen - 1 - i) * digitWidth
                        - currentDigit * digitWidth - i, y, 0);
            } else if (factor <= number || (number == 0 && i == 0)) {
                g.setClip(x + (numLen - 1 - i) * digitWidth - i, y,
                        digitWidth, digitHeight);
                g.drawImage(img, x + (numLen - 1 - i) * digitWidth
                        - currentDigit * digitWidth - i, y, 0);
            }
            factor *= 10;
            // The digit is cleared so that a place above the number's length draws as 0 when
            // rightAnchor is true.
            currentDigit = 0;
        }
    }


    /**
     * Gọi Geometry.moveX/moveY để giữ đối tượng trong vùng giới hạn
     * (targetX..maxX, targetY..maxY); bước mặc định 8 theo X, 4 theo Y.
     * @param spriteAr tập (mảng) đối tượng sprite
     * @param index    chỉ số đối tượng
     */
    public static void steerPlayer(SpriteTable spriteAr, int index) {
        short posX = Geometry.toScreenX(spriteAr.getPosX(index));
        short posY = Geometry.toScreenY(spriteAr.getPosY(index));

        int stepX = (spriteAr.getDeltaX(index) == 0) ? 8 : Math.abs(spriteAr
                .getDeltaX(index));
        int stepY = (spriteAr.getDeltaY(index) == 0) ? 4 : Math.abs(spriteAr
                .getDeltaY(index));

        byte dx = spriteAr.getBoxX(index);
        byte dy = spriteAr.getBoxY(index);
        byte dw = spriteAr.getBoxOffset(index);
        byte dh = spriteAr.getBoxHeight(index);

        // The right edge is posX+dx+dw. The step is capped at the overshoot. Example: maxX 240,
        // edge 250, step 8 gives moveX(8); an edge of 242 then gives moveX(2). The left test uses
        // posX alone, and being inside both bounds gives moveX(0).
        if (posX + dx + dw > maxX && Math.abs(posX + dx + dw - maxX) > stepX) {
            Geometry.moveX(stepX);
        } else if (posX + dx + dw > maxX
                && Math.abs(posX + dx + dw - maxX) <= stepX) {
            Geometry.moveX(Math.abs(posX + dx + dw - maxX));
        } else if (posX < targetX && Math.abs(posX - targetX) > stepX) {
            Geometry.moveX(-stepX);
        } else if (posX < targetX && Math.abs(posX - targetX) <= stepX) {
            Geometry.moveX(-Math.abs(posX - targetX));
        } else {
            Geometry.moveX(0);
        }

        // The bottom is compared as posY+dy+dh and the top as posY+dy. The step is capped the same
        // way as on the X axis.
        if (posY + dy + dh > maxY && Math.abs(posY + dy + dh - maxY) > stepY) {
            Geometry.moveY(stepY);
        } else if (posY + dy + dh > maxY
                && Math.abs(posY + dy + dh - maxY) <= stepY) {
            Geometry.moveY(Math.abs(posY + dy + dh - maxY));
        } else if (posY + dy < targetY && Math.abs(posY + dy - targetY) > stepY) {
            Geometry.moveY(-stepY);
        } else if (posY + dy < targetY && Math.abs(posY + dy - targetY) <= stepY) {
            Geometry.moveY(-Math.abs(posY + dy - targetY));
        } else {
            Geometry.moveY(0);
        }
    }

    /**
     * Giống steerPlayer nhưng bước mặc định theo X là 4.
     * @param spriteAr tập (mảng) đối tượng sprite
     * @param index    chỉ số đối tượng
     */
    public static void steerEnemy(SpriteTable spriteAr, int index) {
        short posX = Geometry.toScreenX(spriteAr.getPosX(index));
        short posY = Geometry.toScreenY(spriteAr.getPosY(index));

        int stepX = spriteAr.getDeltaX(index) == 0 ? 4 : Math.abs(spriteAr
                .getDeltaX(index));
        int stepY = spriteAr.getDeltaY(index) == 0 ? 4 : Math.abs(spriteAr
                .getDeltaY(index));

        byte dx = spriteAr.getBoxX(index);
        byte dy = spriteAr.getBoxY(index);
        byte dw = spriteAr.getBoxOffset(index);
        byte dh = spriteAr.getBoxHeight(index);

        if (posX + dx + dw > maxX && Math.abs(posX + dx + dw - maxX) > stepX) {
            Geometry.moveX(stepX);
        } else if (posX + dx + dw > maxX
                && Math.abs(posX + dx + dw - maxX) <= stepX) {
            Geometry.moveX(Math.abs(posX + dx + dw - maxX));
        } else if (posX < targetX && Math.abs(posX - targetX) > stepX) {
            Geometry.moveX(-stepX);
        } else if (posX < targetX && Math.abs(posX - targetX) <= stepX) {
            Geometry.moveX(-Math.abs(posX - targetX));
        } else {
            Geometry.moveX(0);
        }

        if (posY + dy + dh > maxY && Math.abs(posY + dy + dh - maxY) > stepY) {
            Geometry.moveY(stepY);
        } else if (posY + dy + dh > maxY
                && Math.abs(posY + dy + dh - maxY) <= stepY) {
            Geometry.moveY(Math.abs(posY + dy + dh - maxY));
        } else if (posY + dy < targetY && Math.abs(posY + dy - targetY) > stepY) {
            Geometry.moveY(-stepY);
        } else if (posY + dy < targetY && Math.abs(posY + dy - targetY) <= stepY) {
            Geometry.moveY(-Math.abs(posY + dy - targetY));
        } else {
            Geometry.moveY(0);
        }
    }

    /**
     * Luôn trả về 0.
     */
    public static byte emptyByte(int capacity) {
        return 0;
    }

    /**
     * Kiểm tra đối tượng có vượt ngoài ranh giới (dựa vào trục Y hiện tại + Δy
     * so với TURN_LIMIT) hay không.
     * @param spriteARR tập sprite
     * @param index     chỉ số đối tượng
     * @return true nếu vượt ngưỡng
     */
    public static boolean isBeyondLimit(SpriteTable spriteARR, int index) {
        // This compares the world Y plus deltaY, not the screen Y. A value equal to TURN_LIMIT
        // counts as beyond the limit.
        if (spriteARR.getPosY(index) + spriteARR.getDeltaY(index) >= TURN_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * So sánh vị trí X của đối tượng thứ nhất so với đối tượng thứ hai.
     * Trả về true nếu thứ nhất ở bên phải hoặc bằng.
     */
    public static boolean isAhead(SpriteTable spriteLeft,
            SpriteTable spriteRight) {
        // Only entry 0 of each table is compared. Equal X returns true.
        if (spriteLeft.getPosX(0) < spriteRight.getPosX(0)) {
            return false;
        } else if (spriteLeft.getPosX(0) > spriteRight.getPosX(0)) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Vẽ khung viền (dialog/panel) có nền mờ, sử dụng các ảnh góc và cạnh.
     * @param g   Graphics
     * @param idx (không dùng) tham số giữ lại
     * @param x   tọa độ X gốc
     * @param y   tọa độ Y gốc
     * @param w   chiều rộng
     * @param h   chiều cao
     * @param imgUpperCorner   góc trên trái
     * @param imgUpperCorner2  góc trên phải
     * @param imgDownCorner    góc dưới trái
     * @param imgDownCorner2   góc dưới phải
     * @param imgHorizontal    cạnh trái
     * @param img              cạnh phải
     * @param img2             cạnh dưới
     * @param img3             cạnh trên
     */
    public static void drawFrameBorder(Graphics g, int idx, int x, int y, int w, int h,
            Image imgUpperCorner, Image imgUpperCorner2, Image imgDownCorner,
            Image imgDownCorner2, Image imgHorizontal, Image img, Image img2,
            Image img3) {
        int fillColor = 0x2C48F7;
        // Edges are tiled in 16px steps. The loop leaves two tiles of width for the corners.
        // Example: w 96 gives 4 tiles at x+16 through x+64.
        for (int i = 0; i < w / 16 - 2; i++) {
            g.drawImage(img3, x + i * 16 + 16, y, 0); // trên
            g.drawImage(img2, x + i * 16 + 16, y + h, Graphics.BOTTOM
                    | Graphics.LEFT); // dưới
        }

        for (int j = 0; j < h / 16 - 2; j++) {
            g.drawImage(imgHorizontal, x, y + j * 16 + 16, 0);
            g.drawImage(img, x + w, y + j * 16 + 16, Graphics.TOP | Graphics.RIGHT);
        }
        // fillRectAlpha blends the current colour at alpha 100 and works inside the clip already
        // set on g.
        g.setColor(fillColor);
        fillRectAlpha(g, x + 5, y + 5, w - 8, h - 10, 100);
        // The corners are drawn after the fill so that they cover its edges.
        g.drawImage(imgUpperCorner, x, y, 0);
        g.drawImage(imgDownCorner, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(imgUpperCorner2, x + w, y, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(imgDownCorner2, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    }


    /**
     * Vẽ hoạt ảnh sóng dựa trên dữ liệu RIPPLE_DATA (mỗi phần tử 5 phần tử:
     * dx, dy, radius, startAngle, arcAngle) rồi vẽ vòng nhỏ mở rộng theo
     * từng frame.
     * @param g  Graphics
     * @param x1 tọa độ X (camera/world)
     * @param y1 tọa độ Y (camera/world)
     */
    public static void drawRipple(Graphics g, int x1, int y1) {
        // Each call draws one frame and advances. After 7 calls, one for each row of RIPPLE_DATA,
        // the animation stops and resets. Changing the row count of RIPPLE_DATA requires changing
        // the 7 below.
        if (animating) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xFFF83B);

            int screenX = Geometry.toScreenX(x1);
            int screenY = Geometry.toScreenY(y1);

            // Each group of 5 values is passed to fillArc as x offset, y offset, radius, start
            // angle and arc angle. The radius is doubled to give width and height.
            int sz = RIPPLE_DATA[animFrame].length / 5;
            for (int i = 0; i < sz; ++i) {
                g.fillArc(screenX - 89 + RIPPLE_DATA[animFrame][i * 5],
                        screenY - 130 + RIPPLE_DATA[animFrame][i * 5 + 1],
                        RIPPLE_DATA[animFrame][i * 5 + 2] * 2,
                        RIPPLE_DATA[animFrame][i * 5 + 2] * 2,
                        RIPPLE_DATA[animFrame][i * 5 + 3],
                        RIPPLE_DATA[animFrame][i * 5 + 4]);
            }
            // The ring's diameter is animFrame*10, centred 40px above the point. Example: frame 3
            // gives a 30px circle at (screenX-15, screenY-55).
            g.setColor(0xB0D8E8);
            g.drawArc(screenX - animFrame * 10 / 2, screenY - 40 - animFrame * 10 / 2,
                    animFrame * 10, animFrame * 10, 0, 360);
            animFrame++;
            if (animFrame == 7) {
                animating = false;
                animFrame = 0;
            }
        }
    }

    /**
     * Khởi tạo trạng thái ban đầu cho một dãy đối tượng sprite: đặt tất cả từ
     * chỉ số 2 trở đi là rỗng, và thiết lập dữ liệu mẫu cho vật thể đầu tiên.
     * @param sprs bảng sprite quản lý
     */
    public static void initState(SpriteTable sprs) {
        int i;
        // Entries 0 and 1 are not marked free here.
        for (i = 2; i < sprs.getCapacity(); i++) {
            sprs.setFree(i, true);
        }
        // The piece array of entry 0 must hold at least 11 values.
        sprs.getPieces(0)[0] = 0;
        sprs.getPieces(0)[1] = 0;
        sprs.getPieces(0)[2] = 0;
        sprs.getPieces(0)[3] = 0;
        sprs.getPieces(0)[4] = 0;
        sprs.getPieces(0)[5] = 57;
        sprs.getPieces(0)[6] = 0;
        sprs.getPieces(0)[7] = 10;
        sprs.getPieces(0)[8] = 0;
        sprs.getPieces(0)[9] = 0;
        sprs.getPieces(0)[10] = 0;
    }

    /**
     * Vẽ ảnh có alpha bằng cách đọc pixel RGB, áp độ trong suốt rồi vẽ lên
     * bằng drawRGB.
     * @param g    Graphics
     * @param img  ảnh nguồn
     * @param x    tọa độ X gốc trong màn hình
     * @param y    tọa độ Y gốc trong màn hình
     * @param xSrc vùng nguồn X
     * @param ySrc vùng nguồn Y
     * @param w    chiều rộng vùng cần vẽ
     * @param h    chiều cao vùng cần vẽ
     * @param img2 (không dùng)
     * @param img3 (không dùng)
     * @param alpha giá trị alpha (0..255)
     */
    public static void drawImageWithAlpha(Graphics g, Image img, int x, int y,
            int xSrc, int ySrc, int w, int h, int img2, int img3, int alpha) {
        // This allocates w*h ints on every call. The source rectangle must lie inside img.
        int[] imgRGB = new int[w * h];
        img.getRGB(imgRGB, 0, w, xSrc, ySrc, w, h);
        applyAlpha(imgRGB, w, h, alpha);
        g.drawRGB(imgRGB, 0, w, x, y, w, h, true);
        imgRGB = null;
    }

    /**
     * Áp dụng alpha cho mảng ARGB. Chuẩn hóa về 32-bit ARGB.
     * Nếu alpha gốc=255 (0xFF) thay bằng giá trị truyền vào; nếu tổng hợp 0 thì giữ 0.
     * @param src mảng ARGB đầu vào/ra (in-place)
     */
    private static void applyAlpha(int[] src, int w, int h, int alpha) {
        if (alpha == 255) {
            return;
        }
        int size = w * h;
        for (int i = 0; i < size; ++i) {
            // Example: a source alpha of 128 with alpha 100 gives 128*100/255 = 50. Fully opaque
            // pixels get alpha itself. Fully transparent pixels stay at 0.
            int srcalpha = (src[i] >> 24) & 0xFF;
            // clear alpha bits
            src[i] &= 0x00FFFFFF;
            if (srcalpha != 0) {
                int result;
                if (srcalpha == 0xFF) {
                    result = alpha;
                } else {
                    result = srcalpha * alpha / 255;
                }
                src[i] |= (result & 0xFF) << 24;
            }
        }
    }

    /**
     * Tô một hình chữ nhật có alpha tùy chỉnh. Nếu alpha=0 không vẽ; nếu alpha=255
     * gọi thêm fillRect. Sau đó xây mảng pixel và vẽ qua drawRGB.
     */
    public static void fillRectAlpha(Graphics g, int x, int y, int width,
            int height, int alpha) {
        if (alpha == 0) {
            return;
        }
        if (alpha == 255) {
            g.fillRect(x, y, width, height);
        }
        // getColor holds RGB only, so the alpha byte is ORed in here.
        int colorARGB = g.getColor() | (alpha << 24);

        // Clip processing
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipRight = clipX + g.getClipWidth();
        int clipBottom = clipY + g.getClipHeight();
        // The rectangle is cut to the clip. Example: clip 0..240 with x -10 and width 50 becomes x
        // 0 and width 40. A rectangle wholly outside the clip returns early.
        if (x < clipX) {
            width += x - clipX;
            x = clipX;
        }
        if (x + width > clipRight) {
            width = clipRight - x;
        }
        if (y < clipY) {
            height += y - clipY;
            y = clipY;
        }
        if (y + height > clipBottom) {
            height = clipBottom - y;
        }
        if (width < 0 || height < 0 || x > clipRight
                || y > clipBottom || x + width < 0 || y + height < 0) {
            return;
        }

        int[] tempImageBuffer = new int[width * height];
        fillArray(tempImageBuffer, tempImageBuffer.length, colorARGB);
        g.drawRGB(tempImageBuffer, 0, width, x, y, width, height, true);
        tempImageBuffer = null;
    }

    /**
     * Điền giá trị vào mảng bằng cách sao chép dần phần đã điền (kích thước gấp đôi mỗi lượt).
     */
    public static void fillArray(int[] arr, int length, int c) {
        // The first two cells are written directly. After that the filled prefix is copied
        // forward, doubling each pass, and the last copy is cut to length. Example: length 10
        // gives 1, 2, 4, 8, then 10. A length of 0 writes nothing. arr must hold at least length
        // elements.
        int nextFillCount = 1;
        int filled = 0;
        int nextEnd = 1;
        while (filled < length) {
            if (nextFillCount == 1) {
                arr[filled] = c;
            } else {
                System.arraycopy(arr, 0, arr, filled, nextFillCount);
            }
            filled = nextEnd;
            nextFillCount = filled;
            nextEnd = filled + nextFillCount;
            if (nextEnd >= length) {
                nextFillCount = length - filled;
                nextEnd = length;
            }
        }
    }

    /**
     * Vẽ panel (dialog) với nền màu và các viền bằng region lấy từ ảnh border.
     * @param g          Graphics
     * @param color      màu nền
     * @param x          tọa độ X gốc (trước khi cộng thêm 6)
     * @param y          tọa độ Y gốc
     * @param w          chiều rộng
     * @param h          chiều cao
     * @param borderImg  ảnh cạnh viền (được xoay cho từng cạnh)
     * @param upperCorner ảnh góc (được xoay cho từng góc)
     */
    public static void drawPanel(Graphics g, int color, int x, int y, int w,
            int h, Image borderImg, Image upperCorner) {
        int frame = 16;
        // All drawing uses x shifted right by 6, and the right edge sits at x+w-12.
        x += 6;
        for (int i = 0; i < w / frame - 2; i++) {
            g.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), Sprite.TRANS_MIRROR_ROT270, x + i * frame + 16, y
                    + frame, Graphics.BOTTOM | Graphics.LEFT);
            g.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), Sprite.TRANS_ROT270, x + i * frame + 16, y + h
                    - frame, 0);
        }
        g.setColor(color);

        // The fill is drawn after the top and bottom edges but before the sides and corners, which
        // are painted over it.
        g.fillRect(x + 5, y + 5, w - 18, h - 10);
        for (int j = 0; j < h / frame - 2; j++) {
            g.drawImage(borderImg, x, y + j * frame + 16, 0);
            g.drawRegion(borderImg, 0, 0, borderImg.getWidth(),
                    borderImg.getHeight(), Sprite.TRANS_ROT180, x + w - 12, y + j
                    * frame + 16, Graphics.TOP | Graphics.RIGHT);
        }
        g.drawImage(upperCorner, x, y, 0);
        g.drawRegion(upperCorner, 0, 0, upperCorner.getWidth(),
                upperCorner.getHeight(), Sprite.TRANS_ROT270, x, y + h,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawRegion(upperCorner, 0, 0, upperCorner.getWidth(),
                upperCorner.getHeight(), Sprite.TRANS_ROT90, x + w - 12, y,
                Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(upperCorner, 0, 0, upperCorner.getWidth(),
                upperCorner.getHeight(), Sprite.TRANS_ROT180, x + w - 12, y + h,
                Graphics.RIGHT | Graphics.BOTTOM);
        // The clip is restored only after drawing, so all of this panel is drawn inside the clip
        // the caller set.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

}
