package us.renbenix.androidsdk;

/**
 * Stand-in for the image SDK's native renderer: the made picture as ARGB pixels.
 */
public class PGColorBuffer {
    private final int[] colors;
    private final int width;
    private final int height;

    public PGColorBuffer(int[] colors, int width, int height) {
        this.colors = colors;
        this.width = width;
        this.height = height;
    }

    public int[] getColorBuffer() { return colors; }
    public int getImageWidth() { return width; }
    public int getImageHeight() { return height; }
}
