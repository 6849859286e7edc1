/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package net.minecraft.util;

/** Each colour turns into its formatting code as text. */
public enum EnumChatFormatting {
    YELLOW('e'), RED('c'), GREEN('a'), AQUA('b'), GRAY('7');

    private final String code;

    EnumChatFormatting(char code) {
        this.code = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return code;
    }
}
