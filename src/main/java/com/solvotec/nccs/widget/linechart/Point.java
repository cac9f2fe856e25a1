/*
 * Holds a float x and y. compareTo orders by x alone through Float.compare, so two points with
 * equal x compare as 0 whatever their y.
 */
package com.solvotec.nccs.widget.linechart;

/**
 * A chart point in view pixels; points sort by x.
 */
public class Point implements Comparable<Point> {

    private float xAxis;
    private float yAxis;

    public float getxAxis() {
        return xAxis;
    }

    public void setxAxis(float xAxis) {
        this.xAxis = xAxis;
    }

    public float getyAxis() {
        return yAxis;
    }

    public void setyAxis(float yAxis) {
        this.yAxis = yAxis;
    }

    @Override
    public int compareTo(Point another) {
        return Float.compare(xAxis, another.xAxis);
    }
}
