// Stand-in for particleview's ParticleView: draws a ParticleSystem's particles from a TextureAtlas on a Canvas.
package com.github.shchurov.particleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import java.util.List;

/** While rendering, each frame (Choreographer, main thread) advances the particle system and redraws. */
public class ParticleView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF destination = new RectF();
    private final Choreographer.FrameCallback frameCallback = this::onFrame;
    private TextureAtlasFactory textureAtlasFactory;
    private TextureAtlas textureAtlas;
    private ParticleSystem particleSystem;
    private boolean rendering;
    private long lastFrameNanos;

    public ParticleView(Context context) {
        super(context);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The atlas is made on the first frame rendered after this. */
    public void setTextureAtlasFactory(TextureAtlasFactory factory) {
        textureAtlasFactory = factory;
        textureAtlas = null;
    }

    public void setParticleSystem(ParticleSystem system) {
        particleSystem = system;
    }

    public void startRendering() {
        if (rendering) return;
        rendering = true;
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void stopRendering() {
        rendering = false;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    private void onFrame(long frameTimeNanos) {
        if (textureAtlas == null && textureAtlasFactory != null) {
            textureAtlas = textureAtlasFactory.createTextureAtlas();
        }
        if (particleSystem != null && lastFrameNanos != 0) {
            particleSystem.update((frameTimeNanos - lastFrameNanos) / 1e9);
        }
        lastFrameNanos = frameTimeNanos;
        invalidate();
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textureAtlas == null || particleSystem == null) return;
        List<Particle> particles = particleSystem.getParticles();
        int count = Math.min(particles.size(), particleSystem.getMaxCount());
        for (int i = 0; i < count; i++) {
            Particle particle = particles.get(i);
            destination.set(particle.x - particle.width / 2, particle.y - particle.height / 2,
                    particle.x + particle.width / 2, particle.y + particle.height / 2);
            paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, particle.alpha)) * 255));
            canvas.save();
            canvas.rotate(particle.rotation, particle.x, particle.y);
            canvas.drawBitmap(textureAtlas.getBitmap(), textureAtlas.getRegion(particle.textureIndex), destination, paint);
            canvas.restore();
        }
    }
}
