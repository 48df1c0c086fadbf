/*
 * Builds the texture atlas for a particle view by packing sixteen drawable resources, tex0 and
 * fiber1 to fiber15, with the particle library's simple packer. The Resources object from the
 * constructor is only read when createTextureAtlas runs, and each call packs a new atlas.
 */
package com.dradarex;

import android.content.res.Resources;

import com.github.shchurov.particleview.SimpleTextureAtlasPacker;
import com.github.shchurov.particleview.TextureAtlas;
import com.github.shchurov.particleview.TextureAtlasFactory;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ParticleDrawableProvider implements TextureAtlasFactory {
   private final Resources resources;

   public ParticleDrawableProvider(Resources resources) {
      Intrinsics.checkNotNullParameter(resources, "resources");
      this.resources = resources;
   }

   @Override
   public TextureAtlas createTextureAtlas() {
      // List order is the order handed to the packer.
      List drawables = Arrays.asList(new Integer[]{DrawableIds.tex0, DrawableIds.fiber1, DrawableIds.fiber2, DrawableIds.fiber3, DrawableIds.fiber4, DrawableIds.fiber5, DrawableIds.fiber6, DrawableIds.fiber7, DrawableIds.fiber8, DrawableIds.fiber9, DrawableIds.fiber10, DrawableIds.fiber11, DrawableIds.fiber12, DrawableIds.fiber13, DrawableIds.fiber14, DrawableIds.fiber15});
      // The packer receives 300 and 300 as the atlas width and height.
      TextureAtlas packed = (new SimpleTextureAtlasPacker()).pack(drawables, this.resources, 300, 300);
      // A null result from the packer fails here, naming the pack call in the error.
      Intrinsics.checkNotNullExpressionValue(packed, "packer.pack(drawables, resources, 300, 300)");
      return packed;
   }
}
