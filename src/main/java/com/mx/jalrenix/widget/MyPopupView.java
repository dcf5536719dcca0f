/*
 * Full-screen prompt with a title and two text buttons, shown over the anchor's window as soon as
 * it is constructed. It closes through dismiss only after one of its buttons has been clicked:
 * each listener given to setLeftClickListener or setRightClickListener is wrapped so that the
 * click first sets isBtnClick and then runs the listener. Touches on the content and back key
 * events that reach the content view are swallowed, so tapping around the buttons does nothing.
 */
package com.mx.jalrenix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.jalrenix.R;

public class MyPopupView extends PopupWindow{
    private TextView btnLeft;
    private TextView btnRight;
    private LinearLayout root;
    /**
     * The anchor only gives the window to show over; the popup is centred with no offset. Because
     * showing happens at the end of this constructor, button listeners are attached while the
     * popup is already on screen.
     */
    public MyPopupView(Context context, View anchor,
                       String title, String text1, String text2) {
        super(context);
        final  View view=LayoutInflater.from(context).inflate(R.layout.my_popup_layout,null);

        root=(LinearLayout)view.findViewById(R.id.popup_root_id);

        TextView textTitle=(TextView)view.findViewById(R.id.p_title);
        textTitle.setText(title);
        btnLeft=(TextView)view.findViewById(R.id.p_btn_left);
        btnLeft.setText(text1);
        btnRight=(TextView)view.findViewById(R.id.p_btn_right);
        btnRight.setText(text2);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so that key events, including back, go to the popup's window.
        this.setFocusable(true);
        this.setOutsideTouchable(false);

        // A fully transparent background drawable, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popwin_anim_style);
        // The back key is consumed here if it reaches the content view; dismiss below keeps the
        // popup open when the popup's window takes it first.
        view.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });

        // Consumes every touch on the content, so taps that miss the buttons have no effect.
        view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * The popup's own window turns the back key into dismiss before the content view sees it, so
     * dismiss closes the popup only from a button's listener.
     */
    private boolean isBtnClick;

    @Override
    public void dismiss() {
        // isBtnClick is never reset, so after any button click every later dismiss call closes the
        // popup, whatever calls it.
        if (isBtnClick) {
            super.dismiss();
        }
    }

    /**
     * Until this is called the button has no listener, and clicking it neither runs code nor makes
     * dismiss work.
     */
    public void setLeftClickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(btnClick(listener));
    }
    public void setRightClickListener(View.OnClickListener listener){
        btnRight.setOnClickListener(btnClick(listener));
    }

    /**
     * The flag is set before listener runs, so a dismiss called inside listener closes the popup;
     * listener must not be null or the click throws.
     */
    private View.OnClickListener btnClick(final View.OnClickListener listener){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBtnClick = true;
                listener.onClick(v);
            }
        };
    }
}
