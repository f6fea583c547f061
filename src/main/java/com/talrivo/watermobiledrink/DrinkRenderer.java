/*
 * Renders a tilting glass of drink with OpenGL ES 1.0 in a 320 by 480 unit space centred on the
 * origin. setupScene must run first: it stores the GL10, reserves texture names, uploads the
 * loading-screen images and builds the quad buffers. loadNextTexture is then called repeatedly;
 * each call uploads one group of bitmaps, and the last calls run initScene to build the liquid and
 * sprite strip meshes before loaded is set. drawFrame runs once per frame on those buffers: it
 * plays the intro button flip, moves bubbles, steps a one-dimensional wave along the surface and
 * bends both meshes to it. It also advances the fill, pour, shake, break and empty state, and
 * reaches sounds, the sensor and the scene switch through calls on the Masterfld instance.
 */
package com.talrivo.watermobiledrink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

// DrinkRenderer: draws the drink glass with:
// - a loading screen and a flipping intro button
// - rising and bursting bubbles
// - a liquid surface driven by simple wave physics and the device tilt
// - an animated sprite overlay played from a sequence of frame textures
public class DrinkRenderer {

    /**
     * Frames since the sprite frame last advanced; the frame steps once this exceeds frameDelay,
     * so a delay of 1 advances every second drawn frame and 0 advances every frame.
     */
    public int frameTick;
    public int frameDelay;
    public float colorG;
    public int pulseTick;
    /**
     * Scale applied to the sprite overlay; it rises from 1 to just under 1.25 and back as
     * pulseTick runs through 2 * pulseLength values.
     */
    public float pulseScale;
    public float pulseOffset;
    public int stepCount;
    /**
     * True while the glass is tilted past the pour threshold; the false-to-true change plays the
     * pour sound once.
     */
    public boolean pouring;
    public double angleRadians;
    public float colorR;
    boolean introAdvance;
    public boolean shaken;
    public boolean fastAnimation;
    public int stateIndex;
    public boolean stopped;
    public float waveAverage;
    /**
     * With tiltY, the vector passed to atan2 to get tiltAngle each frame; drawFrame only reads it.
     */
    public float tiltX;
    /**
     * Ring-buffer slot that the next spawned bubble overwrites; wraps to 0 at maxBubbles.
     */
    public int nextBubble;
    public FloatBuffer smallQuadBuffer;
    public FloatBuffer bubbleQuadBuffer;
    public FloatBuffer mediumQuadBuffer;
    public FloatBuffer screenQuadBuffer;
    /**
     * 90 texture names, one per sprite animation frame; frame indexes into it.
     */
    public IntBuffer frameTextures;
    public FloatBuffer bannerQuadBuffer;
    public FloatBuffer quadTexCoordBuffer;
    public FloatBuffer spriteTexCoordBuffer;
    public FloatBuffer liquidTexCoordBuffer;
    /**
     * 20 generated texture names; setupScene copies them into textures and overlayTextures.
     */
    public IntBuffer textureIds;
    public FloatBuffer spriteVertexBuffer;
    public FloatBuffer liquidVertexBuffer;
    public float previousHeight;
    public float texOffset;
    public float liquidBase;
    public boolean drainNotice;
    public int drainSoundTick;
    public int idleTicks;
    /**
     * Rotation in degrees applied to the liquid and the sprite, recomputed from tiltX and tiltY
     * every frame.
     */
    public float tiltAngle;
    /**
     * Fill amount as an int: it rises by 3 per frame while filling until it passes 250, falls
     * while pouring or broken, and is clamped at 0.
     */
    public int level;
    /**
     * Multiplier on wave velocity when heights are integrated; it also shortens the frame-limit
     * sleep.
     */
    public float waveGain;
    public int emptyTicks;
    public boolean empty;
    public boolean pourPaused;
    public float brightness;
    public float texU;
    public float texV;
    public boolean filled;
    public float angleOffset;
    public boolean fullShown;
    public GL10 gl;
    /**
     * False while filling; true once level passes 250, which switches drawFrame from the filling
     * branch to the pour and shake branch.
     */
    public boolean ready;
    public int waveIndex;
    public float tiltY;
    public float levelRatio;
    public float waveEnergy;
    public int row;
    public float surfaceY;
    public float currentHeight;
    public float nextHeight;
    public int waveSlot;
    float backgroundScale;
    public float sinAngle;
    public double sinValue;
    public boolean sceneReady;
    public boolean drainStarted;
    public int breakTicks;
    public int shakeCount;
    public int shakeIdleTicks;
    public int fullTimer;
    public boolean fullNotice;
    public boolean breakSoundPlayed;
    public int vertexIndex;
    public int column;
    public float motionX;
    public float motionY;
    public boolean reversing;
    public float colorB;
    /**
     * Number of bubble slots scanned each frame; grows by one per frame up to maxBubbles.
     */
    public int bubbleCount;
    int flipStep;
    /**
     * Index of the running sprite sequence; drawFrame forces any value outside 0..1 back to 0.
     */
    public int sequence;
    public boolean fadingOut;
    public int frame;
    /**
     * Frames of fade-in since the glass became ready, capped at 60; brightness is fadeTicks / 60.
     */
    public float fadeTicks;
    final Masterfld master;
    public float[][] grid;
    /**
     * Per-bubble parallel arrays indexed by slot; only the first maxBubbles entries are ever
     * touched.
     */
    public int[] bubbleFrames;
    public float[] bubbleX;
    public float[] bubbleY;
    public float[] bubbleVx;
    public float[] bubbleVy;
    public boolean[] bubbleAlive;
    public boolean[] bubblePopping;
    public Random random;
    /**
     * Surface heights for columns 0..44, paired with waveVelocities by index; columns 0 and 44 are
     * copied from their neighbours after each step.
     */
    public float[] waveHeights;
    public float[] waveVelocities;
    public float[] tint;
    public int maxBubbles;
    /**
     * A bubble grows by 1/6 of full size per frame and starts popping once its frame count passes
     * bubbleMaxAge.
     */
    public int bubbleGrowSteps;
    public int bubbleMaxAge;
    public boolean introPending;
    public boolean introActive;
    public boolean introDone;
    public boolean introClosing;
    public int introTicks;
    public int introStage;
    float levelScale;
    float levelDamping;
    int pulseLength;
    /**
     * When true, pouring and the shake sound are blocked.
     */
    boolean locked;
    boolean shakeSoundPlayed;
    /**
     * 45 mesh sample positions per axis, with quarter-scale copies and matching 0..1 texture
     * coordinates, filled by initGrid.
     */
    public float[] gridX;
    public float[] gridXScaled;
    public float[] gridU;
    public float[] gridY;
    public float[] gridYScaled;
    public float[] gridV;
    public float[] spriteTexCoords;
    float[] screenQuad;
    float[] mediumQuad;
    float[] smallQuad;
    float[] bannerQuad;
    float[] quadTexCoords;
    float[] bubbleQuad;
    public int[] textures;
    public int[] overlayTextures;
    /**
     * Sprite sequence tables indexed by sequence number: first frame, last frame, whether to play
     * back and forth, and which sequence follows.
     */
    public int[] sequenceStart;
    public int[] sequenceEnd;
    public boolean[] sequenceBounce;
    public int[] sequenceNext;
    public float[] spriteVertices;
    public float[] liquidVertices;
    public float[] liquidTexCoords;
    /**
     * Counts loading-screen frames, wrapping to 0 after 120.
     */
    public int loadingTicks;
    public boolean loaded;
    /**
     * Progress counter for loadNextTexture; each call does the work for the current value and then
     * increments it.
     */
    public int loadStep;
    /**
     * Each flag lets its sound play once per fill; resetState sets both back to true.
     */
    boolean fillSoundPending;
    boolean endSoundPending;

