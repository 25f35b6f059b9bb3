/*
 * Keeps each touch gesture as a Stroke, a Path paired with the mode active when it was drawn, and
 * repaints the whole list on every draw. onTouch starts a new path on ACTION_DOWN, extends it on
 * move and up, and stores it at strokeIndex, so one gesture overwrites its own entry many times.
 * Erasing paints white strokes over earlier ones rather than removing them. reset empties the list
 * and restarts the index.
 */
package com.TalviMex.android.BetterThink.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.util.ArrayList;

public class ScribbleView extends View implements View.OnTouchListener {

    enum DrawMode {
        DRAW, ERASE
    }

    Paint strokePaint;
    Paint eraserPaint;
    DrawMode mode;
    Stroke currentStroke;
    Path path;
    ArrayList<Stroke> strokes;
    /**
     * Index of the gesture in progress; -1 means none yet, so the first ACTION_DOWN brings it to
     * 0.
     */
    int strokeIndex = -1;
    /**
     * Passed straight to Paint.setStrokeWidth, so it is in the canvas's pixel units.
     */
    float strokeWidth = 5;


    class Stroke {
        Path path;
        DrawMode mode;
    }

    public ScribbleView(Context context) {
        super(context);
        initialize(this.strokeWidth);
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(this.strokeWidth);
    }

    public ScribbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(this.strokeWidth);
    }

    /**
     * With the index back at -1, the next gesture is stored in slot 0 of the emptied list; the
     * mode also returns to DRAW.
     */
    public void reset() {
        strokeIndex = -1;
        invalidate();
        strokes.clear();
        path = new Path();
        mode = DrawMode.DRAW;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initialize(float strokeWidth) {
        strokes = new ArrayList<Stroke>();
        path = new Path();
        strokes.clear();
        // setLayerType first appeared in API 11, so the call is skipped below that level.
        if (CommonUtil.getSdkVersion() >= 11) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        setStroke(strokeWidth);
    }

    public void setEraseMode() {
        mode = DrawMode.ERASE;
        this.invalidate();
    }

    /**
     * True only while in ERASE mode.
     */
    public boolean getDeleteEnabled(){
        return this.mode == DrawMode.ERASE ? true : false;
    }

    public float getStrokeWidth(){
        return this.strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {

        //draw stuff
        for (Stroke stroke : strokes) {
            // Strokes are drawn in list order, so a later erase stroke covers earlier ink where it
            // passes. Every ink stroke shares the one strokePaint, so a width change applies to
            // all of them on the next redraw.
            canvas.drawPath(stroke.path, stroke.mode == DrawMode.ERASE ? eraserPaint : strokePaint);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                strokeIndex++;
                currentStroke = new Stroke();
                path = new Path();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // ACTION_UP adds the lift point as the last segment, the same as a move.
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }

        currentStroke.mode = mode;
        currentStroke.path = path;

        // Replace the stroke at the current index, or append it when the index is past the end
        try {
            // Example: the first ACTION_DOWN makes the index 0 on an empty list, get throws
            // IndexOutOfBoundsException and the stroke is appended. Each later event of that
            // gesture finds slot 0 filled and sets it again with the same Stroke object.
            if (strokes.get(strokeIndex) != null) {
                strokes.set(strokeIndex, currentStroke);
            } else {
                strokes.add(currentStroke);
            }
        } catch (Exception e) {
            strokes.add(currentStroke);
        }
        invalidate();

        return true;
    }

    public void setContext(Context context) {

    }

    /**
     * Rebuilds both paints and puts the view back in DRAW mode, so calling this while erasing ends
     * erase mode. Ink is black and round-capped, with corners rounded by a radius of 10; the white
     * eraser is always 50 wide, whatever the argument.
     */
    public void setStroke(float widhtInDips) {

        this.strokeWidth = widhtInDips;

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setPathEffect(new CornerPathEffect(10));
        strokePaint.setAntiAlias(true);

        eraserPaint = new Paint();
        eraserPaint.setColor(Color.WHITE);
        eraserPaint.setStrokeWidth(50);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAntiAlias(true);

        mode = DrawMode.DRAW;

    }

};
