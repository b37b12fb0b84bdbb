// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

public interface IRegistry<T> {
    IRegistry<Particle<?>> PARTICLE_TYPE = key -> Particle.byName(key.getKey());

    T get(MinecraftKey key);
}
