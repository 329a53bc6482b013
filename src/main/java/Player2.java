/*
 * Runs one fighter of a two-fighter match on top of SpriteTable's numbered slots: slot 0
 * (selfSlot) is the fighter's body, slot 1 (partnerSlot) a second body, and the higher slots hold
 * effect and projectile pieces placed with insertAt. keyPressed only records a command in
 * pendingCommand and raises actionPending. onStep takes one slot index and handles stage bounds,
 * camera scrolling through Geometry.setSpeed, hit and body collisions against game.fighterTwo, and
 * for the body slot hands the stored command to scenePanel.applyAction before advancing the
 * animation. onFrameChange reacts to the current animation levels by spawning attack pieces per
 * subState, freeing finished pieces, and handling knockout and the exit state that moves the game
 * to another subState. All of them share the counters array from getPieces(selfSlot), energy and
 * energyCap, comboStep, attackHeld and animTimer, and onStep and onFrameChange do nothing while
 * game.inputReady is false.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.sprite.Geometry;
import app.sprite.SpriteTable;

/**
 * Built with super(true); the byte slot fields below are indices into the inherited table, and
 * getPieces(selfSlot) is treated as a counters array whose entries persist between calls, because
 * the code increments them in place.
 */
public class Player2 extends SpriteTable {

    /**
     * Shared canvas read for inputReady, paused, difficulty and tutorialIndex, and the source of
     * the opponent fighterTwo used in every collision test.
     */
    MainCanvas game;
    /**
     * Set by every accepted key and consumed once, in onStep for the body slot, where it is passed
     * to applyAction and then cleared.
     */
    boolean actionPending;
    /**
     * Raised by key -5 and lowered by key 5, by the comboStep 1 reaction, or when a full gauge
     * ends the hold; while it is raised, onStep counts charge time in pieces[3].
     */
    boolean attackHeld;
    /**
     * Grows by 50 for each contact of a hit box with the opponent's body that passes the level
     * checks.
     */
    int score;
    int spareCounter;
    /**
     * Used only on difficulty 1: the first exit raises it from 0 to 1 and restarts the round, and
     * a later exit ends the match with game.subState 8.
     */
    byte deathCount;
    /**
     * Counted down once per onStep call; while it is zero, pieces[8] is reset to 0 on every call.
     */
    byte cooldown;
    /**
     * Holds the last key code cast to byte. It is only read when actionPending is set, so an old
     * value is passed again when the latest key changes nothing.
     */
    byte pendingCommand;
    /**
     * Current energy. It is reduced by the opponent's pieces[11] on each comboStep reaction, and
     * at zero or below it sends the knockout level into the exit state in onFrameChange. It is
     * stored back through a byte cast, so it must stay within -128..127.
     */
    int energy;
    /**
     * A value that trails energy: onStep lowers it by 1 per call while it is above energy, so
     * after a drop from 70 to 60 it takes 10 calls to catch up.
     */
    int energyCap;
    /**
     * Only the values 1 and 2 have an effect, each triggering a one-time reaction in onStep that
     * returns it to 0.
     */
    byte comboStep;
    /**
     * Picks which pieces the attack levels spawn for the body slot, and which follow-up pieces
     * slot 7 spawns in onStep; partnerSubState plays the same role for slot 1 and slot 16.
     */
    byte subState;
    byte partnerSubState;
    /**
     * A single cadence counter shared by every spawn branch for slots 7 and 16, so when both run
     * in the same step they advance the same count.
     */
    byte animTimer;

    /**
     * Fixed slot indices 0 to 21 into the sprite table; code compares getCode(index) with selfSlot
     * to recognise the body slot.
     */
    byte selfSlot = 0;
    byte partnerSlot = 1;
    byte slotTwo = 2;
    byte slotThree = 3;
    byte slotFour = 4;
    byte slotFive = 5;
    byte slotSix = 6;
    byte slotSeven = 7;
    byte slotEight = 8;
    byte slotNine = 9;
    byte slotTen = 10;
    byte slotEleven = 11;
    byte slotTwelve = 12;
    byte slotThirteen = 13;
    byte slotFourteen = 14;
    byte slotFifteen = 15;
    byte slotSixteen = 16;
    byte slotSeventeen = 17;
    byte slotEighteen = 18;
    byte slotNineteen = 19;
    byte slotTwenty = 20;
    byte slotTwentyOne = 21;

    /**
     * Name of the PNG under /image/ that key 48 loads into hudImages[18].
     */
    String imageName;
    String unusedText;

    /**
     * Level numbers compared with getLevel. Most follow one another, but the code also compares
     * against raw numbers: 2 is stateJump, 28 stateBurst, 29 stateSummon, 32 stateEvade, 33
     * stateSpin and 35 stateDrain.
     */
    static final byte stateStand = 0;
    static final byte stateWalk = stateStand + 1;
    static final byte stateJump = stateWalk + 1;
    static final byte stateFall = stateJump + 1;
    static final byte stateGuard = stateFall + 1;
    static final byte stateHurt = stateGuard + 1;
    static final byte stateDash = stateHurt + 1;
    static final byte stateCharge = stateDash + 1;
    /**
     * The step of 3 leaves 8 and 9 unnamed, so stateAttackA is 10, stateAttackB 11 and
     * stateAttackC 12.
     */
    static final byte stateAttackA = stateCharge + 3;
    static final byte stateAttackB = stateAttackA + 1;
    static final byte stateAttackC = stateAttackB + 1;
    /**
     * Another step of 3 leaves 13 and 14 unnamed; stateSpecial is 15 and the chain ends at
     * stateExit, which is 37.
     */
    static final byte stateSpecial = stateAttackC + 3;
    static final byte stateThrow = stateSpecial + 1;
    static final byte stateBlock = stateThrow + 1;
    static final byte stateRoll = stateBlock + 1;
    static final byte stateCast = stateRoll + 1;
    static final byte stateRecover = stateCast + 1;
    static final byte stateStun = stateRecover + 1;
    static final byte stateLaunch = stateStun + 1;
    static final byte stateKnockdown = stateLaunch + 1;
    static final byte stateWakeUp = stateKnockdown + 1;
    static final byte stateTaunt = stateWakeUp + 1;
    static final byte stateVictory = stateTaunt + 1;
    static final byte stateRespawn = stateVictory + 1;
    static final byte stateBurst = stateRespawn + 1;
    static final byte stateSummon = stateBurst + 1;
    static final byte stateShield = stateSummon + 1;
    static final byte stateFinish = stateShield + 1;
    static final byte stateEvade = stateFinish + 1;
    static final byte stateSpin = stateEvade + 1;
    static final byte stateLunge = stateSpin + 1;
    static final byte stateDrain = stateLunge + 1;
    static final byte stateWarp = stateDrain + 1;
    /**
     * Level 37. While the body is in it, keys are ignored and onStep only advances the body slot,
     * with scrolling stopped.
     */
    static final byte stateExit = stateWarp + 1;

