/*
 * Click listener for the control screen's delete button; onClick takes no action.
 */
package com.garrovex.cast;

import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
