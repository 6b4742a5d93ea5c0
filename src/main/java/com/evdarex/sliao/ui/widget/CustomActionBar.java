/*
 * Header bar view that inflates a fixed layout holding a back arrow, a title, a text menu and two
 * image buttons, and wires the back arrow to close the hosting activity. Callers pick a look
 * through the `setStyle` overloads, which set text, show image buttons and attach click listeners.
 * `init` must run before any setter, since the setters reach the child views it looks up.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.sliao.R;

public class CustomActionBar extends LinearLayout
{
    private ImageView headerBack;
    private ImageView headerImg;
    private ImageView headerImg2;
    private TextView headerTitle;
    private TextView headerMenuText;

    private View headView;

    private LayoutInflater mInflater;

    public CustomActionBar(Context context) {
        super(context);
        init(context);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        mInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        // `addView` then gives it this LinearLayout's default params.
        headView = mInflater.inflate(R.layout.app_widget_custom_actionbar, null);
        addView(headView);
        initView();
    }

    private void initView(){
        headerBack = (ImageView)headView.findViewById(R.id.header_back);
        headerImg = (ImageView)headView.findViewById(R.id.header_img);
        headerImg2 = (ImageView)headView.findViewById(R.id.header_img2);
        headerTitle = (TextView)headView.findViewById(R.id.header_title);
        headerMenuText = (TextView)headView.findViewById(R.id.header_menu);

        // The default back action casts the context to `Activity`. A view built with any other
        // context throws ClassCastException on click unless `setBackClickListener` replaces it.
        headerBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    public void setStyle(String title){
        if (title != null){
            headerTitle.setText(title);
        }
    }

    public void setStyle(String title, String menuText, OnClickListener onMenuListener){
        setStyle(title);
        if (menuText != null){
            headerMenuText.setText(menuText);
        }
        // The listener is set even when `menuText` is null, so passing a null listener clears any
        // earlier click handler.
        headerMenuText.setOnClickListener(onMenuListener);
    }

    public void setStyle(String menuText, OnClickListener onMenuListener){
        // This overload sets no title. It hides the back arrow and only fills the right-hand text
        // menu.
        headerBack.setVisibility(GONE);
        if (menuText != null){
            headerMenuText.setText(menuText);
        }
        headerMenuText.setOnClickListener(onMenuListener);
    }

    public void setStyle(String title, int imgRes, OnClickListener onMenuListener){
        setStyle(title);
        // The image button is made visible here. A later overload without images does not hide it
        // again.
        headerImg.setVisibility(VISIBLE);
        headerImg.setImageResource(imgRes);
        headerImg.setOnClickListener(onMenuListener);
    }

    public void setStyle(String title, int imgRes,int img2Res, OnClickListener menu1Listener,OnClickListener menu2Listener){
        setStyle(title);
        headerImg.setVisibility(VISIBLE);
        headerImg.setImageResource(imgRes);
        headerImg.setOnClickListener(menu1Listener);
        headerImg2.setVisibility(VISIBLE);
        headerImg2.setImageResource(img2Res);
        headerImg2.setOnClickListener(menu2Listener);
    }

    /**
     * Sets the title before hiding the arrow; a null title leaves the existing title text in
     * place.
     */
    public void setStyleNoBack(String title){
        setStyle(title);
        headerBack.setVisibility(GONE);
    }

    /**
     * The text menu on the right, for callers that restyle it.
     */
    public TextView getHeaderMenuText() {
        return headerMenuText;
    }

    /**
     * Replaces the back arrow's default action (finishing the activity).
     */
    public void setBackClickListener(OnClickListener listener) {
        headerBack.setOnClickListener(listener);
    }
}
