/*
 * Runs one computer-controlled fighter in a sprite table. Slot 0 is the fighter's own body, slot 1
 * is a second body and the higher slots hold effects and projectiles. onStep moves a slot, tests
 * it for contact with world.fighterOne and, for slot 0, spends ten ticks casting random votes. It
 * then adds distance- and state-based scores and sends the winning action code to
 * world.scenePanel.applyAction. onFrameChange advances multi-stage levels, spawns the hit slots of
 * attack and cast animations, frees finished effect slots and handles defeat through world flags,
 * unlocking and saving. Both methods share stamina, charging, frameCounter and the pieces array of
 * slot 0, whose indexes act as counters and flags.
 */
import app.sprite.Geometry;
import app.sprite.SpriteTable;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Extends SpriteTable, so every getter and setter here takes a slot number. insertAt fills a slot
 * and setFree releases it, and isFree shows whether a slot can be reused.
 */
public class MonsterAi extends SpriteTable {

    /**
     * These are per-instance byte fields, not constants. SELF_INDEX is also passed as slot 0 when
     * reading world.fighterOne, where selfSlot is used elsewhere.
     */
    byte SELF_INDEX = 0;
    byte TARGET_INDEX = 1;
    /**
     * The ACT_ values are slot numbers. Those from 2 to 11 also serve as indexes into
     * actionScores, so bonuses added at actionScores[ACT_BOMB] feed switch case 11, whatever that
     * case actually does.
     */
    byte ACT_STAND = 2;
    byte ACT_TURN = 3;
    byte ACT_BLOCK = 4;
    byte ACT_RETREAT = 5;
    byte ACT_STRIKE = 6;
    byte ACT_SKILL = 7;
    byte ACT_PROJECTILE_A = 8;
    byte ACT_PROJECTILE_B = 9;
    byte ACT_SHOOT = 10;
    byte ACT_BOMB = 11;
    byte ACT_SUMMON = 12;
    byte ACT_SPRITE_FX = 13;
    byte ACT_HEAL = 14;
    byte ACT_BUFF = 15;
    byte ACT_ALLY_SKILL = 16;
    byte ACT_ALLY_PROJECTILE_A = 17;
    byte ACT_ALLY_PROJECTILE_B = 18;
    byte ACT_ALLY_BLOCK = 19;
    byte ACT_ALLY_DODGE = 20;
    byte ACT_ALLY_CHARGE = 21;
    /**
     * Shared canvas that supplies the flags, the random source, both fighters and the scene panel
     * used for overlap tests and action dispatch.
     */
    MainCanvas world;
    /**
     * Becomes true before each call to applyAction and is passed to it as an argument. Nothing in
     * this class resets it.
     */
    boolean attacked;
    /**
     * Turned on by decision case 5 and off at the next decision or when the gauge refills. While
     * it is on and the isBeyondLimit test passes, onStep fills pieces[4] of slot 0.
     */
    boolean charging;
    /**
     * Counts defeats at difficulty 1. The first death respawns the fighter and raises this count;
     * a death with the count at 1 or more ends the match.
     */
    byte respawnCount;
    /**
     * Code handed to applyAction. Cases 5 and 9 of the decision switch leave it untouched, so the
     * previous decision's code is sent again.
     */
    byte actionCode;
    /**
     * Counts down one per tick in onStep. Once it reaches zero, pieces[8] of slot 0 is cleared on
     * every tick.
     */
    byte comboTimer;
    /**
     * When it is 1 or 2, onStep runs a one-shot handler and puts it back to 0. Nothing in this
     * class sets it to 1 or 2.
     */
    byte attackState;
    /**
     * A single emit counter shared by every projectile emitter in onStep. Two emitters active in
     * the same tick both advance it, so each fires sooner than its own threshold suggests.
     */
    byte frameCounter;
    /**
     * Selects which variant of the shoot, throw, cast and skill attacks slot 0 spawns. The bodies
     * of slot 1 use subState in the same way.
     */
    byte animState;
    byte subState;
    /**
     * Number of random votes cast since the last decision. It stays at 10 while the decision is
     * waiting for isBeyondLimit to pass.
     */
    byte idleTicks;
    /**
     * Index of the winning entry in actionScores. It is reset to 0 after every decision, so
     * outside the argmax loop it is always 0.
     */
    byte bestAction;
    /**
     * Health-like pool. Each attackState handler subtracts fighterOne's pieces[11] from it. At
     * zero or below, the flash check and the sleep level lead to death.
     */
    byte stamina;
    /**
     * Trails stamina downward by one per tick in onStep and never rises here. For example, with
     * stamina at 60 it takes 18 ticks to fall from 78.
     */
    byte maxStamina;
    /**
     * Twelve scores, one for each case 0 to 11 of the decision switch. They are cleared after each
     * decision.
     */
    byte[] actionScores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Base name of the image loaded into world.hudImages[18] as "/image/<imageName>.png" when
     * decision case 3 runs with pieces[6] above zero.
     */
    String imageName;
    String label;
    /**
     * Animation level numbers compared with getLevel. Levels 13 and 14 appear only as bare numbers
     * in the checks below.
     */
    static final byte STATE_IDLE = 0;
    static final byte STATE_WALK = 1;
    static final byte STATE_JUMP = 2;
    static final byte STATE_GUARD = 3;
    static final byte STATE_SKILL = 4;
    static final byte STATE_HURT = 5;
    static final byte STATE_STUN = 6;
    static final byte STATE_CHARGE = 7;
    static final byte STATE_SHOOT = 10;
    static final byte STATE_THROW = 11;
    static final byte STATE_CAST = 12;
    static final byte STATE_FALL = 15;
    static final byte STATE_LAND = 16;
    static final byte STATE_CLIMB = 17;
    static final byte STATE_SWIM = 18;
    static final byte STATE_FLEE = 19;
    static final byte STATE_PATROL = 20;
    static final byte STATE_CHASE = 21;
    static final byte STATE_RECOVER = 22;
    static final byte STATE_TAUNT = 23;
    static final byte STATE_DIE_A = 24;
    static final byte STATE_DIE_B = 25;
    static final byte STATE_REVIVE = 26;
    static final byte STATE_SPECIAL = 27;
    static final byte STATE_ENRAGE = 28;
    static final byte STATE_SLEEP = 29;
    static final byte STATE_WAKE = 30;
    static final byte STATE_BURROW = 31;
    static final byte STATE_EMERGE = 32;
    static final byte STATE_HIDE = 33;
    static final byte STATE_SUMMON = 35;
    static final byte STATE_WARP = 36;
    static final byte STATE_DEATH = 37;

    /**
     * Keeps the canvas so both step methods can read the other fighters, and starts stamina and
     * the respawn count through initStats.
     */
    public MonsterAi(MainCanvas world) {
        super(true);
        this.world = world;
        initStats();
    }

