package unnamed;

/** Stand-in for the host game's math helper: a float square root. */
public class MathHelper {
    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
