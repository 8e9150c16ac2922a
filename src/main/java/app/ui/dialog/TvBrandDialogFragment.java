/*
 * First dialog of the ad chain: a single-choice list of five TV brands shown above the next
 * button.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.garrovex.cast.R;

public class TvBrandDialogFragment extends BaseAdDialogFragment {

    public View selectedBrandView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_lg).setOnClickListener(this);
        view.findViewById(R.id.tv_mi).setOnClickListener(this);
        view.findViewById(R.id.tv_tcl).setOnClickListener(this);
        view.findViewById(R.id.tv_other).setOnClickListener(this);
        view.findViewById(R.id.tv_samsung).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_lg:
            case R.id.tv_mi:
            case R.id.tv_other:
            case R.id.tv_samsung:
            case R.id.tv_tcl:
                // Tapping the selected brand again returns early, so it is neither deselected nor
                // passed to super.onClick; tapping any other brand replaces the previous
                // selection.
                if (selectedBrandView == view) {
                    return;
                }
                if(selectedBrandView!=null)selectedBrandView.setSelected(false);
                view.setSelected(true);
                selectedBrandView = view;
                break;
        }
        // Every id reaches super.onClick, which acts only on the next button.
        super.onClick(view);
    }

    @Override
    public final int getDialogType() {
        return 1;
    }
}
