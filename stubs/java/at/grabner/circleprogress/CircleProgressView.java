/*
 * Stand-in for CircleProgressView (at.grabner.circleprogress, com.github.jakob-grabner:Circle-Progress-View),
 * which is not served: a ring that shows a value of 0 to 100 as an arc with the value as text,
 * with the members the app calls (DiagnosticResultSheet, HomeFragment).
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float value;
    private boolean spinning;
    private boolean autoTextSize = true;
    private TextMode textMode = TextMode.PERCENT;
    private boolean unitVisible = true;
    private String shownText = "";

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rim.setStyle(Paint.Style.STROKE);
        rim.setColor(Color.LTGRAY);
        bar.setStyle(Paint.Style.STROKE);
        bar.setColor(Color.BLUE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Spins until a value is set. */
    public void spin() {
        spinning = true;
        invalidate();
    }

    /** The stand-in takes no touches: its value is never set by hand. */
    public void setSeekModeEnabled(boolean enabled) {
    }

    /** The bar's colours; the stand-in draws it in the first. */
    public void setBarColor(int... colors) {
        if (colors.length > 0) {
            bar.setColor(colors[0]);
        }
        invalidate();
    }

    public void setAutoTextSize(boolean auto) {
        autoTextSize = auto;
    }

    /** Shows the value (0 to 100); the stand-in shows it at once. */
    public void setValueAnimated(float value) {
        this.value = Math.max(0, Math.min(100, value));
        spinning = false;
        invalidate();
    }

    /** The text shown in TextMode.TEXT. */
    public void setText(String text) {
        shownText = text == null ? "" : text;
        invalidate();
    }

    public void setTextMode(TextMode mode) {
        textMode = mode;
        invalidate();
    }

    /** Whether the unit (%) follows the value. */
    public void setUnitVisible(boolean visible) {
        unitVisible = visible;
        invalidate();
    }

    /** What the ring's centre shows. */
    public String getShownText() {
        if (spinning) {
            return "";
        }
        switch (textMode) {
            case TEXT:
                return shownText;
            case VALUE:
                return String.valueOf(Math.round(value));
            default:
                return Math.round(value) + (unitVisible ? "%" : "");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        rim.setStrokeWidth(stroke);
        bar.setStrokeWidth(stroke);
        box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The text fits in the square inside the ring
        float room = (box.width() - stroke) * 0.7f;
        text.setTextSize(Math.min(autoTextSize ? box.height() / 4 : 48, room / 1.2f));
        text.setTextSize(text.getTextSize() * Math.min(1, room / Math.max(1, text.measureText(getShownText()))));
        canvas.drawArc(box, 0, 360, false, rim);
        canvas.drawArc(box, -90, spinning ? 90 : 3.6f * value, false, bar);
        if (!spinning) {
            canvas.drawText(getShownText(), box.centerX(), box.centerY() - (text.descent() + text.ascent()) / 2, text);
        }
    }
}
