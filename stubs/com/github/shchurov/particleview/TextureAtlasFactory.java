// Stand-in for particleview's TextureAtlasFactory: makes the atlas a ParticleView draws from.
package com.github.shchurov.particleview;

public interface TextureAtlasFactory {
    TextureAtlas createTextureAtlas();
}