    /**
     * The order matters here: game has to be assigned before initStats runs, because initStats
     * reads game.difficulty.
     */
    public Player2(MainCanvas canvas) {
        super(true);
        this.game = canvas;
        this.initStats();
    }

    /**
     * Negative codes -1 to -5 and the key codes 48, 49, 51, 57, 42 and 35 are stored as commands,
     * while the positive codes 2 to 5, written as -(-n), get their own handling. Every key that
     * passes the guard ends by setting actionPending.
     */
    public void keyPressed(int key) {
        // Keys are only accepted while the player is able to act
        if (!this.isFree(partnerSlot) || this.getPieces(selfSlot)[10] != 0 || this.getLevel(0) == stateExit) {
            return;
        }
        // A key is dropped if slot 1 is occupied, if pieces[10] is nonzero (set to 2 during
        // stateAttackC), or if the body is in stateExit.
        if (key == -1) {
            this.pendingCommand = -1;
        } else if (key == -2) {
            this.pendingCommand = -2;
        } else if (key == -3) {
            this.pendingCommand = -3;
        } else if (key == -4) {
            this.pendingCommand = -4;
        } else if (key == -5) {
            // Besides being a command, -5 starts the charge hold that onStep measures in
            // pieces[3].
            this.pendingCommand = -5;
            this.attackHeld = true;
        } else if (key == 49) {
            this.pendingCommand = 49;
        } else if (key == 51) {
            this.pendingCommand = 51;
        } else if (key == 57) {
            this.pendingCommand = 57;
        } else if (key == 48) {
            // When pieces[6] is above 0, key 48 also reloads hudImages[18]. The old image
            // reference is dropped before loading, and if the load throws IOException the trace is
            // printed and the entry is left null.
            this.pendingCommand = 48;
            if (this.getPieces(selfSlot)[6] > 0) {
                if (this.game.hudImages[18] != null) {
                    this.game.hudImages[18] = null;
                }
                try {
                    this.game.hudImages[18] = Image.createImage("/image/" + this.imageName + ".png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (key == 42) {
            this.pendingCommand = 42;
        } else if (key == 35) {
            this.pendingCommand = 35;
        } else if (key != -(-1)) {
            if (key == -(-2)) {
                // Code 2 changes the frame only while the body is at level 33 (stateSpin),
                // resetting it to frame 0 of level 0.
                if (this.getLevel(0) == 33) {
                    this.setFrame(0, 0, 0);
                }
            } else if (key == -(-3)) {
                this.pendingCommand = (byte) -(-3);
            } else if (key == -(-4)) {
                this.pendingCommand = (byte) -(-4);
            } else if (key == -(-5)) {
                // Code 5 ends the charge hold and frees slotTwo, where onStep placed the charge
                // effect.
                this.attackHeld = false;
                if (!this.isFree(slotTwo)) {
                    this.setFree(slotTwo, true);
                }
            } else if (key != -49 && key != -51 && key != -55 && key != -57) {
            }
        }

        // applyAction runs on the next onStep call for the body slot, not here.
        this.actionPending = true;
    }

    /**
     * Works on the one slot given by index. It first takes that slot's body box and hit box, then
     * checks bounds, scrolling, hits and body pushes against the opponent. After that, the body
     * slot gets input, landing and charge handling, and every other slot gets effect spawning,
     * cancelling and range culling. Several early returns stop all later steps: input not ready,
     * exit level, pause, and the opponent's pieces[10] being 1.
     */
    public void onStep(int index) {
        short code = this.getCode(index);
        byte type = this.getType(index);
        // The body box is the position plus the box offset, with width getBoxOffset and height
        // getBoxHeight. Body pushes later add this slot's movement delta to it.
        int bodyX = this.getPosX(index) + this.getBoxX(index);
        int bodyY = this.getPosY(index) + this.getBoxY(index);
        byte bodyWidth = this.getBoxOffset(index);
        byte bodyHeight = this.getBoxHeight(index);
        // The hit box includes getDeltaX, so a hit is tested where the piece will be after this
        // step's move, not where it is now.
        int hitX = this.getPosX(index) + this.getOffsetX(index) + this.getDeltaX(index);
        int hitY = this.getPosY(index) + this.getPieceWidth(index);
        int hitWidth = this.getOriginX(index);
        byte hitHeight = this.getOriginY(index);
        // Stop horizontal movement at the stage edges
        if (!this.isFlipped(0)) {
            // Horizontal movement is cancelled while the vertical part is kept. For example, at x
            // 15 moving by -3 the result 12 is under 20, so the x offset becomes 0.
            if (this.getPosX(0) + this.getDeltaX(0) < 20) {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
            }
        } else if (this.getPosX(0) + this.getDeltaX(0) > 460) {
            this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
        }

        // subState 2 widens slot 7's hit box by 30, and partnerSubState 2 does the same for slot
        // 16, so those pieces reach farther than their frame data.
        if (this.subState == 2 && index == slotSeven) {
            hitWidth = this.getOriginX(index) + 30;
        }

        if (this.partnerSubState == 2 && index == slotSixteen) {
            hitWidth = this.getOriginX(index) + 30;
        }

        // This runs before the inputReady return, so the cooldown keeps counting down even while
        // input is off.
        if (this.cooldown > 0) {
            --this.cooldown;
        } else {
            this.getPieces(selfSlot)[8] = 0;
        }

        // With input off, scrolling is stopped and the slot is not advanced at all.
        if (!this.game.inputReady) {
            Geometry.setSpeed(0);
            return;
        }

        // Only the body slot is advanced here, so the exit animation plays out while every other
        // slot stays frozen.
        if (this.getLevel(0) == stateExit) {
            this.advance(selfSlot);
            Geometry.setSpeed(0);
            return;
        }

        // A tighter world range of 30..450 is enforced from here on, after the inputReady and exit
        // returns.
        if (!this.isFlipped(0)) {
            if (this.getPosX(0) + this.getDeltaX(0) > 450) {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
            }
        } else if (this.getPosX(0) + this.getDeltaX(0) < 30) {
            this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
        }

        if (!this.isFlipped(0)) {
            if (this.getPosX(0) + this.getDeltaX(0) > 450) {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
            }
        } else if (this.getPosX(0) + this.getDeltaX(0) < 30) {
            this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
        }

        // Scroll the view along with the player while keeping the opponent on screen
        if (!this.isFlipped(selfSlot)) {
            if (this.getDeltaX(selfSlot) > 0) {
                if (Geometry.toScreenX(this.getPosX(selfSlot)) > 150) {
                    Geometry.setSpeed(this.getDeltaX(selfSlot));
                }
            } else if (this.getDeltaX(selfSlot) < 0) {
                if (Geometry.toScreenX(this.getPosX(selfSlot)) < 90) {
                    if (Geometry.toScreenX(this.game.fighterTwo.getPosX(0)) < 220) {
                        Geometry.setSpeed(this.getDeltaX(selfSlot));
                    } else {
                        Geometry.setSpeed(0);
                    }
                }

                // This runs after the self check and wins over it. For example, with the opponent
                // at screen x 225 the view stays still even if this fighter is at 85.
                if (Geometry.toScreenX(this.game.fighterTwo.getPosX(0)) > 220) {
                    Geometry.setSpeed(0);
                }
            } else {
                Geometry.setSpeed(0);
            }
        } else if (this.getDeltaX(selfSlot) < 0) {
            if (Geometry.toScreenX(this.getPosX(selfSlot)) < 90) {
                Geometry.setSpeed(this.getDeltaX(selfSlot));
            }
        } else if (this.getDeltaX(selfSlot) > 0) {
            if (Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) >= 150) {
                if (Geometry.toScreenX(this.game.fighterTwo.getPosX(0)) > 30) {
                    Geometry.setSpeed(this.getDeltaX(selfSlot));
                } else {
                    Geometry.setSpeed(0);
                }
            }

            if (Geometry.toScreenX(this.game.fighterTwo.getPosX(0)) < 30) {
                Geometry.setSpeed(0);
            }
        } else {
            Geometry.setSpeed(0);
        }

        // Pause is checked after the scroll decision and forces it back to zero before anything
        // else runs.
        if (this.game.paused) {
            Geometry.setSpeed(0);
            return;
        }

        // While the opponent's pieces[10] is 1, this fighter skips energy catch-up, combo
        // reactions, hits and its own animation advance.
        if (this.game.fighterTwo.getPieces(this.game.fighterTwo.SELF_INDEX)[10] == 1) {
            return;
        }

        if (this.energyCap > this.energy) {
            --this.energyCap;
        }

        // At level 32 (stateEvade) or 29 (stateSummon), the body is kept within screen x 20..230
        // and advanced here. When index is the body slot the method returns, so the body is not
        // advanced twice in one call.
        if (this.getLevel(selfSlot) == stateEvade || this.getLevel(selfSlot) == stateSummon) {
            if (Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) <= 20 || Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) > 230) {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
            }

            this.advance(selfSlot);
            if (index == selfSlot) {
                return;
            }
        }

        // comboStep 1 reaction: pieces[4] grows by one only while pieces[6] is under 1, pieces[4]
        // is under pieces[5] and pieces[8] is 1. Energy drops by the opponent's pieces[11] (78
        // minus 10 gives 68), a code 11 effect goes into slot 13, the body jumps to level 29, and
        // the charge hold and its slotTwo effect are ended.
        if (this.comboStep == 1 && this.getPieces(selfSlot)[10] == 0) {
            if (this.getPieces(selfSlot)[6] < 1 && this.getPieces(selfSlot)[4] < this.getPieces(selfSlot)[5] && this.getPieces(0)[8] == 1) {
                ++this.getPieces(selfSlot)[4];
            }

            // The byte cast wraps values outside -128..127, so the energy start values of 39 and
            // 78 and the damage amounts have to keep results inside that range.
            this.energy = (byte) (this.energy - this.game.fighterTwo.getPieces(0)[11]);
            this.insertAt(slotThirteen, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 11, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
            this.setFrame(selfSlot, 29, 0);
            this.comboStep = 0;
            this.attackHeld = false;
            this.getPieces(selfSlot)[9] = 0;
            if (!this.isFree(slotTwo)) {
                this.setFree(slotTwo, true);
            }

            if (index == selfSlot) {
                return;
            }
        } else if (this.comboStep == 2 && this.getPieces(selfSlot)[10] == 0) {
            if (this.getPieces(selfSlot)[6] < 1 && this.getPieces(selfSlot)[4] < this.getPieces(selfSlot)[5] && this.getPieces(0)[8] == 1) {
                ++this.getPieces(selfSlot)[4];
            }

            this.energy = (byte) (this.energy - this.game.fighterTwo.getPieces(0)[11]);
            this.insertAt(slotThirteen, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 11, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
            this.setFrame(selfSlot, 30, 0);
            if (Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) <= 20 || Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) > 230) {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
            }

            this.advance(selfSlot);
            this.comboStep = 0;
            if (index == selfSlot) {
                return;
            }
        }

        // Within 110 world px, falling (level 3) while the opponent is at a level from 10 to 22
        // and this body passes isBeyondLimit, the body switches to level 33 (stateSpin).
        if (Math.abs(this.getPosX(0) - this.game.fighterTwo.getPosX(0)) < 110 && this.getLevel(selfSlot) == 3 && this.game.fighterTwo.getLevel(0) > 9 && this.game.fighterTwo.getLevel(0) < 23 && GameGraphics.isBeyondLimit(this, 0)) {
            this.setFrame(selfSlot, 33, 0);
        }

        // A falling body also switches to stateSpin when the opponent's slot 6 is occupied.
        if (this.getLevel(selfSlot) == 3 && !this.game.fighterTwo.isFree(6) && GameGraphics.isBeyondLimit(this, 0)) {
            this.setFrame(selfSlot, stateSpin, 0);
        }

        // This slot's hit box is tested against the opponent's body box, but only while the
        // opponent's body slot is occupied and visible.
        if (!this.game.fighterTwo.isFree(0) && this.game.fighterTwo.isVisible(0)) {
            if (this.game.scenePanel.overlaps(hitX, hitY, hitWidth, hitHeight, this.game.fighterTwo.getPosX(0) + this.game.fighterTwo.getBoxX(0), this.game.fighterTwo.getPosY(0) + this.game.fighterTwo.getBoxY(0), this.game.fighterTwo.getBoxOffset(0), this.game.fighterTwo.getBoxHeight(0))) {
                // A hit box with any zero field never hurts, but contact still lets the slot 6
                // piece be freed below.
                if (this.getOffsetX(index) != 0 && this.getPieceWidth(index) != 0 && this.getOriginX(index) != 0 && this.getOriginY(index) != 0) {
                    // Opponent levels 33 (stateSpin) and 32 (stateEvade) take no damage; the else
                    // branch only nudges them.
                    if (this.game.fighterTwo.getLevel(0) != 33 && this.game.fighterTwo.getLevel(0) != 32) {
                        // The opponent's isBeyondLimit result picks the reaction. If it passes,
                        // attackState becomes 1, comboTimer 60 and the opponent's pieces[8] goes
                        // up; if not, attackState becomes 2. Either way this fighter's pieces[4]
                        // gauge grows by one under the same cap and pieces[6] rule as the charge.
                        if (GameGraphics.isBeyondLimit(this.game.fighterTwo, 0)) {
                            this.game.fighterTwo.attackState = 1;
                            this.game.fighterTwo.comboTimer = 60;
                            ++this.game.fighterTwo.getPieces(this.game.fighterTwo.SELF_INDEX)[8];
                            if (this.getPieces(selfSlot)[6] < 1 && this.getPieces(selfSlot)[4] < this.getPieces(selfSlot)[5]) {
                                ++this.getPieces(selfSlot)[4];
                            }
                        } else {
                            this.game.fighterTwo.attackState = 2;
                            if (this.getPieces(selfSlot)[6] < 1 && this.getPieces(selfSlot)[4] < this.getPieces(selfSlot)[5]) {
                                ++this.getPieces(selfSlot)[4];
                            }
                        }

                        this.score += 50;
                    } else {
                        // The opponent is evading: nudge it aside instead of hitting
                        if (this.game.fighterTwo.isFlipped(this.game.fighterTwo.SELF_INDEX)) {
                            if (Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) < 220) {
                                this.game.fighterTwo.setPosX(this.game.fighterTwo.SELF_INDEX, this.game.fighterTwo.getPosX(0) + 2);
                            }
                        } else if (Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) >= 30) {
                            this.game.fighterTwo.setPosX(this.game.fighterTwo.SELF_INDEX, this.game.fighterTwo.getPosX(0) - 2);
                        }

                        // The code 12 contact effect goes into slot 14 only when that slot is
                        // free, so only one plays at a time.
                        if (this.isFree(slotFourteen)) {
                            this.insertAt(slotFourteen, this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX), this.getPosY(selfSlot) + 10, (short) 12, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
                        }
                    }
                }

                // A slot 6 piece is used up on any contact with the opponent's body, whether or
                // not the level checks let it do damage.
                if (index == slotSix) {
                    this.setFree(index, true);
                }
            }

