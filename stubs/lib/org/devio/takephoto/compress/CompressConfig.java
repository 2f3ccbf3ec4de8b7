// Stand-in for the TakePhoto library (not served by the registry): only what this app calls; the limits a photo is compressed to.
package org.devio.takephoto.compress;

public class CompressConfig {

    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    /**
     * 100 KB and 1200 px on the longer side.
     */
    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }

    /**
     * Bytes.
     */
    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
