/*
 * One straight segment of an arrow path, from (curX, curY) to (moveX, moveY), in drawing
 * coordinates.
 */
package com.synotor.sdk.inner.views.spotlight.arrow;

public class ArrowPointPojo {

    private float curX;
    private float curY;
    private float moveX;
    private float moveY;

    protected ArrowPointPojo(float curX, float curY, float moveX, float moveY) {
        this.curX = curX;
        this.curY = curY;
        this.moveX = moveX;
        this.moveY = moveY;
    }

    public float getCurX() {
        return curX;
    }

    /**
     * These setters exist because ArrowPointDrawable snaps a nearly vertical first segment so both
     * ends share one x after construction.
     */
    public void setCurX(float curX) {
        this.curX = curX;
    }

    public float getCurY() {
        return curY;
    }

    public void setCurY(float curY) {
        this.curY = curY;
    }

    public float getMoveX() {
        return moveX;
    }

    public void setMoveX(float moveX) {
        this.moveX = moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }
}
