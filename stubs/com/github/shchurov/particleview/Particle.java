// Stand-in for particleview's Particle: one sprite that a ParticleSystem moves and the ParticleView draws.
package com.github.shchurov.particleview;

public class Particle {
    /** Centre in the view, in px. */
    public float x;
    public float y;
    /** Drawn size, in px. */
    public float width;
    public float height;
    /** Clockwise, in degrees. */
    public float rotation;
    /** From 0 (clear) to 1 (opaque). */
    public float alpha = 1f;
    /** The texture's index in the atlas (the order the packer was given). */
    public int textureIndex;
}
