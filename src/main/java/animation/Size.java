/*
 * A mutable width and height pair, defaulting to 1 by 1, that is compared by exact float equality
 * and printed as width x height.
 */
package animation;

public class Size {
    private float width=1;
    private float height=1;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
    /**
     * Keeps the field defaults, giving a 1 by 1 size.
     */
    public Size() {
        
    }

    public float getWidth() {
        return width;
    }

    public void set(float width,float height){
        this.width=width;
        this.height=height;
    }
    public float getHeight() {
        return height;
    }

    public boolean isEqualTo(float width,float height){
        return this.width==width && this.height==height;
    }

    @Override
    public String toString() {
        return getWidth()+"x"+getHeight();
    }
}
