/*
 * Hosts a ScribbleView drawing area with three tool buttons: pen, eraser and clear. Clicks change
 * the view's mode and highlight the active tool through selectTool. The pen stroke width is 5 both
 * at start and when the pen is picked again.
 */
package com.TalviMex.android.BetterThink.test_platform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener {
    ScribbleView scribbleView;
    ImageButton strokeButton, deleteButton, clearButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tcy_scribble_pad, container, false);
        scribbleView = (ScribbleView) rootView.findViewById(R.id.scribble_view);
        clearButton = (ImageButton) rootView.findViewById(R.id.clear_screen);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete_scribble);
        strokeButton = (ImageButton) rootView.findViewById(R.id.stroke_width);

        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);

        // Starts in pen mode with width 5, and the pen button is highlighted to match.
        scribbleView.setStroke(5.0F);
        scribbleView.requestFocus();
        selectTool(0);

        return rootView;
    }
    /**
     * Highlights the button at index type (0 pen, 1 eraser, 2 clear) and greys the others. Clear
     * never stays highlighted, because its click selects 0. An index outside 0 to 2 greys all
     * three.
     */
    public void selectTool(int type) {
        ImageButton[] buttons = new ImageButton[3];
        buttons[0] = strokeButton;
        buttons[1] = deleteButton;
        buttons[2] = clearButton;
        for (int i = 0; i < buttons.length; i++) {
            if (i == type) {
                buttons[i].setBackgroundColor(Color.rgb(133, 133, 133));
            } else {
                buttons[i].setBackgroundColor(Color.rgb(81, 81, 81));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_screen:
                // After clearing the drawing, the pen button is highlighted.
                scribbleView.reset();
                selectTool(0);
                break;
            case R.id.delete_scribble:
                scribbleView.setEraseMode();
                selectTool(1);
                break;
            case R.id.stroke_width:
                // Highlights the pen and applies width 5 again, the same width set in
                // onCreateView.
                selectTool(0);
                scribbleView.setStroke(5.0F);
                break;
        }
    }
}
