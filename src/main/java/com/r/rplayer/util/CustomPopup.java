/*
 * Builds a focusable PopupWindow from a layout resource with the size and animation style set on
 * its Builder. The popup dismisses on outside touch and measures its content at creation, so
 * getWidth and getHeight give the content's natural size before it is shown. Callers use
 * findViewById to reach the inflated views and showAtLocation to place the popup.
 */
package com.r.rplayer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopup{
    private PopupWindow popupWindow;
    private int width;
    private int height;
    private View contentView;
    /**
     * Collects the layout, size and animation before build. Unset ints stay 0, which means no
     * layout id and a zero size for the window.
     */
    public static class Builder{
        private int layoutResId;
        private Context context;
        private int popupWidth;
        private int popupHeight;
        private int animationStyle;
        public Builder(Context context){
            this.context = context;
        }

        public CustomPopup build(){
            return new CustomPopup(this);
        }
        public Builder setAnimationStyle(int animationStyle){
            this.animationStyle = animationStyle;
            return this;
        }
        public Builder setLayoutResId(int layoutResId){
            this.layoutResId = layoutResId;
            return this;
        }
        public Builder setHeight(int dimen){
            this.popupHeight = dimen;
            return this;
        }
        public Builder setWidth(int dimen){
            this.popupWidth = dimen;
            return this;
        }
    }

    /**
     * The builder's context must be an Activity, because the cast on the next line throws
     * otherwise.
     */
    public CustomPopup(final  Builder builder){

        contentView = LayoutInflater.from(builder.context).inflate(builder.layoutResId, null);
        ((Activity) builder.context).getWindow();
        // Width and height are passed straight to PopupWindow, so they can be exact pixels or the
        // layout constants.
        popupWindow = new PopupWindow(contentView, builder.popupWidth, builder.popupHeight);
        // With the transparent background drawable, a touch outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(builder.animationStyle);
        // Measured with unspecified limits, so the stored size is the content's natural size and
        // not the window size given above.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = popupWindow.getContentView().getMeasuredWidth();
        height = popupWindow.getContentView().getMeasuredHeight();
    }

    public void dismiss() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Looks up views in the inflated content, with the return type inferred from the caller.
     */
    public <T extends View> T findViewById(int id){
        if(popupWindow == null)
            return null;
        return contentView.findViewById(id);
    }
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns this so a caller can chain further calls after showing.
     */
    public CustomPopup showAtLocation(View parent,int gravity,int x,int y){
        if(popupWindow != null){
            popupWindow.showAtLocation(parent,gravity,x,y);
        }
        return this;
    }
}
