// Stand-in for net.minecraft.server.v1_9_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_9 calls.
package net.minecraft.server.v1_9_R2;

import net.minecraft.server.CompoundTag;

public class NBTTagCompound extends CompoundTag {
}
