/*
 * Models one enemy or hazard whose constructor sets size, solidity and a script by kind. Each
 * update call first steps bobPos between bobMin and bobMax on every fourth call (pauseDuration 3),
 * then adds velocity to position, then runs the kind's script. Scripts use phase and timer as a
 * small state machine and create new objects through GameEngine: trySpawn, the effects, actors and
 * characters collections, and Bullet or Enemy2 instances. paint draws only for kind 3, a column of
 * image tiles from homeY down to the current posY. Kind 6 also uses stage and GameEngine.stageDone
 * when it finishes.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy {
    public int posX;
    public int posY;
    /**
     * Keeps the y passed to the constructor, before kinds 0 and 12 shift posY. Kind 3 rises back
     * to it, and paint measures the drop from it.
     */
    public int homeY;
    public int targetX;
    public int targetY;
    public int velX;
    public int velY;
    public int offsetX;
    public boolean solid;
    public int imageIndex;
    public int width;
    public int height;
    public byte kind;
    public byte pauseDuration;
    public byte pauseCounter;
    public int phase;
    public int timer;
    /**
     * Moved between bobMin and bobMax by update; kinds 3, 4 and 6 instead write it directly to
     * hold a chosen value.
     */
    public int bobPos;
    public int bobMin;
    public int bobMax;
    public int bobStep;
    public int frameY;
    public boolean dead;
    public int offsetY;
    public boolean chasing;
    public Bullet attached;
    public Widget stage;

    public Enemy( int x, int y, int tx, int ty, byte kind, int imageIndex )
    {
        this.kind = kind;
        this.imageIndex = imageIndex;
        // Defaults for every kind: a 24x24 box, no velocity, not solid, and pauseDuration 3 with
        // pauseCounter 0, so the first update steps bobPos and later steps come every fourth call.
        this.width = 24;
        this.height = 24;
        offsetX = 0;
        offsetY = 0;
        solid = false;
        chasing = false;
        posX = x;
        posY = y;
        homeY = y;
        targetX = tx;
        targetY = ty;
        velX = 0;
        velY = 0;
        pauseDuration = 3;
        pauseCounter = 0;
        bobStep = 0;
        phase = 0;
        dead = false;
        switch( this.kind )
        {
            case 0:
                timer = 0;
                // Kinds 0 and 12 start 3 above y while homeY keeps y; their spawns in update use
                // posY + 3, which is back at y.
                posY -= 3;
                break;
            case 1:
                solid = true;
                break;
            case 2:
                solid = true;
                break;
            case 3:
                bobMin = 0;
                bobMax = 0;
                phase = 0;
                timer = 32;
                width = 24;
                height = 16;
                // Lowering targetY by the 16-pixel height makes the drop in update stop when the
                // bottom edge reaches the given ty.
                targetY -= height;
                break;
            case 4:
                bobMin = 0;
                bobMax = 0;
                phase = 0;
                timer = 32;
                break;
            case 5:
                // With bobStep 0 and equal bounds, bobPos stays 48 for this enemy's life; kinds 7
                // and 10 hold 96 and 19 the same way.
                bobMin = 24 << 1;
                frameY = 45;
                bobMax = 24 << 1;
                phase = 0;
                // The direction is chosen once, at a fixed 2 per axis, and an equal coordinate
                // leaves that axis at 0. For example, tx < x with ty == y gives velX -2 and velY
                // 0.
                if( targetX > posX )
                    velX = 2;
                else if( targetX < posX )
                    velX = -2;
                if( targetY > posY )
                    velY = 2;
                else if( targetY < posY )
                    velY = -2;
                chasing = true;
                solid = true;
                width = 8;
                height = 8;
                break;
            case 6:
                bobMin = 0;
                bobMax = 0;
                frameY = 0;
                phase = 0;
                timer = 80;
                solid = true;
                break;
            case 7:
                bobMin = 24 << 2;
                bobMax = 24 << 2;
                frameY = 30;
                phase = 0;
                solid = true;
                width = 16;
                height = 16;
                break;
            case 8:
                bobMin = 0;
                bobMax = 0;
                width = 13;
                height = 16;
                break;
            case 9:
                // Kind 9 is the only kind with a nonzero bobStep. Its bobPos runs 72, 88, 104, 88,
                // 72 in steps of 16, with one step on every fourth update.
                bobMin = 72;
                bobStep = 16;
                bobMax = 104;
                frameY = 21;
                solid = true;
                width = 16;
                height = 16;
                break;
            case 10:
                bobMin = 19;
                bobStep = 0;
                bobMax = 19;
                frameY = 50;
                solid = true;
                width = 16;
                height = 16;
                break;
            case 11:
                bobMin = 0;
                bobStep = 0;
                bobMax = 0;
                width = 64;
                height = 64;
                solid = true;
                break;
            case 12:
                timer = 0;
                phase = 32;
                posY -= 3;
                break;
        }
        // Kinds that never set bobMin start at 0.
        bobPos = bobMin;
    }

    public final void update()
    {
        // step the frame between bobMin and bobMax every few ticks
        if( pauseCounter > 0 )
            pauseCounter--;
        else
        {
            // A step that lands on or past a bound is clamped and reversed. With bobStep 0 and
            // equal bounds, the first branch just rewrites bobMax on each step.
            pauseCounter = pauseDuration;
            bobPos += bobStep;
            if( bobPos >= bobMax )
            {
                bobStep = -bobStep;
                bobPos = bobMax;
            }
            else if( bobPos <= bobMin )
            {
                bobStep = -bobStep;
                bobPos = bobMin;
            }
        }
        // Velocity is applied before the kind script, so any velocity a script sets moves the
        // enemy on the next call.
        posX += velX;
        posY += velY;
        switch( kind )
        {
            case 0:
                // timer starts at 0, so the first shot comes on the first call, then one every 32
                // calls.
                if( --timer <= 0 )
                {
                    timer = 32;
                    GameEngine.trySpawn( posX, posY + 3, targetX, targetY );
                }
                break;
            case 3:
                // Kind 3 cycle: wait 32 calls (64 on later rounds), shake for 48 calls, fall
                // speeding up to 8 per call, rest 8 calls, then rise at 2 per call to homeY.
                timer--;
                switch( phase )
                {
                    case 0: // wait at home position
                        if( timer <= 0 )
                        {
                            phase = 1;
                            velX = 0;
                            timer = 48;
                        }
                        break;
                    case 1: // shake before dropping
                        // The sign-cleared value modulo 8 is 0..7, giving an offset in -4..3.
                        offsetX = -4 + (GameEngine.random.nextInt() << 1 >>> 1) % 8;
                        if( timer <= 0 )
                        {
                            phase = 2;
                            velY = 0;
                            velX = 0;
                            offsetX = 0;
                            solid = true;
                            bobMin = 24;
                            bobPos = 24;
                            bobMax = 24;
                        }
                        break;
                    case 2: // drop down to targetY
                        if( velY < 8 ) velY++;
                        // The fall can pass targetY by up to velY before this check, so posY is
                        // snapped back. Landing spawns two kind 2 bullets, one on each side.
                        if( posY >= targetY )
                        {
                            posY = targetY;
                            velY = 0;
                            phase = 3;
                            timer = 8;
                            solid = false;
                            GameEngine.effects.add( new Bullet( posX - 8, posY, (byte) 2 ) );
                            GameEngine.effects.add( new Bullet( posX + 16, posY, (byte) 2 ) );
                        }
                        break;
                    case 3: // wait at the bottom
                        if( timer <= 0 )
                        {
                            phase = 4;
                            velY = -2;
                            bobMin = 0;
                            bobPos = 0;
                            bobMax = 0;
                        }
                        break;
                    case 4: // rise back to homeY
                        // The velY of -2 set in phase 3 carries it up; snapping to homeY removes
                        // any overshoot.
                        if( posY <= homeY )
                        {
                            posY = homeY;
                            velY = 0;
                            phase = 0;
                            timer = 64;
                        }
                        break;
                }
                break;
            case 4:
                // Kind 4 rotates through four 32-call phases holding bob values 0, 24, 48 and 24.
                // Phases 0 and 2 each emit two kind 5 enemies, at timer 30 and 15, aimed at x 0 or
                // x 128 with y 128. On the last call the reset to 32 happens before the modulo
                // check, so timer 0 never fires.
                timer--;
                switch( phase )
                {
                    case 0:
                        if( timer <= 0 )
                        {
                            phase = 1;
                            bobPos = 24;
                            bobMax = 24;
                            bobMin = 24;
                            timer = 32;
                        }
                        if( timer % 15 == 0 )
                        {
                            GameEngine.actors.add( new Enemy( posX, posY + 8, 0, 128, (byte) 5, 1 ) );
                        }
                        break;
                    case 1:
                        if( timer <= 0 )
                        {
                            phase = 2;
                            bobPos = 48;
                            bobMax = 48;
                            bobMin = 48;
                            timer = 32;
                        }
                        break;
                    case 2:
                        if( timer <= 0 )
                        {
                            phase = 3;
                            bobPos = 24;
                            bobMax = 24;
                            bobMin = 24;
                            timer = 32;
                        }
                        if( timer % 15 == 0 )
                        {
                            GameEngine.actors.add( new Enemy( posX + 8, posY + 8, 128, 128, (byte) 5, 1 ) );
                        }
                        break;
                    case 3:
                        if( timer <= 0 )
                        {
                            phase = 0;
                            bobPos = 0;
                            bobMax = 0;
                            bobMin = 0;
                            timer = 32;
                        }
                        break;
                }
                break;
            case 5:
                break;
            case 6:
                // Phase 1 counts timer down and switches bobPos between 48 and 24 every four
                // values. When it runs out it calls addScore once and enters phase 2 with 12 calls
                // left.
                if( phase == 1 )
                {
                    if( timer > 0 )
                        timer--;
                    else
                    {
                        phase = 2;
                        timer = 12;
                        GameEngine.addScore( 0, 0, 0, 5, 0, 0 );
                    }
                    if( timer % 8 < 4 )
                        bobPos = 48;
                    else
                        bobPos = 24;
                }
                else if( phase == 2 )
                {
                    // Starting from timer 12, this fires at 12, 8, 4 and 0, four bullets in all,
                    // each placed 0..31 from posX - 8 and posY - 8. stage must be non-null by the
                    // time the countdown ends.
                    if( timer % 4 == 0 )
                        GameEngine.effects.add( new Bullet( posX - 8 + (GameEngine.random.nextInt() << 1 >>> 1) % 32, posY - 8 + (GameEngine.random.nextInt() << 1 >>> 1) % 32, (byte) 10 ) );
                    if( timer > 0 )
                        timer--;
                    else
                    {
                        stage.removed = true;
                        GameEngine.stageDone = true;
                        attached = null;
                        dead = true;
                    }
                }
                break;
            case 8:
                // The constructor does not set timer for kind 8, so its life lasts as long as
                // timer holds a positive value; at 0 it dies on the first call.
                if( timer > 0 )
                    timer--;
                else
                {
                    dead = true;
                }
                break;
            case 9:
                // homing attack
                if( posX < targetX && velX < 2 )
                    velX++;
                else if( posX > targetX && velX > -2 )
                    velX--;
                if( posY < targetY && velY < 2 )
                    velY++;
                else if( posY > targetY && velY > -2 )
                    velY--;
                if( posX >= targetX - 2 && posX <= targetX + 2 && posY >= targetY - 2 && posY <= targetY + 2 )
                    dead = true;
                break;
            case 10:
                switch( phase )
                {
                    case 0: // fall
                        // The fall speeds up to 8 per call until targetY is reached. It then
                        // bounces with velY -2 and holds near targetY at up to 1 per call.
                        if( velY < 8 ) velY++;
                        if( posY >= targetY )
                        {
                            phase = 1;
                            velY = -2;
                            timer = 32;
                        }
                        break;
                    case 1: // track target
                        if( posY < targetY && velY < 1 )
                            velY++;
                        else if( posY > targetY && velY > -1 )
                            velY--;
                        break;
                    case 2: // wiggle
                        offsetX = -4 + (GameEngine.random.nextInt() << 1 >>> 1) % 8;
                        if( posY < targetY && velY < 3 )
                            velY++;
                        else if( posY > targetY && velY > -3 )
                            velY--;
                        // The wiggle ends when timer reaches 0, replacing the enemy with a kind 4
                        // bullet at its position.
                        if( timer > 0 )
                            timer--;
                        else
                        {
                            dead = true;
                            GameEngine.effects.add( new Bullet( posX, posY, (byte) 4 ) );
                        }
                        break;
                }
                break;
            case 12:
                // timer starts at 0, so the first Enemy2 spawns on the first call. Later gaps
                // shrink by one per spawn from 31 down to targetY, or stay 32 when targetY is 32
                // or more. A targetY of 0 or less ends with a spawn on every call.
                timer--;
                if( timer > 0 )
                    break;
                if( phase > targetY )
                    phase--;
                timer = phase;
                GameEngine.characters.add( new Enemy2( posX, posY + 3, targetX, 0, (byte) 0, 0, -1 ) );
                break;
        }
    }

    public final void paint( Graphics g, int x, int y )
    {
        switch( kind )
        {
            case 3:
                // Only kind 3 draws here, and only below homeY. The clip is a 16-wide strip from
                // homeY down to posY, and each image is drawn 48 pixels left of the strip with
                // anchor 20, which is TOP|LEFT in MIDP.
                if( posY > homeY )
                {
                    g.setClip( x + posX + 4, y + homeY, 16, posY - homeY );
                    int dh = 1 + (posY - homeY >> 4); // 1 + (posY - homeY) / 16
                    // For example, a 40-pixel drop gives dh 3, so tiles are drawn at 32, 16 and 0
                    // below homeY, covering the whole clip.
                    while( --dh >= 0 )
                        g.drawImage( GameEngine.images[imageIndex], x + posX + 4 - 48, y + homeY + (dh << 4), 20 );
                }
                break;
        }
    }
}
