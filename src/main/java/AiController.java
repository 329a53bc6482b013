import app.sprite.Geometry;
import app.sprite.SpriteTable;

public class AiController {
    MainCanvas game;
    byte phaseNone = 0;
    byte phaseOne = 1;
    byte phaseTwo = 2;
    byte bonusSlot = 3;
    byte normalSlot = 4;
    byte nullSlot = 5;
    byte shieldSlot = 6;
    byte dashSlot = 7;
    byte boostSlot = 8;
    byte zoneSlot = 9;
    byte yieldSlot = 10;
    static final byte ACTION_IDLE = 0;
    static final byte ACTION_MOVE = 1;
    static final byte ACTION_GUARD = 2;
    static final byte ACTION_RETREAT = 3;
    static final byte ACTION_HOLD = 4;
    static final byte ACTION_BRACE = 5;
    static final byte ACTION_PROBE = 6;
    static final byte ACTION_SWEEP = 7;
    static final byte ACTION_ESCAPE = 10;
    static final byte ACTION_DRAW = 11;
    static final byte ACTION_DODGE = 12;
    static final byte ACTION_LOW = 15;
    static final byte ACTION_INTERCEPT = 16;
    static final byte ACTION_FORWARD = 17;
    static final byte ACTION_LOW_END = 18;
    static final byte ACTION_TRACK = 19;
    static final byte ACTION_SCOUT = 20;
    static final byte ACTION_REGROUP = 21;
    static final byte ACTION_PURSUE = 22;
    static final byte ACTION_FLIP = 23;
    static final byte ACTION_HEAL = 24;
    static final byte ACTION_QUICK = 25;
    static final byte ACTION_FLIP_BACK = 26;
    static final byte ACTION_ASSAULT = 27;
    static final byte ACTION_MINE = 28;
    static final byte ACTION_CHARGE = 29;
    static final byte ACTION_STUN = 30;
    static final byte ACTION_INVADE = 31;
    static final byte ACTION_URGE = 32;
    static final byte ACTION_EVADE = 33;
    static final byte ACTION_EXTRA = 34;
    static final byte ACTION_COVER = 35;
    static final byte ACTION_FINAL = 36;

    public AiController(final MainCanvas game) {
        this.game = game;
    }

    // Rectangle overlap test based on the distance between the two centres.
    public boolean overlaps(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        boolean b = false;
        if (Math.abs(n + n3 / 2 - (n5 + n7 / 2)) < Math.abs((n3 + n7) / 2) && Math.abs(n2 + n4 / 2 - (n6 + n8 / 2)) < Math.abs((n4 + n8) / 2)) {
            b = true;
        }
        return b;
    }

