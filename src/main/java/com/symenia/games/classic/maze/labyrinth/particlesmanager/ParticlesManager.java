/*
 * Pools and tracks coloured burst effects loaded from particle/bullet_destroy.p. init must run
 * before any other method, because it creates the arrays and pools that the constructor leaves
 * null. newParticleEffect places and tints an effect and pairs it with a ParticleMovement.
 * updateEffects advances effects and returns finished ones to the pool, and drawEffects renders
 * the active ones.
 */
package com.symenia.games.classic.maze.labyrinth.particlesmanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class ParticlesManager {

    ParticleEffectPool effectPool;
    Pool movementPool;

    /**
     * activeEffects and activeMovements are parallel lists: entry i of one belongs with entry i of
     * the other, so both are always added and removed together.
     */
    Array activeEffects;
    Array activeMovements;

    public ParticlesManager() {

    }

    public void drawEffects(Batch batch) {

        for(int i = 0; i < activeEffects.size; i++) {
            ((ParticleEffectPool.PooledEffect)activeEffects.get(i)).draw(batch);
        }
    }

    public void init(TextureAtlas textureAtlas) {
        activeEffects = new Array();
        activeMovements = new Array();

        //bullet
        ParticleEffect bulletDestroyEffect = new ParticleEffect();
        bulletDestroyEffect.load(Gdx.files.internal("particle/bullet_destroy.p"), textureAtlas);
        // The pool starts with room for 10 effects and keeps at most 10 freed effects for reuse.
        effectPool = new ParticleEffectPool(bulletDestroyEffect, 10, 10);

        movementPool = new Pool<ParticleMovement>() {
            @Override
            protected ParticleMovement newObject() {
                return new ParticleMovement();
            }
        };
    }

    public void newParticleEffect(float x, float y, Color color) {
        ParticleEffectPool.PooledEffect effect = effectPool.obtain();
        effect.setPosition(x, y);

        // The first emitter's tint colours are stored as r,g,b triples, one per gradient point.
        // Each triple is overwritten, so the whole gradient takes the given colour.
        for(int i = 0; i < effect.getEmitters().get(0).getTint().getColors().length; i = i + 3) {
            effect.getEmitters().get(0).getTint().getColors()[i] = color.r;
            effect.getEmitters().get(0).getTint().getColors()[i + 1] = color.g;
            effect.getEmitters().get(0).getTint().getColors()[i + 2] = color.b;
        }

        activeEffects.add(effect);
        ParticleMovement movement = (ParticleMovement) movementPool.obtain();
        activeMovements.add(movement);
    }

    public void resetAllEffects() {
        for(int i = activeEffects.size - 1; i >= 0; --i) {
            ((ParticleEffectPool.PooledEffect)activeEffects.get(i)).free();
            activeEffects.removeIndex(i);
            activeMovements.removeIndex(i);
        }
    }

    public void updateEffects(float delta) {

        // Walks backward so that removeIndex does not shift entries that are still to be visited.
        for(int i = activeEffects.size - 1; i >= 0; --i) {
            ((ParticleEffectPool.PooledEffect) activeEffects.get(i)).update(delta);

            if(((ParticleEffectPool.PooledEffect)activeEffects.get(i)).isComplete()) {
                ((ParticleEffectPool.PooledEffect)activeEffects.get(i)).free();
                activeEffects.removeIndex(i);
                activeMovements.removeIndex(i);
            }
        }
    }

    class ParticleMovement {
        public float speed;
        public float angle;
    }
}