            // Body against body, using this slot's box moved by the body slot's delta, so the push
            // reacts to the coming move.
            if (this.game.scenePanel.overlaps(bodyX + this.getDeltaX(selfSlot), bodyY + this.getDeltaY(selfSlot), bodyWidth, bodyHeight, this.game.fighterTwo.getPosX(0) + this.game.fighterTwo.getBoxX(0), this.game.fighterTwo.getPosY(0) + this.game.fighterTwo.getBoxY(0), this.game.fighterTwo.getBoxOffset(0), this.game.fighterTwo.getBoxHeight(0))) {
                // During levels 14, 13, 10, 12, 2 and 4, touching the opponent cancels horizontal
                // movement, and scrolling is held when the body is near the screen edge on its
                // facing side (under 30 or over 210).
                if (this.getLevel(selfSlot) == 14 || this.getLevel(selfSlot) == 13 || this.getLevel(selfSlot) == 10 || this.getLevel(selfSlot) == 12 || this.getLevel(selfSlot) == 2 || this.getLevel(selfSlot) == 4) {
                    this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
                    if (!this.isFlipped(selfSlot)) {
                        if (Geometry.toScreenX(this.getPosX(selfSlot)) < 30) {
                            Geometry.setSpeed(0);
                        }
                    } else if (Geometry.toScreenX(this.getPosX(selfSlot)) > 210) {
                        Geometry.setSpeed(0);
                    }
                }

                // Push both fighters apart by half of their overlap
                if (index == 0) {
                    int overlap;
                    if (this.getPosX(0) < this.game.fighterTwo.getPosX(0)) {
                        overlap = (bodyX + bodyWidth - (this.game.fighterTwo.getPosX(0) + this.game.fighterTwo.getBoxX(0))) / 2;
                        if (Geometry.toScreenX(this.getPosX(0) + this.getDeltaX(0)) >= 30) {
                            this.setPosX(0, this.getPosX(0) - overlap);
                        }

                        if (Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) >= 30 && Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) < 200) {
                            this.game.fighterTwo.setPosX(0, this.game.fighterTwo.getPosX(0) + overlap);
                        }
                    } else {
                        // When this fighter is on the right, overlap comes out negative, for
                        // example bodyX 100 against an opponent right edge of 110 gives -5.
                        // Subtracting it moves this fighter 5 right, and adding it moves the
                        // opponent 5 left.
                        overlap = (bodyX - (this.game.fighterTwo.getPosX(0) + this.game.fighterTwo.getBoxX(0) + this.game.fighterTwo.getBoxOffset(0))) / 2;
                        if (Geometry.toScreenX(this.getPosX(0) + this.getDeltaX(0)) < 210) {
                            this.setPosX(0, this.getPosX(0) - overlap);
                        }

                        if (Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) >= 30 && Geometry.toScreenX(this.game.fighterTwo.getPosX(this.game.fighterTwo.SELF_INDEX) + this.game.fighterTwo.getDeltaX(this.game.fighterTwo.SELF_INDEX)) < 240) {
                            this.game.fighterTwo.setPosX(0, this.game.fighterTwo.getPosX(0) + overlap);
                        }
                    }
                }
            }
        }

        // The body slot is recognised by its code being 0; any other code takes the effect-piece
        // branch.
        if (code == selfSlot) {
            // pieces[1] counts down to zero here and is reset to 0 in onFrameChange when
            // stateGuard is reached.
            if (this.getPieces(selfSlot)[1] > 0) {
                --this.getPieces(selfSlot)[1];
            }

            // The key is applied here, once per key press, and before the body advances, so the
            // command affects this step's movement.
            if (this.actionPending) {
                this.game.scenePanel.applyAction(this, this.game.fighterTwo, this.actionPending, selfSlot, this.pendingCommand, (byte) 1);
                this.actionPending = false;
            }

            // Any drop below the floor line y 300 prints a diagnostic with the level and height
            // and puts the body back at 300.
            if (this.getPosY(0) > 300) {
                System.out.println("Thấp hơn mặt đất là:" + this.getLevel(0) + "Chiều cao:" + this.getPosY(0));
                this.setPosY(selfSlot, 300);
            }

            // Both branches advance the body. The second first cancels horizontal movement when
            // pieces[9] is set or when the next screen x would leave 20..230.
            if (this.getPieces(selfSlot)[9] == 0 && Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) > 20 && Geometry.toScreenX(this.getPosX(selfSlot) + this.getDeltaX(selfSlot)) <= 230) {
                this.advance(index);
            } else {
                this.setOffset(selfSlot, (byte) 0, (byte) this.getDeltaY(selfSlot));
                this.advance(index);
            }

            // On any difficulty other than 0, a standing or walking body is turned to face the
            // opponent using isAhead.
            if (this.game.difficulty != 0 && (this.getLevel(selfSlot) == 0 || this.getLevel(selfSlot) == 1)) {
                if (GameGraphics.isAhead(this, this.game.fighterTwo)) {
                    this.setFlipped(selfSlot, true);
                } else {
                    this.setFlipped(selfSlot, false);
                }
            }

            // Except in levels 24, 27, 28 and 30, a standing body counts idle calls in pieces[2].
            // At 49 it goes to 50, and on the next call 50 is not under 50, so the body switches
            // to level 1 and the count resets.
            if (this.getLevel(selfSlot) != stateWakeUp && this.getLevel(selfSlot) != stateRespawn && this.getLevel(selfSlot) != stateBurst && this.getLevel(selfSlot) != stateShield) {
                if (this.getLevel(selfSlot) == 0) {
                    if (this.getPieces(selfSlot)[2] < 50 && this.getLevel(selfSlot) != 1) {
                        ++this.getPieces(selfSlot)[2];
                    } else {
                        this.setFrame(selfSlot, 1, 0);
                        this.getPieces(selfSlot)[2] = 0;
                    }

                    // A standing body that fails isBeyondLimit is put back on the floor line at y
                    // 300.
                    if (!GameGraphics.isBeyondLimit(this, selfSlot)) {
                        this.setPosY(selfSlot, 300);
                    }
                }
            } else if (GameGraphics.isBeyondLimit(this, index)) {
                this.setPosY(selfSlot, 300);
                this.setFrame(selfSlot, stateTaunt, 0);
                this.getPieces(selfSlot)[0] = 0;
                this.getPieces(selfSlot)[9] = 0;
                if (this.game.tutorialIndex == 10) {
                    this.game.tutorialIndex = 11;
                    PagedText.resetState(0);
                }
            }

            // Charge: pieces[3] counts calls while the key is held and isBeyondLimit passes. Once
            // it is above pieces[7], the pieces[4] gauge grows each call until it reaches
            // pieces[5]; then pieces[6] becomes 1, the gauge goes back to 0 and pieces[3] is held
            // at pieces[7]. With pieces[7] = 20, growth starts on the 21st counted call.
            if (this.attackHeld && GameGraphics.isBeyondLimit(this, index)) {
                ++this.getPieces(selfSlot)[3];
                if (this.getPieces(selfSlot)[3] > this.getPieces(selfSlot)[7]) {
                    if (this.getPieces(selfSlot)[4] < this.getPieces(selfSlot)[5] && this.getPieces(selfSlot)[6] < 1) {
                        ++this.getPieces(selfSlot)[4];
                    } else {
                        // With pieces[6] already set, holding on ends the charge, frees slotTwo
                        // and returns before the charge-level switch.
                        if (this.getPieces(selfSlot)[6] >= 1) {
                            this.attackHeld = false;
                            if (!this.isFree(slotTwo)) {
                                this.setFree(slotTwo, true);
                            }

                            return;
                        }

                        this.getPieces(selfSlot)[4] = 0;
                        this.getPieces(selfSlot)[3] = this.getPieces(selfSlot)[7];
                        this.getPieces(selfSlot)[6] = 1;
                        if (this.game.tutorialIndex == 5) {
                            this.game.tutorialIndex = 6;
                            PagedText.resetState(0);
                        }
                    }
                }

                // The switch to stateCharge happens once, and the ground effect goes into slotTwo
                // only if that slot is free.
                if (this.getPieces(selfSlot)[3] > this.getPieces(selfSlot)[7] && this.getLevel(selfSlot) != stateCharge) {
                    this.setFrame(selfSlot, stateCharge, 0);
                    if (this.isFree(slotTwo)) {
                        this.insertAt(slotTwo, this.getPosX(selfSlot), 300, (short) 10, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
                    }
                }
            } else {
                // Letting go, or failing isBeyondLimit, resets the count and drops the body out of
                // stateCharge back to stand.
                this.getPieces(selfSlot)[3] = 0;
                if (this.getLevel(selfSlot) == stateCharge) {
                    this.setFrame(selfSlot, 0, 0);
                }
            }
        } else {
            // For slot 7 with subState 0, animTimer counts from 0 to 5, and on the sixth call it
            // resets and places a type 4 piece in slot 8, or in slot 9 once 8 is taken. Nothing
            // spawns when both are occupied.
            if (index == slotSeven && this.subState == 0) {
                if (this.isFree(slotEight)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        this.insertAt(slotEight, this.getPosX(selfSlot) + 20, this.getPosY(selfSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                } else if (this.isFree(slotNine)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        this.insertAt(slotNine, this.getPosX(selfSlot) + 20, this.getPosY(selfSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                }
            }

            if (index == slotSixteen && this.partnerSubState == 0) {
                if (this.isFree(slotSeventeen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        this.insertAt(slotSeventeen, this.getPosX(partnerSlot) + 20, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                } else if (this.isFree(slotEighteen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        this.insertAt(slotEighteen, this.getPosX(partnerSlot) + 20, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                }
            }

            // subState 4 uses a slower cadence of 10 counts and mirrors the x offset by facing.
            // The slot 8 piece appears 60 px higher than the body, the slot 9 piece level with it.
            if (index == slotSeven && this.subState == 4) {
                if (this.isFree(slotEight)) {
                    if (this.animTimer < 10) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotEight, this.getPosX(selfSlot) + 25, this.getPosY(selfSlot) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            this.insertAt(slotEight, this.getPosX(selfSlot) - 25, this.getPosY(selfSlot) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                } else if (this.isFree(slotNine)) {
                    if (this.animTimer < 10) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotNine, this.getPosX(selfSlot) + 25, this.getPosY(selfSlot), (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            this.insertAt(slotNine, this.getPosX(selfSlot) - 25, this.getPosY(selfSlot), (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                }
            }

            if (index == slotSixteen && this.partnerSubState == 4) {
                if (this.isFree(slotSeventeen)) {
                    if (this.animTimer < 10) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(partnerSlot)) {
                            this.insertAt(slotSeventeen, this.getPosX(partnerSlot) + 25, this.getPosY(partnerSlot) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            this.insertAt(slotSeventeen, this.getPosX(partnerSlot) - 25, this.getPosY(partnerSlot) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                } else if (this.isFree(slotEighteen)) {
                    if (this.animTimer < 10) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(partnerSlot)) {
                            this.insertAt(slotEighteen, this.getPosX(partnerSlot) + 25, this.getPosY(partnerSlot), (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            this.insertAt(slotEighteen, this.getPosX(partnerSlot) - 25, this.getPosY(partnerSlot), (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                }
            }

            // subState 3 fills up to four follow-up slots, 8 to 11, in order, one each time the
            // cadence completes, with offsets of 80 or 60 px toward the facing side.
            if (index == slotSeven && this.subState == 3) {
                if (this.isFree(slotEight)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotEight, this.getPosX(selfSlot) - 80, this.getPosY(selfSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotEight, this.getPosX(selfSlot) + 80, this.getPosY(selfSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(slotNine)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotNine, this.getPosX(selfSlot) - 60, this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotNine, this.getPosX(selfSlot) + 60, this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(slotTen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotTen, this.getPosX(selfSlot) - 60, this.getPosY(selfSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotTen, this.getPosX(selfSlot) + 60, this.getPosY(selfSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(slotEleven)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(selfSlot)) {
                            this.insertAt(slotEleven, this.getPosX(selfSlot) - 60, this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                            this.insertAt(slotEleven, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotEleven, this.getPosX(selfSlot) + 60, this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                            this.insertAt(slotEleven, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                }
            }

            // The same pattern for the partner body, placing type 5 pieces into slots 17 to 19
            // from partnerSlot's position and facing.
            if (index == slotSixteen && this.partnerSubState == 3) {
                System.out.println(".......");
                if (this.isFree(slotSeventeen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(partnerSlot)) {
                            this.insertAt(slotSeventeen, this.getPosX(partnerSlot) - 80, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotSeventeen, this.getPosX(partnerSlot) + 80, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(slotEighteen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(partnerSlot)) {
                            this.insertAt(slotEighteen, this.getPosX(partnerSlot) - 60, this.getPosY(partnerSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotEighteen, this.getPosX(partnerSlot) + 60, this.getPosY(partnerSlot), (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(slotNineteen)) {
                    if (this.animTimer < 5) {
                        ++this.animTimer;
                    } else {
                        this.animTimer = 0;
                        if (this.isFlipped(partnerSlot)) {
                            this.insertAt(slotNineteen, this.getPosX(partnerSlot) - 60, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            this.insertAt(slotNineteen, this.getPosX(partnerSlot) + 60, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                }
            }

            // Two skill pieces that meet cancel each other out
            if (index == slotSix && this.game.scenePanel.overlaps(hitX, hitY, hitWidth, hitHeight, this.game.fighterTwo.getPosX(this.game.fighterTwo.ACT_STRIKE) + this.game.fighterTwo.getOffsetX(this.game.fighterTwo.ACT_STRIKE), this.game.fighterTwo.getPosY(this.game.fighterTwo.ACT_STRIKE) + this.game.fighterTwo.getPieceWidth(this.game.fighterTwo.ACT_STRIKE), this.game.fighterTwo.getOriginX(this.game.fighterTwo.ACT_STRIKE), this.game.fighterTwo.getOriginY(this.game.fighterTwo.ACT_STRIKE)) && !this.game.fighterTwo.isFree(slotSix)) {
                this.setFree(index, true);
                this.game.fighterTwo.setFree(slotSix, true);
            }

            // Any piece more than 250 world px from the body is freed. Losing slot 9 under
            // subState 4, or slot 10 under subState 3, also clears pieces[10], so keys are
            // accepted again.
            if (Math.abs(this.getPosX(selfSlot) - this.getPosX(index)) > 250) {
                this.setFree(index, true);
                if (index == slotNine && this.subState == 4) {
                    this.getPieces(selfSlot)[10] = 0;
                }

                if (index == slotTen && this.subState == 3) {
                    this.getPieces(selfSlot)[10] = 0;
                }
            }

            // Every piece that reaches this point is advanced, including ones just freed above.
            this.advance(index);
        }

    }

    /**
     * Reacts to the levels of the body and partner slots and to the code and type of the given
     * slot: it moves the tutorial on, resolves knockout and exit, places attack pieces for the
     * current subState, and frees finished pieces. Pieces are compared by code 10 plus a type
     * number, which is the same value passed as the fifth and last arguments of insertAt.
     */
    public void onFrameChange(int index) {
        short code = this.getCode(index);
        byte type = this.getType(index);
        int bodyX = this.getPosX(index) + this.getBoxX(index);
        int bodyY = this.getPosY(index) + this.getBoxY(index);
        byte bodyWidth = this.getBoxOffset(index);
        byte bodyHeight = this.getBoxHeight(index);
        int hitX = this.getPosX(index) + this.getOffsetX(index);
        int hitY = this.getPosY(index) + this.getPieceWidth(index);
        int hitWidth = this.getOriginX(index);
        byte hitHeight = this.getOriginY(index);
        if (!this.game.inputReady) {
            return;
        }

        // Tutorial steps advance when a level is reached: 3 to 4 at level 18 (stateRoll), 4 to 5
        // at 22 (stateLaunch), and 11 to 12 at 28 (stateBurst). Each step resets PagedText page 0.
        if (this.getLevel(selfSlot) == 18 && this.game.tutorialIndex == 3) {
            this.game.tutorialIndex = 4;
            PagedText.resetState(0);
        }

        if (this.getLevel(selfSlot) == 22 && this.game.tutorialIndex == 4) {
            this.game.tutorialIndex = 5;
            PagedText.resetState(0);
        }

        if (this.getLevel(selfSlot) == 28 && this.game.tutorialIndex == 11) {
            this.game.tutorialIndex = 12;
            PagedText.resetState(0);
        }

        // Level 28 leads to stateWakeUp when pieces[0] is 23 or 24, and to stateRespawn otherwise.
        if (this.getLevel(selfSlot) == 28) {
            if (this.getPieces(selfSlot)[0] != 24 && this.getPieces(selfSlot)[0] != 23) {
                this.setFrame(selfSlot, stateRespawn, 0);
            } else {
                this.setFrame(selfSlot, stateWakeUp, 0);
            }
        }

        // Level 29 is the hit reaction from comboStep 1. With energy left, it loops into level 32
        // when pieces[8] is above 4, otherwise back to 0. At zero energy the fighter is reset with
        // initState, game.flashTimer is set to 100, and the body loops into stateExit.
        if (this.getLevel(selfSlot) == 29) {
            if (this.energy > 0) {
                if (this.getPieces(selfSlot)[8] > 4) {
                    this.setLoop(selfSlot, (byte) 32);
                } else {
                    this.setLoop(selfSlot, (byte) 0);
                }
            } else {
                GameGraphics.initState(this);
                this.game.flashTimer = 100;
                this.setLoop(selfSlot, stateExit);
            }
        } else if (this.getLevel(selfSlot) == 32) {
            this.setLoop(selfSlot, (byte) 0);
            this.getPieces(selfSlot)[8] = 0;
        } else if (this.getLevel(selfSlot) == stateExit) {
            if (this.game.difficulty == 1) {
                if (this.deathCount >= 1) {
                    this.game.subState = 8;
                    this.game.inputReady = false;
                    GameGraphics.initState(this);
                    GameGraphics.initState(this.game.fighterTwo);
                    this.comboStep = 0;
                } else {
                    ++this.deathCount;
                    this.game.subState = 5;
                    this.game.inputReady = false;
                    GameGraphics.initState(this);
                    GameGraphics.initState(this.game.fighterTwo);
                    this.comboStep = 0;
                    this.setFlipped(0, false);
                    this.game.fighterTwo.setFlipped(0, true);
                }
            } else {
                this.game.subState = 10;
                this.game.inputReady = false;
            }
        }

        // Level 35 with subState 3 moves the body to the opponent's x and places a type 3 piece
        // there.
        if (this.getLevel(selfSlot) == 35 && this.subState == 3) {
            this.setPosX(selfSlot, this.game.fighterTwo.getPosX(0));
            this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 3);
        }

        // stateAttackA by subState: 2 places a type 12 piece, 3 a type 3 piece and loops to level
        // 35, 4 moves to the opponent's x and loops to 35, and 5 drops a type 10 piece 50 px above
        // the opponent. Values 0 and 1 do nothing.
        if (this.getLevel(selfSlot) == stateAttackA) {
            switch (this.subState) {
                case 2:
                    this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 10, (short) 10, (byte) 12, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 12);
                    break;
                case 3:
                    this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 3);
                    this.setLoop(selfSlot, (byte) 35);
                    break;
                case 4:
                    this.setPosX(selfSlot, this.game.fighterTwo.getPosX(0));
                    this.setLoop(selfSlot, (byte) 35);
                    break;
                case 5:
                    this.insertAt(slotFifteen, this.game.fighterTwo.getPosX(0), this.game.fighterTwo.getPosY(0) - 50, (short) 10, (byte) 10, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 10);
            }
        }

        // stateAttackB only places a piece into slot 6 when that slot is free, so one projectile
        // exists at a time; its type is picked by subState.
        if (this.getLevel(selfSlot) == stateAttackB) {
            switch (this.subState) {
                case 0:
                case 3:
                    if (this.isFree(slotSix)) {
                        this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 40, (short) 10, (byte) 6, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 6);
                    }
                    break;
                case 1:
                    if (this.isFree(slotSix)) {
                        this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 40, (short) 10, (byte) 15, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 15);
                    }
                    break;
                case 2:
                    if (this.isFree(slotSix)) {
                        if (!this.isFlipped(selfSlot)) {
                            this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 33, (short) 10, (byte) 13, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 13);
                        } else {
                            this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 33, (short) 10, (byte) 13, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 13);
                        }
                    }
                    break;
                case 4:
                    if (this.isFree(slotSix)) {
                        this.insertAt(slotSix, this.getPosX(selfSlot), this.getPosY(selfSlot) - 20, (short) 10, (byte) 8, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 8);
                    }
                    break;
                case 5:
                    if (this.isFree(slotSix)) {
                        if (!this.isFlipped(selfSlot)) {
                            this.insertAt(slotSix, this.getPosX(selfSlot) + 35, this.getPosY(selfSlot) - 40, (short) 10, (byte) 9, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 9);
                        } else {
                            this.insertAt(slotSix, this.getPosX(selfSlot) - 35, this.getPosY(selfSlot) - 40, (short) 10, (byte) 9, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 9);
                        }
                    }
            }
        }

        // stateAttackC sets pieces[10] to 2, which blocks keys until a type 4, 11 or 14 piece
        // finishes or a slot 9 or 10 piece goes out of range. Each subState places its own piece
        // into slot 7, and subState 0 adds a type 1 floor piece in slot 4.
        if (this.getLevel(selfSlot) == stateAttackC) {
            this.getPieces(selfSlot)[10] = 2;
            switch (this.subState) {
                case 0:
                    this.insertAt(slotFour, this.getPosX(selfSlot), 300, (short) 10, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
                    this.insertAt(slotSeven, this.getPosX(selfSlot) + 20, this.getPosY(selfSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 4);
                    break;
                case 2:
                    this.insertAt(slotSeven, this.getPosX(selfSlot), 290, (short) 10, (byte) 14, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 14);
                    break;
                case 3:
                    if (this.isFlipped(selfSlot)) {
                        this.insertAt(slotSeven, this.getPosX(selfSlot) - 5, this.getPosY(selfSlot) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                    } else {
                        this.insertAt(slotSeven, this.getPosX(selfSlot) + 5, this.getPosY(selfSlot) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 5);
                    }
                    break;
                case 4:
                    if (this.isFlipped(selfSlot)) {
                        this.insertAt(slotSeven, this.getPosX(selfSlot) + 20, this.getPosY(selfSlot) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                    } else {
                        this.insertAt(slotSeven, this.getPosX(selfSlot) - 20, this.getPosY(selfSlot) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 7);
                    }
                    break;
                case 5:
                    this.insertAt(slotSeven, this.getPosX(selfSlot), this.getPosY(selfSlot) - 10, (short) 10, (byte) 11, (byte) 0, this.isFlipped(selfSlot), "", (byte) 0, (byte) 0, (byte) 11);
            }
        }

        // Code 10 pieces of types 4, 3, 2 and 1 are freed at their frame change; type 4 also
        // reopens input by clearing pieces[10].
        if (code == 10 && type == 4 && !this.isFree(index)) {
            this.setFree(index, true);
            this.getPieces(selfSlot)[10] = 0;
        }

        if (code == 10 && type == 3 && !this.isFree(index)) {
            this.setFree(index, true);
        }

        if (code == 10 && type == 2 && !this.isFree(index)) {
            this.setFree(index, true);
        }

        if (code == 10 && type == 1 && !this.isFree(index)) {
            this.setFree(index, true);
        }

        // Whichever slot reaches stateGuard, the body slot returns to stand and pieces[1] is
        // cleared.
        if (this.getLevel(index) == stateGuard) {
            this.setFrame(selfSlot, 0, 0);
            this.getPieces(selfSlot)[1] = 0;
        }

        // Codes 11 and 12 are the one-shot effects that onStep places into slots 13 and 14, and
        // they are freed here.
        if (code == 11 || code == 12) {
            this.setFree(index, true);
        }

        if (code == 10 && type == 11) {
            this.setFree(index, true);
            this.getPieces(selfSlot)[10] = 0;
        }

        if (code == 10 && type == 10) {
            this.setFree(index, true);
        }

        if (code == 10 && type == 14) {
            this.setFree(index, true);
            this.getPieces(selfSlot)[10] = 0;
        }

        // Level 14 with subState 1 also clears pieces[10].
        if (this.getLevel(selfSlot) == 14 && this.subState == 1) {
            this.getPieces(selfSlot)[10] = 0;
        }

        // A partner at level 2 is replaced by a type 3 piece in slot 16 at its position, and slot
        // 1 is freed.
        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 2) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            this.setFree(partnerSlot, true);
        }

        // For a standing partner, each partnerSubState inserts a type 3 piece into slot 16 and
        // then the same type and offset that stateAttackC uses for slot 7 under that subState: 4,
        // 14, 5, 7 and 11 for subStates 0, 2, 3, 4 and 5.
        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 0) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            this.insertAt(slotSixteen, this.getPosX(partnerSlot) + 20, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 4);
        }

        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 1) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
        }

        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 2) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), 290, (short) 10, (byte) 14, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 14);
        }

        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 3) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            if (this.isFlipped(partnerSlot)) {
                this.insertAt(slotSixteen, this.getPosX(partnerSlot) - 5, this.getPosY(partnerSlot) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
            } else {
                this.insertAt(slotSixteen, this.getPosX(partnerSlot) + 5, this.getPosY(partnerSlot) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 5);
            }
        }

        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 4) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            if (this.isFlipped(partnerSlot)) {
                this.insertAt(slotSixteen, this.getPosX(partnerSlot) + 20, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
            } else {
                this.insertAt(slotSixteen, this.getPosX(partnerSlot) - 20, this.getPosY(partnerSlot) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 7);
            }
        }

        if (!this.isFree(partnerSlot) && this.getLevel(partnerSlot) == 0 && this.partnerSubState == 5) {
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot), (short) 10, (byte) 3, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 3);
            this.insertAt(slotSixteen, this.getPosX(partnerSlot), this.getPosY(partnerSlot) - 10, (short) 10, (byte) 11, (byte) 0, this.isFlipped(partnerSlot), "", (byte) 0, (byte) 0, (byte) 11);
        }

    }

    /**
     * Difficulty 3 starts with half the energy, 39 instead of 78. energyCap starts equal to
     * energy, so it has nothing to catch up, and the death count resets for the match.
     */
    public void initStats() {
        if (this.game.difficulty == 3) {
            this.energy = 39;
            this.energyCap = 39;
        } else {
            this.energy = 78;
            this.energyCap = 78;
        }

        this.deathCount = 0;
    }

    /**
     * Releases the table, then asks for garbage collection and blocks the calling thread for 500
     * ms. Any exception from either call, interruption included, is ignored.
     */
    public void cleanup() {
        this.release();

        try {
            System.gc();
            Thread.sleep(500L);
        } catch (Exception e) {
        }

    }
}
