package unnamed;

/** Stand-in for the host game's render manager: the camera entity and the angles that labels face. */
public class RenderManager {
    public static Entity viewer;
    public static float viewerYaw;
    public static float viewerPitch;
}
