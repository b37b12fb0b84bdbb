// Stand-in for net.minecraft.server.v1_10_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_10 calls.
package net.minecraft.server.v1_10_R1;

import net.minecraft.server.CompoundTag;

public class NBTTagCompound extends CompoundTag {
}
