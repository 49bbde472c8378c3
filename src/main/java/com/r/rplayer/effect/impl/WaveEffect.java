/*
 * Runs the ripple effect through EffectWorker's calls. setItem and reset, on the UI thread, choose
 * the picture; initGl builds the shader program. draw, on the GL thread, uploads the picture
 * whenever it is marked dirty and then paints one quad over the whole view. onTouch stores ripple
 * centres and start times in a four-slot ring under the object's lock, and draw copies these into
 * a uniform array with each ring's current radius and strength. Nothing is drawn until the program
 * has linked, the view has a size and a texture exists.
 */
package com.r.rplayer.effect.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.r.rplayer.effect.EffectItem;
import com.r.rplayer.effect.EffectWorker;
import com.r.rplayer.util.TextureUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Water ripples over the picture of a BitmapEffect, drawn with GLES 2 so that the picture fills
 * the view (centre crop). Each touch starts a ring at the touched point that spreads and fades out
 * within RIPPLE_MS; at most MAX_RIPPLES run at once, a new one replacing the oldest. Touches come
 * from the UI thread, everything else runs on the GL thread.
 */
public class WaveEffect extends EffectWorker {
    /**
     * Also sizes the uRipples uniform array and the shader loop, both of which are built from this
     * value.
     */
    private static final int MAX_RIPPLES = 4;
    /**
     * At SPEED 0.6 a ring reaches a radius of 1.2 shorter sides by the end of its life, while its
     * strength falls linearly from 1 to 0.
     */
    private static final long RIPPLE_MS = 2000;
    /** Ring speed, in shorter view sides per second. */
    private static final float SPEED = 0.6f;
    /** A move starts a new ripple once this far (in shorter view sides) from the last one. */
    private static final float MOVE_STEP = 0.1f;

    /**
     * Maps clip space to view units with y pointing down. Corner (-1, 1), the top left, gives vPos
     * (0, 0), and (1, -1) gives uAspect; a 1080x1920 view therefore ends at (1, 1.78).
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "uniform vec2 uAspect;\n" +
            "varying vec2 vPos;\n" +
            "void main() {\n" +
            "  vPos = vec2(aPosition.x + 1.0, 1.0 - aPosition.y) * 0.5 * uAspect;\n" +
            "  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
            "}\n";
    // Positions are in shorter view sides, y down. Each ripple is (x, y, ring radius, strength).
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform vec2 uAspect;\n" +
            "uniform vec2 uTexScale;\n" +
            "uniform float uAmplitude;\n" +
            "uniform vec4 uRipples[" + MAX_RIPPLES + "];\n" +
            "varying vec2 vPos;\n" +
            "void main() {\n" +
            "  vec2 pos = vPos;\n" +
            "  for (int i = 0; i < " + MAX_RIPPLES + "; i++) {\n" +
            "    vec2 d = vPos - uRipples[i].xy;\n" +
            "    float dist = length(d);\n" +
            "    float x = dist - uRipples[i].z;\n" +
            "    pos += d / max(dist, 0.001) * sin(x * 40.0) * exp(-x * x * 80.0) * uRipples[i].w * uAmplitude;\n" +
            "  }\n" +
            "  vec2 uv = (pos / uAspect - 0.5) * uTexScale + 0.5;\n" +
            "  gl_FragColor = texture2D(uTexture, clamp(uv, 0.0, 1.0));\n" +
            "}\n";

    /**
     * A rectangle covering the whole view. It is a direct buffer in native order because
     * glVertexAttribPointer reads it straight from client memory.
     */
    private final FloatBuffer quad;
    /**
     * 0 means not created; draw returns early when the program or the texture is 0.
     */
    private int program, textureId;
    private int width, height;
    private Bitmap bitmap;
    private float amplitude;
    /**
     * Width divided by height of the picture last uploaded; 1 until the first upload.
     */
    private float texAspect = 1f;
    /**
     * Volatile because reset writes it on the UI thread while draw reads and clears it on the GL
     * thread.
     */
    private volatile boolean textureDirty;

