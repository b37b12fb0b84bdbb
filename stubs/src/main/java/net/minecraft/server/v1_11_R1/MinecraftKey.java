// Stand-in for net.minecraft.server.v1_11_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_11 calls.
package net.minecraft.server.v1_11_R1;

public class MinecraftKey {
    private final String key;

    MinecraftKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
