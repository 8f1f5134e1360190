/*
 * Blurs an Android Bitmap in place with a stack blur, where each output channel is a weighted
 * average of the pixels within radius and the weights rise linearly to the centre, then fall. Two
 * passes run over a copied pixel array: a horizontal pass into separate red, green and blue
 * arrays, then a vertical pass from those arrays back into the pixel array, which is written back
 * to the bitmap. Running sums change by a fixed amount of work per pixel as a circular stack
 * slides along each row or column; only the initial fill of each line grows with radius.
 */
package app.ui.components;

import android.graphics.Bitmap;

public abstract class StackBlur {
    // Stack blur over the RGB channels: a horizontal pass, then a vertical pass; the result is opaque.
    private static final void blurPixels(Bitmap bitmap, int radius) {
        // A radius below 1 leaves the bitmap unchanged.
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        int doubleRadius = 2 * radius;
        int stackSize = doubleRadius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        // Holds clamped sample positions, filled during the first row (x positions) or first
        // column (row index times width) and reused afterwards, since they depend only on the
        // coordinate.
        int[] edges = new int[Math.max(width, height)];
        int halfSum = (doubleRadius + 2) >> 1;
        // The triangular weights 1..radius+1..1 sum to (radius+1)^2; with radius 2 the weights
        // 1,2,3,2,1 sum to 9, so divideTable turns a weighted sum into an average by lookup.
        int divisor = halfSum * halfSum;
        // The table has 256 * (radius+1)^2 entries because the largest weighted sum is 255 times
        // the divisor; radius 10 needs 30,976 ints.
        int[] divideTable = new int[divisor * 256];
        for (int i = 0; i < 256 * divisor; i++) {
            divideTable[i] = i / divisor;
        }
        // Circular buffer of 2*radius+1 RGB entries for the pixels currently under the kernel.
        int[][] stack = new int[stackSize][];
        for (int i = 0; i < stackSize; i++) {
            stack[i] = new int[3];
        }
        int radiusPlusOne = radius + 1;
        int index = 0;
        int rowStart = 0;
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            // Fills the stack for x = 0: offsets left of the row repeat its first pixel and
            // offsets past the right edge repeat its last, so edges are extended rather than
            // darkened.
            for (int offset = -radius; offset <= radius; offset++) {
                int pixel = pixels[index + Math.min(maxX, Math.max(offset, 0))];
                int[] entry = stack[radius + offset];
                entry[0] = (pixel & 16711680) >> 16;
                entry[1] = (pixel & 65280) >> 8;
                entry[2] = pixel & 255;
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                // inSum covers the entries right of centre, which will gain weight; outSum covers
                // the centre and left entries, which will lose weight as the window moves.
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[index] = divideTable[redSum];
                greens[index] = divideTable[greenSum];
                blues[index] = divideTable[blueSum];
                // A one-step move lowers the weight of each centre-and-left entry by one, which
                // subtracting outSum accounts for; the in side is added back once the new pixel
                // has joined it.
                int redBase = redSum - redOutSum;
                int greenBase = greenSum - greenOutSum;
                int blueBase = blueSum - blueOutSum;
                // The slot at offset -radius drops out of the window and is reused for the pixel
                // entering at x + radius + 1, clamped to maxX.
                int[] outEntry = stack[((stackPointer - radius) + stackSize) % stackSize];
                redOutSum -= outEntry[0];
                greenOutSum -= outEntry[1];
                blueOutSum -= outEntry[2];
                if (y == 0) {
                    edges[x] = Math.min(x + radiusPlusOne, maxX);
                }
                int nextPixel = pixels[rowStart + edges[x]];
                outEntry[0] = (nextPixel & 16711680) >> 16;
                outEntry[1] = (nextPixel & 65280) >> 8;
                outEntry[2] = nextPixel & 255;
                redInSum += outEntry[0];
                greenInSum += outEntry[1];
                blueInSum += outEntry[2];
                redSum = redBase + redInSum;
                greenSum = greenBase + greenInSum;
                blueSum = blueBase + blueInSum;
                // After advancing, the new centre entry moves from the in side to the out side,
                // because from the next step on it loses weight.
                stackPointer = (stackPointer + 1) % stackSize;
                int[] inEntry = stack[stackPointer % stackSize];
                redOutSum += inEntry[0];
                greenOutSum += inEntry[1];
                blueOutSum += inEntry[2];
                redInSum -= inEntry[0];
                greenInSum -= inEntry[1];
                blueInSum -= inEntry[2];
                index++;
            }
            rowStart += width;
        }
        // The vertical pass reads the horizontally blurred channel arrays, so the result is the
        // combined two-dimensional blur.
        for (int x = 0; x < width; x++) {
            int offset = -radius;
            int readOffset = offset * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            while (offset <= radius) {
                // Negative offsets clamp to the top row.
                int sampleIndex = Math.max(0, readOffset) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[sampleIndex];
                entry[1] = greens[sampleIndex];
                entry[2] = blues[sampleIndex];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[sampleIndex] * weight;
                greenSum += greens[sampleIndex] * weight;
                blueSum += blues[sampleIndex] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // readOffset stops advancing once offset reaches maxY, so when radius exceeds the
                // image height the remaining samples repeat the bottom row.
                if (offset < maxY) {
                    readOffset += width;
                }
                offset++;
            }
            int stackPointer = radius;
            int outIndex = x;
            for (int y = 0; y < height; y++) {
                // Alpha is forced to 0xFF, so any transparency in the source is lost.
                pixels[outIndex] = (-16777216) | (divideTable[redSum] << 16) | (divideTable[greenSum] << 8) | divideTable[blueSum];
                int redBase = redSum - redOutSum;
                int greenBase = greenSum - greenOutSum;
                int blueBase = blueSum - blueOutSum;
                int[] outEntry = stack[((stackPointer - radius) + stackSize) % stackSize];
                redOutSum -= outEntry[0];
                greenOutSum -= outEntry[1];
                blueOutSum -= outEntry[2];
                if (x == 0) {
                    edges[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                int sourceIndex = edges[y] + x;
                outEntry[0] = reds[sourceIndex];
                outEntry[1] = greens[sourceIndex];
                outEntry[2] = blues[sourceIndex];
                redInSum += outEntry[0];
                greenInSum += outEntry[1];
                blueInSum += outEntry[2];
                redSum = redBase + redInSum;
                greenSum = greenBase + greenInSum;
                blueSum = blueBase + blueInSum;
                stackPointer = (stackPointer + 1) % stackSize;
                int[] inEntry = stack[stackPointer];
                redOutSum += inEntry[0];
                greenOutSum += inEntry[1];
                blueOutSum += inEntry[2];
                redInSum -= inEntry[0];
                greenInSum -= inEntry[1];
                blueInSum -= inEntry[2];
                outIndex += width;
            }
        }
        // Writing back needs a mutable bitmap; Android's setPixels throws IllegalStateException
        // otherwise.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Modifies the given bitmap itself and returns nothing, so a caller that needs the original
     * must copy it first.
     */
    public static final void blur(Bitmap bitmap, int radius) {
        blurPixels(bitmap, radius);
    }
}
