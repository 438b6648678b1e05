/*
 * Converts a sound clip's per-frame gains into levels from 0 to 1, then into vertical line
 * segments for drawing its waveform, along with time ticks and an x-to-time mapping. setSoundClip
 * runs computeLevels, which ends in buildLines. buildLines downsamples the levels for the zoom
 * level and lays one centered line per pixel column. The lines stay empty until setViewport
 * supplies a positive width and height, and setViewport and setLevel rebuild them on every call.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import soundfile.SoundClip;

import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;
import util.FolderUtils;

public class SoundWaveData {
    private float offsetX, offsetY, scrollOffset;
    private int width;
    private int height;
    private float[] levels; // normalized gain per frame
    private float[] lines; // x0, y0, x1, y1 of every line
    private float[] visibleLines; // reused buffer for getVisibleLines
    private boolean isAac;

    private int level = 0;
    private SoundClip soundClip;

    public SoundWaveData(SoundClip soundClip) {
        setSoundClip(soundClip);
    }

    private void computeLevels() {
        int length = soundClip.getNumFrames();
        int[] gains = soundClip.getFrameGains();

        float[] smoothed = new float[length];
        int offset;

        // Smooths the gains with a three-frame average; the two end frames average only with their
        // single neighbour. With no frames, smoothed stays empty.
        if (length == 1) {
            smoothed[0] = gains[0];
        } else if (length == 2) {
            smoothed[0] = gains[0];
            smoothed[1] = gains[1];
        } else if (length > 2) {
            smoothed[0] = 0.5f * gains[0] + 0.5f * gains[1];
            for (int i = 1; i < length - 1; ++i)
                smoothed[i] = gains[i - 1] / 3.0f + gains[i] / 3.0f + gains[i + 1] / 3.0f;
            smoothed[length - 1] = 0.5f * gains[length - 2] + 0.5f * gains[length - 1];
        }

        // Starting at 1 keeps scale at 1 for quiet or empty clips; only peaks above 255 are shrunk
        // into the 256 histogram buckets, so a peak of 510 gives scale 0.5.
        float max = 1.0f;
        for (int i = 0; i < length; ++i) {
            if (smoothed[i] > max)
                max = smoothed[i];
        }
        float scale;
        if (max > 255.0f)
            scale = 255.0f / max;
        else
            scale = 1.0f;

        float maxSample = 0.0f;
        int minGain = 0;
        int[] count = new int[256];
        for (int i = 0; i < length; ++i) {
            offset = (int) (scale * smoothed[i]);
            if (offset < 0)
                offset = 0;
            else if (offset > 255)
                offset = 255;
            if (offset > maxSample)
                maxSample = offset;
            count[offset]++;
        }
        // lowest gain level, below which about 5% of the frames lie
        for (int sum = 0; minGain < 255 && sum < length / 20; minGain++) {
            // minGain ends one past the bucket that crosses the threshold: with 100 frames the
            // threshold is 5, and counts of 3 and 4 at levels 0 and 1 give minGain 2. With fewer
            // than 20 frames it stays 0.
            sum += count[minGain];
        }
        // highest gain level, ignoring about the loudest 1% of the frames
        for (int sum = 0; maxSample > 2.0f && sum < length / 100; maxSample -= 1.0f) {
            // With fewer than 100 frames nothing is trimmed, and the loop stops once maxSample
            // reaches 2.
            sum += count[(int) maxSample];
        }

        this.levels = new float[length];
        float scaleLower = minGain;
        // At least 1, so a clip of one level, such as silence, sits at the floor and draws flat.
        float scaleCount = Math.max(1.0f, maxSample - scaleLower);

        // Each level is the scaled gain's place within the trimmed range, clamped to 0..1 and
        // squared: a scaled gain of 130 with minGain 10 and maxSample 250 gives 0.5, stored as
        // 0.25.
        for (int i = 0; i < length; i++) {
            float sample = smoothed[i] * scale;
            sample = sample - scaleLower;
            float a = sample / scaleCount;
            if (a < 0) {
                a = 0;
            } else if (a > 1.0) {
                a = 1.0f;
            }
            levels[i] = (a * a);
        }

        buildLines();
    }


    /**
     * Stores x0, y0, x1, y1 for each downsampled level at x = offsetX + index, centered in the
     * height left below offsetY. Each line is 90% of that height times the level, but at least 1:
     * 100 pixels and level 0.5 give 45, running from 27.5 to 72.5 plus offsetY. With no levels the
     * previous lines are kept.
     */
    private void buildLines() {
        if (soundClip == null || width <= 0 || height <= 0) {
            this.lines = new float[0];
            return;
        }

        final float[] source = downsample();

        if (source == null) return;
        final int sourceLength = source.length;

        final float offsetY = this.offsetY;
        final float availableHeight = this.height - offsetY;

        this.lines = new float[sourceLength * 4];

        for (int i = 0; i < sourceLength; ++i) {
            float p = Math.max(1, source[i] * availableHeight * .9f);

            this.lines[4 * i + 0] = offsetX + i;
            this.lines[4 * i + 1] = (availableHeight - p) / 2.0f + offsetY;
            this.lines[4 * i + 2] = offsetX + i;
            this.lines[4 * i + 3] = (availableHeight + p) / 2.0f + offsetY;

        }
    }

    /**
     * At zoom factor 1 the levels are returned as they are; otherwise each run of factor levels
     * merges into one, and leftover frames at the end are dropped. The merge starts from 0 and
     * repeatedly halves the running value and adds half the next level, so for factor 2 and levels
     * a, b it gives 0.25a + 0.5b.
     */
    private float[] downsample() {
        if (levels == null || levels.length <= 0) {
            return null;
        }
        int simple = getZoomFactor();
        Log.e("SoundWaveData", "simple:" + simple);
        if (simple <= 1) {
            return levels;
        }

        int length = levels.length / simple;
        float[] downsampleValues = new float[length];
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < simple; ++j) {
                downsampleValues[i] = 0.5f * downsampleValues[i] + 0.5f * levels[simple * i + j];
            }
        }
        return downsampleValues;
    }

    public boolean canZoomOut() {
        return level > 0;
    }

    /**
     * Allowed below level 4, and only while the lines plus both offsets span at least twice the
     * width, because the next level halves the line count.
     */
    public boolean canZoomIn() {
        return level < 4 && getLineCount() + offsetX + scrollOffset >= 2 * width;
    }

    public float getDurationMillis() {
        // The clip length in milliseconds: the frame duration times the number of frames.
        return soundClip == null ? 1.0f :
                soundClip.getSamplesPerFrame() * 1000.0f / soundClip.getSampleRate() * soundClip.getNumFrames();
    }

    /**
     * x is taken as a fraction of the line count, so it maps across the whole clip;
     * getSampleOfPosition uses the same fraction to pick a frame.
     */
    public int getTimeOfPosition(float xPosition) {
        return (int) (getDurationMillis() * (xPosition / getLineCount())); // in Milliseconds
    }

    public int getSampleOfPosition(float xPosition) {
        return (int) (soundClip.getNumFrames() * (xPosition / getLineCount()));
    }

    public int getLevel() {
        return level;
    }

    /**
     * Levels 1 to 4 give factors 2, 4, 8 and 16.
     */
    public int getZoomFactor() {
        return (level > 0) ? 2 << (level - 1) : 1;
    }

    /**
     * start and end are line indices. The result is a shared buffer, reallocated only when the
     * size changes, so the next call overwrites it; copying stops at the end of lines.
     */
    public float[] getVisibleLines(int start, int end) {
        float[] proposedLines = this.lines;

        if (proposedLines.length == 0) {
            return proposedLines;
        }

        int length = Math.max(0, end - start) * 4;

        if (visibleLines == null || visibleLines.length != length) {
            visibleLines = new float[length];
        }
        final int offset = 4 * start;

        length = Math.min(this.lines.length - offset, length);
        if (length < 0) {
            length = 0;
        }

        System.arraycopy(this.lines, offset, visibleLines, 0, length);

        return visibleLines;
    }

    public int getLineCount() {
        return lines != null ? lines.length / 4 : 1;
    }

    /**
     * Milliseconds per drawn line: frame duration times zoom factor. At 1152 samples per frame and
     * 44100 Hz a frame lasts about 26.1 ms, so level 2 gives about 104.5 ms.
     */
    public float getScale() {
        return soundClip == null ? 1.0f :
                soundClip.getSamplesPerFrame() * 1000.0f / soundClip.getSampleRate() * getZoomFactor();
    }


    public static class TimePoint {
        float x;
        String label;
    }

    public SoundClip getSoundClip() {
        return soundClip;
    }

    /**
     * Tick spacing dt is in whole seconds: for non-AAC clips it is 2 at level 0, then 5, 10, 20
     * and 40; for AAC clips it is 4, then 10, 20, 40 and 80. The count includes the tick at 0, and
     * each x is the tick's time divided by getScale(): a 5 s tick at 52.2 ms per line sits about
     * 95.7 px past offsetX.
     */
    public List<TimePoint> getTimePoints() {
        if (soundClip == null) return new ArrayList<TimePoint>(0);
        final float durationMillis = getDurationMillis();
        final float scale = getScale();

        if (DebugConfig.DEBUG) {
            Log.e("WaveTrace", "getTimePoints path:" + soundClip.getPath());
            Log.e("WaveTrace", "getTimePoints type:" + soundClip.getFileType());
        }
        int dt = 2;
        if (isAac) {
            if (this.level == 0) {
                dt = 4;
            } else {
                dt = 5 * getZoomFactor();
            }
            if (DebugConfig.DEBUG) {
                Log.e("WaveTrace", "getTimePoints mLevel:" + this.level + " interval:" + dt);
            }
        } else {
            if (this.level != 0) {
                dt = 5 * getZoomFactor() / 2;
            }
        }
        int nPoints = (int) (durationMillis / 1000.0f / dt) + 1;

        List<TimePoint> values = new ArrayList<>(nPoints);
        for (int i = 0; i < nPoints; ++i) {
            int splitTime = dt * i * 1000;

            TimePoint point = new TimePoint();
            point.x = offsetX + splitTime / scale;
            point.label = formatTime(dt * i);
            values.add(point);
        }
        return values;
    }

    /**
     * offsetY comes before offsetX in the arguments. Returns whether the width changed.
     */
    public boolean setViewport(int width, int height, float offsetY, float offsetX, float scrollOffset) {
        int oldW = this.width;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scrollOffset = scrollOffset;

        this.buildLines();

        return oldW != width;
    }

    public void setLevel(int level) {
        this.level = level;
        this.buildLines();
    }

    /**
     * A null clip leaves the earlier levels and lines in place; AAC is judged only by the file
     * suffix, and it affects tick spacing.
     */
    public void setSoundClip(SoundClip soundClip) {
        this.soundClip = soundClip;
        if (soundClip != null) {
            String suffix = FolderUtils.getSuffix(soundClip.getPath(), false);
            isAac = "aac".equalsIgnoreCase(suffix);
            computeLevels();
            this.buildLines();
        }
    }

    /**
     * Turns whole seconds into m:ss: 75 gives 1:15, and 5 gives 0:05.
     */
    public String formatTime(int time) {
        int seconds = time % 60;

        return time / 60 + ":" +
                (seconds < 10 ? "0" + seconds : seconds);
    }

    public void zoomOut() {
        if (this.canZoomOut()) {
            setLevel(level - 1);
        }
    }

    public void zoomIn() {
        if (this.canZoomIn()) {
            setLevel(level + 1);
        }
    }
}
