package app.transfer;

import android.view.View;
import android.widget.TextView;

import com.velvovan.lantransfer.PhoneMoveActivity;

/**
 * Click handler for a category row. It either opens a directory picker or turns the category on
 * and off.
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
        // A row that has a path opens the picker instead of toggling. The callback is set before
        // the picker opens so that the result goes to the new loader.
        if (this.hasFake && this.path != null) {
            this.activity.pickResultCallback = new PhoneMoveLoader(this.activity, 2);
            this.activity.filePicker.pickDirectory(new String[]{this.path});
        } else if (this.withToggle) {
            // Flip the selection and dim the label when unchecked
            Cat cat = this.cat;
            cat.checked = !cat.checked;
            this.label.setAlpha(cat.checked ? 1.0f : 0.15f);
            // Refreshes after the flip so that the view reads the new checked value.
            this.activity.refresh();
        }
    }
}
