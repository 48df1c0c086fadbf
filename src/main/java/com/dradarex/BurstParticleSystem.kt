/*
 * Drives a confetti effect for the particle view: burst seeds particles at one point with random
 * direction, speed, size, texture and spin, and update moves, spins, fades and expires them each
 * frame. Both work on one list, which getParticles hands to the renderer directly, and burst keeps
 * that list at or under MAX_COUNT.
 */
package com.dradarex

import com.github.shchurov.particleview.Particle
import com.github.shchurov.particleview.ParticleSystem
import java.util.Random

/** Confetti bursts: each burst throws particles out of one point; they fall, spin and fade out. */
class BurstParticleSystem : ParticleSystem {
    private val particles = ArrayList<BurstParticle>()
    private val random = Random()

    override fun getMaxCount(): Int = MAX_COUNT

    override fun getParticles(): List<Particle> = particles

    override fun update(delta: Double) {
        val seconds = delta.toFloat()
        val iterator = particles.iterator()
        // Removing through the iterator lets expired particles drop out mid-loop without a
        // concurrent modification error.
        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.life -= seconds
            if (particle.life <= 0f) {
                iterator.remove()
                continue
            }
            // Gravity only adds to the vertical speed, so y grows downward: a particle thrown
            // straight up at 600 px/s stops rising after one second.
            particle.speedY += GRAVITY * seconds
            particle.x += particle.speedX * seconds
            particle.y += particle.speedY * seconds
            particle.rotation += particle.spin * seconds
            // Alpha falls linearly from 1 to 0 over LIFETIME: with 0.5 s of life left it is 0.25.
            particle.alpha = particle.life / LIFETIME
        }
    }

    /** Adds a burst at (x, y) in px, as many particles as fit under the maximum. */
    fun burst(x: Int, y: Int) {
        // The count is capped by the free room: with 350 particles alive only 50 are added, and
        // none at 400.
        repeat(minOf(BURST_COUNT, MAX_COUNT - particles.size)) {
            val angle = random.nextDouble() * 2 * Math.PI
            val speed = MIN_SPEED + random.nextFloat() * (MAX_SPEED - MIN_SPEED)
            val size = MIN_SIZE + random.nextFloat() * (MAX_SIZE - MIN_SIZE)
            val particle = BurstParticle()
            particle.x = x.toFloat()
            particle.y = y.toFloat()
            particle.width = size
            particle.height = size
            particle.textureIndex = random.nextInt(TEXTURE_COUNT)
            particle.rotation = random.nextFloat() * 360f
            particle.speedX = (Math.cos(angle) * speed).toFloat()
            particle.speedY = (Math.sin(angle) * speed).toFloat()
            particle.spin = (random.nextFloat() - 0.5f) * 2 * MAX_SPIN
            particles.add(particle)
        }
    }

    private class BurstParticle : Particle() {
        var speedX = 0f
        var speedY = 0f
        var spin = 0f
        var life = LIFETIME
    }

    companion object {
        /** tex0 and fiber1..15, the textures of ParticleDrawableProvider. */
        private const val TEXTURE_COUNT = 16
        private const val MAX_COUNT = 400
        private const val BURST_COUNT = 80
        private const val LIFETIME = 2f
        private const val GRAVITY = 600f
        private const val MIN_SPEED = 200f
        private const val MAX_SPEED = 900f
        private const val MIN_SIZE = 16f
        private const val MAX_SIZE = 40f
        private const val MAX_SPIN = 360f
    }
}
