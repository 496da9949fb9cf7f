package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/** Stand-in for the host game's vertex batcher: collects coloured quad vertices and draws them in immediate mode. */
public class Tessellator {
    public static final Tessellator instance = new Tessellator();
    private final List<float[]> vertices = new ArrayList<>();
    private float[] colour = {1.0F, 1.0F, 1.0F, 1.0F};

    public void startDrawingQuads() {
        this.vertices.clear();
    }

    public void setColorRGBA(float red, float green, float blue, float alpha) {
        this.colour = new float[] {red, green, blue, alpha};
    }

    public void addVertex(double x, double y, double z) {
        this.vertices.add(new float[] {this.colour[0], this.colour[1], this.colour[2], this.colour[3], (float) x, (float) y, (float) z});
    }

    /**
     * Draws without checking that startDrawingQuads ran first, whereas the game's draw throws when
     * not tessellating.
     */
    public void draw() {
        GL11.glBegin(GL11.GL_QUADS);

        for (float[] vertex : this.vertices) {
            GL11.glColor4f(vertex[0], vertex[1], vertex[2], vertex[3]);
            GL11.glVertex3f(vertex[4], vertex[5], vertex[6]);
        }

        GL11.glEnd();
        this.vertices.clear();
    }
}