    // Guarded by this: written by onTouch, read by draw.
    private final float[] rippleXY = new float[MAX_RIPPLES * 2];
    private final long[] rippleStart = new long[MAX_RIPPLES];
    private int nextRipple;
    private float lastX, lastY;
    /**
     * Four floats per slot, filled by draw inside the lock and then handed to glUniform4fv.
     */
    private final float[] rippleUniform = new float[MAX_RIPPLES * 4];

    public WaveEffect(Context context) {
        // The order is bottom-left, bottom-right, top-left, top-right, which GL_TRIANGLE_STRIP
        // turns into two triangles covering the view.
        float[] corners = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        // Four bytes per float.
        quad = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(corners).position(0);
    }

    @Override
    public synchronized void onTouch(MotionEvent event, int[] location) {
        // unit is the shorter side of the view; touches are ignored until setSize has given a
        // size.
        int unit = Math.min(width, height);
        int action = event.getActionMasked();
        if (unit <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return;
        }
        // Raw screen coordinates minus the view's screen origin in location give view pixels,
        // which are then divided into shorter sides. On a 1080x1920 view at (0, 0), a touch at
        // (540, 960) becomes (0.5, 0.89).
        float x = (event.getRawX() - location[0]) / unit;
        float y = (event.getRawY() - location[1]) / unit;
        // A down always starts a ripple, but a move only does so after travelling 0.1 shorter side
        // (108 px on that view) from the last accepted point. A drag therefore leaves a trail of
        // rings rather than one ring per event.
        if (action == MotionEvent.ACTION_MOVE && Math.hypot(x - lastX, y - lastY) < MOVE_STEP) {
            return;
        }
        lastX = x;
        lastY = y;
        rippleXY[nextRipple * 2] = x;
        rippleXY[nextRipple * 2 + 1] = y;
        rippleStart[nextRipple] = SystemClock.uptimeMillis();
        // Slots are overwritten in turn, so with four ripples live the fifth touch replaces the
        // oldest.
        nextRipple = (nextRipple + 1) % MAX_RIPPLES;
    }

    /**
     * Takes the item's picture and strength; the picture is uploaded on the next draw.
     */
    @Override
    public void setItem(EffectItem item) {
        // Any other item type clears the picture. This does not mark the texture dirty, so draw
        // keeps showing the previous upload until reset or a new GL context.
        bitmap = item instanceof BitmapEffect ? ((BitmapEffect) item).getBitmap() : null;
        // The default strength 40 moves the picture by up to 0.02 of the shorter side.
        amplitude = item == null ? 0 : item.getStrength() * 0.0005f;
    }

    /**
     * Called from the UI thread after setItem; the new picture is uploaded on the next draw.
     */
    public void reset() {
        textureDirty = true;
    }

    @Override
    public synchronized void setSize(int width, int height) {
        // Synchronized so that onTouch always reads a matching width and height pair.
        this.width = width;
        this.height = height;
    }

    @Override
    public void initGl() {
        // Returns 0 on a compile or link failure, and draw then does nothing.
        program = createProgram();
        // A new GL context has no texture yet.
        textureId = 0;
        textureDirty = true;
    }

