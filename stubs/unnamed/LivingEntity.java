package unnamed;

/** Stand-in for the host game's living entity: the pose, swing, hurt and death fields that are drawn. */
public class LivingEntity extends Entity {
    public float prevBodyYaw;
    public float bodyYaw;
    public float prevHeadYaw;
    public float headYaw;
    public float limbSwing;
    public float limbSwingAmount;
    public float prevLimbSwingAmount;
    public float prevSwingProgress;
    public float swingProgress;
    public int hurtTime;
    public int deathTime;
    public String skinUrl;
    public String texture;
    public boolean child;

    public String getTexture() {
        return this.texture;
    }

    public boolean isChild() {
        return this.child;
    }

    public float getSwingProgress(float partialTicks) {
        return this.prevSwingProgress + (this.swingProgress - this.prevSwingProgress) * partialTicks;
    }
}