    /**
     * Only allocates arrays and sets constants; nothing here touches GL, so setupScene must still
     * run with a live GL10 before any loading or drawing.
     */
    public DrinkRenderer(final Masterfld master) {
        this.master = master;
        // Sized 50 by 50, but only the 45 by 45 corner is touched.
        this.grid = new float[50][50];
        this.bubbleFrames = new int[1000];
        this.bubbleX = new float[1000];
        this.bubbleY = new float[1000];
        this.bubbleVx = new float[1000];
        this.bubbleVy = new float[1000];
        this.bubbleAlive = new boolean[1000];
        this.bubblePopping = new boolean[1000];
        // Seeded from the clock, so bubble positions differ on each run.
        this.random = new Random(System.currentTimeMillis());
        this.waveHeights = new float[100];
        this.waveVelocities = new float[100];
        this.tint = new float[3];
        // Bubble ring length; slot indexes stay below 200 although the arrays hold 1000.
        this.maxBubbles = 200;
        // With these two values a bubble draws at scales 1/6 up to 7/6 over seven frames, then
        // pops and rises away.
        this.bubbleGrowSteps = 6;
        this.bubbleMaxAge = 7;
        this.introPending = false;
        this.introActive = false;
        this.introDone = false;
        this.introClosing = false;
        this.introTicks = 0;
        this.introStage = 0;
        // levelScale maps level 250 to a levelRatio of 250 / 250 * 0.95 - 0.35 = 0.6.
        this.levelScale = 0.95f;
        this.levelDamping = 0.87f;
        // The sprite pulse rises for 25 ticks and falls for 25.
        this.pulseLength = 25;
        this.locked = false;
        this.shakeSoundPlayed = false;
        this.gridX = new float[50];
        this.gridXScaled = new float[50];
        this.gridU = new float[50];
        this.gridY = new float[50];
        this.gridYScaled = new float[50];
        this.gridV = new float[50];
        this.spriteTexCoords = new float[2160];
        // Full-screen quad of 320 by 480 units centred on the origin, listed as a fan: top-left,
        // bottom-left, bottom-right, top-right.
        this.screenQuad = new float[] { -160.0f, 240.0f, 0.0f, -160.0f, -240.0f, 0.0f, 160.0f, -240.0f, 0.0f, 160.0f, 240.0f, 0.0f };
        this.mediumQuad = new float[] { -120.0f, 120.0f, 0.0f, -120.0f, -120.0f, 0.0f, 120.0f, -120.0f, 0.0f, 120.0f, 120.0f, 0.0f };
        this.smallQuad = new float[] { -40.0f, 60.0f, 0.0f, -40.0f, -60.0f, 0.0f, 40.0f, -60.0f, 0.0f, 40.0f, 60.0f, 0.0f };
        // Banner spans 72 units vertically, offset 5 units below centre.
        this.bannerQuad = new float[] { -160.0f, 31.0f, 0.0f, -160.0f, -41.0f, 0.0f, 160.0f, -41.0f, 0.0f, 160.0f, 31.0f, 0.0f };
        // Pairs V = 0 with each quad's top vertex, so bitmap row 0 appears at the top.
        this.quadTexCoords = new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };
        // 10 by 10 units before the per-bubble scale.
        this.bubbleQuad = new float[] { -5.0f, 5.0f, 0.0f, -5.0f, -5.0f, 0.0f, 5.0f, -5.0f, 0.0f, 5.0f, 5.0f, 0.0f };
        this.textures = new int[100];
        this.overlayTextures = new int[100];
        this.sequenceStart = new int[8];
        this.sequenceEnd = new int[8];
        this.sequenceBounce = new boolean[8];
        this.sequenceNext = new int[8];
        // Room for 1080 vertices; the meshes built in initScene use the first 264.
        this.spriteVertices = new float[3240];
        this.liquidVertices = new float[3240];
        this.liquidTexCoords = new float[2160];
        // Starts at 10, then wraps within 0..120 in drawFrame.
        this.loadingTicks = 10;
        this.loaded = false;
        this.loadStep = 0;
        this.fillSoundPending = true;
        this.endSoundPending = true;
    }

    // fills the 45x45 grid with screen positions and texture coordinates
    void initGrid() {
        // 45 columns from -160 to 160 in steps of 320 / 44; i = 22 gives 22 * 320 / 44 - 160 = 0,
        // the centre.
        for (int i = 0; i < 45; ++i) {
            this.gridX[i] = i * 320 / 44.0f - 160.0f;
            this.gridXScaled[i] = (float) (this.gridX[i] * 0.25);
            this.gridU[i] = i / 44.0f;
        }
        for (int i = 0; i < 45; ++i) {
            // Rows run upward from 0 to 480, so the mesh is built above y = 0 and moved to the
            // surface height every frame.
            this.gridY[i] = i * 480 / 44.0f;
            this.gridYScaled[i] = (float) (this.gridY[i] * 0.25);
            this.gridV[i] = i / 44.0f;
        }
    }

    // loadSmallTexture: loads a drawable scaled to 128x128 into the given texture
    void loadSmallTexture(int resId, int texId) {
        // Decodes the resource and rescales it to 128 by 128 without filtering; the aspect ratio
        // is not kept.
        Bitmap originalBitmap = BitmapFactory.decodeResource(master.getResources(), resId);
        Bitmap scaled128 = Bitmap.createScaledBitmap(originalBitmap, 128, 128, false);

        // Binding first makes texImage2D and the filter settings below apply to texId.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled128, 0);

        // Both bitmaps can be recycled because texImage2D has already copied the pixels into GL.
        originalBitmap.recycle();
        scaled128.recycle();

        // Filter parameters belong to the bound texture object, so setting them after the upload
        // still applies to it.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    // setupScene: generates the texture names, loads the loading screen textures
    // and creates the quad buffers
    void setupScene(final GL10 gl) {
        // sequence starts at 200, outside 0..1; drawFrame clamps it to 0 before using it.
        this.sequence = 200;
        this.reversing = false;
        this.fastAnimation = false;
        this.angleOffset = 0.0f;
        this.tiltAngle = 0.0f;
        this.frame = 0;
        this.stepCount = 0;
        this.frameDelay = 1;
        this.stateIndex = 0;

        // Stored so that the load methods, which take no GL argument, can bind and upload.
        this.gl = gl;
        this.textureIds = IntBuffer.allocate(20);
        this.frameTextures = IntBuffer.allocate(90);
        // These calls only reserve names; the load methods fill in the images, most of them
        // through loadNextTexture.
        gl.glGenTextures(20, this.textureIds);
        gl.glGenTextures(90, this.frameTextures);
        // Index map: textures[i] holds name i for i from 0 to 9, overlayTextures[0..7] hold names
        // 10..17, and textures[10] holds name 18.
        this.textures[0] = this.textureIds.get(0);
        this.textures[1] = this.textureIds.get(1);
        this.textures[2] = this.textureIds.get(2);
        this.textures[3] = this.textureIds.get(3);
        this.textures[4] = this.textureIds.get(4);
        this.textures[5] = this.textureIds.get(5);
        this.textures[6] = this.textureIds.get(6);
        this.textures[7] = this.textureIds.get(7);
        this.textures[8] = this.textureIds.get(8);
        this.textures[9] = this.textureIds.get(9);
        this.overlayTextures[0] = this.textureIds.get(10);
        this.overlayTextures[1] = this.textureIds.get(11);
        this.overlayTextures[2] = this.textureIds.get(12);
        this.overlayTextures[3] = this.textureIds.get(13);
        this.overlayTextures[4] = this.textureIds.get(14);
        this.overlayTextures[5] = this.textureIds.get(15);
        this.overlayTextures[6] = this.textureIds.get(16);
        this.overlayTextures[7] = this.textureIds.get(17);
        this.textures[10] = this.textureIds.get(18);
        // Only the loading screen (name 6, textures[6]) and the teaser (name 18, textures[10]) are
        // uploaded here, so intro stage 0 has its image before loadNextTexture starts.
        loadLargeTexture(R.drawable.ichocolateloading, this.textureIds.get(6));
        loadLargeTexture(R.drawable.imilkteaser, this.textureIds.get(18));
        // The quad buffers are built once from the arrays; drawFrame binds them every frame.
        this.screenQuadBuffer = this.master.toFloatBuffer(this.screenQuad);
        this.quadTexCoordBuffer = this.master.toFloatBuffer(this.quadTexCoords);
        this.smallQuadBuffer = this.master.toFloatBuffer(this.smallQuad);
        this.mediumQuadBuffer = this.master.toFloatBuffer(this.mediumQuad);
    }

    // call on scene switch to restore the drink state
    public void resetState() {
        // Re-arms the fill and end sounds so that the next fill plays them again.
        this.fillSoundPending = true;
        this.endSoundPending = true;
        this.shakeIdleTicks = 0;
        this.shakeCount = 0;
        // Level 0 with ready false sends drawFrame back into the filling branch, which adds 3 per
        // frame.
        this.level = 0;
        this.tiltAngle = 0.0f;
        this.ready = false;
        this.idleTicks = 0;
        // Sprite playback restarts at sequence 0, moving forward with a frame delay of 1.
        this.sequence = 0;
        this.reversing = false;
        this.fastAnimation = false;
        this.tiltAngle = 0.0f;
        this.frame = 0;
        this.stepCount = 0;
        this.frameDelay = 1;
        this.stopped = false;
        this.fadingOut = false;
        this.shaken = false;
        this.empty = false;
    }

    // loadMediumTexture: loads a drawable scaled to 256x256 into the given texture
    void loadMediumTexture(int resId, int texId) {
        // Same steps as loadSmallTexture, but at 256 by 256.
        Bitmap originalBitmap = BitmapFactory.decodeResource(master.getResources(), resId);
        Bitmap plain256 = Bitmap.createScaledBitmap(originalBitmap, 256, 256, false);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, plain256, 0);

        originalBitmap.recycle();
        plain256.recycle();

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    // loadNextTexture: loads one step of textures per call and sets up the scene after the last one
    void loadNextTexture(GL10 gl) {
        // Steps 0 to 7 each upload one 256 or 512 texture and one 128 overlay. drawFrame uses name
        // 0 for the background, 1 for slime, 3 for the black liquid, 4 for bubbles, 5 for the
        // button and 7 for the break overlay.
        if (this.loadStep < 8) {
            switch (this.loadStep) {
                case 0:
                    loadMediumTexture(R.drawable.egg, this.textureIds.get(7));
                    loadSmallTexture(R.drawable.cheese_02, this.overlayTextures[5]);
                    break;
                case 1:
                    loadLargeTexture(R.drawable.magicbutton, this.textureIds.get(5));
                    loadSmallTexture(R.drawable.cheese_01, this.overlayTextures[4]);
                    break;
                case 2:
                    loadMediumTexture(R.drawable.water_bg, this.textureIds.get(0));
                    loadSmallTexture(R.drawable.whip_01, this.overlayTextures[0]);
                    break;
                case 3:
                    loadMediumTexture(R.drawable.black_tex, this.textureIds.get(3));
                    loadSmallTexture(R.drawable.whip_03, this.overlayTextures[2]);
                    break;
                case 4:
                    loadMediumTexture(R.drawable.slime, this.textureIds.get(1));
                    loadSmallTexture(R.drawable.whip_02, this.overlayTextures[1]);
                    break;
                case 5:
                    loadMediumTexture(R.drawable.bubble32, this.textureIds.get(4));
                    loadSmallTexture(R.drawable.whip_04, this.overlayTextures[3]);
                    break;
                case 6:
                    loadMediumTexture(R.drawable.cheese, this.textureIds.get(8));
                    loadSmallTexture(R.drawable.cheese_03, this.overlayTextures[6]);
                    break;
                case 7:
                    loadMediumTexture(R.drawable.whip, this.textureIds.get(9));
                    loadSmallTexture(R.drawable.cheese_04, this.overlayTextures[7]);
                    break;
                default:
                    break;
            }
        } else if (this.loadStep < 98) {
            // sprite animation frames are consecutive drawable ids
            loadWideTexture(2130837624 + (this.loadStep - 8), this.frameTextures.get(this.loadStep - 8));
        } else {
            // Steps 98 and 99, and any later call, end here.
            initScene(this.gl);
        }

        // The increment comes after the work, so the switch above used the step that has just been
        // done.
        this.loadStep++;

        // loaded turns true on the call that raises loadStep to 100, which is the 100th call;
        // registerSensor runs on that same call.
        if (this.loadStep > 99) {
            this.loaded = true;
            this.master.registerSensor();
        }
    }

    // fadeColorWorld: fades the grid values towards zero during the first 60 frames after emptying
    void fadeColorWorld() {
        // The factor is recomputed from emptyTicks on each call and multiplied into the current
        // values, so it compounds. At emptyTicks 30 every entry is halved on top of earlier cuts;
        // at 60 the factor is 0 and zeroes the grid; past 60 nothing changes.
        if (this.emptyTicks <= 60) {
            float fadeFactor = (60 - this.emptyTicks) / 60.0f;
            for (int row = 0; row < 45; row++) {
                for (int column = 0; column < 45; column++) {
                    this.grid[row][column] *= fadeFactor;
                }
            }
        }
    }

    // loadWideTexture: loads a drawable scaled to 256x128 into the given texture
    void loadWideTexture(int resId, int texId) {
        // 256 by 128 keeps a 2:1 shape; loadNextTexture uses this size for the sprite frames.
        Bitmap originalBitmap = BitmapFactory.decodeResource(master.getResources(), resId);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 256, 128, false);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaledBitmap, 0);

        originalBitmap.recycle();
        scaledBitmap.recycle();

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    // initScene: sets up the sprite sequences, resets the state and builds the
    // liquid and sprite meshes
    void initScene(final GL10 gl) {
        // Runs from loadNextTexture once the images are uploaded; the mesh code below needs
        // master.screenHeight and the grid from initGrid.
        this.breakTicks = 0;

        // Sequence 0 plays frames 1..79 once and hands over to sequence 1; sequence 1 plays 80..90
        // back and forth and names 0 as its successor.
        this.sequenceStart[0] = 1;
        this.sequenceEnd[0] = 79;
        this.sequenceBounce[0] = false;
        this.sequenceNext[0] = 1;

        this.sequenceStart[1] = 80;
        this.sequenceEnd[1] = 90;
        this.sequenceBounce[1] = true;
        this.sequenceNext[1] = 0;
        this.frame = this.sequenceStart[0];

        this.colorR = 1.0f;
        this.colorG = 1.0f;
        this.colorB = 1.0f;

        // initGrid must come before the mesh loop, which reads gridX, gridU and gridV.
        this.initGrid();
        this.resetState();

        this.colorR = 1.0f;
        this.brightness = 1.0f;
        this.colorG = 1.0f;
        this.colorB = 1.0f;

        this.fadingOut = false;

        this.level = 0;

        this.bubbleQuadBuffer = this.master.toFloatBuffer(this.bubbleQuad);
        this.bannerQuadBuffer = this.master.toFloatBuffer(this.bannerQuad);

        this.ready = false;

        this.vertexIndex = 0;
        this.row = 0;

        // Row takes the values 0, 22 and 44, giving three bands; each band writes 44 column pairs,
        // so 3 * 44 * 2 = 264 vertices, the count later passed to glDrawArrays.
        while (this.row <= 44) {
            this.column = 0;

            while (this.column < 44) {

                // Only x and z are fixed here; y starts at 0 and drawFrame rewrites it every frame
                // from the wave heights.
                this.spriteVertices[this.vertexIndex * 3] = this.gridX[this.column];
                this.spriteVertices[this.vertexIndex * 3 + 1] = 0.0f;
                this.liquidVertices[this.vertexIndex * 3] = this.gridX[this.column];
                this.liquidVertices[this.vertexIndex * 3 + 1] = 0.0f;

                this.spriteVertices[this.vertexIndex * 3 + 2] = 0.0f;
                this.liquidVertices[this.vertexIndex * 3 + 2] = 0.0f;

                this.texU = this.gridU[this.column];
                this.texV = this.gridV[this.row];

                // V is flipped, so row 0 samples the bottom of the sprite frame.
                this.spriteTexCoords[this.vertexIndex * 2] = this.texU;
                this.spriteTexCoords[this.vertexIndex * 2 + 1] = 1.0f - this.texV;

                // Liquid U is shifted by texOffset divided by screenHeight; liquid V starts at 0
                // and drawFrame rewrites it every frame.
                this.liquidTexCoords[this.vertexIndex * 2] = this.texU + this.texOffset / this.master.screenHeight;
                this.liquidTexCoords[this.vertexIndex * 2 + 1] = 0.0f;

                this.vertexIndex++;

                // The second vertex of each pair sits on the next row, forming the vertical edge
                // of the triangle strip.
                this.spriteVertices[this.vertexIndex * 3] = this.gridX[this.column];
                this.liquidVertices[this.vertexIndex * 3] = this.gridX[this.column];
                this.spriteVertices[this.vertexIndex * 3 + 2] = 0.0f;
                this.liquidVertices[this.vertexIndex * 3 + 2] = 0.0f;

                this.texU = this.gridU[this.column];
                this.texV = this.gridV[this.row + 1];

                this.spriteTexCoords[this.vertexIndex * 2] = this.texU;
                this.spriteTexCoords[this.vertexIndex * 2 + 1] = 1.0f - this.texV;

                this.liquidTexCoords[this.vertexIndex * 2] = this.texU + this.texOffset / this.master.screenHeight;
                this.liquidTexCoords[this.vertexIndex * 2 + 1] = 0.0f;

                this.vertexIndex++;
                this.column++;
            }

            this.row += 22;
        }

        // Buffers are created after the arrays are complete. From then on drawFrame edits only the
        // y entries of the vertex buffers and the V entries of liquidTexCoordBuffer, writing them
        // in place.
        this.liquidVertexBuffer = this.master.toFloatBuffer(this.liquidVertices);
        this.liquidTexCoordBuffer = this.master.toFloatBuffer(this.liquidTexCoords);
        this.spriteVertexBuffer = this.master.toFloatBuffer(this.spriteVertices);
        this.spriteTexCoordBuffer = this.master.toFloatBuffer(this.spriteTexCoords);

        this.sceneReady = true;
    }

    // loadLargeTexture: loads a drawable scaled to 512x512 into the given texture
    void loadLargeTexture(int resId, int texId) {
        // 512 by 512; this size is used for the loading screen, the teaser and the button.
        Bitmap originalBitmap = BitmapFactory.decodeResource(master.getResources(), resId);
        Bitmap bitmap512 = Bitmap.createScaledBitmap(originalBitmap, 512, 512, false);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texId);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap512, 0);

        originalBitmap.recycle();
        bitmap512.recycle();

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    // drawFrame: main loop that updates the animation and draws everything:
    // intro screens, bubbles, background, liquid surface, sprite overlay and broken glass
    void drawFrame(GL10 gl10) {
        // lastTick and lastDrawTime on master, both written here, pace the frames.
        this.master.lastTick = System.currentTimeMillis();

        // limit to roughly 60 frames per second
        if (this.master.lastTick - this.master.lastDrawTime < 17L) {
            // Sleeps for 17 - waveGain ms, truncated: 17 ms before the first wave step sets
            // waveGain, then 16 ms (17 - 0.96 = 16.04).
            try {
                Thread.sleep((long) (17.0f - this.waveGain));
            } catch (InterruptedException ie) {
            }
        }

        // Taken after the sleep, so the next frame measures from the end of this pause.
        this.master.lastDrawTime = System.currentTimeMillis();

        // While the intro is active, every case of the switch below except default returns, so
        // nothing further down is drawn.
        if (this.introActive) {
            gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);

            // Both sides of & are evaluated; the first frame after loaded is set moves from the
            // loading screen to the button stage and plays the servo sound.
            if (this.introStage == 0 & this.loaded) {
                this.introStage = 2;
                if (this.master.buttonEnabled) {
                    this.master.playSound(this.master.servoSoundId);
                }
                this.introAdvance = false;
                this.master.introShown = true;
            }

            this.master.introShown = true;

            // An advance request is consumed once; in stage 2, and only if not already closing, it
            // starts the closing flip.
            if (this.introAdvance) {
                this.introAdvance = false;

                if (this.introStage == 2 & !this.introClosing) {
                    if (this.master.buttonEnabled) {
                        this.master.playSound(this.master.dataSoundId);
                    }
                    this.introPending = false;
                    this.introActive = true;
                    this.introDone = false;
                    this.introClosing = true;
                }
            }

            switch (this.introStage) {
                case 0:
                    gl10.glPushMatrix();

                    gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.screenQuadBuffer);
                    gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);

                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[6]);

                    gl10.glTranslatef(0.0f, 0.0f, -1.1f);

                    gl10.glEnable(GL10.GL_BLEND);
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

                    gl10.glPopMatrix();

                    this.loadingTicks++;

                    if (this.loadingTicks > 120) this.loadingTicks = 0;

                    return;
                case 1:
                    gl10.glPushMatrix();

                    gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.mediumQuadBuffer);
                    gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);

                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[5]);

                    gl10.glEnable(GL10.GL_BLEND);
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                    gl10.glPopMatrix();
                    return;
                case 2:
                    // the button flips in, and flips out again once closing
                    if (this.introClosing) {
                        // Closing counts down from 30: the button is edge-on once introTicks
                        // reaches 0, and the intro ends when it drops below -60, about 91 frames
                        // after closing began.
                        this.introTicks--;
                        if (this.introTicks < -60) {
                            this.introTicks = 0;
                            this.introDone = true;
                            this.introActive = false;
                        }
                    } else {
                        // Opening counts up and holds at 30, face-on.
                        this.introTicks++;
                        if (this.introTicks > 29) {
                            this.introDone = true;
                            this.introTicks = 30;
                        }
                    }

                    // flipStep is introTicks clamped to 0..30, and the rotation is 90 - 3 *
                    // flipStep, so the button turns from edge-on (90°) to face-on (0°); introTicks
                    // 15 gives 45°.
                    this.flipStep = this.introTicks;
                    if (this.flipStep < 0) this.flipStep = 0;
                    if (this.flipStep > 30) this.flipStep = 30;

                    gl10.glClearColor(0, 0, 0, 1);
                    gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);

                    gl10.glPushMatrix();

                    gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.mediumQuadBuffer);
                    gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);

                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[5]);

                    gl10.glRotatef(90 - this.flipStep * 3, 0.0f, 1.0f, 0.0f);

                    gl10.glEnable(GL10.GL_BLEND);
                    gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                    gl10.glPopMatrix();
                    return;
                default:
                    break;
            }
        }

        // Converts the tilt vector to degrees and subtracts 90, then the next line adds 3.5; tiltX
        // 0 and tiltY 1 give 90 - 90 + 3.5 = 3.5.
        this.tiltAngle = (float) (StrictMath.atan2(this.tiltY, this.tiltX) * 57.29578 - 90.0);

        this.tiltAngle += 3.5f;

        // Once ready, fadeTicks climbs by 1 per frame up to 60 unless fading out, and brightness =
        // fadeTicks / 60 dims the liquid tint.
        if (this.ready) {
            if (this.fadingOut) {

                fadeColorWorld();

                // While fading, fadeTicks drops by 5 per frame. From 60 it reaches -5 after 13
                // frames, then clears glassBroken, which stops the overlay drawn at the
                // end of this method.
                this.fadeTicks -= 5.0f;

                if (this.fadeTicks < 0.0f) {

                    this.fadeTicks = 0.0f;

                    this.master.glassBroken = false;

                    this.breakTicks = 0;
                }

            } else {
                this.fadeTicks += 1.0f;
            }

            if (this.fadeTicks >= 60.0f & !this.fadingOut) {
                this.fadeTicks = 60.0f;
            }

            this.brightness = this.fadeTicks / 60.0f;
        }

        this.angleRadians = this.tiltAngle * 3.1415927f / 180.0f;

        if (this.angleRadians >= 3.1415927410125732) {
            this.angleRadians = 3.1415927410125732 - this.angleRadians;
        }

        if (this.angleRadians <= -3.1415927410125732) {
            this.angleRadians += 3.1415927410125732;
        }

        // The absolute sine lowers liquidBase by up to 20 units as the glass tilts sideways.
        this.sinValue = Math.sin(this.angleRadians);
        this.sinAngle = (float) this.sinValue;

        // Maps level onto a ratio: level 0 gives -0.35 and level 250 gives 0.6.
        this.levelRatio = this.level / 250.0f * this.levelScale - 0.35f;

        this.texOffset = 0.0f;

        // Surface height in screen units: level 250 held upright gives 480 * 0.6 - 240 = 48, and
        // level 0 gives -408.
        this.liquidBase = 480.0f * this.levelRatio - 240.0f - Math.abs(this.sinAngle * 20.0f);

        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.bubbleQuadBuffer);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);

        gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[4]);

        // Draws the bubble texture for every live slot below bubbleCount.
        for (int i = 0; i < this.bubbleCount; i++) {
            if (this.bubbleAlive[i]) {
                gl10.glPushMatrix();

                // Popping bubbles speed up: vy falls by 0.75 per frame and y -= vy, so y rises by
                // 0.75, 1.5, 2.25 while x drifts left by 0.1, 0.2, 0.3. Leaving the box -50..400
                // by -50..550 frees the slot.
                if (this.bubblePopping[i]) {
                    this.bubbleVx[i] += 0.1f;
                    this.bubbleVy[i] -= 0.75f;

                    this.bubbleX[i] -= this.bubbleVx[i];
                    this.bubbleY[i] -= this.bubbleVy[i];

                    if (this.bubbleX[i] < -50.0f | this.bubbleX[i] > 400.0f | this.bubbleY[i] < -50.0f | this.bubbleY[i] > 550.0f) {
                        this.bubbleAlive[i] = false;
                    }
                    // Bubble positions are kept in 0..320 by 0..480 and shifted by -160 and -240
                    // into the centred screen space.
                    gl10.glTranslatef(this.bubbleX[i] - 160.0f, this.bubbleY[i] - 240.0f, 0.1f);
                } else {
                    gl10.glTranslatef(this.bubbleX[i] - 160.0f, this.bubbleY[i] - 240.0f, 0.1f);

                    // Scale follows bubbleFrames; frame 3 draws at 3 / 6 = 0.5 of the 10-unit
                    // quad.
                    float s = (float) this.bubbleFrames[i] / this.bubbleGrowSteps;

                    gl10.glScalef(s, s, 1.0f);

                    this.bubbleFrames[i]++;
                    if (this.bubbleFrames[i] > this.bubbleMaxAge) {
                        this.bubblePopping[i] = true;
                    }
                }

                gl10.glEnable(GL10.GL_BLEND);
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                gl10.glPopMatrix();
            }
        }

        // spawn one new bubble per frame
        this.bubbleX[this.nextBubble] = this.random.nextInt(320);
        // Spawn position is uniform over 0..319 by 0..479, the same box the drawing code shifts
        // into screen space.
        this.bubbleY[this.nextBubble] = this.random.nextInt(480);

        this.bubbleAlive[this.nextBubble] = true;
        this.bubbleFrames[this.nextBubble] = 1;
        this.bubbleVx[this.nextBubble] = 0.0f;
        this.bubbleVy[this.nextBubble] = 0.0f;
        this.bubblePopping[this.nextBubble] = false;

        // After 200 spawns nextBubble wraps to 0 and new bubbles overwrite the oldest slots, alive
        // or not, while bubbleCount stays at 200.
        this.nextBubble++;
        this.bubbleCount++;

        if (this.nextBubble >= this.maxBubbles) this.nextBubble = 0;
        if (this.bubbleCount > this.maxBubbles) this.bubbleCount = this.maxBubbles;

        // Background texture name 0, pushed back to z -1.1 and scaled horizontally by
        // backgroundScale.
        gl10.glPushMatrix();

        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.screenQuadBuffer);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);

        gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[0]);

        gl10.glTranslatef(0.0f, 0.0f, -1.1f);

        gl10.glScalef(this.backgroundScale, 1.0f, 1.0f);

        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

        gl10.glPopMatrix();

        // propagate the surface waves
        this.waveGain = 0.96f;
        // A sliding window of three heights sweeps columns 1..44 in place. Each column's velocity
        // gains (left + right) / 2.85 - height and is damped by 0.73, and the left neighbour is
        // the value already updated. With heights 0, 10, 0 the velocity becomes -10 * 0.73 = -7.3
        // and the height 10 - 7.3 * 0.96 = 2.992.
        this.currentHeight = this.waveHeights[0];
        this.waveAverage = 0.0f;
        this.nextHeight = this.waveHeights[1];

        this.waveIndex = 1;

        while (this.waveIndex < 45) {

            this.previousHeight = this.currentHeight;
            this.currentHeight = this.nextHeight;
            this.nextHeight = this.waveHeights[this.waveIndex + 1];

            this.waveVelocities[this.waveIndex] += (this.previousHeight + this.nextHeight) / 2.85f - this.currentHeight;
            this.waveVelocities[this.waveIndex] *= 0.73f;
            this.currentHeight += this.waveVelocities[this.waveIndex] * this.waveGain;
            this.waveHeights[this.waveIndex] = this.currentHeight;

            this.waveAverage += this.currentHeight;
            this.waveIndex++;
        }

        // The end columns copy their neighbours so that columns 0 and 44 follow the interior.
        this.waveHeights[0] = this.waveHeights[1];
        this.waveAverage += this.waveHeights[1];
        this.waveAverage /= 45.0f;

        this.waveHeights[44] = this.waveHeights[43];

        // push the waves at the slot matching the tilt angle
        this.waveSlot = (int) (Math.abs(90.0f - Math.abs(180.0f - this.tiltAngle)) * 0.2075f);

        // waveSlot = |90 - |180 - tiltAngle|| * 0.2075: tiltAngle 0 or 180 gives 18, 90 gives 0
        // (raised to 1), and -90 gives 37. Clamping to 1..43 keeps every index written below
        // within 0..44.
        if (this.waveSlot < 1) this.waveSlot = 1;

        if (this.waveSlot > 43) this.waveSlot = 43;

        // Motion energy is 0.1 of each axis magnitude; motionX 20 and motionY -10 give 3.
        this.waveEnergy = Math.abs(this.motionX * 0.1f) + Math.abs(this.motionY * 0.1f);

        // Energy is added around waveSlot with weights 0.5, 1 and 0.5 and removed at the mirrored
        // columns around 44 - waveSlot, so one side of the surface rises while the other sinks.
        this.waveVelocities[this.waveSlot - 1] += this.waveEnergy * 0.5;
        this.waveVelocities[this.waveSlot] += this.waveEnergy * 1.0;
        this.waveVelocities[this.waveSlot + 1] += this.waveEnergy * 0.5;

        this.waveVelocities[45 - this.waveSlot] -= this.waveEnergy * 0.5;
        this.waveVelocities[44 - this.waveSlot] -= this.waveEnergy * 1.0;
        this.waveVelocities[43 - this.waveSlot] -= this.waveEnergy * 0.5;

        this.pulseOffset = 0.0f;
        this.pulseScale = 1.0f;

        // pulseTick 12 gives 12 / 25 * 0.25 + 1 = 1.12, and tick 37 gives the same on the way
        // down; from 50 on the scale stays at 1.
        if (this.pulseTick < this.pulseLength) {
            this.pulseScale = (float) this.pulseTick / this.pulseLength * 0.25f + 1.0f;
        } else if (this.pulseTick < this.pulseLength * 2) {
            this.pulseScale = (this.pulseLength * 2.0f - this.pulseTick) / this.pulseLength * 0.25f + 1.0f;
        } else {
            this.pulseScale = 1.0f;
        }

        // pulseOffset is 0 at rest and reaches about (1.24 - 1) * 2.5 = 0.6 at the peak, moving
        // the sprite further along -y as it grows.
        this.pulseOffset = (this.pulseScale - 1.0f) * 2.5f;

        this.vertexIndex = 0;
        this.row = 0;

        while (this.row <= 44) {
            this.column = 0;

            while (this.column < 44) {

                // Every row in a column shares surfaceY, so the surface shape comes only from
                // waveHeights and the rows keep fixed offsets above it.
                this.surfaceY = this.waveHeights[this.column] * 2.0f + this.liquidBase / 3.0f;

                // Sprite rows are squeezed to 0.15 of the grid height and sit 12 units lower,
                // while liquid rows use 0.75; gridY 240 with surfaceY 10 gives sprite y 34 and
                // liquid y 190.
                this.spriteVertexBuffer.put(this.vertexIndex * 3 + 1, this.gridY[this.row] * 0.15f + this.surfaceY - 12.0f);
                this.liquidVertexBuffer.put(this.vertexIndex * 3 + 1, this.gridY[this.row] * 0.75f + this.surfaceY);

                this.texV = this.gridV[this.row];

                // Liquid V is shifted by the wave height divided by 180, so a height of 9 moves V
                // by 0.05.
                this.liquidTexCoordBuffer.put(this.vertexIndex * 2 + 1, this.texV + this.waveHeights[this.column] * 2.0f / 360.0f);

                this.vertexIndex++;

                this.spriteVertexBuffer.put(this.vertexIndex * 3 + 1, this.gridY[this.row + 1] * 0.15f + this.surfaceY - 12.0f);
                this.liquidVertexBuffer.put(this.vertexIndex * 3 + 1, this.gridY[this.row + 1] * 0.75f + this.surfaceY);

                this.texV = this.gridV[this.row + 1];

                this.liquidTexCoordBuffer.put(this.vertexIndex * 2 + 1, this.texV + this.waveHeights[this.column] * 2.0f / 360.0f);

                this.vertexIndex++;
                this.column++;
            }

            this.row += 22;
        }

        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.liquidVertexBuffer);
        gl10.glEnable(GL10.GL_TEXTURE_2D);

        // The slime texture (name 1) is used only when ready and slimeEnabled; otherwise the black
        // texture (name 3) is bound.
        if (this.ready & this.master.slimeEnabled) {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[1]);
        } else {
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[3]);
            // While not ready or with slime disabled, fadeTicks restarts here. Brightness, computed
            // as fadeTicks / 60, therefore reaches 1 only after 60 consecutive frames on
            // textures[1].
            this.fadeTicks = 0.0f;
        }

        gl10.glDisable(GL10.GL_BLEND);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.liquidTexCoordBuffer);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // The rotation and 3x scale go on the projection matrix, which is pushed first and popped
        // after the draw so that later draws are unaffected.
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glPushMatrix();

        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glRotatef(this.tiltAngle, 0.0f, 0.0f, 1.0f);
        gl10.glScalef(3.0f, 3.0f, 1.0f);

        // The texture matrix places the liquid texture, turns it with the glass and shifts it by
        // the surface height over 960, so the texture follows the level; it is popped right after
        // the draw.
        gl10.glMatrixMode(GL10.GL_TEXTURE);
        gl10.glPushMatrix();
        gl10.glTranslatef(0.5f, -0.55f, 0.0f);
        gl10.glScalef(1.9f, 1.9f, 1.0f);
        gl10.glTranslatef(0.5f, -0.5f, 0.0f);
        gl10.glRotatef(this.tiltAngle, 0.0f, 0.0f, 1.0f);
        gl10.glTranslatef(-0.5f, 0.0f, 0.0f);
        gl10.glTranslatef(0.0f, (480.0f * this.levelRatio - 240.0f) / 960.0f, 0.0f);

        this.tint[0] = this.colorR * this.brightness;
        this.tint[1] = this.colorG * this.brightness;
        this.tint[2] = this.colorB * this.brightness;

        gl10.glColor4f(this.tint[0], this.tint[1], this.tint[2], 1.0f);

        gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 264);

        gl10.glMatrixMode(GL10.GL_TEXTURE);
        gl10.glPopMatrix();
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl10.glPopMatrix();

        // The sprite overlay draws only while level is above 0.
        if (this.level > 0) {
            gl10.glPushMatrix();
            gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.spriteVertexBuffer);

            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.spriteTexCoordBuffer);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // The current frame is bound before the advance below, so a frame change shows on the
            // next draw.
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.frameTextures.get(this.frame));
            gl10.glEnable(GL10.GL_TEXTURE_2D);

            this.frameTick++;

            // This clamp also covers the 200 that setupScene assigns.
            if (this.sequence < 0 | this.sequence > 1) this.sequence = 0;

            // advance the sprite frame, bouncing or chaining sequences at the end
            if (this.frameTick > this.frameDelay) {
                // Reversing steps back by 1, or by 2 in fast mode, and stops at the sequence
                // start.
                if (this.reversing) {
                    if (this.fastAnimation) {
                        this.frame--;
                    }
                    this.frame--;
                    if (this.frame <= this.sequenceStart[this.sequence] | this.frame < 0) {
                        this.reversing = false;
                        this.frame = this.sequenceStart[this.sequence];
                    }
                } else {
                    // Fast forward first lifts the frame to at least the sequence start and
                    // switches itself off within 2 frames of the end.
                    if (this.fastAnimation) {
                        if (this.sequenceEnd[this.sequence] - this.frame < 2) this.fastAnimation = false;
                        if (this.frame < this.sequenceStart[this.sequence]) {
                            this.frame = this.sequenceStart[this.sequence] - 1;
                        }
                    }
                    this.frame++;
                    // At the end, a bouncing sequence turns back one frame (90 becomes 89).
                    // Otherwise the next sequence takes over, and fast mode starts if its start is
                    // more than 10 frames away; sequence 0 ends at 79 and hands over to 80, only 1
                    // away.
                    if (this.frame >= this.sequenceEnd[this.sequence]) {
                        if (this.sequenceBounce[this.sequence]) {
                            this.frame--;
                            this.reversing = true;
                        } else {
                            this.sequence = this.sequenceNext[this.sequence];
                            if (this.sequence < 0 | this.sequence > 1) this.sequence = 0;
                            this.frameDelay = 1;

                            if (Math.abs(this.sequenceStart[this.sequence] - this.frame) > 10) this.fastAnimation = true;
                        }
                    }
                }
                this.frameTick = 0;
            }

            gl10.glEnable(GL10.GL_BLEND);
            gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            // Scales by 3 * pulseScale, rotates with the glass, then shifts by pulseOffset + 3.25
            // along -y in rotated units.
            gl10.glScalef(3.0f * this.pulseScale, 3.0f * this.pulseScale, 1.0f);
            gl10.glRotatef(this.tiltAngle, 0.0f, 0.0f, 1.0f);
            gl10.glTranslatef(0.0f, -(this.pulseOffset - 0.25f + 3.5f), 0.0f);
            gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 264);
            gl10.glPopMatrix();
        }

        if (this.ready) {

            // pulseTick advances every frame once ready, so after 50 frames the pulse rests at
            // scale 1.
            this.pulseTick++;

            // shaken acts as a one-frame flag: it is cleared here and counted into shakeCount.
            if (this.shaken) {

                this.shaken = false;

                this.shakeIdleTicks = 0;
                this.shakeCount++;

                // More than 15 counted shakes with level above 120 send the sprite back quickly
                // toward sequence 0's start; the shake sound plays at most once per run of shakes.
                if (this.shakeCount > 15 & this.level > 120) {

                    if (!this.fastAnimation | !this.reversing) this.fastAnimation = true;

                    if (this.sequence > 0) this.sequence = this.sequenceNext[this.sequence];
                    if (this.sequence < 0 | this.sequence > 1) this.sequence = 0;

                    this.frameDelay = 0;
                    this.reversing = true;

                    if (!this.shakeSoundPlayed & !this.locked & this.master.fillEnabled) {
                        this.shakeSoundPlayed = true;
                        this.master.playSound(this.master.shakeSoundId);
                    }

                    this.shakeIdleTicks = 0;
                }

                // too much shaking breaks the glass
                if (this.shakeCount > 90) {
                    // At 91 counted shakes the glass breaks and shakeCount restarts from 0, so
                    // breaking again takes another 91.
                    this.master.glassBroken = true;
                    this.shakeCount = 0;
                    this.master.playSound(R.raw.breakglasss);
                }
            } else {

                // Shakes count as one run while the gaps stay at 30 frames or fewer; a longer gap
                // resets the count and re-arms the shake sound.
                this.shakeIdleTicks++;

                if (this.shakeIdleTicks > 30) {

                    this.shakeSoundPlayed = false;
                    this.shakeCount = 0;
                }
            }

            // The pour threshold shrinks as level rises: level 240 needs |tiltAngle| > 90 - 40 =
            // 50, and level 60 needs more than 80, using integer division.
            boolean tilted = Math.abs(this.tiltAngle) > 90 - this.level / 6 & this.ready;

            // Pouring also needs level above 10 and locked false.
            if (this.level > 10 & !this.locked & tilted) {

                if (!this.pouring) {
                    this.pourPaused = false;
                    this.pouring = true;

                    if (this.master.fillEnabled) {
                        this.master.playSound(this.master.shakeSoundId);
                    }
                }

                // Falling below 199 after a full notice clears the full flags and marks draining.
                if (this.level < 199 & this.fullNotice) {
                    this.filled = false;

                    this.fullNotice = false;
                    this.fullShown = false;
                    this.fullTimer = 0;
                    this.drainStarted = true;
                    this.drainNotice = true;
                }

                // level is an int, so the compound subtraction truncates: 100 - 1.5 = 98.5 is
                // stored as 98, a drop of 2 per frame.
                this.level -= 1.5;

                if (this.level < 140) this.master.levelLow = true;
                // empty latches until resetState. From then on, emptyTicks drives the fade, the end
                // sound and the call to openNestActive below.
                if (this.level < 60 & !this.empty) {
                    this.empty = true;
                    this.emptyTicks = 0;
                    this.master.levelLow = true;
                }
                if (this.level < 0) this.level = 0;
            } else {

                if (this.pouring) {
                    this.pouring = false;
                }

                if (this.master.glassBroken) {

                    // Broken glass leaks 1 per frame: 100 - 0.5 = 99.5 is stored as 99.
                    this.level -= 0.5;

                    // The leak sound plays on tick 5 of each 41-frame cycle while level is above
                    // 60.
                    this.drainSoundTick++;

                    if (this.drainSoundTick == 5 & this.level > 60) {
                        this.master.playSound(this.master.shakeSoundId);
                    }

                    if (this.drainSoundTick > 40) this.drainSoundTick = 0;

                    if (this.level < 199 & this.fullNotice) {
                        this.filled = false;

                        this.fullNotice = false;
                        this.fullShown = false;
                        this.fullTimer = 0;
                        this.drainStarted = true;
                        this.drainNotice = true;
                    }
                    if (this.level < 140) this.master.levelLow = true;
                    if (this.level < 60 & !this.empty) {
                        this.empty = true;
                        this.emptyTicks = 0;
                        this.master.levelLow = true;
                    }
                    if (this.level < 0) this.level = 0;
                }
            }

            // emptyTicks timeline: 25 starts the fade-out, 60 plays the end sound if enabled, and
            // 150 unloads the sounds and calls openNestActive.
            if (this.empty) {
                this.emptyTicks++;

                if (this.emptyTicks == 25) this.fadingOut = true;

                if (this.emptyTicks == 60 && this.endSoundPending && this.master.burpEnabled) {
                    this.master.playSound(this.master.burpSoundId);
                }

                if (this.emptyTicks == 150) {
                    this.master.unloadSounds();
                    this.master.openNestActive();
                }
            }
        } else {
            // the glass fills up until it is ready
            if (this.fillSoundPending) {
                // The flag flips to false on the first filling frame, so the fill sound plays once
                // per fill.
                if (this.master.fillEnabled) {
                    this.master.playSound(this.master.fillSoundId);
                }
                this.fillSoundPending = !this.fillSoundPending;
            }

            // Filling from 0 at +3 per frame passes 180 on frame 61, 220 on frame 74 and 250 on
            // frame 84.
            this.level += 3;

            // Above 180 the sprite starts one fast reverse.
            if (this.level > 180 & !this.fastAnimation) {
                this.fastAnimation = true;
                this.frameDelay = 0;
                this.reversing = true;
            }

            if (this.level > 220) this.pulseTick++;

            // Above 250 the glass is ready, and the next frame uses the tilt and shake branch.
            if (this.level > 250) {

                this.filled = true;

                this.ready = true;
            } else if (this.pouring & this.level > 100) {

                this.pouring = false;
            }
        }

        if (this.master.glassBroken) {

            // The break sound plays once per break while breakTicks is between 3 and 89;
            // breakSoundPlayed clears only when glassBroken goes false.
            if (this.breakTicks > 2 & !this.breakSoundPlayed & this.breakTicks < 90) {
                this.breakSoundPlayed = true;
                this.master.playSound(R.raw.breakglasss);
            }

            gl10.glPushMatrix();

            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, this.screenQuadBuffer);
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.quadTexCoordBuffer);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // Break overlay texture name 7, drawn full-screen at z -1.1 as the last draw of the
            // frame.
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[7]);
            gl10.glEnable(GL10.GL_TEXTURE_2D);

            // While fading out, the overlay uses the dimmed tint and colorB * brightness as its
            // alpha, so it fades along with the liquid.
            if (this.fadingOut) {

                this.tint[0] = this.colorR * this.brightness;
                this.tint[1] = this.colorG * this.brightness;
                this.tint[2] = this.colorB * this.brightness;

                gl10.glColor4f(this.tint[0], this.tint[1], this.tint[2], this.tint[2]);
            }

            gl10.glTranslatef(0.0f, 0.0f, -1.1f);

            gl10.glEnable(GL10.GL_BLEND);
            gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

            gl10.glPopMatrix();
        } else {

            // Clearing this lets the break sound play again when glassBroken is next set.
            this.breakSoundPlayed = false;
        }
    }
}
