/*
 * Draws one frame of a grid-shaped sprite sheet. It clips to a frame-sized rectangle at the sprite
 * position and shifts the whole image so the chosen cell falls inside that rectangle. Frame size
 * is the image size divided by the column and row counts. setFrame numbers frames down each column
 * first. A null image leaves the sheet empty, and draw then does nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    protected int x = 0;
    protected int y = 0;

    protected int frameCol = 0;
    protected int frameRow = 0;

    public int frameHeight = 0;
    public int frameWidth = 0;

    private int columns = 0;
    private int rows = 0;

    public Image image;

    /**
     * A count of zero or less keeps the full dimension. For example, a 96x64 image with 4 columns
     * and 2 rows gives 24x32 frames.
     */
    SpriteSheet(Image image, int columns, int rows) {
        if (image == null) {
            return;
        } else {
            this.image = image;
        }

        this.columns = columns;
        this.rows = rows;

        frameWidth = this.image.getWidth();
        if (columns > 0) {
            frameWidth /= columns;
        }

        frameHeight = this.image.getHeight();
        if (rows > 0) {
            frameHeight /= rows;
        }
    }

    /**
     * Columns are fixed at 0, so each frame is as wide as the whole image and only the height is
     * divided.
     */
    SpriteSheet(Image image, int rows) {
        if (image == null) {
            return;
        } else {
            this.image = image;
        }

        this.columns = 0;
        this.rows = rows;

        frameWidth = this.image.getWidth();
        if (columns > 0) {
            frameWidth /= columns;
        }

        frameHeight = this.image.getHeight();
        if (rows > 0) {
            frameHeight /= rows;
        }
    }

    int getFrameWidth() {
        return frameWidth;
    }

    int getFrameHeight() {
        return frameHeight;
    }

    void setFrame(int frameIndex) {
        if (frameIndex == 0) {
            this.frameRow = 0;
            this.frameCol = 0;
        } else {
            // Frames run down each column. With 4 rows, index 6 gives column 1, row 2. The column
            // is not checked against the column count.
            if (rows != 0) this.frameCol = frameIndex / rows;
            else this.frameCol = 0;
            this.frameRow = rows != 0 ? frameIndex % rows : 0;
        }
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void draw(Graphics g) {
        if (this.image == null) return;
        int dx = Math.max(this.x, 0);
        int dy = Math.max(this.y, 0);
        int dw = this.frameWidth;
        int dh = this.frameHeight;

        // A negative position shrinks the clip by that much and starts it at the edge. A frame
        // pushed past the left or top edge by more than its size is not drawn.
        if (this.x < 0) dw += this.x;
        if (this.y < 0) dh += this.y;

        if (dw < 0 || dh < 0) return;

        g.setClip(dx, dy, dw, dh);
        // With frameCol 1, frame width 24 and x 10, the image is drawn at x -14, so the clip from
        // 10 to 34 shows the second column.
        g.drawImage(this.image, this.x - (this.frameCol * this.frameWidth), this.y - (this.frameRow * this.frameHeight), Graphics.TOP | Graphics.LEFT);
        // The clip is reset to a fixed 132x176 area, not to the canvas size.
        g.setClip(0, 0, 132, 176);
    }


}
