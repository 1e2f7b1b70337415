/*
 * Stand-in for the Facebook SDK's like button (sign-in and ads, not served): a "Like" label for
 * the object it is given, which can be coloured and aligned.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class LikeView extends TextView {
    public enum ObjectType {
        PAGE
    }

    public enum AuxiliaryViewPosition {
        BOTTOM
    }

    public enum HorizontalAlignment {
        CENTER
    }

    public LikeView(Context context) {
        super(context);
        setText("Like");
        setTextColor(Color.rgb(0x42, 0x67, 0xb2));
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        // Only the description is set; the SDK's view also loads the like state.
        setContentDescription("Like " + objectId);
    }

    /**
     * The stand-in shows no like count beside the label, so there is nothing to place.
     */
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setForegroundColor(int color) {
        setTextColor(color);
    }
}
