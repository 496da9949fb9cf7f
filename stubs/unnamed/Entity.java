package unnamed;

/** Stand-in for the host game's entity: position, pitch, age, riding and a fixed brightness. */
public class Entity {
    public double posX;
    public double posY;
    public double posZ;
    public float rotationPitch;
    public float prevRotationPitch;
    public int ticksExisted;
    public Entity ridingEntity;
    public float brightness = 1.0F;

    public boolean isRiding() {
        return this.ridingEntity != null;
    }

    /**
     * Returns the fixed field and ignores partialTicks, where the game samples world light.
     */
    public float getBrightness(float partialTicks) {
        return this.brightness;
    }

    public float getDistanceTo(Entity entity) {
        double dx = this.posX - entity.posX;
        double dy = this.posY - entity.posY;
        double dz = this.posZ - entity.posZ;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
