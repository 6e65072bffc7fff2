/**
 * Holds one short-lived effect or projectile whose constructor picks size, speed and frame values
 * by kind. Each call to advance is one tick. The tick counts down tickCounter, and when it hits
 * zero animPos moves by animStep and a per-kind rule runs: finite kinds set dead (some also
 * returning false), kind 8 loops, and kinds 3 and 10 rewrite their own fields to become kinds 2
 * and 7. Every call then adds velocity to position, and kinds 5, 6 and 12 reshape their velocity
 * afterwards. All state is public, so any holder of a Bullet can read or change it between calls.
 */
public final class Bullet {
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int accel;
    public int width;
    public int height;
    /**
     * Counts down to the next animation step. It starts at 3 for every kind except 3, 5, 6 and 12,
     * which set their own first delay, and is reloaded from tickPeriod afterwards.
     */
    public byte tickCounter;
    public byte tickPeriod;
    public byte animPos;
    public byte animStep;
    public int frameOffset;
    public boolean dead;
    public int kind;

    public Bullet(int x, int y, byte kind) {
        posX = x;
        posY = y;
        width = 16;
        height = 16;
        this.kind = kind;
        velY = 0;
        velX = 0;
        // Defaults shared by all kinds; the switch overrides only what a kind needs, so an
        // unlisted kind keeps a 16x16 box, zero velocity and animPos and frameOffset at 0.
        tickPeriod = 3;
        tickCounter = 3;
        animStep = 16;
        switch( this.kind )
        {
            case 0:
                // Only kind 0 steps every 4 ticks, after the shared first delay of 3: animPos is
                // 13 at tick 3, 26 at tick 7 and 39 at tick 11, which passes 27 and ends it.
                tickPeriod = 4;
                animPos = 0;
                animStep = 13;
                frameOffset = 0;
                width = 13;
                break;
            case 1:
                animPos = 39;
                animStep = 13;
                frameOffset = 0;
                width = 13;
                break;
            case 2:
                animPos = 32;
                animStep = 16;
                frameOffset = 16;
                velY = -1;
                break;
            case 3:
                animPos = 16;
                frameOffset = 16;
                // animStep 0 freezes animPos; the 30-tick delay is only a wait before advance
                // converts this bullet to kind 2.
                animStep = 0;
                tickCounter = 30;
                break;
            case 4:
                animPos = 0;
                frameOffset = 32;
                animStep = 16;
                break;
            case 5:
                animPos = 78;
                frameOffset = 0;
                animStep = 0;
                tickCounter = 20;
                velY = 4;
                velX = 0;
                accel = 1;
                width = 12;
                height = 10;
                break;
            case 6:
                animPos = 80;
                frameOffset = 32;
                animStep = 0;
                // Shifting left and then unsigned-right by one clears the sign bit, so the
                // remainder is 0..3 and velY starts between -4 and -7; the parity of posY picks
                // the horizontal direction.
                velY = -(4 + (GameEngine.random.nextInt() << 1 >>> 1) % 4);
                if( posY % 2 == 0 )
                    velX = 6;
                else
                    velX = -6;
                tickCounter = 12;
                width = 8;
                height = 8;
                break;
            case 7:
                animPos = 0;
                frameOffset = 48;
                animStep = 16;
                break;
            case 8:
                animPos = 80;
                frameOffset = 48;
                animStep = 8;
                width = 8;
                height = 8;
                break;
            case 9:
                animPos = 96;
                animStep = 0;
                width = 15;
                height = 15;
                break;
            case 10:
                animPos = 0;
                frameOffset = 64;
                animStep = 16;
                break;
            case 11:
                animPos = 96;
                frameOffset = 30;
                animStep = 0;
                break;
            case 12:
                animPos = 90;
                frameOffset = 42;
                animStep = 0;
                tickCounter = 12;
                velY = -1;
                velX = 0;
                accel = 1;
                width = 5;
                height = 5;
                break;
        }
        dead = false;
    }

    // returns false once the animation of a finite bullet has run out
    public final boolean advance()
    {
        // Only exact zero triggers a step, so tickCounter must start positive; tickPeriod is 3 or
        // 4 for every kind, so it always refills to a positive value.
        tickCounter--;
        if( tickCounter == 0 )
        {
            tickCounter = tickPeriod;
            animPos += animStep;
            switch( kind )
            {
                case 0:
                    if( animPos > 27 )
                    {
                        dead = true;
                        return false;
                    }
                    break;
                case 1:
                    // Kind 1 shows 39, 52 and 65 and dies on the step to 78.
                    if( animPos > 65 )
                    {
                        dead = true;
                        return false;
                    }
                    break;
                case 2:
                    // Kind 2 shows 32, 48 and 64; the step to 80 passes 78 and ends it.
                    if( animPos > 78 )
                    {
                        dead = true;
                        return false;
                    }
                    break;
                case 3: // switches over to kind 2
                    // These are kind 2's constructor values, so a kind 3 bullet plays as a rising
                    // kind 2 after its wait, keeping tickPeriod 3.
                    animPos = 32;
                    animStep = 16;
                    frameOffset = 16;
                    velY = -1;
                    kind = 2;
                    break;
                case 4:
                    if( animPos > 64 )
                    {
                        dead = true;
                        return false;
                    }
                    break;
                case 5:
                    // Kinds 5, 6 and 12 have animStep 0 and end when their first countdown
                    // expires; they set dead without returning false, so the movement below still
                    // runs on this call.
                    dead = true;
                    break;
                case 6:
                    dead = true;
                    break;
                case 7:
                    if( animPos > 64 )
                    {
                        dead = true;
                        return false;
                    }
                    break;
                case 8: // loops, alternating between two frame rows
                    // Kind 8 shows 80 and 88, then on 96 resets to 80 and flips frameOffset
                    // between 48 and 56, so it never dies here.
                    if( animPos > 88 )
                    {
                        if( frameOffset == 48 )
                            frameOffset = 56;
                        else
                            frameOffset = 48;
                        animPos = 80;
                    }
                    break;
                case 9:
                    break;
                case 10: // switches over to kind 7
                    if( animPos > 64 )
                    {
                        // After showing 16 to 64, kind 10 restarts at 0 as kind 7 and plays those
                        // frames again before dying.
                        animPos = 0;
                        frameOffset = 48;
                        kind = 7;
                    }
                    break;
                case 11:
                    break;
                case 12:
                    dead = true;
                    break;
            }
        }
        posX += velX;
        posY += velY;
        switch( kind )
        {
            case 5:
                // velY decreases by one per call from 4 to -4. velX swings with accel 1 through 0,
                // 1, 2, 3, where accel flips, then down to -3 and back, so it stays within -3..3.
                if( velY > -4 )
                    velY--;
                velX += accel;
                if( velX > 2 || velX < -2 )
                    accel = -accel;
                break;
            case 6:
                // velY grows by one per call up to 4 while velX decays by one per call toward
                // zero, for example from 6 to 0 in six calls.
                if( velY < 4 )
                    velY++;
                if( velX > 0 )
                    --velX;
                else if( velX < 0 )
                    ++velX;
                break;
            case 12:
                velX += accel;
                if( velX > 2 || velX < -2 )
                    accel = -accel;
                break;
        }
        return true;
    }
}