    // Applies the action for the given key code to the sprite at index b2.
    public void applyAction(final SpriteTable spriteTable, final SpriteTable spriteTable2, final boolean b, final byte b2, final byte b3, final byte b4) {
        if (b) {
            if (b3 == -1) {
                if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                    if (spriteTable.isFree(bonusSlot) && GameGraphics.isBeyondLimit(spriteTable, 0)) {
                        spriteTable.insertAt(bonusSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                    }
                    spriteTable.setFrame(b2, 23, 0);
                    spriteTable.getPieces(b2)[9] = 1;
                }
            }
            else if (b3 == -2) {
                if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                    spriteTable.setFrame(b2, 19, 0);
                }
                else if (spriteTable.getLevel(b2) == 19 || spriteTable.getLevel(b2) == 20 || spriteTable.getLevel(b2) == 21) {
                    spriteTable.setLoop(0, (byte)(spriteTable.getLevel(b2) + 1));
                }
                spriteTable.getPieces(0)[11] = 2;
            }
            else if (b3 == -3) {
                if (!spriteTable.isFlipped(b2)) {
                    spriteTable.setFlipped(0, false);
                    if (Math.abs(spriteTable.getPosX(0) - spriteTable2.getPosX(0)) < 110 && (spriteTable2.getLevel(0) >= 10 && spriteTable2.getLevel(0) <= 22 || !spriteTable2.isFree(shieldSlot))) {
                        if (GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.setFrame(b2, 33, 0);
                        }
                        return;
                    }
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2) {
                        if (spriteTable.getPieces(b2)[1] > 0) {
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 2) {
                                this.game.tutorialIndex = 3;
                                PagedText.resetState(0);
                            }
                            spriteTable.setFrame(b2, 5, 0);
                            if (spriteTable.isFree(normalSlot)) {
                                spriteTable.insertAt(normalSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)1, (byte)0, false, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            spriteTable.getPieces(b2)[1] = 5;
                            spriteTable.setFrame(b2, 3, 0);
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 0) {
                                this.game.tutorialIndex = 1;
                                PagedText.resetState(0);
                            }
                        }
                    }
                    else if (spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 0, 0);
                    }
                }
                else {
                    spriteTable.setFlipped(0, true);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 3) {
                        if (spriteTable.getPieces(b2)[1] > 0) {
                            spriteTable.setFrame(b2, 4, 0);
                            if (spriteTable.isFree(nullSlot)) {
                                spriteTable.insertAt(nullSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)1, (byte)0, true, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            spriteTable.setFrame(b2, 2, 0);
                            spriteTable.getPieces(b2)[1] = 5;
                        }
                    }
                }
            }
            else if (b3 == -4) {
                if (!spriteTable.isFlipped(b2)) {
                    spriteTable.setFlipped(0, false);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 3) {
                        if (spriteTable.getPieces(b2)[1] > 0) {
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 1) {
                                this.game.tutorialIndex = 2;
                                PagedText.resetState(0);
                            }
                            spriteTable.setFrame(b2, 4, 0);
                            if (spriteTable.isFree(nullSlot)) {
                                spriteTable.insertAt(nullSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)1, (byte)0, true, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            spriteTable.setFrame(b2, 2, 0);
                            spriteTable.getPieces(b2)[1] = 5;
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 0) {
                                this.game.tutorialIndex = 1;
                                PagedText.resetState(0);
                            }
                        }
                    }
                }
                else {
                    spriteTable.setFlipped(0, true);
                    if (Math.abs(spriteTable.getPosX(0) - spriteTable2.getPosX(0)) < 110 && (spriteTable2.getLevel(0) >= 10 && spriteTable2.getLevel(0) <= 22 || !spriteTable2.isFree(6))) {
                        GameGraphics.isBeyondLimit(spriteTable, 0);
                        if (GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.setFrame(b2, 33, 0);
                        }
                        return;
                    }
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2) {
                        if (spriteTable.getPieces(b2)[1] > 0) {
                            spriteTable.setFrame(b2, 5, 0);
                            if (spriteTable.isFree(normalSlot)) {
                                spriteTable.insertAt(normalSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)1, (byte)0, false, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            spriteTable.getPieces(b2)[1] = 5;
                            spriteTable.setFrame(b2, 3, 0);
                        }
                    }
                    else if (spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 0, 0);
                    }
                }
            }
            else if (b3 == -5) {
                if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3) {
                    spriteTable.setFrame(b2, 15, 0);
                }
                else if (spriteTable.getLevel(b2) == 15 || spriteTable.getLevel(b2) == 16 || spriteTable.getLevel(b2) == 17) {
                    spriteTable.setLoop(0, (byte)(spriteTable.getLevel(b2) + 1));
                }
                else if (spriteTable.getLevel(b2) == 4) {
                    spriteTable.setFrame(b2, 6, 0);
                }
                else if ((spriteTable.getLevel(b2) == 24 || spriteTable.getLevel(b2) == 27 || spriteTable.getLevel(b2) == 23 || spriteTable.getLevel(b2) == 26) && spriteTable.getLevel(b2) != 28 && spriteTable.getPieces(b2)[0] == 0) {
                    spriteTable.getPieces(b2)[0] = (byte)spriteTable.getLevel(b2);
                    spriteTable.setFrame(b2, 28, 0);
                }
                spriteTable.getPieces(0)[11] = 2;
            }
            else if (b3 == 49) {
                if (!spriteTable.isFlipped(b2)) {
                    spriteTable.setFlipped(b2, false);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 26, 0);
                        if (spriteTable.isFree(bonusSlot) && GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.insertAt(bonusSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
                else {
                    spriteTable.setFlipped(b2, true);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 23, 0);
                        if (spriteTable.isFree(bonusSlot) && GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.insertAt(bonusSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
            }
            else if (b3 == 51) {
                if (!spriteTable.isFlipped(b2)) {
                    spriteTable.setFlipped(b2, false);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 23, 0);
                        if (spriteTable.isFree(bonusSlot) && GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.insertAt(bonusSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
                else {
                    spriteTable.setFlipped(b2, true);
                    if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                        spriteTable.setFrame(b2, 26, 0);
                        if (spriteTable.isFree(bonusSlot) && GameGraphics.isBeyondLimit(spriteTable, 0)) {
                            spriteTable.insertAt(bonusSlot, spriteTable.getPosX(b2), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
            }
            else if (b3 == 57 && this.game.difficulty != 1) {
                if ((spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1) && spriteTable.getPieces(b2)[6] > 0 && spriteTable.isFree(b4)) {
                    if (this.game.tutorialIndex == 9) {
                        this.game.tutorialIndex = 10;
                        PagedText.resetState(0);
                    }
                    spriteTable.setFrame(b2, 1, 0);
                    if (!spriteTable.isFlipped(b2)) {
                        spriteTable.insertAt(1, spriteTable.getPosX(b2) - Geometry.toScreenX(spriteTable.getPosX(b2)) + 20, 300, b4, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0);
                    }
                    else {
                        spriteTable.insertAt(1, spriteTable.getPosX(b2) - Geometry.toScreenX(spriteTable.getPosX(b2)) + 210, 300, b4, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0);
                    }
                    spriteTable.getPieces(b2)[6]--;
                }
            }
            else if (b3 == 35) {
                if (spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) {
                    if (spriteTable.isFree(shieldSlot) && spriteTable.getLevel(b2) != 11) {
                        if (this.game.tutorialIndex == 6) {
                            this.game.tutorialIndex = 7;
                            PagedText.resetState(0);
                        }
                        spriteTable.setFrame(b2, 11, 0);
                    }
                    spriteTable.getPieces(0)[11] = 4;
                }
            }
            else if (b3 == 48) {
                if ((spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) && spriteTable.getPieces(b2)[6] > 0 && spriteTable.isFree(zoneSlot) && spriteTable.isFree(boostSlot) && spriteTable.isFree(dashSlot) && spriteTable.isFree(phaseTwo)) {
                    this.game.bgScroll = 0;
                    spriteTable.setFrame(b2, 12, 0);
                    spriteTable.getPieces(0)[11] = 12;
                    spriteTable.getPieces(b2)[6]--;
                    spriteTable.getPieces(b2)[10] = 1;
                    GameGraphics.initState(spriteTable2);
                    if (this.game.tutorialIndex == 7) {
                        this.game.tutorialIndex = 8;
                        PagedText.resetState(0);
                    }
                }
            }
            else if (b3 == 42) {
                if ((spriteTable.getLevel(b2) == 0 || spriteTable.getLevel(b2) == 1 || spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 4) && spriteTable.getPieces(b2)[6] > 0) {
                    spriteTable.setFrame(b2, 10, 0);
                    spriteTable.getPieces(b2)[6]--;
                    spriteTable.getPieces(0)[11] = 3;
                    if (this.game.tutorialIndex == 8) {
                        this.game.tutorialIndex = 9;
                        PagedText.resetState(0);
                    }
                }
            }
            else if (b3 == -(-3)) {
                if (!spriteTable.isFlipped(b2)) {
                    if (spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 33) {
                        spriteTable.setFrame(b2, 0, 0);
                    }
                }
                else if (spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 33) {
                    spriteTable.setFrame(b2, 0, 0);
                }
            }
            else if (b3 == -(-4)) {
                if (!spriteTable.isFlipped(b2)) {
                    if (spriteTable.getLevel(b2) == 2 || spriteTable.getLevel(b2) == 33) {
                        spriteTable.setFrame(b2, 0, 0);
                    }
                }
                else if (spriteTable.getLevel(b2) == 3 || spriteTable.getLevel(b2) == 33) {
                    spriteTable.setFrame(b2, 0, 0);
                }
            }
            spriteTable.getPieces(b2)[2] = 0;
        }
    }
}
