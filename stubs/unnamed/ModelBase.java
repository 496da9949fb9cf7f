package unnamed;

import org.lwjgl.opengl.GL11;

/** Stand-in for the host game's entity model: one box, 8 by 24 by 4 model units, in the current colour. */
public class ModelBase {
    public float swingProgress;
    public boolean isRiding;
    public boolean isChild;

    public void setLivingAnimations(LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTicks) {
    }

    /**
     * Draws one box and ignores every argument but scale, whereas the game's base model draws
     * nothing and leaves shapes to subclasses.
     */
    public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                       float headPitch, float scale) {
        float[] min = {-4.0F * scale, 0.0F, -2.0F * scale};
        float[] max = {4.0F * scale, 24.0F * scale, 2.0F * scale};
        GL11.glBegin(GL11.GL_QUADS);

        for (int axis = 0; axis < 3; ++axis) {
            for (int side = 0; side < 2; ++side) {
                float[] normal = new float[3];
                normal[axis] = side * 2 - 1;
                GL11.glNormal3f(normal[0], normal[1], normal[2]);

                for (int corner = 0; corner < 4; ++corner) {
                    float[] vertex = new float[3];
                    int a = (axis + 1) % 3;
                    int b = (axis + 2) % 3;
                    vertex[axis] = side == 0 ? min[axis] : max[axis];
                    vertex[a] = corner == 1 || corner == 2 ? max[a] : min[a];
                    vertex[b] = corner >= 2 ? max[b] : min[b];
                    GL11.glVertex3f(vertex[0], vertex[1], vertex[2]);
                }
            }
        }

        GL11.glEnd();
    }
}
