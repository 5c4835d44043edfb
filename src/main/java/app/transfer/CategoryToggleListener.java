package app.transfer;

import android.view.View;
import android.widget.TextView;

import com.velvovan.lantransfer.PhoneMoveActivity;

/**
 * Click handler for a category row. It either asks for the row's missing permission or turns the
 * category on and off.
 */
public final class CategoryToggleListener implements View.OnClickListener {
    public final boolean hasFake;
    public final String path;
    public final PhoneMoveActivity activity;
    public final boolean withToggle;
    public final Cat cat;
    public final TextView label;

    public CategoryToggleListener(boolean z, String str, PhoneMoveActivity phoneMoveActivity, boolean z2, Cat cat, TextView textView) {
        this.hasFake = z;
        this.path = str;
        this.activity = phoneMoveActivity;
        this.withToggle = z2;
        this.cat = cat;
        this.label = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A denied row (path holds its permission) asks for it instead of toggling. The loader is
        // set before the request opens so that the result goes to it.
        if (this.hasFake && this.path != null) {
            this.activity.pendingLoader = new PhoneMoveLoader(this.activity, 2);
            this.activity.categoryPermissionLauncher.launch(new String[]{this.path});
        } else if (this.withToggle) {
            // Flip the selection and dim the label when unchecked
            Cat cat = this.cat;
            cat.checked = !cat.checked;
            this.label.setAlpha(cat.checked ? 1.0f : 0.15f);
            // Refreshes after the flip so that the view reads the new checked value.
            this.activity.updateSummary();
        }
    }
}
