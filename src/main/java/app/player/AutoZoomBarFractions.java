/*
 * Immutable value holder for four float values named top, bottom, left and right. They are set
 * once in the constructor and read through getters. Equality, hashing and the text form all cover
 * the same four fields, so two instances built from equal numbers compare and hash alike.
 */
package app.player;

final class AutoZoomBarFractions
{
    private final float top;
    private final float bottom;
    private final float left;
    private final float right;

    public AutoZoomBarFractions(float top, float bottom, float left, float right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public final float getBottom() {
        return this.bottom;
    }

    public final float getLeft() {
        return this.left;
    }

    public final float getRight() {
        return this.right;
    }

    public final float getTop() {
        return this.top;
    }

    /**
     * Floats are compared with Float.compare rather than ==, so two NaN values count as equal and
     * 0.0 differs from -0.0, which keeps equals consistent with Float.hashCode.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AutoZoomBarFractions)) {
            return false;
        } else {
            var that = (AutoZoomBarFractions)other;
            if (Float.compare(this.top, that.top) != 0) {
                return false;
            } else if (Float.compare(this.bottom, that.bottom) != 0) {
                return false;
            } else if (Float.compare(this.left, that.left) != 0) {
                return false;
            } else {
                return Float.compare(this.right, that.right) == 0;
            }
        }
    }

    public int hashCode() {
        return (((Float.hashCode(this.top) * 31 + Float.hashCode(this.bottom)) * 31 + Float.hashCode(this.left)) * 31) + Float.hashCode(this.right);
    }

    public String toString() {
        return "AutoZoomBarFractions(top=" + this.top + ", bottom=" + this.bottom + ", left=" + this.left + ", right=" + this.right + ')';
    }
}
