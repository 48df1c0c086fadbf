// Stand-in for particleview's ParticleSystem: what a ParticleView draws and advances.
package com.github.shchurov.particleview;

import java.util.List;

public interface ParticleSystem {
    /** The most particles drawn at once. */
    int getMaxCount();

    /** The particles to draw, in drawing order. */
    List<Particle> getParticles();

    /** Advances the system by delta seconds; called on the main thread once a frame while rendering. */
    void update(double delta);
}