    @Override
    public void draw() {
        if (program == 0 || width <= 0 || height <= 0) {
            return;
        }
        // The upload happens here because the texture calls need the GL context, which is current
        // only on this thread.
        if (textureDirty) {
            uploadTexture();
        }
        // When there is no picture, whether null or recycled, textureId stays 0 and nothing is
        // drawn.
        if (textureId == 0) {
            return;
        }
        int unit = Math.min(width, height);
        float viewAspect = (float) width / height;
        // The lock is held only while the ring is copied, so a touch waits for this loop but never
        // for the GL calls.
        synchronized (this) {
            long now = SystemClock.uptimeMillis();
            for (int i = 0; i < MAX_RIPPLES; i++) {
                long age = now - rippleStart[i];
                // A start time of 0 marks a slot never used. Expired and unused slots get radius
                // and strength 0, and the zero strength cancels their displacement. Example: a
                // ripple 500 ms old has radius 0.3 and strength 0.75.
                boolean alive = rippleStart[i] != 0 && age < RIPPLE_MS;
                rippleUniform[i * 4] = rippleXY[i * 2];
                rippleUniform[i * 4 + 1] = rippleXY[i * 2 + 1];
                rippleUniform[i * 4 + 2] = alive ? age / 1000f * SPEED : 0f;
                rippleUniform[i * 4 + 3] = alive ? 1f - (float) age / RIPPLE_MS : 0f;
            }
        }

        glViewport(0, 0, width, height);
        glUseProgram(program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);
        glUniform1i(glGetUniformLocation(program, "uTexture"), 0);
        // uAspect is the view size in shorter sides, (1, 1.78) for 1080x1920, so shader positions
        // match the units of onTouch.
        glUniform2f(glGetUniformLocation(program, "uAspect"), (float) width / unit, (float) height / unit);
        // Centre crop: the wider of view and picture is cut at its sides.
        if (viewAspect > texAspect) {
            glUniform2f(glGetUniformLocation(program, "uTexScale"), 1f, texAspect / viewAspect);
        } else {
            glUniform2f(glGetUniformLocation(program, "uTexScale"), viewAspect / texAspect, 1f);
        }
        glUniform1f(glGetUniformLocation(program, "uAmplitude"), amplitude);
        // For each ring the shader moves the sample point along the line from the centre by
        // sin(40x)·exp(-80x²), x being the distance past the ring. This confines the bump to about
        // ±0.11 shorter side around the ring.
        glUniform4fv(glGetUniformLocation(program, "uRipples"), MAX_RIPPLES, rippleUniform, 0);
        int position = glGetAttribLocation(program, "aPosition");
        glEnableVertexAttribArray(position);
        // Stride 0 means tightly packed (x, y) pairs.
        glVertexAttribPointer(position, 2, GL_FLOAT, false, 0, quad);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(position);
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * TextureUtil recycles what it uploads, so it gets a 256x256 copy (power-of-two sides, as
     * GLES 2 mipmaps need); the picture itself stays for a later GL context.
     */
    private void uploadTexture() {
        // Cleared first, so a reset that arrives during the upload marks the texture dirty again
        // for the next frame instead of being lost.
        textureDirty = false;
        // The old texture is freed even when no new picture follows, so a removed picture stops
        // being drawn.
        if (textureId != 0) {
            glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        // The field is read once into a local, so the checks and the upload all use the same
        // object.
        Bitmap source = bitmap;
        if (source == null || source.isRecycled()) {
            return;
        }
        // Measured on the original picture, because the 256x256 copy would always give 1; for
        // example, 1920x1080 gives 1.78.
        texAspect = (float) source.getWidth() / source.getHeight();
        Bitmap copy = Bitmap.createScaledBitmap(source, 256, 256, true);
        // createScaledBitmap can return the same object when the picture is already 256x256. The
        // separate copy keeps the upload's recycling away from the picture.
        if (copy == source) {
            copy = source.copy(source.getConfig(), false);
        }
        textureId = TextureUtil.loadTexture(copy, null);
    }

    @Override
    public void pause() {
    }

    /**
     * Runs on the GL thread: frees the GL objects and drops the picture.
     */
    @Override
    public void release() {
        // Only the reference is dropped; the Bitmap itself is not recycled here.
        destroyGl();
        bitmap = null;
    }

    @Override
    public void destroyGl() {
        if (textureId != 0) {
            glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (program != 0) {
            glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Returns 0 when either shader fails to compile or when linking fails.
     */
    private static int createProgram() {
        int vertex = loadShader(GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glLinkProgram(program);
        // The shaders are freed with the program.
        glDeleteShader(vertex);
        glDeleteShader(fragment);
        int[] linked = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Returns the shader id, or 0 after deleting a shader that failed to compile; the compile log
     * is not read.
     */
    private static int loadShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
