/*
 * Renders one frame off screen and saves it as a PNG. openWindow must run first: it makes the GL
 * context current, sets projection and lighting, and places RenderManager's viewer at the origin.
 * main then builds three LivingRenderer variants over ModelBase and poses five LivingEntity
 * objects along x. It draws each entity with its renderer at its own position, adds one name
 * label, and reads the frame back through readFrame. The rows arrive bottom first, so they are
 * flipped into a BufferedImage before ImageIO writes the file named by args[0].
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Does the host's part: opens a hidden window, keeps the camera and a row of five living entities,
 * draws each with a LivingRenderer and one name label, and writes the frame to a PNG.
 * Usage: RenderExample OUTPUT.png NAME
 */
public class RenderExample {
    /**
     * WIDTH and HEIGHT size the window, the frustum's aspect ratio, the readback buffer and the
     * image together, so changing one keeps all four in step.
     */
    static final int WIDTH = 640;
    static final int HEIGHT = 360;

    public static void main(String[] args) throws IOException {
        openWindow();
        GL11.glClearColor(0.55F, 0.7F, 0.9F, 1.0F);
        // The depth buffer is cleared too, so the depth test starts fresh for the first entity.
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        LivingRenderer plain = new LivingRenderer(new ModelBase(), 0.5F);
        LivingRenderer enchanted = new LivingRenderer(new ModelBase(), 0.5F) {
            @Override
            protected int getDefaultPassValue(LivingEntity entity, int passIndex, float partialTicks) {
                // Pass 0 asks for value 15 and every later pass for -1. LivingRendererTest shows
                // that 15 makes the pass model draw three times, the last as the GL_EQUAL glint,
                // while 0 draws nothing.
                return passIndex == 0 ? 15 : -1;
            }
        };
        // The layer passes requested above draw this model rather than the main one.
        enchanted.setRenderPassModel(new ModelBase());
        LivingRenderer overlaid = new LivingRenderer(new ModelBase(), 0.5F) {
            @Override
            protected int getOverlayColor(LivingEntity entity, float brightness, float partialTicks) {
                // Alpha 0xB0 = 176 and green 0xC0 = 192 give an overlay colour of about (0, 0.75,
                // 0, 0.69); the test shows that an alpha of 0 skips the overlay draw.
                return 0xB000C000;
            }
        };
        // Entity i is drawn by renderers[i], so plain serves entities 0, 2 and 3.
        LivingRenderer[] renderers = {plain, enchanted, plain, plain, overlaid};
        LivingEntity[] entities = new LivingEntity[5];

        for (int i = 0; i < 5; ++i) {
            entities[i] = new LivingEntity();
            // Spaces the row 2.5 apart, centred on x = 0: -5, -2.5, 0, 2.5, 5.
            entities[i].posX = i * 2.5 - 5.0;
            entities[i].posY = -1.0;
            entities[i].posZ = -6.0;
            entities[i].texture = "/mob/char.png";
        }

        // (a) walking, turned, looking aside and down; (c) hurt; (d) dying
        entities[0].prevBodyYaw = 30.0F;
        // At partialTicks 0.5 the body yaw interpolates from 30 and 50 to 40.
        entities[0].bodyYaw = 50.0F;
        entities[0].headYaw = 80.0F;
        // prevRotationPitch stays 0, so the head pitch is drawn at 10.
        entities[0].rotationPitch = 20.0F;
        entities[0].limbSwing = 3.0F;
        entities[0].limbSwingAmount = 0.8F;
        // A positive hurtTime makes doRender draw the model a second time in translucent red with
        // GL_EQUAL depth, as the test checks.
        entities[2].hurtTime = 8;
        // Tilt is sqrt((10 + 0.5 - 1) / 20 * 1.6) = sqrt(0.76), about 0.87 of 90, or roughly 78
        // degrees; at this partialTicks the tilt reaches the full 90 at deathTime 13.
        entities[3].deathTime = 10;

        // The camera stands at the origin, so the positions are also the offsets from it.
        for (int i = 0; i < 5; ++i) {
            // The host sets the colour before each entity; a tint leaves its red behind.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            renderers[i].doRender(entities[i], entities[i].posX, entities[i].posY, entities[i].posZ, 0.0F, 0.5F);
        }

        // Entity 0 is sqrt(25 + 1 + 36), about 7.9, from the origin, inside the limit of 64, so
        // its label is drawn. args[1] is read only here, after all the bodies are drawn.
        plain.renderLivingLabel(entities[0], args[1], entities[0].posX, entities[0].posY, entities[0].posZ, 64);
        int[] frame = readFrame();
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);

        for (int row = 0; row < HEIGHT; ++row) {
            // GL's row 0 is the bottom, so frame row r goes to image row HEIGHT - 1 - r: the first
            // 640 ints land on y = 359.
            image.setRGB(0, HEIGHT - 1 - row, WIDTH, 1, frame, row * WIDTH, WIDTH);
        }

        ImageIO.write(image, "png", new File(args[0]));
        System.out.println(args[0]);
        // Destroys the hidden window and its context, so no GL call may follow.
        GLFW.glfwTerminate();
    }

    /**
     * Opens a hidden window with a current GL context, a perspective projection, depth test, colour
     * material and one light, and puts the camera at the origin facing -z.
     */
    static void openWindow() {
        // Every later GLFW and GL call needs GLFW started, so a failure stops here.
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there a display?");
        }

        // The hint must be set before glfwCreateWindow for it to apply to that window.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(WIDTH, HEIGHT, "entities", 0L, 0L));
        // LWJGL needs the current context's capabilities before any GL11 call on this thread.
        GL.createCapabilities();
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        // A half-height of 0.06 at the near plane 0.1 gives a vertical field of view of
        // 2·atan(0.6), about 62 degrees. The half-width is scaled by 640/360 so pixels stay
        // square.
        GL11.glFrustum(-0.06 * WIDTH / HEIGHT, 0.06 * WIDTH / HEIGHT, -0.06, 0.06, 0.1, 100.0);
        // Left in modelview mode: the renderers' transforms and the test's glLoadIdentity act on
        // this matrix.
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_COLOR_MATERIAL);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_LIGHT0);
        // w = 0 makes the light directional. Its direction goes through the modelview at this
        // moment, the identity in a fresh context, so it stays fixed relative to the camera.
        GL11.glLightfv(GL11.GL_LIGHT0, GL11.GL_POSITION, new float[] {0.4F, 0.8F, 1.0F, 0.0F});
        GL11.glLightfv(GL11.GL_LIGHT0, GL11.GL_DIFFUSE, new float[] {0.6F, 0.6F, 0.6F, 1.0F});
        RenderManager.viewer = new Entity();
        // A yaw of 180 faces -z, so labels read left to right.
        RenderManager.viewerYaw = 180.0F;
    }

    /** Reads the frame back as ARGB pixels, bottom row first. */
    static int[] readFrame() {
        int[] frame = new int[WIDTH * HEIGHT];
        // BGRA with UNSIGNED_INT_8_8_8_8_REV packs each pixel into one int as 0xAARRGGBB, the
        // layout setRGB takes. With no buffer swap, the default read buffer still holds the frame
        // just drawn.
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, frame);
        return frame;
    }
}
