// Stand-in written for this project: replaces TakePhoto's TImage with the members the app calls.
package com.jph.takephoto.model;

/** A picked picture: the path of the file written for it. */
public class TImage {

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
