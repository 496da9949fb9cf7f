/*
 * Renders a living entity's model for one frame: it interpolates body, head, pitch and limb values
 * between the previous and current tick, sets up the model-view transform, draws the main model,
 * then up to four extra passes with an optional scrolling glint layer, then colour overlays for
 * hurt, death or a custom tint. Subclasses change behaviour through the protected hooks (pass
 * values, overlay colour, death rotation, pre-render scaling, extra rendering). The GL state each
 * stage changes is restored before the next, and the matrix pushed at the start is popped at the
 * end even when rendering throws. A separate helper draws a name label facing the viewer.
 */
package unnamed;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class LivingRenderer extends Renderer {
    /**
     * Drawn once per frame with the entity's skin texture.
     */
    protected ModelBase mainModel;
    /**
     * Model for the extra passes; its swing, riding and child flags are copied from the main model
     * on every frame before it is drawn.
     */
    protected ModelBase renderPassModel;

    public LivingRenderer(ModelBase mainModel, float shadowSize) {
        this.mainModel = mainModel;
        this.shadowSize = shadowSize;
    }

    public void setRenderPassModel(ModelBase renderPassModel) {
        this.renderPassModel = renderPassModel;
    }

    /**
     * Interpolates along the shorter way round. Example: prev 170, next -170 gives diff -340,
     * wrapped to 20, so at partialTicks 0.5 the result is 180 rather than 0.
     */
    private float interpolateAngle(float prev, float next, float partialTicks) {
        float diff = next - prev;

        while (diff < -180.0F) {
            diff += 360.0F;
        }

        while (diff >= 180.0F) {
            diff -= 360.0F;
        }

        return prev + partialTicks * diff;
    }

    public void doRenderLiving(LivingEntity entity, double x, double y, double z, float entityYaw, float partialTicks) {
        GL11.glPushMatrix();
        Shaders.glDisableWrapper(GL11.GL_CULL_FACE);
        // Set on the main model first, then mirrored, so both models animate from the same values.
        this.mainModel.swingProgress = getSwingProgress(entity, partialTicks);

        if (this.renderPassModel != null) {
            this.renderPassModel.swingProgress = this.mainModel.swingProgress;
        }

        this.mainModel.isRiding = entity.isRiding();

        if (this.renderPassModel != null) {
            this.renderPassModel.isRiding = this.mainModel.isRiding;
        }

        this.mainModel.isChild = entity.isChild();

        if (this.renderPassModel != null) {
            this.renderPassModel.isChild = this.mainModel.isChild;
        }

        // Exceptions are printed and swallowed, so the cleanup after this block always runs and
        // the matrix pushed above is always popped.
        try {
            float bodyYaw = interpolateAngle(entity.prevBodyYaw, entity.bodyYaw, partialTicks);
            float headYaw = interpolateAngle(entity.prevHeadYaw, entity.headYaw, partialTicks);
            // Pitch is interpolated linearly with no wrap, unlike the two yaw angles.
            float interpolatedPitch = entity.prevRotationPitch + (entity.rotationPitch - entity.prevRotationPitch) * partialTicks;
            translateModel(entity, x, y, z);
            float ageInTicks = getAgeInTicks(entity, partialTicks);
            rotateCorpse(entity, ageInTicks, bodyYaw, partialTicks);
            float pixelScale = 0.0625F;
            Shaders.glEnableWrapper(GL12.GL_RESCALE_NORMAL);
            // Flips X and Y so the model's coordinate system, with Y pointing down, lands upright
            // in the world.
            GL11.glScalef(-1.0F, -1.0F, 1.0F);
            preRenderCallback(entity, partialTicks);
            // With a pixel scale of 1/16 this is -1.5 minus 0.0078125, lifting the model so its
            // base sits at the entity position.
            GL11.glTranslatef(0.0F, -24.0F * pixelScale - 0.0078125F, 0.0F);
            float limbSwingAmount = entity.prevLimbSwingAmount + (entity.limbSwingAmount - entity.prevLimbSwingAmount) * partialTicks;
            // Steps the swing back by the last tick's amount. At partialTicks 0 this gives
            // limbSwing - limbSwingAmount, and at 1 it gives limbSwing.
            float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1.0F - partialTicks);

            // Children swing their limbs three times as fast.
            if (entity.isChild()) {
                limbSwing *= 3.0F;
            }

            if (limbSwingAmount > 1.0F) {
                limbSwingAmount = 1.0F;
            }

            Shaders.glEnableWrapper(GL11.GL_ALPHA_TEST);
            this.mainModel.setLivingAnimations(entity, limbSwing, limbSwingAmount, partialTicks);
            renderModel(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw, interpolatedPitch, pixelScale);

            // Uses getDefaultPassValue directly, which returns -1 unless a subclass overrides it,
            // so no pass is drawn by default. A value of 0 also skips the pass here.
            for (int passIndex = 0; passIndex < 4; ++passIndex) {
                int passValue = getDefaultPassValue(entity, passIndex, partialTicks);

                if (passValue > 0) {
                    this.renderPassModel.setLivingAnimations(entity, limbSwing, limbSwingAmount, partialTicks);
                    this.renderPassModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw,
                            interpolatedPitch, pixelScale);

                    // a pass value of 15 adds the enchantment glint over the pass model
                    if (passValue == 15) {
                        float glintTicks = entity.ticksExisted + partialTicks;
                        loadTexture("%blur%/misc/glint.png");
                        Shaders.glEnableWrapper(GL11.GL_BLEND);
                        float glintBrightness = 0.5F;
                        GL11.glColor4f(glintBrightness, glintBrightness, glintBrightness, 1.0F);
                        // With the depth test set to EQUAL and depth writes off, the glint only
                        // lands on pixels the pass model has just written, and it leaves the depth
                        // buffer unchanged.
                        GL11.glDepthFunc(GL11.GL_EQUAL);
                        GL11.glDepthMask(false);

                        for (int layer = 0; layer < 2; ++layer) {
                            Shaders.glDisableWrapper(GL11.GL_LIGHTING);
                            float layerAlpha = 0.76F;
                            GL11.glColor4f(0.5F * layerAlpha, 0.25F * layerAlpha, 0.8F * layerAlpha, 1.0F);
                            GL11.glBlendFunc(GL11.GL_SRC_COLOR, GL11.GL_ONE);
                            GL11.glMatrixMode(GL11.GL_TEXTURE);
                            GL11.glLoadIdentity();
                            // The scroll speed per tick is 0.02 for layer 0 and 0.08 for layer 1.
                            // The two layers are rotated by +30 and -30 degrees, so their stripes
                            // cross.
                            float scroll = glintTicks * (0.001F + layer * 0.003F) * 20.0F;
                            float glintScale = 0.33333334F;
                            GL11.glScalef(glintScale, glintScale, glintScale);
                            GL11.glRotatef(30.0F - layer * 60.0F, 0.0F, 0.0F, 1.0F);
                            GL11.glTranslatef(0.0F, scroll, 0.0F);
                            GL11.glMatrixMode(GL11.GL_MODELVIEW);
                            this.renderPassModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw,
                                    interpolatedPitch, pixelScale);
                        }

                        // Puts back the texture matrix, depth and lighting state so later passes
                        // and overlays are not tinted or offset.
                        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                        GL11.glMatrixMode(GL11.GL_TEXTURE);
                        GL11.glDepthMask(true);
                        GL11.glLoadIdentity();
                        GL11.glMatrixMode(GL11.GL_MODELVIEW);
                        Shaders.glEnableWrapper(GL11.GL_LIGHTING);
                        Shaders.glDisableWrapper(GL11.GL_BLEND);
                        GL11.glDepthFunc(GL11.GL_LEQUAL);
                    }

                    Shaders.glDisableWrapper(GL11.GL_BLEND);
                    Shaders.glEnableWrapper(GL11.GL_ALPHA_TEST);
                }
            }

            renderAdditional(entity, partialTicks);
            float brightness = entity.getBrightness(partialTicks);
            int overlayColor = getOverlayColor(entity, brightness, partialTicks);
            // disable texturing on the lightmap texture unit
            OpenGlHelper.setActiveTexture(OpenGlHelper.lightmapTexUnit);
            Shaders.glDisableWrapper(GL11.GL_TEXTURE_2D);
            OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);

            // The top byte of overlayColor is its alpha. A zero alpha together with no hurt or
            // death time skips both overlays.
            if ((overlayColor >> 24 & 255) > 0 || entity.hurtTime > 0 || entity.deathTime > 0) {
                Shaders.glDisableWrapper(GL11.GL_TEXTURE_2D);
                Shaders.glDisableWrapper(GL11.GL_ALPHA_TEST);
                Shaders.glEnableWrapper(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glDepthFunc(GL11.GL_EQUAL);

                if (entity.hurtTime > 0 || entity.deathTime > 0) {
                    // A red tint at alpha 0.4 whose strength follows the entity's brightness,
                    // drawn with the depth test set to EQUAL over the model already on screen.
                    GL11.glColor4f(brightness, 0.0F, 0.0F, 0.4F);
                    this.mainModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw, interpolatedPitch, pixelScale);

                    for (int passIndex = 0; passIndex < 4; ++passIndex) {
                        // Uses getPassValue with >= 0, so a pass whose value is 0 gets the tint
                        // even though the main loop never drew it.
                        if (getPassValue(entity, passIndex, partialTicks) >= 0) {
                            GL11.glColor4f(brightness, 0.0F, 0.0F, 0.4F);
                            this.renderPassModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw,
                                    interpolatedPitch, pixelScale);
                        }
                    }
                }

                if ((overlayColor >> 24 & 255) > 0) {
                    // Unpacks the channels as ARGB. For example, 0x80FF0000 gives red 1.0, green
                    // 0, blue 0 and alpha 128/255, about 0.5.
                    float overlayRed = (overlayColor >> 16 & 255) / 255.0F;
                    float overlayGreen = (overlayColor >> 8 & 255) / 255.0F;
                    float overlayBlue = (overlayColor & 255) / 255.0F;
                    float overlayAlpha = (overlayColor >> 24 & 255) / 255.0F;
                    GL11.glColor4f(overlayRed, overlayGreen, overlayBlue, overlayAlpha);
                    this.mainModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw, interpolatedPitch, pixelScale);

                    for (int passIndex = 0; passIndex < 4; ++passIndex) {
                        if (getPassValue(entity, passIndex, partialTicks) >= 0) {
                            GL11.glColor4f(overlayRed, overlayGreen, overlayBlue, overlayAlpha);
                            this.renderPassModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, headYaw - bodyYaw,
                                    interpolatedPitch, pixelScale);
                        }
                    }
                }

                GL11.glDepthFunc(GL11.GL_LEQUAL);
                Shaders.glDisableWrapper(GL11.GL_BLEND);
                Shaders.glEnableWrapper(GL11.GL_ALPHA_TEST);
                Shaders.glEnableWrapper(GL11.GL_TEXTURE_2D);
            }

            Shaders.glDisableWrapper(GL12.GL_RESCALE_NORMAL);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // re-enable texturing on the lightmap texture unit
        OpenGlHelper.setActiveTexture(OpenGlHelper.lightmapTexUnit);
        Shaders.glEnableWrapper(GL11.GL_TEXTURE_2D);
        OpenGlHelper.setActiveTexture(OpenGlHelper.defaultTexUnit);
        Shaders.glEnableWrapper(GL11.GL_CULL_FACE);
        GL11.glPopMatrix();
        postRender(entity, x, y, z);
    }

    protected void renderModel(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                               float netHeadYaw, float headPitch, float scale) {
        // Binds the entity's skin before drawing, so subclasses overriding this must bind their
        // own texture.
        loadDownloadableTexture(entity.skinUrl, entity.getTexture());
        this.mainModel.render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
    }

    protected void translateModel(LivingEntity entity, double x, double y, double z) {
        GL11.glTranslatef((float) x, (float) y, (float) z);
    }

    protected void rotateCorpse(LivingEntity entity, float ageInTicks, float bodyYaw, float partialTicks) {
        // The 180 offset turns the model to face along the body yaw.
        GL11.glRotatef(180.0F - bodyYaw, 0.0F, 1.0F, 0.0F);

        if (entity.deathTime > 0) {
            // The tilt grows with the square root of death time and is clamped at 1. Example:
            // deathTime 6 and partialTicks 0 give sqrt(0.4), about 0.63, which is about 57 degrees
            // at the default 90. Full tilt is reached once deathTime + partialTicks reaches 13.5.
            float deathRotation = MathHelper.sqrt((entity.deathTime + partialTicks - 1.0F) / 20.0F * 1.6F);

            if (deathRotation > 1.0F) {
                deathRotation = 1.0F;
            }

            GL11.glRotatef(deathRotation * getDeathMaxRotation(entity), 0.0F, 0.0F, 1.0F);
        }
    }

    protected float getSwingProgress(LivingEntity entity, float partialTicks) {
        return entity.getSwingProgress(partialTicks);
    }

    protected float getAgeInTicks(LivingEntity entity, float partialTicks) {
        return entity.ticksExisted + partialTicks;
    }

    protected void renderAdditional(LivingEntity entity, float partialTicks) {
    }

    /**
     * Only the overlay loops call this. Overriding it changes which passes get tinted but not
     * which are drawn in the main loop.
     */
    protected int getPassValue(LivingEntity entity, int passIndex, float partialTicks) {
        return getDefaultPassValue(entity, passIndex, partialTicks);
    }

    protected int getDefaultPassValue(LivingEntity entity, int passIndex, float partialTicks) {
        // A negative value means the pass is skipped everywhere.
        return -1;
    }

    protected float getDeathMaxRotation(LivingEntity entity) {
        return 90.0F;
    }

    protected int getOverlayColor(LivingEntity entity, float brightness, float partialTicks) {
        // Returns zero alpha, so the custom tint overlay never draws unless overridden.
        return 0;
    }

    /**
     * Called after the axis flip and before the base translation, so a scale applied here also
     * scales that translation.
     */
    protected void preRenderCallback(LivingEntity entity, float partialTicks) {
    }

    protected void postRender(LivingEntity entity, double x, double y, double z) {
        if (Minecraft.u()) {
        }
    }

    protected void renderLivingLabel(LivingEntity entity, String text, double x, double y, double z, int maxDistance) {
        // Labels beyond maxDistance from the viewer are not drawn at all.
        if (entity.getDistanceTo(RenderManager.viewer) <= maxDistance) {
            FontRenderer fontRenderer = getFontRenderer();
            // About 0.0267 world units per font unit. The label sits 2.3 units above the given
            // position.
            float scale = 0.016666668F * 1.6F;
            GL11.glPushMatrix();
            GL11.glTranslatef((float) x, (float) y + 2.3F, (float) z);
            GL11.glNormal3f(0.0F, 1.0F, 0.0F);
            // Undoes the viewer's yaw and pitch, so the label always faces the camera.
            GL11.glRotatef(-RenderManager.viewerYaw, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(RenderManager.viewerPitch, 1.0F, 0.0F, 0.0F);
            // The negative X and Y keep the text readable after the billboard rotation.
            GL11.glScalef(-scale, -scale, scale);
            Shaders.glDisableWrapper(GL11.GL_LIGHTING);
            GL11.glDepthMask(false);
            Shaders.glDisableWrapper(GL11.GL_DEPTH_TEST);
            Shaders.glEnableWrapper(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            Tessellator tessellator = Tessellator.instance;
            int yOffset = 0;

            // One exact label text is lifted 10 units, moving its background and both text draws
            // together.
            if (text.equals("deadmau5")) {
                yOffset = -10;
            }

            Shaders.glDisableWrapper(GL11.GL_TEXTURE_2D);
            tessellator.startDrawingQuads();
            // The background quad spans from one unit past half the text width on each side, and
            // from -1 to 8 vertically, drawn untextured in black at alpha 0.25.
            int halfWidth = fontRenderer.getStringWidth(text) / 2;
            tessellator.setColorRGBA(0.0F, 0.0F, 0.0F, 0.25F);
            tessellator.addVertex(-halfWidth - 1, -1 + yOffset, 0.0D);
            tessellator.addVertex(-halfWidth - 1, 8 + yOffset, 0.0D);
            tessellator.addVertex(halfWidth + 1, 8 + yOffset, 0.0D);
            tessellator.addVertex(halfWidth + 1, -1 + yOffset, 0.0D);
            tessellator.draw();
            Shaders.glEnableWrapper(GL11.GL_TEXTURE_2D);
            // Drawn first with the depth test off, so it shows through geometry. It is then drawn
            // again with the depth test on in colour -1, and that copy overdraws it wherever the
            // label is visible.
            fontRenderer.drawString(text, -fontRenderer.getStringWidth(text) / 2, yOffset, 553648127);
            Shaders.glEnableWrapper(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            fontRenderer.drawString(text, -fontRenderer.getStringWidth(text) / 2, yOffset, -1);
            Shaders.glEnableWrapper(GL11.GL_LIGHTING);
            Shaders.glDisableWrapper(GL11.GL_BLEND);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
        }
    }

    @Override
    public void doRender(Entity entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // The cast throws ClassCastException for any entity that is not a LivingEntity.
        doRenderLiving((LivingEntity) entity, x, y, z, entityYaw, partialTicks);
    }
}
