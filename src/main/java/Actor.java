/**
 * Abstract base for game objects. Subclasses supply update() and draw(), and the public fields
 * hold a kind code, position and size, drawX/drawY, animation counters, health and attack values,
 * facing, speed, a home point with patrol width, and dataBytes. Other code reads these fields
 * directly; SpriteRenderer.actorsOverlap tests posX, posY, width, height and facingLeft.
 */
public abstract class Actor {

    public static final byte ACTOR_KIND_0 = 0;
    public static final byte ACTOR_KIND_1 = 1;
    public static final byte ACTOR_KIND_5 = 5;
    public static final byte ACTOR_KIND_6 = 6;
    public static final byte ACTOR_KIND_7 = 7;
    public static final byte ACTOR_KIND_9 = 9;
    public static final byte ACTOR_KIND_10 = 10;
    public static final byte ACTOR_KIND_11 = 11;
    public static final byte ACTOR_KIND_12 = 12;
    public static final byte ACTOR_KIND_13 = 13;
    public static final byte ACTOR_KIND_14 = 14;
    public static final byte ACTOR_KIND_15 = 15;
    public static final byte ACTOR_KIND_17 = 17;
    public static final byte ACTOR_KIND_18 = 18;
    public static final byte ACTOR_KIND_19 = 19;
    public static final byte ACTOR_KIND_21 = 21;
    public static final byte ACTOR_KIND_23 = 23;
    public static final byte ACTOR_KIND_51 = 51;
    public static final byte ACTOR_KIND_52 = 52;
    public static final byte ACTOR_KIND_53 = 53;
    public static final byte ACTOR_KIND_54 = 54;
    public static final byte ACTOR_KIND_55 = 55;
    public static final byte ACTOR_KIND_27 = 27;
    public static final byte ACTOR_KIND_28 = 28;
    public static final byte ACTOR_KIND_29 = 29;
    public static final byte ACTOR_KIND_30 = 30;
    public static final byte ACTOR_KIND_33 = 33;
    public static final byte ACTOR_KIND_34 = 34;
    public static final byte ACTOR_KIND_35 = 35;
    public static final byte ACTOR_KIND_36 = 36;
    public static final byte ACTOR_KIND_37 = 37;

    public byte state;

    public int posX;

    /**
     * Bottom edge in collision tests: rectsOverlap subtracts height from it to get the top, so
     * posY 100 with height 30 spans y 70 to 100.
     */
    public int posY;

    public int width;

    public int height;

    public int drawX;

    public int drawY;

    public int frameCounter;

    public int frame;

    public short health;

    public short velY;

    public short maxHealth;

    public short damage;

    public short attack;

    public short attackDelay;

    public boolean facingLeft;

    public byte speed;

    public int stateTick;

    public byte[] dataBytes;

    public short homeX;

    public short homeY;

    public short patrolWidth;

    public byte kind;

    public abstract void update();

    public abstract void draw();
}
