// Stand-in for net.minecraft.server.v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package net.minecraft.server.v1_12_R1;

import net.minecraft.server.CompoundTag;

public class NBTTagCompound extends CompoundTag {
}