    /**
     * Advances one slot by a tick. For every slot it tests this slot's hit box and body box
     * against fighterOne. Only slot 0 runs the decision, floor and charge logic, while the other
     * slots run the projectile emitters and are released once they are more than 250 units away.
     */
    public void onStep(int slot) {
        // Body box of this slot. It is shifted by slot 0's delta in the push-apart test further
        // down, so the test uses the next position rather than the current one.
        int bodyX = getPosX(slot) + getBoxX(slot);
        int bodyY = getPosY(slot) + getBoxY(slot);
        byte bodyWidth = getBoxOffset(slot);
        byte bodyHeight = getBoxHeight(slot);
        // Hit box of this slot. Its y offset comes from getPieceWidth and its size from getOriginX
        // and getOriginY, and a zero in any of these four values disables the damage branch below.
        int hitX = getPosX(slot) + getOffsetX(slot);
        int hitY = getPosY(slot) + getPieceWidth(slot);
        int hitWidth = getOriginX(slot);
        byte hitHeight = getOriginY(slot);

        // Checked before the menu and input guards, so a fighter with exhausted stamina switches
        // to the death level during the flash even while play is paused.
        if (world.flashTimer > 0) {
            if (this.getLevel(SELF_INDEX) != STATE_DEATH && this.stamina <= 0) {
                this.setFrame(SELF_INDEX, STATE_DEATH, 0);
                return;

            }
        }
        if (world.inGameMenuOpen) {
            return;
        }

        // In the death level only the animation advances; onFrameChange then decides whether to
        // respawn or end the match.
        if (this.getLevel(SELF_INDEX) == STATE_DEATH) {
            this.advance(slot);
            return;
        }
        // Widens the hit box of the ACT_SKILL slot by 30 during the jump variant. An origin width
        // of 40, for example, becomes a box 70 wide.
        if (this.animState == STATE_JUMP && slot == ACT_SKILL) {
            hitWidth = getOriginX(slot) + 30;

        }
        if (!world.inputReady) {
            return;
        }

        // As long as the timer runs, pieces[8] of slot 0 is kept. That flag is one of the
        // conditions for filling the gauge in the attackState handlers.
        if (this.comboTimer > 0) {
            this.comboTimer--;
        } else {
            this.getPieces(SELF_INDEX)[8] = 0;
        }

        // Skips all further stepping of this fighter while fighterOne's own slot has its
        // pieces[10] flag at 1.
        if (world.fighterOne.getPieces(world.fighterOne.selfSlot)[10] == 1) {
            return;
        }

        if (maxStamina > stamina) {
            maxStamina--;
        }

        // Stops horizontal motion at the world edges, world x 450 when facing unflipped and 30
        // when flipped. The x delta is zeroed while the y delta is kept, so jumps and falls
        // continue.
        if (!this.isFlipped(SELF_INDEX)) {
            if (this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX) > 450) {
                this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
            }
        } else if (this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX) < 30) {
            this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
        }

        // In the emerge level the position is held between screen x 20 and 230 and the slot is
        // advanced here. For slot 0 the step ends; other slots carry on below.
        if (this.getLevel(SELF_INDEX) == STATE_EMERGE) {
            if (Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) <= 20 || Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) > 230) {
                this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
            }
            this.advance(slot);
            if (slot == SELF_INDEX) {
                return;

            }
        }

        // Handles attackState 1 once, then clears it. It may add a point of gauge, spawns an
        // ACT_SPRITE_FX effect with code 11 (which onFrameChange frees), switches to level 29,
        // stops charging and frees the stand slot.
        if (attackState == 1 && getPieces(SELF_INDEX)[10] == 0) {
            // The gauge rule used throughout: pieces[4] rises toward the cap in pieces[5] only
            // while pieces[6] is below 1. Here slot 0's pieces[8] must also be 1.
            if (getPieces(SELF_INDEX)[6] < 1) {
                if (getPieces(SELF_INDEX)[4] < getPieces(SELF_INDEX)[5]) {
                    if (getPieces(0)[8] == 1) {
                        getPieces(SELF_INDEX)[4]++;
                    }
                }

            }

            insertAt(ACT_SPRITE_FX, getPosX(SELF_INDEX), getPosY(SELF_INDEX), (short) 11, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
            this.setFrame(SELF_INDEX, 29, 0);
            this.attackState = 0;
            this.charging = false;
            if (!isFree(ACT_STAND)) {
                setFree(ACT_STAND, true);
            }
            // Reads pieces[11] of fighterOne's slot 0, not of its selfSlot. For example, 78 minus
            // 6 leaves 72.
            this.stamina -= world.fighterOne.getPieces(SELF_INDEX)[11];


            getPieces(SELF_INDEX)[9] = 0;

            if (slot == SELF_INDEX) {
                return;

            }
        } else if (attackState == 2 && getPieces(SELF_INDEX)[10] == 0) {
            if (getPieces(SELF_INDEX)[6] < 1) {
                if (getPieces(SELF_INDEX)[4] < getPieces(SELF_INDEX)[5]) {
                    if (getPieces(0)[8] == 1) {
                        getPieces(SELF_INDEX)[4]++;
                    }
                }

            }
            this.stamina -= world.fighterOne.getPieces(SELF_INDEX)[11];
            insertAt(ACT_SPRITE_FX, getPosX(SELF_INDEX), getPosY(SELF_INDEX), (short) 11, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
            this.setFrame(SELF_INDEX, 30, 0);
            if (Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) <= 20 || Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) > 230) {
                this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
            }
            this.advance(SELF_INDEX);
            this.attackState = 0;
            if (slot == SELF_INDEX) {
                return;

            }
        }
        // Contacts are only checked while fighterOne's slot 0 is occupied and visible.
        if (!world.fighterOne.isFree(SELF_INDEX)
                && world.fighterOne.isVisible(SELF_INDEX)) {
            // Compares this slot's hit box with fighterOne's body box, which is its slot 0
            // position plus box offset.
            if (world.scenePanel.overlaps(hitX, hitY, hitWidth, hitHeight, world.fighterOne.getPosX(SELF_INDEX)
                    + world.fighterOne.getBoxX(SELF_INDEX), world.fighterOne.getPosY(SELF_INDEX)
                    + world.fighterOne.getBoxY(
                            SELF_INDEX), world.fighterOne.getBoxOffset(SELF_INDEX), world.fighterOne.getBoxHeight(SELF_INDEX))) {
                if (getOffsetX(slot) != 0 && getPieceWidth(slot)
                        != 0 && getOriginX(slot)
                        != 0 && getOriginY(slot)
                        != 0) {
                    // a hiding or emerging fighter is only pushed aside, anyone else takes the hit
                    if (world.fighterOne.getLevel(SELF_INDEX) != STATE_HIDE
                            && world.fighterOne.getLevel(SELF_INDEX) != STATE_EMERGE) {
                        // Both outcomes set fighterOne.comboStep and may add a point to this
                        // fighter's gauge. The first branch also sets a 60-tick cooldown and
                        // counts the hit in pieces[8] of fighterOne's selfSlot.
                        if (GameGraphics.isBeyondLimit(world.fighterOne, SELF_INDEX)) {
                            world.fighterOne.comboStep = 1;
                            world.fighterOne.cooldown = 60;

                            world.fighterOne.getPieces(world.fighterOne.selfSlot)[8]++;
                            if (getPieces(SELF_INDEX)[6] < 1) {
                                if (getPieces(SELF_INDEX)[4] < getPieces(SELF_INDEX)[5]) {
                                    getPieces(SELF_INDEX)[4]++;
                                }
                            }

                        } else {
                            world.fighterOne.comboStep = 2;
                            if (getPieces(SELF_INDEX)[6] < 1) {
                                if (getPieces(SELF_INDEX)[4] < getPieces(SELF_INDEX)[5]) {
                                    getPieces(SELF_INDEX)[4]++;
                                }
                            }

                        }
                    } else {
                        // Pushes the hiding or emerging fighterOne 2 units, but only while its
                        // screen x stays inside 30 to 220. If the ACT_HEAL slot is free, it also
                        // spawns an effect with code 12 there, which onFrameChange frees.
                        if (world.fighterOne.isFlipped(world.fighterOne.selfSlot)) {
                            if (Geometry.toScreenX(world.fighterOne.getPosX(world.fighterOne.selfSlot)
                                    + world.fighterOne.getDeltaX(world.fighterOne.selfSlot)) < 220) {
                                world.fighterOne.setPosX(world.fighterOne.selfSlot, world.fighterOne.getPosX(SELF_INDEX) + 2);
                                System.out.println("Ở đây");
                            }
                        } else {
                            if (Geometry.toScreenX(world.fighterOne.getPosX(world.fighterOne.selfSlot)
                                    + world.fighterOne.getDeltaX(world.fighterOne.selfSlot)) >= 30) {
                                world.fighterOne.setPosX(world.fighterOne.selfSlot, world.fighterOne.getPosX(SELF_INDEX) - 2);
                                System.out.println("Ở đây");
                            }
                        }
                        if (isFree(ACT_HEAL)) {
                            insertAt(ACT_HEAL, world.fighterOne.getPosX(world.fighterOne.selfSlot), world.fighterOne.getPosY(world.fighterOne.selfSlot) + 10, (short) 12, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
                        }
                    }
                }
                // Releases the strike slot after a contact, so that slot is spent by a single hit.
                if (slot == ACT_STRIKE) {
                    this.setFree(slot, true);

                }

            }
            // Push-apart test between this fighter's next body position and fighterOne's body box.
            if (world.scenePanel.overlaps(bodyX + this.getDeltaX(SELF_INDEX), bodyY + this.getDeltaY(SELF_INDEX), bodyWidth, bodyHeight, world.fighterOne.getPosX(SELF_INDEX)
                    + world.fighterOne.getBoxX(SELF_INDEX), world.fighterOne.getPosY(SELF_INDEX)
                    + world.fighterOne.getBoxY(SELF_INDEX), world.fighterOne.getBoxOffset(SELF_INDEX), world.fighterOne.getBoxHeight(SELF_INDEX))) {
                // Levels 13, 14, shoot, cast, jump and skill stop horizontal motion on contact, so
                // these moves end against fighterOne instead of passing through.
                if (this.getLevel(SELF_INDEX) == 14 || this.getLevel(SELF_INDEX) == 13 || this.getLevel(SELF_INDEX) == STATE_SHOOT || this.getLevel(SELF_INDEX) == STATE_CAST || this.getLevel(SELF_INDEX) == STATE_JUMP || this.getLevel(SELF_INDEX) == STATE_SKILL) {
                    this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
                }
                // In levels DIE_B, DIE_A and SPECIAL, when this fighter's next y is below the top
                // of fighterOne's box, fighterOne is carried along by this fighter's x delta while
                // its screen x is inside 30 to 220. Otherwise this fighter steps back by its own
                // delta.
                if (this.getLevel(SELF_INDEX) == STATE_DIE_B || this.getLevel(SELF_INDEX) == STATE_DIE_A || this.getLevel(SELF_INDEX) == STATE_SPECIAL) {
                    if (this.getPosY(SELF_INDEX) + this.getDeltaY(SELF_INDEX) > world.fighterOne.getPosY(SELF_INDEX)
                            + world.fighterOne.getBoxY(SELF_INDEX)) {

                        if (Geometry.toScreenX(world.fighterOne.getPosX(world.fighterOne.selfSlot)
                                + world.fighterOne.getDeltaX(world.fighterOne.selfSlot)) >= 30
                                && Geometry.toScreenX(world.fighterOne.getPosX(world.fighterOne.selfSlot)
                                        + world.fighterOne.getDeltaX(world.fighterOne.selfSlot)) < 220) {
                            world.fighterOne.setPosX(0,
                                    world.fighterOne.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX));
                        } else {
                            this.setPosX(0, this.getPosX(SELF_INDEX) - this.getDeltaX(SELF_INDEX));
                        }
                    }

                }
            }

        }

        if (slot == SELF_INDEX) {
            // Short countdown. Decision cases 6 and 7 set it to 5, and leaving the skill level
            // clears it.
            if (getPieces(SELF_INDEX)[1] > 0) {
                getPieces(SELF_INDEX)[1]--;
            }

            // pieces[10] acts as a busy flag. The cast level sets it to 2, and freeing certain
            // effect slots clears it. While it is set in these two animState cases, slot 0 does no
            // AI, clamping or advancing.
            if (getPieces(SELF_INDEX)[10] != 0 && this.animState == STATE_SKILL) {
                return;

            }

            if (getPieces(SELF_INDEX)[10] == 1 && this.animState == STATE_IDLE) {
                return;

            }

            // collect random votes for a while, then pick the best scored action
            if (idleTicks < 10) {
                idleTicks++;
                // The returned value is used directly as an index, so randomRange must return 0 to
                // 11 here. After ten votes the scores add up to 10 before the bonuses below.
                actionScores[world.randomRange(0, actionScores.length)]++;

            } else {

                // The decision waits until isBeyondLimit passes for slot 0. Until then idleTicks
                // stays at 10 and no more votes are cast.
                if (GameGraphics.isBeyondLimit(this, slot)) {
                    if (this.getLevel(SELF_INDEX) == STATE_HIDE) {
                        setFrame(SELF_INDEX, 0, 0);
                    }

                    // bestAction is 0 here, so this measures slot 0's x distance to fighterOne.
                    // The bands are (0,10), [10,20), [20,65), [65,100) and 100 or more; an exact
                    // distance of 0 falls into none of them. At distance 40, for example, case 0
                    // gets +5, 7 gets +4, 11 gets +2 and 10 gets +2, with +7 more for case 0 if
                    // fighterOne is charging.
                    if (Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) > 0 && Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) < 10) {

                        actionScores[ACT_BOMB] = (byte) (actionScores[ACT_BOMB] + 20);
                    } else if (Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) > 0 && Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) < 20) {

                        actionScores[ACT_SKILL] = (byte) (actionScores[ACT_SKILL] + 5);
                        actionScores[ACT_BOMB] = (byte) (actionScores[ACT_BOMB] + 5);
                        actionScores[0] = (byte) (actionScores[0] + 10);
                    } else if (Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) > 0 && Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) < 65) {

                        actionScores[0] = (byte) (actionScores[0] + 5);

                        actionScores[ACT_SKILL] = (byte) (actionScores[ACT_SKILL] + 4);

                        actionScores[ACT_BOMB] = (byte) (actionScores[ACT_BOMB] + 2);

                        if (world.fighterOne.getLevel(SELF_INDEX) == STATE_CHARGE) {
                            actionScores[0] = (byte) (actionScores[0] + 7);
                        }
                        if (getPieces(SELF_INDEX)[6] > 0) {
                            actionScores[ACT_BLOCK] = (byte) (actionScores[ACT_BLOCK] + 5);
                            actionScores[ACT_TURN] = (byte) (actionScores[ACT_TURN] + 2);
                        }
                        actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 2);
                    } else if (Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) >= 65 && Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) < 100) {
                        // The stand bonus is given only while the strike slot is free.
                        if (this.isFree(ACT_STRIKE)) {
                            actionScores[ACT_STAND] = (byte) (actionScores[ACT_STAND] + 4);
                        }

                        actionScores[ACT_STRIKE] = (byte) (actionScores[ACT_STRIKE] + 4);
                        actionScores[ACT_RETREAT] = (byte) (actionScores[ACT_RETREAT] + 4);
                        actionScores[ACT_SKILL] = (byte) (actionScores[ACT_SKILL] + 4);

                        actionScores[ACT_BOMB] = (byte) (actionScores[ACT_BOMB] + 2);
                        if (getPieces(SELF_INDEX)[6] > 0) {
                            actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 2);
                            actionScores[ACT_BLOCK] = (byte) (actionScores[ACT_BLOCK] + 2);
                            actionScores[ACT_TURN] = (byte) (actionScores[ACT_TURN] + 2);
                        }

                    } else if (Math.abs(this.getPosX(bestAction) - world.fighterOne.getPosX(world.fighterOne.selfSlot)) >= 100) {

                        actionScores[ACT_STRIKE] = (byte) (actionScores[ACT_STRIKE] + 5);
                        if (isFree(ACT_STRIKE)) {
                            actionScores[ACT_STAND] = (byte) (actionScores[ACT_STAND] + 4);
                        }

                        actionScores[ACT_RETREAT] = (byte) (actionScores[ACT_RETREAT] + 4);
                        if (world.fighterOne.getLevel(SELF_INDEX) == STATE_CHARGE && isFree(ACT_STRIKE)) {
                            actionScores[ACT_STAND] = (byte) (actionScores[ACT_STAND] + 7);
                        }

                        if (getPieces(SELF_INDEX)[6] > 0) {
                            actionScores[ACT_TURN] = (byte) (actionScores[ACT_TURN] + 2);
                            actionScores[ACT_BLOCK] = (byte) (actionScores[ACT_BLOCK] + 2);

                            actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 2);

                        }

                    }
                    // A fighterOne in level SPECIAL satisfies both this check and the next one, so
                    // it collects both sets of bonuses.
                    if (world.fighterOne.getLevel(world.fighterOne.selfSlot) == STATE_DIE_A || world.fighterOne.getLevel(world.fighterOne.selfSlot) == STATE_SPECIAL) {
                        actionScores[ACT_SKILL] = (byte) (actionScores[ACT_SKILL] + 20);

                        actionScores[ACT_PROJECTILE_B] = (byte) (actionScores[ACT_PROJECTILE_B] + 2);
                        actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 2);

                    }
                    if (world.fighterOne.getLevel(world.fighterOne.selfSlot) == STATE_REVIVE || world.fighterOne.getLevel(world.fighterOne.selfSlot) == STATE_SPECIAL) {

                        actionScores[ACT_PROJECTILE_A] = (byte) (actionScores[ACT_PROJECTILE_A] + 5);

                        if (getPieces(SELF_INDEX)[6] > 0) {
                            actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 30);

                        }
                    }

                    // When fighterOne is within 110 units and in a level from 10 to 22, case 9
                    // gets +10 and case 0 gets +7. Case 10 also gets +30 if pieces[6] is set,
                    // which is usually enough to win.
                    if (Math.abs(this.getPosX(SELF_INDEX) - world.fighterOne.getPosX(SELF_INDEX)) < 110) {
                        if (world.fighterOne.getLevel(SELF_INDEX) >= STATE_SHOOT
                                && world.fighterOne.getLevel(SELF_INDEX) <= STATE_RECOVER) {

                            actionScores[ACT_PROJECTILE_B] = (byte) (actionScores[ACT_PROJECTILE_B] + 10);
                            actionScores[0] = (byte) (actionScores[0] + 7);

                            if (getPieces(SELF_INDEX)[6] > 0) {
                                actionScores[ACT_SHOOT] = (byte) (actionScores[ACT_SHOOT] + 30);
                            }

                        }
                    }

                    // Charging stops at every decision and the stand slot is released. Only case 5
                    // turns charging back on.
                    charging = false;

                    if (!isFree(ACT_STAND)) {
                        setFree(ACT_STAND, true);
                    }

                    // Argmax starting from index 0. The <= comparison means a tie goes to the
                    // highest index: if cases 0 and 7 both score 5 and all others are lower, case
                    // 7 wins.
                    for (byte action = 1; action < actionScores.length; action++) {
                        if (actionScores[bestAction] <= actionScores[action]) {
                            bestAction = action;

                        }

                    }

                    switch (bestAction) {
                        case 0:

                            // Picks one of two codes at random, assuming randomRange(0, 2) yields
                            // 0 or 1.
                            if (world.randomRange(0, 2) == 0) {
                                actionCode = -5;
                            } else {
                                actionCode = -2;
                            }

                            break;
                        case 1:

                            // Codes -3 and -4 depend on which way slot 0 faces. Case 7 below uses
                            // the opposite pairing of the two codes.
                            if (this.isFlipped(SELF_INDEX)) {
                                actionCode = -3;
                            } else {
                                actionCode = -4;
                            }

                            break;
                        case 2:

                            actionCode = 35;

                            break;
                        case 3:

                            this.actionCode = 48;
                            // The HUD image slot is emptied before loading. If the resource fails
                            // to load, world.hudImages[18] stays null.
                            if (getPieces(SELF_INDEX)[6] > 0) {
                                if (world.hudImages[18] != null) {
                                    world.hudImages[18] = null;
                                }

                                try {
                                    world.hudImages[18] = Image.createImage("/image/" + imageName + ".png");
                                } catch (IOException ex) {
                                    System.out.println("Ở đây");
                                }
                            }

                            break;
                        case 4:

                            actionCode = 42;

                            break;
                        case 5:

                            // No actionCode is set here, so applyAction receives the previous
                            // decision's code while charging begins.
                            charging = true;

                            break;
                        case 6:
                            this.getPieces(SELF_INDEX)[1] = 5;
                            if (this.isFlipped(SELF_INDEX)) {
                                actionCode = -3;
                            } else {
                                actionCode = -4;
                            }

                            break;

                        case 7:
                            this.getPieces(SELF_INDEX)[1] = 5;
                            if (this.isFlipped(SELF_INDEX)) {
                                actionCode = -4;
                            } else {
                                actionCode = -3;
                            }
                            break;

                        case 8:

                            if (this.isFlipped(SELF_INDEX)) {
                                actionCode = 53;
                            } else {
                                actionCode = 51;
                            }

                            break;
                        case 9:
                            // Hides only when slot 0 is outside the listed levels and
                            // isBeyondLimit passes. No actionCode is set in this case either.
                            if (this.getLevel(SELF_INDEX) != STATE_EMERGE && this.getLevel(SELF_INDEX) != STATE_DIE_A && this.getLevel(SELF_INDEX) != STATE_SPECIAL && this.getLevel(SELF_INDEX) != STATE_ENRAGE && this.getLevel(SELF_INDEX) != STATE_TAUNT && this.getLevel(SELF_INDEX) != STATE_TAUNT && this.getLevel(SELF_INDEX) != STATE_REVIVE) {
                                if (GameGraphics.isBeyondLimit(this, 0)) {
                                    this.setFrame(SELF_INDEX, STATE_HIDE, 0);

                                }
                            }
                            break;
                        case 10:

                            actionCode = 57;

                            break;
                        case 11:

                            if (this.isFlipped(SELF_INDEX)) {
                                actionCode = 49;
                            } else {
                                actionCode = 51;
                            }
                            break;

                    }
                    attacked = true;
                    // Passes world.fighterTwo along with this fighter, slot 0 and the chosen code.
                    // The last argument is always 3 here.
                    world.scenePanel.applyAction(this, world.fighterTwo, attacked, SELF_INDEX, actionCode, (byte) 3);
                    // Starts a fresh ten-tick voting round.
                    idleTicks = 0;
                    bestAction = 0;
                    for (int i = 0; i < actionScores.length; i++) {
                        actionScores[i] = 0;
                    }
                }
            }
            // Keeps slot 0 above screen x 20 and at most 230 by zeroing its x delta before it
            // advances.
            if (Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) <= 20 || Geometry.toScreenX(this.getPosX(SELF_INDEX) + this.getDeltaX(SELF_INDEX)) > 230) {
                this.setOffset(SELF_INDEX, (byte) 0, (byte) this.getDeltaY(SELF_INDEX));
            }
            this.advance(slot);

            // Ends a jump as soon as slot 0 has passed fighterOne in the direction it faces.
            if (this.isFlipped(SELF_INDEX)) {
                if (this.getLevel(SELF_INDEX) == STATE_JUMP && this.getPosX(SELF_INDEX) < world.fighterOne.getPosX(world.fighterOne.selfSlot)) {
                    setFrame(SELF_INDEX, 0, 0);
                }
            } else if (this.getLevel(SELF_INDEX) == STATE_JUMP && this.getPosX(SELF_INDEX) > world.fighterOne.getPosX(world.fighterOne.selfSlot)) {
                setFrame(SELF_INDEX, 0, 0);
            }

            // Clamps slot 0 to a floor at world y 300 and logs the level and height whenever it
            // drops below.
            if (this.getPosY(SELF_INDEX) > 300) {
                System.out.println("Thấp hơn mặt đất là:" + this.getLevel(SELF_INDEX) + "Chiều cao:" + this.getPosY(SELF_INDEX));
                this.setPosY(SELF_INDEX, 300);
            }

            // Only the idle and walk levels turn to face fighterOne; every other level keeps its
            // facing.
            if (this.getLevel(SELF_INDEX) == STATE_IDLE || this.getLevel(SELF_INDEX) == STATE_WALK) {
                if (GameGraphics.isAhead(this, world.fighterOne)) {
                    this.setFlipped(SELF_INDEX, true);
                } else {
                    this.setFlipped(SELF_INDEX, false);
                }
            }

            // Outside the DIE_A, SPECIAL, ENRAGE and WAKE levels, pieces[2] counts idle ticks.
            // After 50 the fighter switches to level 1 and the count restarts.
            if (this.getLevel(SELF_INDEX) != STATE_DIE_A && this.getLevel(SELF_INDEX) != STATE_SPECIAL && this.getLevel(SELF_INDEX) != STATE_ENRAGE && this.getLevel(SELF_INDEX) != STATE_WAKE) {
                if (this.getLevel(SELF_INDEX) == STATE_IDLE) {
                    if (getPieces(SELF_INDEX)[2] < 50 && this.getLevel(SELF_INDEX) != STATE_WALK) {
                        getPieces(SELF_INDEX)[2]++;
                    } else {
                        setFrame(SELF_INDEX, 1, 0);
                        getPieces(SELF_INDEX)[2] = 0;
                    }
                    // Snaps slot 0 to the floor at y 300 whenever isBeyondLimit fails while idle.
                    if (!GameGraphics.isBeyondLimit(this, SELF_INDEX)) {
                        this.setPosY(SELF_INDEX, 300);
                    }
                }
            } else if (GameGraphics.isBeyondLimit(this, slot)) {
                this.setPosY(SELF_INDEX, 300);
                setFrame(SELF_INDEX, 25, 0);
                getPieces(SELF_INDEX)[0] = 0;
                getPieces(SELF_INDEX)[9] = 0;
            }

            // Gauge refill. pieces[4] rises by one per tick up to pieces[5]. When it reaches the
            // cap with pieces[6] still clear, it restarts from 0, pieces[3] takes pieces[7] and
            // pieces[6] becomes 1. The next time it fills with pieces[6] set, charging stops and
            // the step returns. With a cap of 20, for example, the first fill takes 20 ticks.
            if (charging && GameGraphics.isBeyondLimit(this, slot) && this.getLevel(SELF_INDEX) != STATE_CAST && this.getLevel(SELF_INDEX) != 13 && this.getLevel(SELF_INDEX) != 14) {
                if (getPieces(SELF_INDEX)[4] < getPieces(SELF_INDEX)[5]) {
                    getPieces(SELF_INDEX)[4]++;
                } else {
                    if (getPieces(SELF_INDEX)[6] >= 1) {
                        charging = false;
                        if (!isFree(ACT_STAND)) {
                            setFree(ACT_STAND, true);
                        }
                        return;
                    }
                    getPieces(SELF_INDEX)[4] = 0;
                    getPieces(SELF_INDEX)[3] = getPieces(SELF_INDEX)[7];
                    getPieces(SELF_INDEX)[6] = 1;
                }
                // Enters the charge level once and spawns a ground effect in the stand slot if it
                // is free.
                if (this.getLevel(SELF_INDEX) != STATE_CHARGE) {
                    setFrame(SELF_INDEX, 7, 0);
                    if (isFree(ACT_STAND)) {
                        insertAt(ACT_STAND, this.getPosX(SELF_INDEX), 300, (short) 10, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0);
                    }
                }
            } else {
                // When not charging, pieces[3] is cleared and the charge level drops back to idle.
                getPieces(SELF_INDEX)[3] = 0;
                if (this.getLevel(SELF_INDEX) == STATE_CHARGE) {
                    setFrame(SELF_INDEX, 0, 0);
                }
            }

        } else {
            // Emitters for slots other than slot 0. In the idle variant the skill slot fires into
            // ACT_PROJECTILE_A, or into B if A is busy. With the shared counter at 0, five calls
            // raise it to 5 and the sixth fires and resets it.
            if (slot == ACT_SKILL && this.animState == STATE_IDLE) {
                if (this.isFree(ACT_PROJECTILE_A)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        insertAt(ACT_PROJECTILE_A, this.getPosX(SELF_INDEX) + 20, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                } else if (this.isFree(ACT_PROJECTILE_B)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        insertAt(ACT_PROJECTILE_B, this.getPosX(SELF_INDEX) + 20, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                }
            }
            // Same as the idle emitter above, but for slot 1: it uses subState and slot 1's
            // position and facing, and fills the ally projectile slots.
            if (slot == ACT_ALLY_SKILL && this.subState == STATE_IDLE) {
                if (this.isFree(ACT_ALLY_PROJECTILE_A)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        insertAt(ACT_ALLY_PROJECTILE_A, this.getPosX(TARGET_INDEX) + 20, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                } else if (this.isFree(ACT_ALLY_PROJECTILE_B)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        insertAt(ACT_ALLY_PROJECTILE_B, this.getPosX(TARGET_INDEX) + 20, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
                    }
                }
            }

            // In the skill variant the counter threshold is 10, so it fires on every eleventh
            // call. Shots start 25 units to the side, with projectile A 60 units higher than B.
            if (slot == ACT_SKILL && this.animState == STATE_SKILL) {
                if (this.isFree(ACT_PROJECTILE_A)) {
                    if (frameCounter < 10) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_PROJECTILE_A, this.getPosX(SELF_INDEX) + 25, this.getPosY(SELF_INDEX) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            insertAt(ACT_PROJECTILE_A, this.getPosX(SELF_INDEX) - 25, this.getPosY(SELF_INDEX) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                } else if (this.isFree(ACT_PROJECTILE_B)) {
                    if (frameCounter < 10) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_PROJECTILE_B, this.getPosX(SELF_INDEX) + 25, this.getPosY(SELF_INDEX), (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            insertAt(ACT_PROJECTILE_B, this.getPosX(SELF_INDEX) - 25, this.getPosY(SELF_INDEX), (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                }
            }

            if (slot == ACT_ALLY_SKILL && this.subState == STATE_SKILL) {
                if (this.isFree(ACT_ALLY_PROJECTILE_A)) {
                    if (frameCounter < 10) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(TARGET_INDEX)) {
                            insertAt(ACT_ALLY_PROJECTILE_A, this.getPosX(TARGET_INDEX) + 25, this.getPosY(TARGET_INDEX) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            insertAt(ACT_ALLY_PROJECTILE_A, this.getPosX(TARGET_INDEX) - 25, this.getPosY(TARGET_INDEX) - 60, (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                } else if (this.isFree(ACT_ALLY_PROJECTILE_B)) {
                    if (frameCounter < 10) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(TARGET_INDEX)) {
                            insertAt(ACT_ALLY_PROJECTILE_B, this.getPosX(TARGET_INDEX) + 25, this.getPosY(TARGET_INDEX), (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        } else {
                            insertAt(ACT_ALLY_PROJECTILE_B, this.getPosX(TARGET_INDEX) - 25, this.getPosY(TARGET_INDEX), (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                        }
                    }
                }
            }

            // In the guard variant, four emitters are tried in order: A, B, shoot, then bomb. The
            // first free one counts and fires; the spawn x lies ahead of slot 0's facing, 80, 60,
            // 60 or 5 units away.
            if (slot == ACT_SKILL && this.animState == STATE_GUARD) {
                if (this.isFree(ACT_PROJECTILE_A)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_PROJECTILE_A, this.getPosX(SELF_INDEX) - 80, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_PROJECTILE_A, this.getPosX(SELF_INDEX) + 80, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(ACT_PROJECTILE_B)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_PROJECTILE_B, this.getPosX(SELF_INDEX) - 60, this.getPosY(SELF_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_PROJECTILE_B, this.getPosX(SELF_INDEX) + 60, this.getPosY(SELF_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(ACT_SHOOT)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_SHOOT, this.getPosX(SELF_INDEX) - 60, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_SHOOT, this.getPosX(SELF_INDEX) + 60, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(ACT_BOMB)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_BOMB, this.getPosX(SELF_INDEX) - 5, this.getPosY(SELF_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_BOMB, this.getPosX(SELF_INDEX) + 5, this.getPosY(SELF_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                }
            }

            // Ally guard variant with three emitters, placed relative to slot 1.
            if (slot == ACT_ALLY_SKILL && this.subState == STATE_GUARD) {
                if (this.isFree(ACT_ALLY_PROJECTILE_A)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(TARGET_INDEX)) {
                            insertAt(ACT_ALLY_PROJECTILE_A, this.getPosX(TARGET_INDEX) - 80, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_ALLY_PROJECTILE_A, this.getPosX(TARGET_INDEX) + 80, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(ACT_ALLY_PROJECTILE_B)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(TARGET_INDEX)) {
                            insertAt(ACT_ALLY_PROJECTILE_B, this.getPosX(TARGET_INDEX) - 60, this.getPosY(TARGET_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_ALLY_PROJECTILE_B, this.getPosX(TARGET_INDEX) + 60, this.getPosY(TARGET_INDEX), (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                } else if (this.isFree(ACT_ALLY_BLOCK)) {
                    if (frameCounter < 5) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        if (this.isFlipped(TARGET_INDEX)) {
                            insertAt(ACT_ALLY_BLOCK, this.getPosX(TARGET_INDEX) - 60, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        } else {
                            insertAt(ACT_ALLY_BLOCK, this.getPosX(TARGET_INDEX) + 60, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                        }
                    }
                }
            }

            // Frees any slot that strays more than 250 units from slot 0. If that slot is
            // projectile B in the skill variant or the shoot slot in the guard variant, this also
            // clears slot 0's busy flag in pieces[10], which would otherwise keep the AI paused.
            if (Math.abs(this.getPosX(SELF_INDEX) - this.getPosX(slot)) > 250) {
                this.setFree(slot, true);
                if (slot == ACT_PROJECTILE_B && this.animState == STATE_SKILL) {
                    this.getPieces(SELF_INDEX)[10] = 0;
                }

                if (slot == ACT_SHOOT && this.animState == STATE_GUARD) {
                    this.getPieces(SELF_INDEX)[10] = 0;
                }
            }
            this.advance(slot);
        }
    }

    /**
     * Handles a frame event for one slot. It moves slot 0 between levels, spawns attack slots from
     * the shoot, throw and cast levels, frees effect slots by their code and type, and sends slot
     * 1 into its ally skill spawns.
     */
    public void onFrameChange(int slot) {
        // Reads the slot's code and type before the guards. The effect-freeing checks below
        // compare them against the values that insertAt was given.
        short code = this.getCode(slot);
        byte type = this.getType(slot);

        if (world.inGameMenuOpen) {
            return;
        }

        if (!world.inputReady) {
            return;
        }

        // Leaving the sleep level: with stamina left, four or more counted hits in pieces[8] lead
        // to emerge, otherwise back to idle. With no stamina, both fighters are reset, flashTimer
        // is set to 100 for onStep's flash check, and the death level starts.
        if (this.getLevel(SELF_INDEX) == STATE_SLEEP) {
            if (stamina > 0) {
                if (getPieces(SELF_INDEX)[8] >= 4) {
                    this.setLoop(SELF_INDEX, STATE_EMERGE);
                } else {
                    this.setLoop(SELF_INDEX, STATE_IDLE);
                }
            } else {
                GameGraphics.initState(this);
                GameGraphics.initState(world.fighterOne);
                world.flashTimer = 100;
                this.setLoop(SELF_INDEX, STATE_DEATH);
            }
        }

        // Emerge always returns to idle and clears the hit count, so a new emerge needs four fresh
        // hits.
        if (this.getLevel(SELF_INDEX) == STATE_EMERGE) {
            this.setLoop(SELF_INDEX, STATE_IDLE);
            getPieces(SELF_INDEX)[8] = 0;
        }

        // At difficulty 1 the first death respawns both fighters in their starting facing, with
        // subState 5 and respawnCount at 1. A death with respawnCount at 1 or more ends the match.
        // Any other difficulty goes straight to subState 9.
        if (this.getLevel(SELF_INDEX) == STATE_DEATH) {
            if (world.difficulty == 1) {
                if (respawnCount >= 1) {
                    world.inputReady = false;
                    world.fighterOne.getPieces(SELF_INDEX)[10] = 0;
                    world.subState = 2;
                    world.transitionHeight = 64;
                    world.transitionY = 320;

                    // Unlocks one entry of slotUnlocked for character indexes 0 to 4 (entries 0,
                    // 1, 3, 4 and 5), then saves through gameSetup. Entry 2 is never set here.
                    if (world.charIndex == 0) {
                        world.slotUnlocked[0] = 1;
                    } else if (world.charIndex == 1) {
                        world.slotUnlocked[1] = 1;
                    } else if (world.charIndex == 2) {
                        world.slotUnlocked[3] = 1;

                    } else if (world.charIndex == 3) {
                        world.slotUnlocked[4] = 1;

                    } else if (world.charIndex == 4) {
                        world.slotUnlocked[5] = 1;
                        System.out.println("Mở cấp 5");
                    }

                    GameGraphics.initState(this);
                    this.attackState = 0;
                    world.gameSetup.save();
                } else {
                    GameGraphics.initState(this);
                    GameGraphics.initState(world.fighterOne);
                    respawnCount++;
                    world.subState = 5;
                    world.inputReady = false;
                    this.setFlipped(SELF_INDEX, true);
                    world.fighterOne.setFlipped(SELF_INDEX, false);
                    this.attackState = 0;
                }
            } else {
                world.inputReady = false;
                world.subState = 9;
            }

        }

        // Levels from FALL to CHASE step to the next level, so 15 goes to 16 and 21 goes to 22
        // (RECOVER). A chain started at 15 therefore plays through 22.
        if (this.getLevel(SELF_INDEX) >= STATE_FALL && this.getLevel(SELF_INDEX) <= STATE_CHASE) {
            this.setLoop(SELF_INDEX, (byte) (this.getLevel(SELF_INDEX) + 1));

        }

        // During SUMMON in the guard variant, slot 0 moves to fighterTwo's x and a type 3 strike
        // slot spawns there. Code 10 with type 3 is freed again further down.
        if (this.getLevel(SELF_INDEX) == STATE_SUMMON && this.animState == STATE_GUARD) {
            this.setPosX(SELF_INDEX, world.fighterTwo.getPosX(SELF_INDEX));
            insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 3);

        }

        // Shoot-level variants. Variant 2 spawns a type 12 strike if free. Variant 3 spawns a type
        // 3 strike and loops into SUMMON. Variant 4 moves onto fighterOne's x and loops into
        // SUMMON. Variant 5 drops a type 10 buff 50 units above fighterOne.
        if (this.getLevel(SELF_INDEX) == STATE_SHOOT) {
            switch (this.animState) {
                case 2:

                    if (isFree(ACT_STRIKE)) {
                        insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 10, (short) 10, (byte) 12, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 12);
                    }

                    break;
                case 3:

                    insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
                    this.setLoop(SELF_INDEX, STATE_SUMMON);

                    break;
                case 4:

                    this.setPosX(SELF_INDEX, world.fighterOne.getPosX(SELF_INDEX));
                    this.setLoop(SELF_INDEX, STATE_SUMMON);

                    break;
                case 5:

                    insertAt(ACT_BUFF, world.fighterOne.getPosX(SELF_INDEX), world.fighterOne.getPosY(SELF_INDEX) - 50, (short) 10, (byte) 10, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 10);

                    break;
            }

        }

        // Throw-level variants each fill the strike slot only if it is free. They differ in the
        // type number (6, 15, 13, 8 or 9) and the height offset. Variant 5 also moves 35 units
        // toward slot 0's facing.
        if (this.getLevel(SELF_INDEX) == STATE_THROW) {
            switch (this.animState) {
                case 0:
                case 3:

                    if (isFree(ACT_STRIKE)) {
                        insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 40, (short) 10, (byte) 6, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 6);
                    }

                    break;
                case 1:

                    if (isFree(ACT_STRIKE)) {
                        insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 40, (short) 10, (byte) 15, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 15);
                    }

                    break;
                case 2:

                    if (isFree(ACT_STRIKE)) {
                        if (this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 33, (short) 10, (byte) 13, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 13);
                        } else {
                            insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 33, (short) 10, (byte) 13, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 13);
                        }
                    }

                    break;
                case 4:

                    if (isFree(ACT_STRIKE)) {
                        insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 20, (short) 10, (byte) 8, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 8);
                    }

                    break;
                case 5:

                    if (isFree(ACT_STRIKE)) {
                        if (!this.isFlipped(SELF_INDEX)) {
                            insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX) + 35, this.getPosY(SELF_INDEX) - 40, (short) 10, (byte) 9, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 9);
                        } else {
                            insertAt(ACT_STRIKE, this.getPosX(SELF_INDEX) - 35, this.getPosY(SELF_INDEX) - 40, (short) 10, (byte) 9, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 9);
                        }
                    }

                    break;
            }

        }

        // The cast level sets slot 0's busy flag first, which pauses onStep's AI. The flag is
        // cleared when the skill effect of type 4, 11 or 14 is freed below, or in onStep.
        if (this.getLevel(SELF_INDEX) == STATE_CAST) {
            getPieces(SELF_INDEX)[10] = 2;

            switch (this.animState) {

                case 0:

                    // Variant 0 also lays a type 1 effect in the block slot at floor height,
                    // unflipped. Code 10 with type 1 is freed on its next frame event.
                    insertAt(ACT_BLOCK, this.getPosX(SELF_INDEX), 300, (short) 10, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1);
                    insertAt(ACT_SKILL, this.getPosX(SELF_INDEX) + 20, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
                    break;
                case 2:

                    insertAt(ACT_SKILL, this.getPosX(SELF_INDEX), 290, (short) 10, (byte) 14, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 14);
                    break;
                case 3:

                    if (this.isFlipped(SELF_INDEX)) {
                        insertAt(ACT_SKILL, this.getPosX(SELF_INDEX) - 5, this.getPosY(SELF_INDEX) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                    } else {
                        insertAt(ACT_SKILL, this.getPosX(SELF_INDEX) + 5, this.getPosY(SELF_INDEX) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
                    }
                    break;
                case 4:
                    if (this.isFlipped(SELF_INDEX)) {
                        insertAt(ACT_SKILL, this.getPosX(SELF_INDEX) + 20, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                    } else {
                        insertAt(ACT_SKILL, this.getPosX(SELF_INDEX) - 20, this.getPosY(SELF_INDEX) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
                    }
                    break;
                case 5:
                    insertAt(ACT_SKILL, this.getPosX(SELF_INDEX), this.getPosY(SELF_INDEX) - 10, (short) 10, (byte) 11, (byte) 0, this.isFlipped(SELF_INDEX), "", (byte) 0, (byte) 0, (byte) 11);

                    break;
            }
        }

        // Effect slots with code 10 and types 1, 2, 3 or 10 are freed on their frame event. Types
        // 4, 11 and 14 also clear slot 0's busy flag; these are the types spawned by the cast
        // variants.
        if (code == 10 && type == 3 && !this.isFree(slot)) {
            this.setFree(slot, true);

        }

        if (code == 10 && type == 4 && !this.isFree(slot)) {
            this.setFree(slot, true);
            getPieces(SELF_INDEX)[10] = 0;

        }

        if (code == 10 && type == 2 && !this.isFree(slot)) {
            this.setFree(slot, true);

        }

        if (code == 10 && type == 1 && !this.isFree(slot)) {
            this.setFree(slot, true);

        }

        // Leaving the skill level returns slot 0 to idle and ends the pieces[1] countdown set by
        // decision cases 6 and 7.
        if (this.getLevel(SELF_INDEX) == STATE_SKILL) {
            setFrame(SELF_INDEX, 0, 0);
            getPieces(SELF_INDEX)[1] = 0;

        }

        // Codes 11 and 12 belong to the flash and heal effects spawned in onStep, which last a
        // single frame event.
        if (code == 11 || code == 12) {
            this.setFree(slot, true);

        }

        if (code == 10 && type == 11) {
            this.setFree(slot, true);
            getPieces(SELF_INDEX)[10] = 0;

        }

        if (code == 10 && type == 10) {
            this.setFree(slot, true);

        }

        if (code == 10 && type == 14) {
            this.setFree(slot, true);
            getPieces(SELF_INDEX)[10] = 0;

        }

        // Unlike the other clears, this one writes pieces[10] of the current slot rather than slot
        // 0.
        if (this.getLevel(SELF_INDEX) == 14 && this.animState == STATE_WALK) {
            getPieces(slot)[10] = 0;

        }

        // When slot 1 is in level 2, it spawns a type 3 ally skill at its position and is then
        // freed.
        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 2) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            this.setFree(TARGET_INDEX, true);

        }

        // When slot 1 is in level 0, subState picks the ally spawns, which mirror the cast
        // variants of slot 0. Each variant begins with the type 3 spawn. Variants 0 and 2 to 5 add
        // a second spawn of type 4, 14, 5, 7 or 11, while variant 1 adds none. Later inserts go
        // into the same ACT_ALLY_SKILL slot.
        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 1) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
        }

        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 0) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX) + 20, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 4, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 4);
        }

        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 2) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), 290, (short) 10, (byte) 14, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 14);
        }

        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 3) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            if (this.isFlipped(TARGET_INDEX)) {
                insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX) - 5, this.getPosY(TARGET_INDEX) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
            } else {
                insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX) + 5, this.getPosY(TARGET_INDEX) - 20, (short) 10, (byte) 5, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 5);
            }

        }

        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 4) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            if (this.isFlipped(TARGET_INDEX)) {
                insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX) + 20, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
            } else {
                insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX) - 20, this.getPosY(TARGET_INDEX) - 30, (short) 10, (byte) 7, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 7);
            }
        }

        if (!this.isFree(TARGET_INDEX) && this.getLevel(TARGET_INDEX) == 0 && this.subState == 5) {
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX), (short) 10, (byte) 3, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 3);
            insertAt(ACT_ALLY_SKILL, this.getPosX(TARGET_INDEX), this.getPosY(TARGET_INDEX) - 10, (short) 10, (byte) 11, (byte) 0, this.isFlipped(TARGET_INDEX), "", (byte) 0, (byte) 0, (byte) 11);
        }

    }

    /**
     * Restores a full pool of 78 stamina with the trailing value equal to it, and clears the
     * respawn count, so the constructor and any later reset both start a fresh match.
     */
    public void initStats() {
        stamina = 78;
        maxStamina = 78;
        respawnCount = 0;
    }

}
