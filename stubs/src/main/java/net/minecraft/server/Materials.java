// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import org.bukkit.Material;

// Which tool mines a block faster, how fast, and the sound a block breaks with
public final class Materials {

    private Materials() {
    }

    public static String soundGroup(Material block) {
        switch (block) {
            case GRASS:
                return "grass";
            case DIRT:
            case GRAVEL:
                return "gravel";
            case SAND:
                return "sand";
            case WOOD:
            case LOG:
                return "wood";
            default:
                return "stone";
        }
    }

    private static String toolKind(Material block) {
        switch (block) {
            case STONE:
            case COBBLESTONE:
            case OBSIDIAN:
            case BEDROCK:
                return "_PICKAXE";
            case GRASS:
            case DIRT:
            case GRAVEL:
            case SAND:
                return "_SPADE";
            case WOOD:
            case LOG:
                return "_AXE";
            default:
                return "-";
        }
    }

    public static float destroySpeed(Material tool, Material block) {
        if (!tool.name().endsWith(toolKind(block))) {
            return 1.0F;
        }
        String tier = tool.name().substring(0, tool.name().indexOf('_'));
        return tier.equals("WOOD") ? 2 : tier.equals("STONE") ? 4 : tier.equals("IRON") ? 6 : tier.equals("DIAMOND") ? 8 : 12;
    }

    /**
     * Any sword gives 7 and any axe 6 whatever its material, and anything else or null gives 1; in
     * the game these values differ by tier.
     */
    public static double attackDamage(Material tool) {
        return tool == null ? 1 : tool.name().endsWith("_SWORD") ? 7 : tool.name().endsWith("_AXE") ? 6 : 1;
    }
}
