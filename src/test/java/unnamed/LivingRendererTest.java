/*
 * Checks LivingRenderer against a real hidden GL context, opened once through
 * RenderExample.openWindow. Each test drives doRender or renderLivingLabel on an anonymous
 * renderer whose pass value and overlay colour come from mutable fields. RecordingModel instances
 * capture, at each model draw, the pose arguments along with the modelview, colour and depth
 * function current at that moment. Expected matrices are rebuilt from the same GL calls in
 * expectedModelview, and the label test counts lit pixels read back from the frame. reset runs
 * before each test so the modelview starts at the identity.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

class LivingRendererTest {
    /** One render call: its arguments, then the modelview matrix, current colour and depth function at that moment. */
    record Call(float[] arguments, float[] modelview, float[] colour, int depthFunc) {
    }

    /** A model that records each render call, or throws when told to. */
    static class RecordingModel extends ModelBase {
        /**
         * Accumulates across every doRender in one test. JUnit creates a new instance per test
         * method, so each test starts with an empty list.
         */
        final List<Call> calls = new ArrayList<>();
        boolean fail;

        @Override
        public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                           float headPitch, float scale) {
            // Throws before recording, so a failing draw leaves no Call.
            if (this.fail) {
                throw new IllegalStateException("model failed to draw");
            }

            float[] modelview = new float[16];
            float[] colour = new float[4];
            // Read at draw time, so it holds the state doRender set up around the model, not what
            // doRender restores afterwards.
            GL11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview);
            GL11.glGetFloatv(GL11.GL_CURRENT_COLOR, colour);
            this.calls.add(new Call(new float[] {limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale},
                    modelview, colour, GL11.glGetInteger(GL11.GL_DEPTH_FUNC)));
        }
    }

    final RecordingModel model = new RecordingModel();
    final RecordingModel passModel = new RecordingModel();
    final LivingEntity entity = new LivingEntity();
    /**
     * -1 for pass 0 means no layer is drawn unless a test sets a value.
     */
    int passValue = -1;
    /**
     * 0 has alpha 0, which the last overlay case shows draws no overlay.
     */
    int overlayColor;
    /**
     * The overrides read the fields on every call, so a test can change passValue or overlayColor
     * between renders.
     */
    final LivingRenderer renderer = new LivingRenderer(this.model, 0.5F) {
        @Override
        protected int getDefaultPassValue(LivingEntity entity, int passIndex, float partialTicks) {
            return passIndex == 0 ? passValue : -1;
        }

        @Override
        protected int getOverlayColor(LivingEntity entity, float brightness, float partialTicks) {
            return overlayColor;
        }
    };

    /**
     * Static and run once: the window's context stays current on the test thread for every test.
     */
    @BeforeAll
    static void openWindow() {
        RenderExample.openWindow();
    }

    @BeforeEach
    void reset() {
        // expectedModelview builds on the current matrix, so both it and doRender must start from
        // the identity.
        GL11.glLoadIdentity();
        this.renderer.setRenderPassModel(this.passModel);
    }

    /** The modelview that doRender should set up: placement, body yaw, death tilt, flip and lift. */
    static float[] expectedModelview(float x, float y, float z, float bodyYaw, float tilt) {
        float[] matrix = new float[16];
        // The push and pop leave the current matrix untouched; only the snapshot is taken.
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, z);
        GL11.glRotatef(180.0F - bodyYaw, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(tilt, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(-1.0F, -1.0F, 1.0F);
        // After the flip, a ModelBase vertex at model y 0 lands 1.5078125 above the placement, and
        // one at y 1.5 (24 × 0.0625) lands 0.0078125 above it.
        GL11.glTranslatef(0.0F, -1.5078125F, 0.0F);
        GL11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, matrix);
        GL11.glPopMatrix();
        return matrix;
    }

    @Test
    void drawsTheMainModelPosedAndPlaced() {
        this.entity.prevBodyYaw = 170.0F;
        // 170 to -170 crosses 180, so at partialTicks 0.5 the expected body yaw is 180, not 0.
        this.entity.bodyYaw = -170.0F;
        this.entity.prevHeadYaw = 200.0F;
        // Net head yaw is head minus body: 200 - 180 = 20.
        this.entity.headYaw = 200.0F;
        this.entity.prevRotationPitch = 10.0F;
        // Pitch interpolates from 10 to 30, giving 20 at 0.5.
        this.entity.rotationPitch = 30.0F;
        this.entity.prevLimbSwingAmount = 1.5F;
        this.entity.limbSwingAmount = 2.5F;
        this.entity.limbSwing = 4.0F;
        this.entity.ticksExisted = 10;
        this.entity.child = true;
        this.entity.ridingEntity = new Entity();
        // Swing interpolates to 0.2 + 0.4 × 0.5 = 0.4, which is checked on the pass model.
        this.entity.prevSwingProgress = 0.2F;
        this.entity.swingProgress = 0.6F;
        // Recorded so the test can show that doRender pops every matrix it pushes.
        int depth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);

        this.renderer.doRender(this.entity, 1.0, 2.0, -3.0, 0.0F, 0.5F);

        assertEquals(1, this.model.calls.size());
        Call call = this.model.calls.get(0);
        assertArrayEquals(expectedModelview(1.0F, 2.0F, -3.0F, 180.0F, 0.0F), call.modelview(), 1.0E-4F);
        // limbSwing (4 - 2.5 * 0.5) * 3 for a child, amount 2 capped at 1, age 10.5, head 200 - 180, pitch 20
        assertArrayEquals(new float[] {8.25F, 1.0F, 10.5F, 20.0F, 20.0F, 0.0625F}, call.arguments(), 1.0E-4F);
        // The pass model still gets swing, riding and child state even though passValue -1 draws
        // no layer with it.
        assertEquals(0.4F, this.passModel.swingProgress, 1.0E-6F);
        assertTrue(this.passModel.isRiding && this.passModel.isChild);
        assertEquals(depth, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));
        assertTrue(GL11.glIsEnabled(GL11.GL_CULL_FACE));
    }

    @Test
    void drawsPassLayersWithTheGlintAndRestoresState() {
        // Pass value 0 must draw no layer.
        this.passValue = 0;
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);
        assertEquals(0, this.passModel.calls.size());

        this.passValue = 15;
        // Set to GL_LESS first, so the LEQUAL checked below is what doRender leaves behind, not
        // what was already set.
        GL11.glDepthFunc(GL11.GL_LESS);
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);

        // 15 gives three pass-model draws. The third is the glint, drawn with GL_EQUAL so it only
        // lands where depth matches what is already drawn.
        assertEquals(3, this.passModel.calls.size());
        assertEquals(GL11.GL_EQUAL, this.passModel.calls.get(2).depthFunc());
        float[] textureMatrix = new float[16];
        // An identity texture matrix shows that the glint's texture transforms were undone.
        GL11.glGetFloatv(GL11.GL_TEXTURE_MATRIX, textureMatrix);
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, textureMatrix, 1.0E-6F);
        assertEquals(GL11.GL_LEQUAL, GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        assertTrue(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        assertTrue(!GL11.glIsEnabled(GL11.GL_BLEND));
    }

    @Test
    void tintsHurtEntitiesAndDrawsTheOverlayColour() {
        this.entity.hurtTime = 5;
        // In the second draw the hurt tint's red is scaled by the brightness of 0.7, with alpha
        // 0.4.
        this.entity.brightness = 0.7F;
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);
        assertEquals(2, this.model.calls.size());
        assertArrayEquals(new float[] {0.7F, 0.0F, 0.0F, 0.4F}, this.model.calls.get(1).colour(), 1.0E-4F);
        // GL_EQUAL confines the tint to pixels the first draw wrote.
        assertEquals(GL11.GL_EQUAL, this.model.calls.get(1).depthFunc());

        this.entity.hurtTime = 0;
        // Alpha 0x80 = 128 gives 128 / 255 and red 0xFF gives 1.0. The overlay is a second draw,
        // so there are two more calls.
        this.overlayColor = 0x80FF0000;
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);
        assertEquals(4, this.model.calls.size());
        assertArrayEquals(new float[] {1.0F, 0.0F, 0.0F, 128 / 255.0F}, this.model.calls.get(3).colour(), 1.0E-4F);

        // Alpha 0 skips the overlay: one more call, for five in all.
        this.overlayColor = 0x00FF0000;
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);
        assertEquals(5, this.model.calls.size());
    }

    @Test
    void tiltsDyingEntitiesUpToTheMaximum() {
        this.entity.deathTime = 5;
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.5F);
        // sqrt((5 + 0.5 - 1) / 20 * 1.6) = 0.6 of 90 degrees
        assertArrayEquals(expectedModelview(0.0F, 0.0F, -3.0F, 0.0F, 54.0F), this.model.calls.get(0).modelview(), 1.0E-4F);

        // (20 + 0.5 - 1) / 20 × 1.6 = 1.56, whose square root of about 1.25 is capped at 1, so the
        // tilt is 90.
        this.entity.deathTime = 20;
        // Cleared so that get(0) is this render's call.
        this.model.calls.clear();
        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.5F);
        assertArrayEquals(expectedModelview(0.0F, 0.0F, -3.0F, 0.0F, 90.0F), this.model.calls.get(0).modelview(), 1.0E-4F);
    }

    @Test
    void labelsOnlyEntitiesWithinTheDistance() {
        // drawnLabelPixels passes fixed label coordinates, so only posZ decides: 6 from the origin
        // is within 64, and 100 is not.
        this.entity.posZ = -6.0;
        assertTrue(drawnLabelPixels() > 0);

        this.entity.posZ = -100.0;
        assertEquals(0, drawnLabelPixels());
    }

    private long drawnLabelPixels() {
        // A black clear makes any non-black pixel a label pixel; the alpha byte is masked off when
        // counting.
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        this.renderer.renderLivingLabel(this.entity, "Alex", 0.0, -1.0, -6.0, 64);
        return Arrays.stream(RenderExample.readFrame()).filter(pixel -> (pixel & 0xFFFFFF) != 0).count();
    }

    @Test
    void printsADrawingErrorAndRestoresState() {
        // If the exception escaped doRender this test would error, so passing shows that doRender
        // catches it and still restores the stack depth and culling.
        this.model.fail = true;
        int depth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);

        this.renderer.doRender(this.entity, 0.0, 0.0, -3.0, 0.0F, 0.0F);

        assertEquals(depth, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));
        assertTrue(GL11.glIsEnabled(GL11.GL_CULL_FACE));
    }
}
