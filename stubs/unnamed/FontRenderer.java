package unnamed;

/** Stand-in for the host game's font: a fixed-width font that draws each character as a filled 5 by 7 block. */
public class FontRenderer {
    public int getStringWidth(String text) {
        return text.length() * 6;
    }

    public void drawString(String text, int x, int y, int argb) {
        Tessellator tessellator = Tessellator.instance;
        tessellator.startDrawingQuads();
        tessellator.setColorRGBA((argb >> 16 & 255) / 255.0F, (argb >> 8 & 255) / 255.0F, (argb & 255) / 255.0F,
                (argb >>> 24) / 255.0F);

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != ' ') {
                int left = x + i * 6;
                tessellator.addVertex(left, y, 0.0D);
                tessellator.addVertex(left, y + 7, 0.0D);
                tessellator.addVertex(left + 5, y + 7, 0.0D);
                tessellator.addVertex(left + 5, y, 0.0D);
            }
        }

        tessellator.draw();
    }
}
