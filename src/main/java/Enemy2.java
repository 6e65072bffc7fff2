/*
 * Models one interactive object whose kind (0 to 12) picks its behaviour: position, velocity, hit
 * box, animation counters and a small per-kind state machine driven by state and timer. The
 * constructor fixes each kind's sprite strip window, hit box and secondary point; activate()
 * starts a kind's action, and update(), run once per tick, advances animation and wobble, steps
 * the state machine and then adds velocity to position. paint() draws through clip rectangles from
 * GameEngine.images, and intersects() tests a rectangle against a per-kind box. All kinds share
 * global state through GameEngine statics, adding Bullet and Enemy objects to its effects and
 * actors lists and reading timer and skipAdvance.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy2 {
   
    /**
     * Top-left corner of the hit box, moved by velX and velY at the end of every update() unless
     * state is 99.
     */
    public int posX;
    public int posY;
    /**
     * Box size added to posX and posY in intersects(); it defaults to 21 high by 16 wide and
     * several kinds override it in the constructor.
     */
    public int height;
    public int width;
   
    /**
     * Set from movement direction by kind 0 (0 or 21, or 42 or 56 in state 4) and by kinds 9 and
     * 11 (45 retracted, 53 extending).
     */
    public int frame;
    /**
     * Saved by setState(); kind 0 in state 99 returns to this value once its timer runs out.
     */
    public int prevState;
    /**
     * Destination point: kind 0 state 1 steers toward it, kinds 2, 7, 9 and 11 move altX or altY
     * to it, kind 8 draws and collides at it, and kinds 4, 5 and 6 pass it to what they spawn.
     */
    public int targetX;
    public int targetY;
    /**
     * Rest point: kinds 4, 6 and 10 treat homeY as a floor, kind 12 lands on it, and kinds 2, 7,
     * 9 and 11 retract altX or altY back to it.
     */
    public int homeX;
    public int homeY;
   
    /**
     * Picks the branch taken in every method of this class.
     */
    public byte kind;
    /**
     * Secondary point kept apart from posX and posY: kinds 2, 7, 9 and 11 move it in update(),
     * kinds 2, 4, 5 and 6 draw at it, and for kind 8 altY is the clip height.
     */
    public int altX;
    public int altY;
    /**
     * Another Enemy2 that kind 0 rides while that object is kind 2; update() sets it back to null
     * once the ride ends.
     */
    public Enemy2 target;
    /**
     * Per-kind state machine value; 0 is idle for most kinds, and 99 freezes kind 0 in place.
     */
    public int state;
    /**
     * Countdown in ticks used by most states; it is loaded by activate() or by a previous state.
     */
    public int timer;
    public int velX;
    public int velY;
   
    /**
     * Number of skipped calls between animation steps; frameTick counts down from it.
     */
    public byte frameDelay;
    public byte frameTick;
    /**
     * Current sprite strip offset; animStep is added to it on each animation step, and it wraps to
     * 0 once it passes animLimit.
     */
    public int animOffset;
    public int animBase;
    public int animLimit;
    public int animStep;
    /**
     * Index into GameEngine.images used by paint(); kind 0 draws from images[1] instead.
     */
    public int imageIndex;
    /**
     * The digit key that works a device, 99 for none and negative for a robot: a non-negative value
     * picks the wobble phase, and a negative one together with GameEngine.skipAdvance starts the
     * object in state 3.
     */
    public int digit;
    
    /**
     * Used by kind 12 only: it starts at -8, moves one step toward 0 on each landing and becomes
     * the bounce velocity.
     */
    public int bobOffset;
    // bobbing offset that swings between -2 and 0
    public int wobblePhase;
    /**
     * Either +1 or -1 and added to wobblePhase; it is 0 when digit is negative.
     */
    public int wobbleStep;
    /**
     * Enemy positioned by kind 0 when its own kind is 8, and marked dead when kind 0 leaves state
     * 1.
     */
    public Enemy attachedEffect;
    /**
     * Widget that kind 11 shrinks one pixel per tick while extending, then marks removed and
     * drops.
     */
    public Widget tether;
    /**
     * Bullet carried by kind 0 in states 2 and 5; it must be set before state 5, because that
     * state reads it without a null check.
     */
    public Bullet attachedBullet;
   
    public boolean dead;

    /**
     * Copies position and velocity and records them as the origin, then applies per-kind setup;
     * the default hit box is 16 wide and 21 high.
     */
    public Enemy2(final int posX, final int posY, final int velX, final int velY, final byte kind, final int imageIndex, final int digit) {
        this.kind = kind;
        this.imageIndex = imageIndex;
        height = 21;
        width = 16;
        
        this.posX = posX;
        homeX = posX;
        this.posY = posY;
        homeY = posY;
        this.velX = velX;
        this.velY = velY;
        
        prevState = 0;
        this.digit = digit;
        // Even digits start the wobble at 0 moving down, odd ones at -2 moving up, so
        // neighbours bob in opposite phase; a negative value leaves both fields at 0, and the
        // wobble then stays at 0.
        if (digit >= 0) {
            if (digit % 2 == 0) {
                wobblePhase = 0;
                wobbleStep = -1;
            } else {
                wobblePhase = -2;
                wobbleStep = 1;
            }
        }
        
        target = null;
        frameDelay = 3;
        frameTick = 0;
        frame = 0;
        state = 0;
        attachedEffect = null;
        dead = false;
        // When animBase equals animLimit and animStep is 0, the animation is pinned to one strip
        // offset; kind 0 instead cycles 0, 16, 32, 48, 64, 80 and then wraps to 0.
        switch (kind) {
            case 1:
                animBase = 0;
                animStep = 0;
                animLimit = 16;
                state = 0;
                break;
                
            case 0:
                animBase = 0;
                animStep = 16;
                animLimit = 80;
                state = 0;
                break;
                
            case 8:
                animBase = 48;
                animStep = 0;
                animLimit = animBase;
                state = 0;
                // Initial clip height; activate() raises it to 24 for 10 ticks.
                altY = 8;
                break;
                
            case 2:
                animBase = 48;
                animStep = 0;
                animLimit = animBase;
                state = 0;
                // The secondary point starts 32 pixels above the spawn point, and the origin moves
                // there too, so retraction returns to that point and not to posY.
                homeX = altX = posX;
                homeY = altY = posY - 32;
                break;
    
            case 9:
                animBase = 56;
                animLimit = animBase;
                frame = 45;
                animStep = 0;
                state = 0;
                
                // altY starts at spawn height, and the hit box is a small 16 by 8.
                altY = posY;
                width = 16;
                height = 8;
                break;
                
            case 3:
                animBase = 88;
                animStep = 0;
                animLimit = animBase;
                state = 0;
                homeX = altX = posX;
                homeY = altY = posY - 32;
                break;

            case 10:
                animBase = 96;
                animLimit = animBase;
                animStep = 0;
                frame = 37;
                state = 0;
                width = 24;                
                height = 24;
                break;
                
            case 11:
                animBase = 56;
                animLimit = animBase;
                frame = 45;
                animStep = 0;
                state = 0;
                altY = posY;
                width = 16;
                height = 8;
                break;    
                
            case 5:
                animBase = 48;
                animStep = 0;
                animLimit = 48;
                state = 0;
                homeX = altX = posX;
                homeY = altY = posY - 32;
                break;
                
            case 12:
                animBase = 52;
                animLimit = animBase;
                animStep = 0;
                // The velY argument is ignored; this kind starts at rest and takes its motion from
                // bobOffset.
                this.velY = 0;
                bobOffset = -8;
                width = 28;
                height = 18;
                break;
                
            case 6:
                animBase = 0;
                animStep = 0;
                animLimit = 0;
                state = 0;
                frame = 45;
                width = 19;
                // The draw point stays at the spawn point.
                homeX = altX = posX;
                homeY = altY = posY;
                break;
                
            case 7:
                animBase = 36;
                frame = 45;
                animStep = 0;
                animLimit = animBase;
                state = 0;
                altY = posY;
                width = 12;
                height = 5;
                break;
                
            case 4:
                animBase = 0;
                animStep = 0;
                animLimit = 0;
                state = 0;
                frame = 21;
                width = 24;
                height = 24;
                break;
                
            default:
        }
        // animOffset starts at the window base; kinds with a zero step stay there.
        animOffset = animBase;
            
        // With skipAdvance, a negative digit puts any kind into state 3 with 48 ticks, strip
        // offset 80 and no horizontal motion; for kind 0 this is the fall, rise and removal
        // sequence.
        if (GameEngine.skipAdvance && digit < 0) {
            state = 3;
            timer = 48;
            animOffset = 80;
            animStep = 0;
            frame = 42;
            this.velX = 0;
        }
    }

    public void update() {
        // With frameDelay 3, frameTick runs 0, 3, 2, 1, 0, so animOffset advances once every
        // fourth call.
        if (frameTick > 0) {
            frameTick--;
        } else {
            frameTick = frameDelay;
            animOffset += animStep;
            if (animOffset > animLimit) {
                animOffset = 0;
            }
        }
        // The wobble moves on even frameTick values, twice per four calls; the step reverses at -2
        // and at 0, so the phase runs 0, -1, -2, -1, 0.
        if (frameTick % 2 == 0) {
            wobblePhase += wobbleStep;
            if  (wobblePhase == -2 || wobblePhase == 0) {
                wobbleStep = -wobbleStep;
            }
        }
        switch (kind) {
            // After activate() sets timer to 10, this counts down and then returns to idle with
            // strip offset 0.
            case 1:
                if (timer > 0) {
                    timer--;
                } else {
                    state = 0;
                    animOffset = 0;
                }
                break;
                
            case 0:
                // An attached effect of kind 8 is held 2 pixels left of and 10 pixels above this
                // object.
                if(attachedEffect != null){
                    switch(attachedEffect.kind) {
                        case 8: 
                            attachedEffect.posX = posX - 2;
                            attachedEffect.posY = posY - 10;
                        break;
                    }
                }
                if(target != null) {
                    switch(target.kind) {
                        case 2:
                            // The ride ends when the carrier drops to state 1 or 0; this object
                            // then gets a push of 1 pixel per tick away from the carrier's target
                            // side and enters state 99 with timer 0, so next tick it returns to
                            // prevState.
                            if(target.state <= 1) {
                                if(target.targetX < target.homeX) {
                                    velX = +1;
                                } else {
                                    velX = -1;
                                }
                                state = 99;
                                timer = 0;
                                target = null;
                            } else {
                                // While riding, this object snaps to the carrier's moving point
                                // every tick, before the carrier's own update may move it.
                                posX = target.altX;
                                posY = target.altY;
                                animOffset = 48;
                            }
                        break;
                    }
                } else {
                    switch (state) {
                        // Homing: each axis speeds up by 1 per tick toward the target, never past
                        // ±2; for example posX 10, targetX 20, velX 0 gives velX 1 and then 2.
                        case 1:
                            if (posX < targetX && velX < +2) {
                                velX += 1;
                            } else if (posX > targetX && velX > -2) {
                                velX -= 1;
                            }
                            if (posY < targetY && velY < +2) {
                                velY += 1;
                            } else if (posY > targetY && velY > -2) {
                                velY -= 1;
                            }
                            // Arrival within 3 pixels on both axes, checked against the position
                            // before this tick's move, ends homing, stops vertical motion and
                            // kills the effect; horizontal speed is kept.
                            if (posX <= targetX + 3 && posX >= targetX - 3 && posY <= targetY + 3 && posY >= targetY - 3) {
                                if(attachedEffect != null) attachedEffect.dead = true;
                                state = 0;
                                velY = 0;
                            }
                            // The timer also ends homing, so the move is abandoned if the target
                            // is not reached in time.
                            if (timer > 0) {
                                timer--;
                            } else {
                                state = 0;
                                if(attachedEffect != null) attachedEffect.dead = true;
                            }
                            animOffset = 48;
                            break;
                            
                        case 2:
                            // Horizontal speed decays to ±1, and gravity adds 1 per tick up to 8.
                            if (velX > +1) {
                                velX -= 1;
                            } else if (velX < -1) {
                                velX += 1;
                            }
                            if (velX > 0) {
                                frame = 0;
                            } else {
                                frame = 21;
                            }
                            if (velY < +8) {
                                velY += 1;
                            }
                            if(attachedBullet != null) {
                                attachedBullet.posX = posX + 4;
                                attachedBullet.posY = posY - 6;
                            }
                            break;
                        
                        case 3:
                            // While timer is 16 or more the object falls at up to 8; in the last
                            // 16 ticks velY is pulled up and then swings between -4 and -3, and at
                            // 0 the object is marked dead and spawns a Bullet.
                            if (timer < 16 && velY > -4) {
                                velY--;
                            } else if (velY < +8) {
                                velY++;
                            }
                            velX = 0;
                            if (timer > 0) {
                                timer--;
                            } else {
                                dead = true;
                                GameEngine.effects.add(new Bullet(posX, posY, (byte) 10));
                            }
                            break;
                            
                        case 4:
                            if (velX > +1) {
                                velX -= 1;
                            } else if (velX < -1) {
                                velX += 1;
                            }
                            if (velX > 0) {
                                frame = 42;
                            } else {
                                frame = 56;
                            }
                            if (velY < +8) {
                                velY += 1;
                            }
                            break;
                        
                        case 5:
                            // The carried bullet's velY is set from the facing direction and left
                            // as it is when velX is 0; the bullet then tracks this object's
                            // position.
                            if(velX > 0)
                                attachedBullet.velY = 46;
                            else if(velX < 0)
                                attachedBullet.velY = 30;
                            attachedBullet.posX = posX;
                            attachedBullet.posY = posY;
                            if (velX > +1) {
                                velX -= 1;
                            } else if (velX < -1) {
                                velX += 1;
                            }
                            if (velX > 0) {
                                frame = 0;
                            } else {
                                frame = 21;
                            }
                            if (velY < +8) {
                                velY += 1;
                            }
                            // Emits a Bullet on every tick where the global timer is divisible by
                            // 10.
                            if (GameEngine.timer % 10 == 0) {
                                GameEngine.effects.add(new Bullet(posX, posY, (byte) 12));
                            }
                            break;
                        
                        case 99:    
                            // The end of update() skips position integration in this state, so the
                            // object holds still until the timer runs out.
                            if (timer > 0) {
                                timer--;
                            } else {
                                state = prevState;
                            }
                            break;
                            
                        default:
                            // Same drift and gravity as state 2, but a zero horizontal speed is
                            // set to 1, so the object never stands still sideways.
                            if (velX > +1) {
                                velX -= 1;
                            } else if (velX < -1) {
                                velX += 1;
                            } else if (velX == 0) {
                                velX = 1;
                            }
                            if (velX > 0) {
                                frame = 0;
                            } else {
                                frame = 21;
                            }
                            if (velY < +8) {
                                velY += 1;
                            }
                            break;
                    }
                }
                break;
                
            case 6:
                switch (state) {
                    // activate() sets timer 10, but this reloads it to 24 on the first tick.
                    case 1:
                        timer = 24;
                        state = 2;
                        break;
                        
                    case 2:
                        // When the countdown ends, an Enemy is spawned at the draw point aimed at
                        // the target, and a 16-tick state 3 follows.
                        if (timer > 0) {
                            timer--;
                        } else {
                            GameEngine.actors.add(new Enemy(altX, altY, targetX, targetY, (byte) 10, 1));
                            state = 3;
                            timer = 16;
                            animOffset = 0;
                        }
                        // Checked after the timer changes, so a pair of Bullets is emitted every 4
                        // ticks, including on the spawn tick where the timer is reloaded to 16.
                        if (timer % 4 == 0) {
                            GameEngine.effects.add(new Bullet(posX, posY + 16, (byte) 6));
                            GameEngine.effects.add(new Bullet(posX, posY + 15, (byte) 6));
                        }
                        break;
                        
                    case 3:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 0;
                            timer = 0;
                            animOffset = 0;
                        }
                        break;
                        
                    default:
                }
                // With activate()'s velY of -4 this gives a short hop: gravity adds 1 per tick up
                // to 4, and homeY acts as the floor.
                if (state > 0 && velY < +4) {
                    velY += 1;
                }
                if (posY > homeY) {
                    posY = homeY;
                    velY = 0;
                }
                break;
                
            case 2:
                // Extend cycle: state 1 moves altX one pixel per tick to targetX, state 2 lowers
                // altY to targetY and stays there, and after activate() state 3 raises altY to
                // homeY and state 4 returns altX to homeX before going idle.
                switch (state) {
                    case 1:
                        if (altX > targetX) {
                            altX -= 1;
                        } else if (altX < targetX) {
                            altX += 1;
                        } else {
                            state = 2;
                        }
                        break;
                        
                    case 2:
                        if (altY < targetY) {
                            altY += 1;
                        } else {
                            altY = targetY;
                        }
                        break;
                        
                    case 3:
                        if (altY > homeY) {
                            altY -= 1;
                        } else {
                            altY = homeY;
                            state = 4;
                        }
                        break;
                        
                    case 4:
                        if (altX < homeX) {
                            altX += 1;
                        } else if (altX > homeX) {
                            altX -= 1;
                        } else {
                            altX = homeX;
                            state = 0;
                        }
                        break;
                        
                    default:
                }
                break;
            case 7:
                switch (state) {
                    // Retracts the column 4 pixels per tick toward homeY.
                    case 0:
                        if (altY > homeY) {
                            altY -= 4;
                        }
                        if (altY < homeY) {
                            altY = homeY;
                        }
                        break;
                    // Extends the column 4 pixels per tick and clamps it at targetY; activate()
                    // toggles between these two states.
                    case 1:
                        if (altY < targetY) {
                            altY += 4;
                        }
                        if (altY > targetY) {
                            altY = targetY;
                        }
                        break;
                    default:
                        break;
                }
                break;
                
            case 9:
                switch (state) {
                    // Same column motion as kind 7, with frame marking retracted or extending.
                    case 0:
                        frame = 45;
                        if (altY > homeY) {
                            altY -= 4;
                        }
                        if (altY < homeY) {
                            altY = homeY;
                        }
                        break;
                    case 1:
                        frame = 53;
                        if (altY < targetY) {
                            altY += 4;
                        }
                        if (altY > targetY) {
                            altY = targetY;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // Counts the 10 ticks from activate() and then restores the clip height to 8 and
                // goes idle.
                if(state == 1) {
                    if (timer > 0) {
                        timer--;
                    }
                    if(timer == 0) {
                        altY = 8;
                        state = 0;
                    }
                }
                break;
                
            case 10:
                switch (state) {
                    // Waits out activate()'s 10 ticks, then 10 more, then fires two Bullets 16
                    // pixels apart and goes idle.
                    case 1:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 2;
                            timer = 10;
                        }
                        break;
                        
                    case 2:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 0;
                            GameEngine.effects.add(new Bullet(posX, posY + 5, (byte) 2));
                            GameEngine.effects.add(new Bullet(posX + 16, posY + 5, (byte) 2));
                        }
                        break;
                        
                    default:
                }
                if (state > 0 && velY < +4) {
                    velY += 1;
                }
                if (posY > homeY) {
                    posY = homeY;
                    velY = 0;
                }
                break;
                
            case 11:
                switch (state) {
                    case 0:
                        frame = 45;
                        if (altY > homeY) {
                            altY -= 4;
                        }
                        if (altY < homeY) {
                            altY = homeY;
                        }
                        break;
                    case 1:
                        frame = 53;
                        if (altY < targetY) {
                            altY += 4;
                        }
                        if (altY > targetY) {
                            altY = targetY;
                        }
                        // Each tick the tether loses one pixel from its top (height down, y up), so
                        // its bottom edge stays put; at zero height it is marked removed and
                        // dropped, and state 2 has no branch, so the column then stays where it is.
                        if(tether != null) {
                            if(tether.height > 0) {
                                tether.height--;
                                tether.y++;
                            } else {
                                tether.removed = true;
                                tether = null;
                                state = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
                
            case 3:
                switch (state) {
                    // activate() already fired one Bullet; after 10 ticks state 2 shows the sprite
                    // for 8 ticks and then fires a second Bullet from the same point.
                    case 1:
                        timer--;
                        if (timer <= 0) {
                            state = 2;
                            timer = 8;
                        }
                        break;
                        
                    case 2:
                        timer--;
                        if (timer <= 0) {
                            state = 0;
                            GameEngine.effects.add(new Bullet(posX - 10, posY - 2, (byte) 1));
                        }
                        break;
                        
                    default:
                }
                break;
                
            case 4:
                switch (state) {
                    // The state 2 case sits before state 1 but follows it: state 1 hops for 10
                    // ticks, then state 2 waits 10 more and fires at targetX and targetY.
                    case 2:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 0;
                            GameEngine.effects.add(new Bullet(targetX, targetY, (byte) 2));
                        }
                        break;
                        
                    case 1:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 2;
                            timer = 10;
                            animOffset = 0;
                        }
                        break;
                        
                    default:
                }
                if (state > 0 && velY < +4) {
                    velY += 1;
                }
                if (posY > homeY) {
                    posY = homeY;
                    velY = 0;
                }
                break;
                
            case 5:
                switch (state) {
                    case 1:
                        // State 1 lasts a single tick: it spawns an Enemy 10 pixels right of and
                        // 16 pixels above the draw point, then shows offset 32 for 8 ticks before
                        // returning to 48.
                        GameEngine.actors.add(new Enemy(altX + 10, altY - 16, targetX, targetY, (byte) 9, 1));
                        timer = 8;
                        state = 2;
                        animOffset = 32;
                        break;
                    case 2:
                        if (timer > 0) {
                            timer--;
                        } else {
                            state = 0;
                            timer = 0;
                            animOffset = 48;
                        }
                        break;
                    default:
                }
                break;
                
            case 12:
                // Gravity up to 8 per tick.
                if (velY < 8) {
                    velY++;
                }

                // On reaching homeY the object relaunches with velY equal to bobOffset, which
                // moves toward 0 each landing: bounces of -7, -6 and so on, then rest at velY 0.
                if (posY >= homeY) {
                    if (bobOffset < 0) {
                        bobOffset++;
                    }
                    if (bobOffset > 0) {
                        bobOffset--;
                    }
                    posY = homeY;
                    velY = bobOffset;
                }
                break;
            default:
                break;
        }
        // Position is integrated after the behaviour, so velocity changes take effect in the same
        // tick.
        if (state != 99) {
            posX += velX;
            posY += velY;
        }
        // Any kind that falls below the screen height dies, which also costs a life unless
        // skipAdvance is set.
        if (posY > GameEngine.screenHeight) {
            die();
        }
    }


    /**
     * x and y offset every coordinate; each sprite is drawn by clipping to a small rectangle and
     * drawing the whole image shifted so the wanted region falls inside it at its top left, and the
     * clip is left as last set.
     */
    public void paint(final Graphics g, final int x, final int y) {
        switch (kind) {
            case 1:
                break;
                
            case 2:
                // Draws the 24 by 16 head from image column 64, then a grey bar 4 pixels wide, 10
                // pixels in, from homeY down to altY; the bar has zero height when retracted.
                g.setClip(x + altX, y + altY, 24, 16);
                g.drawImage(GameEngine.images[imageIndex], x + altX - 64, y + altY, Graphics.LEFT | Graphics.TOP);
                g.setClip(x + altX + 10, y + homeY, 4, altY - homeY);
                g.setColor(118, 129, 132);
                g.fillRect(x + altX + 10, y + homeY, 4, altY - homeY);
                break;
                
            case 3:
                // Visible only in state 2, the 8-tick window before the second shot.
                if (state == 2) {
                    g.setClip(x + posX - 10, y + (posY - 2), 16, 16);
                    g.drawImage(GameEngine.images[imageIndex], x + (posX - 10) - 105, y + (posY - 2), Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 4:
                // 24 by 24 region starting at image row 21, column 0 when idle or hopping and
                // column 24 in state 2.
                if(state < 2) {
                    g.setClip(x + altX, y + altY, 24, 24);
                    g.drawImage(GameEngine.images[imageIndex], x + altX, y + altY - 21, Graphics.LEFT | Graphics.TOP);
                }
                if (state == 2) {
                    g.setClip(x + altX, y + altY, 24, 24);
                    g.drawImage(GameEngine.images[imageIndex], x + altX - 24, y + altY - 21, Graphics.LEFT | Graphics.TOP);
                }
                break;
                
            case 5:
                g.setClip(x + altX, y + altY, 24, 24);
                g.drawImage(GameEngine.images[imageIndex], x + altX - 48, y + altY - 21, Graphics.LEFT | Graphics.TOP);
                break;
                
            case 6:
                // Hidden from state 3 on, that is after it spawns.
                if(state < 3) {
                g.setClip(x + altX, y + altY, 16, 16);
                g.drawImage(GameEngine.images[imageIndex], x + altX - 19, y + altY - 50, Graphics.LEFT | Graphics.TOP);
                }
                break;
                
            case 7:
                if(altY > homeY) {
                    // The column is drawn in 8-pixel segments from homeY + 5, bottom first: an
                    // extension of 20 gives (20 >> 3) + 1 = 3 segments at offsets 16, 8 and 0.
                    int t = (altY - homeY >> 3) + 1;
                    int displ = targetY - (homeY + 5);
                    while (--t >= 0) {
                        int oy = 8;
                        // A segment reaching past displ is cut short; with displ 20 the segment at
                        // 16 gets height 4, and a negative height becomes 0.
                        if(((t << 3) + 8) > displ) {
                            oy = displ - (t << 3);
                            if(oy < 0) oy = 0;
                        }
                        g.setClip(x + posX + 1, y +homeY + 5 + (t << 3), 10, oy);
                        g.drawImage(GameEngine.images[imageIndex], x + posX + 1 - 37, y + homeY + 5 + (t << 3) - 50, Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;    
                
            case 8:
                // The clip height is altY, so activate()'s 24 shows more of the sprite than the
                // idle 8; the image alternates every 4 global ticks between columns 84 and 72.
                g.setClip(x + targetX, y + targetY, 12, altY);
                if(GameEngine.timer % 8 < 4) {
                    g.drawImage(GameEngine.images[imageIndex], x + targetX - 84, y + targetY - 37, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(GameEngine.images[imageIndex], x + targetX - 72, y + targetY - 37, Graphics.LEFT | Graphics.TOP);
                }
                break;    
                
            case 9:
                // Draws a 12 by 5 cap at the origin, then a segmented column like kind 7's.
                g.setClip(x + homeX, y + homeY, 12, 5);
                g.drawImage(GameEngine.images[imageIndex], x + homeX - 36, y + homeY - 45, Graphics.LEFT | Graphics.TOP);
                if(altY > homeY) {
                    int t = (altY - homeY >> 3) + 1;
                    int displ = targetY - (homeY + 5);
                    while (--t >= 0) {
                        int oy = 8;
                        if(((t << 3) + 8) > displ) {
                            oy = displ - (t << 3);
                            if(oy < 0) oy = 0;
                        }
                        g.setClip(x + homeX + 1, y + homeY + 5 + (t << 3), 10, oy);
                        g.drawImage(GameEngine.images[imageIndex], x + homeX + 1 - 37, y + homeY + 5 + (t << 3) - 50, Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;    
                
            case 0:
                // Drawn only in the last 16 ticks of state 3, below the hit box, flickering
                // between two image columns every 4 global ticks.
                if (state == 3 && timer < 16) {
                    g.setClip(x + posX, y + posY + 21, 12 , 16);
                    if(GameEngine.timer % 8 < 4) {
                        g.drawImage(GameEngine.images[1], x + posX - 84, y + posY + 21 - 45, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(GameEngine.images[1], x + posX - 72, y + posY + 21 - 45, Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;
                
            case 12:
                break;
        }
    }

    /**
     * Starts a kind's action; most kinds start only from idle, so calls made while busy are
     * ignored, while kinds 7 and 9 toggle, kind 2 switches between extend and retract, and kind 11
     * is set to 1 again on each call.
     */
    public void activate() {
        switch (kind) {
            case 1:
                // Shows strip offset 16 for the 10 active ticks; update() resets it to 0.
                if (state == 0) {
                    state = 1;
                    timer = 10;
                }
                if (state == 1) {
                    animOffset = 16;
                } else {
                    animOffset = 0;
                }
                break;
                
            case 2:
                // Any non-idle state, even part way through extending, switches to retraction.
                if (state == 0) {
                    state = 1;
                } else {
                    state=3;
                }
                if (state == 1) {
                    animOffset = 32;
                } else {
                    animOffset = 48;
                }
                break;
                
            case 8:
                if (state == 0) {
                    state = 1;
                    // Raises the clip height, and so the hit box, from 8 to 24.
                    altY = 24;
                    timer = 10;
                }
                break;
                
            case 9:
                state = 1 - state;
                break;
                
            case 10:
                if (state == 0) {
                    state = 1;
                    timer = 10;
                    velY = -4;
                }
                break;
                
            case 11:
                state = 1;
                break;
                
            case 3:
                if (state == 0) {
                    timer = 10;
                    state = 1;
                    GameEngine.effects.add(new Bullet(posX - 10, posY - 2, (byte) 0));
                }
                break;
                
            case 4:
                if (state == 0) {
                    state = 1;
                    timer = 10;
                    velY = -4;
                }
                // Base and limit are set equal to animOffset, which pins the animation to offset
                // 24 while active or 0 otherwise.
                if (state == 1) {
                    animOffset = 24;
                } else {
                    animOffset = 0;
                }
                animLimit = animOffset;
                animBase = animOffset;
                break;
                
            case 5:
                if (state == 0) {
                    state = 1;
                }
                break;
            case 7:
                state = 1 - state; 
                break;
            case 6:
                if(state == 0) {
                    state = 1;
                    velY = -4;
                    timer = 10;
                }
                break;
            case 12:
                // Unless skipAdvance is set, sets GameEngine.popupId to 15 and resets
                // pageStart to 0.
                if(!GameEngine.skipAdvance)  {
                    GameEngine.popupId = 15;
                    GameEngine.pageStart = 0;
                }
                break;
            default:
        }
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as a hit; every hit returns true
     * early, and otherwise the result is false.
     */
    public boolean intersects(int x, final int y, int w, final int h) {
        int maxX = posX + width;
        int maxY = posY + height;
        switch (kind) {
            case 9:
                 // As a side effect, contact with the small body box forces retraction, even when
                 // the column test below misses.
                 if(x <= maxX && x + w >= posX && y <= maxY && y + h >= posY) state = 0;
                int xx = homeX + width;
                // The column box runs from the origin down by height plus the extension, and by
                // one more extension while state is still 1.
                int yy = homeY + height + (targetY - homeY);
                if(state == 1) yy += (targetY - homeY);
                 if(x <= xx && x + w >= homeX && y <= yy && y + h >= homeY) return true;
               break;
            case 8:
                // Matches paint(): 12 wide at targetX and targetY, and altY high.
                xx = targetX + 12;
                yy = targetY + altY;
                 if(x <= xx && x + w >= targetX && y <= yy && y + h >= targetY) return true;
                break;
            case 2:
                xx = altX + 14;
                yy = altY + 16;
                // The caller's left edge moves 4 pixels right while its right edge stays put; the
                // box spans altX + 6 to altX + 14, and only the caller's top edge is tested
                // against altY to altY + 16.
                x += 4;
                w -= 4;
                if( x <= xx &&  x + w >= altX + 6 && y <= yy && y >= altY) return true;
               break;
            case 5:
                // This kind never collides.
                break;
            case 7:
                // While extended, the box grows down by the extension length before the shared
                // test.
                if(state == 1) {
                    maxY += (targetY - homeY);
                }
                // falls through to the plain box test
            default:
            if( x <= maxX &&  x + w >= posX && y <= maxY && y + h >= posY) return true;
        }
        return false;
    }

    /**
     * Marks the object dead, costs a life unless skipAdvance is set, spawns a Bullet 10 pixels
     * above and sets livesIconVelocity and livesIconBounce to -4.
     */
    public void die() {
        dead = true;
        if (!GameEngine.skipAdvance) {
            GameEngine.lives--;
        }
        GameEngine.effects.add(new Bullet(posX, posY - 10, (byte) 5));
        GameEngine.livesIconVelocity = -4;
        GameEngine.livesIconBounce= -4;
    }

    public void setState(final int newState) {
        // Leaving state 1, even by setting 1 again, kills the attached effect so it does not
        // outlive the homing move.
        if (state == 1 && attachedEffect != null) {
            attachedEffect.dead = true;
        }
        // prevState is what state 99 in kind 0 returns to.
        prevState = state;
        state = newState;
    }
}
