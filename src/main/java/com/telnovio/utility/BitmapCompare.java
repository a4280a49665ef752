/*
 * Swaps a view's background between the black and red x-button drawables. It chooses red only when
 * the view's current bitmap is the very object held by the black drawable.
 */
package com.telnovio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telnovio.voicemail.R;

public class BitmapCompare {

    /**
     * Toggles the view background between the black and red x button.
     * @return true if the view was black and is now red
     */
    public static boolean bitCompare(Context con, View view){

    	Drawable drawable = view.getBackground();
    	// The background must be a non-null BitmapDrawable; anything else throws here.
    	Bitmap img_x = ((BitmapDrawable)drawable).getBitmap();
    	Drawable drawable_blak = con.getResources().getDrawable(R.drawable.x_button_black);
    	Bitmap img_x_blck = ((BitmapDrawable)drawable_blak).getBitmap();
    	
    	int blnDataMatchFlag = 0;

        // == tests object identity, not pixels: an identical-looking copy of the black image
        // counts as not black, so the view is set to black and false is returned.
        if(img_x == img_x_blck){
            blnDataMatchFlag = 0;
        }else{
            blnDataMatchFlag = 1;
        }


        switch(blnDataMatchFlag){

            case 1:

                view.setBackgroundResource(R.drawable.x_button_black);
                return false;

            case 0:
                view.setBackgroundResource(R.drawable.x_button_red);
                return true;

        }

        return false;
    }
}
