package unnamed;

import org.lwjgl.opengl.GL13;

/** Stand-in for the host game's GL helper: the two texture units and switching between them. */
public class OpenGlHelper {
    public static int defaultTexUnit = GL13.GL_TEXTURE0;
    public static int lightmapTexUnit = GL13.GL_TEXTURE1;

    public static void setActiveTexture(int unit) {
        GL13.glActiveTexture(unit);
    }
}
