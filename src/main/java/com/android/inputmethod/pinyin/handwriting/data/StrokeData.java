package com.android.inputmethod.pinyin.handwriting.data;

/**
 * The prestored gesture strokes that GestureShower animates. Each is one pen stroke in a 200 by
 * 200 box, the same shapes that the recognition library answers as gestures.
 */
public class StrokeData {
    public enum StrokeType { SPACE, TAB, BACKSPACE, ENTER, COPY, PASTE, CUT, UNDO, SELECTALL }

    // Points are at most this far apart along a stroke.
    private static final int STEP = 6;

    private static final short[][] mVertices = {
        { 20, 40, 20, 160, 180, 160, 180, 40 },          // SPACE: a cup
        { 30, 170, 30, 30, 170, 170, 170, 30 },          // TAB: an N
        { 180, 100, 20, 100, 60, 60 },                   // BACKSPACE: leftwards with a hook
        { 170, 30, 170, 150, 30, 150 },                  // ENTER: down, then left
        arc(45, 315),                                    // COPY: a C
        { 20, 170, 100, 30, 180, 170 },                  // PASTE: a caret
        { 170, 170, 30, 30, 30, 170, 170, 30 },          // CUT: an hourglass
        arc(135, -135),                                  // UNDO: a reversed C
        arc(90, 450),                                    // SELECTALL: a circle
    };

    /**
     * Vertices every 15 degrees on the circle of radius 80 around (100, 100), y pointing down.
     */
    private static short[] arc(int from, int to) {
        int count = Math.abs(to - from) / 15 + 1;
        short[] points = new short[count * 2];
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(from + Integer.signum(to - from) * 15 * i);
            points[2 * i] = (short) Math.round(100 + 80 * Math.cos(angle));
            points[2 * i + 1] = (short) Math.round(100 - 80 * Math.sin(angle));
        }
        return points;
    }

    /**
     * The stroke as x,y pairs: the pen lifts at (-1,0) and the data ends with (-1,-1).
     */
    public static short[] getPrestoredStroke(StrokeType type) {
        short[] vertices = mVertices[type.ordinal()];
        short[] buffer = new short[4096];
        int n = 0;
        buffer[n++] = vertices[0];
        buffer[n++] = vertices[1];
        for (int i = 2; i < vertices.length; i += 2) {
            int dx = vertices[i] - vertices[i - 2];
            int dy = vertices[i + 1] - vertices[i - 1];
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / STEP));
            for (int s = 1; s <= steps; s++) {
                buffer[n++] = (short) (vertices[i - 2] + dx * s / steps);
                buffer[n++] = (short) (vertices[i - 1] + dy * s / steps);
            }
        }
        buffer[n++] = -1;
        buffer[n++] = 0;
        buffer[n++] = -1;
        buffer[n++] = -1;
        short[] stroke = new short[n];
        System.arraycopy(buffer, 0, stroke, 0, n);
        return stroke;
    }
}
