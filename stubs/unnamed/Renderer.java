package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the host game's base entity renderer: binds one GL texture object per path (no image
 * data is loaded and nothing is downloaded) and hands out one shared FontRenderer.
 */
public abstract class Renderer {
    private static final Map<String, Integer> textures = new HashMap<>();
    private static final FontRenderer fontRenderer = new FontRenderer();
    protected float shadowSize;

    public abstract void doRender(Entity entity, double x, double y, double z, float entityYaw, float partialTicks);

    protected void loadTexture(String path) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures.computeIfAbsent(path, p -> GL11.glGenTextures()));
    }

    protected void loadDownloadableTexture(String url, String fallbackPath) {
        loadTexture(url != null ? url : fallbackPath);
    }

    protected FontRenderer getFontRenderer() {
        return fontRenderer;
    }
}
