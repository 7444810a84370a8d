// Stand-in written for this project: replaces TakePhoto's TResult with the members the app calls.
package com.jph.takephoto.model;

/** The outcome handed to TakeResultListener.takeSuccess. */
public class TResult {

    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
