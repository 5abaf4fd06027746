/*
 * A map sprite that takes the hero's place. attachTo lines it up with the hero's drawn image,
 * copies the hero's animation and map, and disables the hero. Direction keys go through pressSlot,
 * which plays that slot's animation and enters state 5, and then through turn, which tries a move
 * and otherwise calls the map trigger. returnToLeader reverses the hand-off: it puts the hero
 * where this sprite is drawn and restarts the hero's movement.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class JianNpc extends NpcSprite {
    /**
     * One entry per animation slot. The slot pressed last holds 0 and every other slot holds -1.
     * Slots 0–3 follow the direction keys and slot 4 follows key -2, so pressing the same slot
     * again does nothing until another slot resets it.
     */
    private int[] buttonStates = { -1, -1, -1, -1, -1 };
    private Hero leader;

    public JianNpc(GameMap gameMap, Hero hero) {
        super(gameMap, "/res/npc/jian.sprite", "/res/npc/jian.png");
        this.moveStep = 16;
        this.attachTo(hero);
        this.collidable = false;
    }

    public final void attachTo(Hero hero) {
        // dx and dy are the offsets from this sprite's anchor to its frame-0 top-left. Subtracting
        // them from the hero's frame-0 top-left makes the two images line up even when their
        // anchors differ. Example: if getLeft(0) is x-8, then dx is -8 and x becomes the hero's
        // left + 8.
        int dx = this.getLeft(0) - this.x;
        int dy = this.getTop(0) - this.y;
        this.setPosition(hero.getLeft(0) - dx, hero.getTop(0) - dy);
        hero.setEnabled(false);
        this.playAnim(hero.currentAnim);
        this.leader = hero;
        this.map = hero.map;
        hero.setDirection(0);
        this.setEnabled(true);
    }

    public final boolean loadResources(int step) {
        return false;
    }

    public final void pressSlot(int slot) {
        // Acts only when the slot is not already active, so a repeated press of one direction does
        // not restart its animation or state.
        if (this.buttonStates[slot] != 0) {
            this.resetOtherSlots(slot);
            this.buttonStates[slot] = 0;
            this.playAnim(slot);
            this.setState((byte) 5);
        }
    }

    // Resets every slot except the given one
    private void resetOtherSlots(int slot) {
        for (int i = 0; i < this.buttonStates.length; ++i) {
            if (i != slot) {
                this.buttonStates[i] = -1;
            }
        }
    }

    public final boolean onKeyPressed(int key) {
        if (!this.active) {
            return false;
        } else {
            switch (key) {
                // Key -2 selects slot 4 and only enters state 4; it plays no animation and does
                // not move.
                case -2 :
                    if (this.buttonStates[4] != 0) {
                        this.resetOtherSlots(4);
                        this.buttonStates[4] = 0;
                        this.setState((byte) 4);
                    }

                    return false;
                case 13 :
                    this.pressSlot(1);
                    this.turn(1);
                    return false;
                case 14 :
                    this.pressSlot(0);
                    this.turn(0);
                    return false;
                case 15 :
                    this.pressSlot(2);
                    this.turn(2);
                    return false;
                // Falls through to default, so this key also returns false, like every other key
                // here.
                case 16 :
                    this.pressSlot(3);
                    this.turn(3);
                default :
                    return false;
            }
        }
    }

    public final boolean isBlocked() {
        return false;
    }

    public final int getKind() {
        return 3;
    }

    /**
     * Each direction first tries tryMoveSide and returns if the move succeeds. If the move fails,
     * the switch breaks out and map.trigger() runs, so being blocked sets off the map's trigger
     * check.
     */
    public final void turn(int direction) {
        switch (direction) {
            case 0 :
                if (this.tryMoveSide(0)) {
                    return;
                }

                if (this.getX() - GameMap.cameraX > 120 - 16) {
                    ;
                }
                break;
            case 1 :
                if (this.tryMoveSide(1)) {
                    return;
                }

                if (GameMap.cameraX > 0 && this.getX() - GameMap.cameraX <= 120 - 16) {
                    ;
                }
                break;
            case 2 :
                if (this.tryMoveSide(2)) {
                    return;
                }

                if (GameMap.cameraY > 0 & this.getY() - GameMap.cameraY <= 104 - 16) {
                    ;
                }
                break;
            case 3 :
                if (this.tryMoveSide(3)) {
                    return;
                }
        }

        this.map.trigger();
    }

    /**
     * Reports inView, not the active flag that onKeyPressed checks.
     */
    public final boolean isActive() {
        return this.inView;
    }

    public final void onStep() {
    }

    public final boolean onKeyReleased(int key) {
        return false;
    }

    public final void paintBody(Graphics g) {
    }

    public final void returnToLeader() {
        // Mirrors attachTo: the leader's own anchor-to-frame offset places its image exactly where
        // this sprite's image is.
        int dx = this.leader.getLeft(0) - this.leader.x;
        int dy = this.leader.getTop(0) - this.leader.y;
        this.setDirection(0);
        this.leader.setPosition(this.getLeft(0) - dx, this.getTop(0) - dy);
        this.leader.startMoving();
        this.leader.playAnim(this.currentAnim);
        this.stopMoving();
    }
}
