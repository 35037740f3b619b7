/*
 * Wraps a Dialog showing a spinning icon with message and percent texts inflated from
 * loading_view. Text set before show is kept in fields and copied into the views when the dialog
 * is built. setMessage also updates the view once it exists. Each show builds a fresh dialog, and
 * hide dismisses it and clears the reference, so a second hide does nothing. Keys go to
 * LoadingKeyListener, which reaches MainActivity through the activity field set in createDialog.
 */
package com.example.lanmeiiptv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog {
	MainActivity activity;
	private Context context;		
	private Dialog dialog;
	private TextView percentView, messageView, subPercentView;
	private String message;
	private String percent;
	private String subPercent;
	public LoadingDialog(Context ctx) {
		this.context = ctx;
	}
	
	private Dialog createDialog(Context context) {  
		// The context given to the constructor must be a MainActivity; any other context throws
		// ClassCastException when show runs.
		activity = (MainActivity) context;
        View v = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        FrameLayout layout = (FrameLayout) v.findViewById(R.id.loading_layout);
        ImageView imageview = (ImageView) v.findViewById(R.id.loading_icon); 
        percentView = (TextView) v.findViewById(R.id.loading_percent_text);                 
        messageView = (TextView) v.findViewById(R.id.loading_text);                 
        subPercentView = (TextView) v.findViewById(R.id.loading_percent_text2);  
        
        percentView.setText(percent);
        messageView.setText(message);
        subPercentView.setText(subPercent);
        
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation); 

        imageview.startAnimation(animation);
        
        dialog =  new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true);
        // Only the loading_layout view found inside the inflated layout becomes the dialog
        // content.
        dialog.setContentView(layout);
        dialog.setOnKeyListener(keyListener);
        return dialog;             
    }
	
	/**
	 * The field initialiser runs when the instance is built, so the listener is ready before any
	 * show call.
	 */
	private DialogInterface.OnKeyListener keyListener = new LoadingKeyListener(this);
	
	public void hide() {
        if (dialog != null) {
        	dialog.dismiss();
        	dialog = null;
        }
	}
		
	public void show(int type) {
		// Each call inflates a new layout and new text views, which replace the ones held in the
		// fields.
		this.dialog = createDialog(context);
	    this.dialog.show();	   
	}
	   
	public void setMessage(String msg) {
		this.message = msg;	
		if(messageView != null)
	        messageView.setText(this.message);
	}
}
