/*
 * Turns a pending key code into state changes on a fighter's SpriteTable. It picks the next
 * animation frame from the fighter's current level, its facing and counters kept in its pieces
 * array, and inserts effect sprites into fixed slots when those slots are free. The opponent's
 * table is read for range and status checks, and one key resets it through GameGraphics.initState.
 * The handler also changes shared MainCanvas state: it advances tutorialIndex (resetting PagedText
 * each time) and zeroes bgScroll. overlaps is a separate geometry helper that shares no state with
 * the key handler.
 */
import app.sprite.Geometry;
import app.sprite.SpriteTable;

public class AiController {
    /**
     * Shared game state: difficulty gates some branches, while tutorialIndex and bgScroll are
     * written here.
     */
    MainCanvas game;
    /**
     * Slot indices into the fighter's SpriteTable. The handler tests them with isFree and fills
     * them with insertAt, so each effect sprite has its own fixed slot and a second one is not
     * spawned while the first is still present.
     */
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
    public boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
        // The test is strict and uses integer halves, so rectangles that only touch do not
        // overlap. For example, x 0 and width 10 give centre 5, and x 8 and width 10 give centre
        // 13; the gap of 8 is below (10+10)/2 = 10, so the result is true. At x 10 the gap equals
        // 10 and the result is false.
        return Math.abs(x + width / 2 - (otherX + otherWidth / 2)) < Math.abs((width + otherWidth) / 2) && Math.abs(y + height / 2 - (otherY + otherHeight / 2)) < Math.abs((height + otherHeight) / 2);
    }

    // Applies the action for the given key code to the fighter's sprite at the given index.
    public void applyAction(final SpriteTable fighter, final SpriteTable opponent, final boolean pending, final byte index, final byte keyCode, final byte partnerId) {
        // When pending is false nothing happens. Otherwise at most one key branch runs, and unless
        // that branch returns early, piece 2 of the sprite is cleared at the end.
        if (pending) {
            if (keyCode == -1) {
                // Levels 0 to 4 are the only states this key acts from. It sets frame 23 and flags
                // piece 9, and the slot-3 effect appears only when that slot is empty and
                // GameGraphics.isBeyondLimit holds for sprite 0.
                if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                    if (fighter.isFree(bonusSlot) && GameGraphics.isBeyondLimit(fighter, 0)) {
                        fighter.insertAt(bonusSlot, fighter.getPosX(index), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                    }
                    fighter.setFrame(index, 23, 0);
                    fighter.getPieces(index)[9] = 1;
                }
            }
            else if (keyCode == -2) {
                if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                    fighter.setFrame(index, 19, 0);
                }
                else if (fighter.getLevel(index) == 19 || fighter.getLevel(index) == 20 || fighter.getLevel(index) == 21) {
                    fighter.setLoop(0, (byte)(fighter.getLevel(index) + 1));
                }
                // Piece 11 of sprite 0 is written even when no frame changed; other keys store 3,
                // 4 or 12 there.
                fighter.getPieces(0)[11] = 2;
            }
            else if (keyCode == -3) {
                // Keys -3 and -4 mirror each other by facing. One outcome is the proximity check
                // followed by frames 3/5; the other is frames 2/4. Which one a key reaches depends
                // on whether the fighter is flipped.
                if (!fighter.isFlipped(index)) {
                    fighter.setFlipped(0, false);
                    // The move is blocked when the two sprite 0s are less than 110 apart
                    // horizontally and the opponent is in levels 10 to 22 or holds its shield
                    // slot. For example, x 200 and 290 differ by 90, so an opponent at level 12
                    // stops it. Frame 33 is set only if isBeyondLimit holds, and the return skips
                    // the final clearing of piece 2.
                    if (Math.abs(fighter.getPosX(0) - opponent.getPosX(0)) < 110 && (opponent.getLevel(0) >= 10 && opponent.getLevel(0) <= 22 || !opponent.isFree(shieldSlot))) {
                        if (GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.setFrame(index, 33, 0);
                        }
                        return;
                    }
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2) {
                        // Piece 1 acts as a two-press window. A first press sets it to 5 and
                        // starts frame 3; a press while it is still above zero starts frame 5 and
                        // spawns the slot-4 effect.
                        if (fighter.getPieces(index)[1] > 0) {
                            // Tutorial steps here advance only from the matching step and only at
                            // difficulty 0. The first press moves step 0 to 1 and this second
                            // press moves step 2 to 3.
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 2) {
                                this.game.tutorialIndex = 3;
                                PagedText.resetState(0);
                            }
                            fighter.setFrame(index, 5, 0);
                            if (fighter.isFree(normalSlot)) {
                                fighter.insertAt(normalSlot, fighter.getPosX(index), 300, (short)10, (byte)1, (byte)0, false, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            fighter.getPieces(index)[1] = 5;
                            fighter.setFrame(index, 3, 0);
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 0) {
                                this.game.tutorialIndex = 1;
                                PagedText.resetState(0);
                            }
                        }
                    }
                    else if (fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 0, 0);
                    }
                }
                else {
                    fighter.setFlipped(0, true);
                    // Facing the other way, the same window gives frame 2 on the first press and
                    // frame 4 with the slot-5 effect on the second. This path accepts level 3
                    // instead of 2 and has no proximity check or tutorial step.
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 3) {
                        if (fighter.getPieces(index)[1] > 0) {
                            fighter.setFrame(index, 4, 0);
                            if (fighter.isFree(nullSlot)) {
                                fighter.insertAt(nullSlot, fighter.getPosX(index), 300, (short)10, (byte)1, (byte)0, true, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            fighter.setFrame(index, 2, 0);
                            fighter.getPieces(index)[1] = 5;
                        }
                    }
                }
            }
            else if (keyCode == -4) {
                if (!fighter.isFlipped(index)) {
                    fighter.setFlipped(0, false);
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 3) {
                        if (fighter.getPieces(index)[1] > 0) {
                            // The second press on this path is the tutorial step from 1 to 2.
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 1) {
                                this.game.tutorialIndex = 2;
                                PagedText.resetState(0);
                            }
                            fighter.setFrame(index, 4, 0);
                            if (fighter.isFree(nullSlot)) {
                                fighter.insertAt(nullSlot, fighter.getPosX(index), 300, (short)10, (byte)1, (byte)0, true, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            fighter.setFrame(index, 2, 0);
                            fighter.getPieces(index)[1] = 5;
                            if (this.game.difficulty == 0 && this.game.tutorialIndex == 0) {
                                this.game.tutorialIndex = 1;
                                PagedText.resetState(0);
                            }
                        }
                    }
                }
                else {
                    fighter.setFlipped(0, true);
                    // This is the same range and opponent-state block as in the -3 branch, reached
                    // here when the fighter is flipped.
                    if (Math.abs(fighter.getPosX(0) - opponent.getPosX(0)) < 110 && (opponent.getLevel(0) >= 10 && opponent.getLevel(0) <= 22 || !opponent.isFree(shieldSlot))) {
                        if (GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.setFrame(index, 33, 0);
                        }
                        return;
                    }
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2) {
                        if (fighter.getPieces(index)[1] > 0) {
                            fighter.setFrame(index, 5, 0);
                            if (fighter.isFree(normalSlot)) {
                                fighter.insertAt(normalSlot, fighter.getPosX(index), 300, (short)10, (byte)1, (byte)0, false, "", (byte)0, (byte)0, (byte)1);
                            }
                        }
                        else {
                            fighter.getPieces(index)[1] = 5;
                            fighter.setFrame(index, 3, 0);
                        }
                    }
                    else if (fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 0, 0);
                    }
                }
            }
            else if (keyCode == -5) {
                // Levels 0 to 3 start frame 15 and level 4 starts frame 6. Levels 15 to 17 chain
                // through setLoop to 16, 17 and 18, as key -2 does.
                if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3) {
                    fighter.setFrame(index, 15, 0);
                }
                else if (fighter.getLevel(index) == 15 || fighter.getLevel(index) == 16 || fighter.getLevel(index) == 17) {
                    fighter.setLoop(0, (byte)(fighter.getLevel(index) + 1));
                }
                else if (fighter.getLevel(index) == 4) {
                    fighter.setFrame(index, 6, 0);
                }
                else if ((fighter.getLevel(index) == 24 || fighter.getLevel(index) == 27 || fighter.getLevel(index) == 23 || fighter.getLevel(index) == 26) && fighter.getLevel(index) != 28 && fighter.getPieces(index)[0] == 0) {
                    fighter.getPieces(index)[0] = (byte)fighter.getLevel(index);
                    fighter.setFrame(index, 28, 0);
                }
                fighter.getPieces(0)[11] = 2;
            }
            else if (keyCode == 49) {
                if (!fighter.isFlipped(index)) {
                    fighter.setFlipped(index, false);
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 26, 0);
                        if (fighter.isFree(bonusSlot) && GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.insertAt(bonusSlot, fighter.getPosX(index), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
                else {
                    fighter.setFlipped(index, true);
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 23, 0);
                        if (fighter.isFree(bonusSlot) && GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.insertAt(bonusSlot, fighter.getPosX(index), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
            }
            else if (keyCode == 51) {
                if (!fighter.isFlipped(index)) {
                    fighter.setFlipped(index, false);
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 23, 0);
                        if (fighter.isFree(bonusSlot) && GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.insertAt(bonusSlot, fighter.getPosX(index), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
                else {
                    fighter.setFlipped(index, true);
                    if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                        fighter.setFrame(index, 26, 0);
                        if (fighter.isFree(bonusSlot) && GameGraphics.isBeyondLimit(fighter, 0)) {
                            fighter.insertAt(bonusSlot, fighter.getPosX(index), 300, (short)10, (byte)2, (byte)0, true, "", (byte)0, (byte)0, (byte)2);
                        }
                    }
                }
            }
            else if (keyCode == 57 && this.game.difficulty != 1) {
                if ((fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1) && fighter.getPieces(index)[6] > 0 && fighter.isFree(partnerId)) {
                    // This tutorial step, like those for keys 35, 48 and 42, is not limited to
                    // difficulty 0.
                    if (this.game.tutorialIndex == 9) {
                        this.game.tutorialIndex = 10;
                        PagedText.resetState(0);
                    }
                    fighter.setFrame(index, 1, 0);
                    if (!fighter.isFlipped(index)) {
                        // The new sprite is placed 20 or 210 past posX minus
                        // Geometry.toScreenX(posX), chosen by facing. For example, posX 500 with
                        // toScreenX 120 gives 400 unflipped or 590 flipped.
                        fighter.insertAt(1, fighter.getPosX(index) - Geometry.toScreenX(fighter.getPosX(index)) + 20, 300, partnerId, (byte)0, (byte)0, false, "", (byte)0, (byte)0, (byte)0);
                    }
                    else {
                        fighter.insertAt(1, fighter.getPosX(index) - Geometry.toScreenX(fighter.getPosX(index)) + 210, 300, partnerId, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0);
                    }
                    fighter.getPieces(index)[6]--;
                }
            }
            else if (keyCode == 35) {
                // Key 35 (#) starts frame 11 only if the fighter's shield slot is empty, but it
                // sets piece 11 of sprite 0 to 4 for any level 0 to 4.
                if (fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) {
                    if (fighter.isFree(shieldSlot) && fighter.getLevel(index) != 11) {
                        if (this.game.tutorialIndex == 6) {
                            this.game.tutorialIndex = 7;
                            PagedText.resetState(0);
                        }
                        fighter.setFrame(index, 11, 0);
                    }
                    fighter.getPieces(0)[11] = 4;
                }
            }
            else if (keyCode == 48) {
                // Key 48 (digit 0) needs piece 6 above zero and slots 2, 7, 8 and 9 all empty. It
                // spends one unit, resets the background scroll, sets piece 10 to 1 and
                // reinitialises the opponent through GameGraphics.initState.
                if ((fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) && fighter.getPieces(index)[6] > 0 && fighter.isFree(zoneSlot) && fighter.isFree(boostSlot) && fighter.isFree(dashSlot) && fighter.isFree(phaseTwo)) {
                    this.game.bgScroll = 0;
                    fighter.setFrame(index, 12, 0);
                    fighter.getPieces(0)[11] = 12;
                    fighter.getPieces(index)[6]--;
                    fighter.getPieces(index)[10] = 1;
                    GameGraphics.initState(opponent);
                    if (this.game.tutorialIndex == 7) {
                        this.game.tutorialIndex = 8;
                        PagedText.resetState(0);
                    }
                }
            }
            else if (keyCode == 42) {
                // Key 42 (*) spends one unit of piece 6 for frame 10 without checking any slot.
                if ((fighter.getLevel(index) == 0 || fighter.getLevel(index) == 1 || fighter.getLevel(index) == 2 || fighter.getLevel(index) == 3 || fighter.getLevel(index) == 4) && fighter.getPieces(index)[6] > 0) {
                    fighter.setFrame(index, 10, 0);
                    fighter.getPieces(index)[6]--;
                    fighter.getPieces(0)[11] = 3;
                    if (this.game.tutorialIndex == 8) {
                        this.game.tutorialIndex = 9;
                        PagedText.resetState(0);
                    }
                }
            }
            else if (keyCode == -(-3)) {
                if (!fighter.isFlipped(index)) {
                    if (fighter.getLevel(index) == 3 || fighter.getLevel(index) == 33) {
                        fighter.setFrame(index, 0, 0);
                    }
                }
                else if (fighter.getLevel(index) == 2 || fighter.getLevel(index) == 33) {
                    fighter.setFrame(index, 0, 0);
                }
            }
            else if (keyCode == -(-4)) {
                if (!fighter.isFlipped(index)) {
                    if (fighter.getLevel(index) == 2 || fighter.getLevel(index) == 33) {
                        fighter.setFrame(index, 0, 0);
                    }
                }
                else if (fighter.getLevel(index) == 3 || fighter.getLevel(index) == 33) {
                    fighter.setFrame(index, 0, 0);
                }
            }
            // Piece 2 is cleared after every branch that does not return early, including key
            // codes that match no branch.
            fighter.getPieces(index)[2] = 0;
        }
    }
}
