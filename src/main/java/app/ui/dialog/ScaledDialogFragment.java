/*
 * Base dialog fragment that sizes its window to a fraction of the screen width on a transparent
 * background. When the fragment manager refuses the show transaction, it retries once after 500
 * ms.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import util.UiHandler;

public class ScaledDialogFragment extends DialogFragment {

    @Override
    public final void onStart() {
        super.onStart();
        // Example: a 1080 px wide screen with the default 0.85 gives 918 px.
        float width = (float)getResources().getDisplayMetrics().widthPixels * getWidthRatio();
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The height follows the content.
        dialog.getWindow().setLayout((int)width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void show(final FragmentManager manager, final String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
            // State may already be saved; try once more a little later.
            UiHandler.postDelayed(500L, new Runnable() {
                @Override
                public final void run() {
                    try {
                        ScaledDialogFragment.super.show(manager, tag);
                    } catch (IllegalStateException ignored) {
                    }
                }
            });
        }
    }

    /**
     * Subclasses override this to change the width; BaseAdDialogFragment uses 0.93.
     */
    public float getWidthRatio() {
        return 0.85F;
    }
}
