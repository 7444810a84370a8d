// Stand-in written for this project: replaces RangeSeekBar's thumb class with the member the app reads (progress).
package com.jaygoo.widget;

/** One thumb of a RangeSeekBar: its value within the bar's range. */
public class SeekBar {

    float progress;

    public float getProgress() {
        return progress;
    }
}
