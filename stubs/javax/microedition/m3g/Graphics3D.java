// Stand-in for the JSR-184 3D renderer, which no registry serves: it keeps the viewport and the
// bound target it is given and draws nothing; the game draws its view with MIDP Graphics.
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;

    private int viewportX, viewportY, viewportWidth, viewportHeight;

    private Object target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Unlike JSR-184, binding while bound does not throw.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }
}
