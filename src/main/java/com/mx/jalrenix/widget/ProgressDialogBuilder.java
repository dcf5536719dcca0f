/*
 * Loading dialog in the loading_dialog style that inflates a new content view each time it is
 * shown. A message picks a layout with a spinning image and a text line, no message picks one with
 * only the spinner, and the three-argument show uses a text-only layout and makes the dialog
 * cancelable. The text view from the last layout that had one is kept, so updateMsg can change the
 * message while the dialog stays open. The overrides at the end only call through to Dialog.
 */
package com.mx.jalrenix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.jalrenix.R;
import com.mx.jalrenix.util.StringUtil;

public class ProgressDialogBuilder extends Dialog {
    private TextView text;

    public ProgressDialogBuilder(Context context, int theme) {
        super(context, R.style.loading_dialog);
    }
    /**
     * A message that StringUtil treats as empty gives the spinner-only layout; any other message
     * gives the layout with text.
     */
    public void show(Context context,String msg){
        if(!StringUtil.isStringEmpty(msg)){
            show1(context,msg);
        }else{
            show2(context);
        }
    }
    /**
     * Same choice for a string resource id, where 0 means no message.
     */
    public void show(Context context,int msg){
        if(msg!=0){
            show1(context,msg);
        }else{
            show2(context);
        }
    }
    /**
     * The content view is replaced before show, so calling this while the dialog is already open
     * swaps in the new layout and message.
     */
    private void show1(Context context,String msg){
        View view=LayoutInflater.from(context).inflate(
                R.layout.loading_layout,null,false);
        ImageView img=(ImageView)view.findViewById(R.id.load_img);
        text=(TextView)view.findViewById(R.id.load_text);
        Animation hyperspaceJumpAnimation =
                AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        text.setText(msg);
        setContentView(view);
        this.show();
    }
    /**
     * Resource-id variant of the layout with image and text; setText resolves the id to its
     * string.
     */
    private void show1(Context context,int msg){
        View view=LayoutInflater.from(context).inflate(
                R.layout.loading_layout,null,false);
        ImageView img=(ImageView)view.findViewById(R.id.load_img);
        text=(TextView)view.findViewById(R.id.load_text);
        Animation hyperspaceJumpAnimation =
                AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        text.setText(msg);
        setContentView(view);
        this.show();
    }
    /**
     * This layout has no text view, and text keeps whatever an earlier show assigned.
     */
    private void show2(Context context){
        View view=LayoutInflater.from(context).inflate(
                R.layout.loading_layout_3,null,false);
        ImageView img=(ImageView)view.findViewById(R.id.load_img);
        Animation hyperspaceJumpAnimation =
                AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        img.startAnimation(hyperspaceJumpAnimation);
        setContentView(view);
        this.show();
    }

    /**
     * The dialog is made cancelable here, and that stays in force for later shows because no other
     * method sets it back.
     */
    public void show(Context context,String msg,boolean outCancel){
        View view=LayoutInflater.from(context).inflate(
                R.layout.loading_layout_2,null,false);
        text=(TextView)view.findViewById(R.id.load_text);
        text.setText(msg);
        this.setCancelable(true);
        setContentView(view);
        this.show();
    }
    /**
     * Does nothing for an empty message, or before any show has inflated a text view; otherwise it
     * changes the text in place.
     */
    public void updateMsg(String msg){
        if(!StringUtil.isStringEmpty(msg)&&text!=null){
            text.setText(msg);
        }
    }
    /**
     * Resource-id variant; an id of 0 is ignored.
     */
    public void updateMsg(int msg){
        if(msg!=0&&text!=null){
            text.setText(msg);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
}
