package unnamed;

import org.lwjgl.opengl.GL11;

/** Stand-in for the host's shader hooks: with no shaders here, each call enables or disables a GL capability. */
public class Shaders {
    public static void glEnableWrapper(int cap) {
        GL11.glEnable(cap);
    }

    public static void glDisableWrapper(int cap) {
        GL11.glDisable(cap);
    }
}
