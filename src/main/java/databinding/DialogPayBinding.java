// View binding of layout/dialog_pay.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seltaria.easyrecipes.R;

/**
 * Keeps the pay dialog's message text and its two buttons, looked up once when inflated, so
 * callers can fill in the message and set the button actions.
 */
public final class DialogPayBinding {
  private final LinearLayout rootView;
  public final TextView messageText;
  public final Button cancelButton;
  public final Button okButton;

  /**
   * Each field is found anywhere under the root, and stays null when the layout lacks that id.
   */
  private DialogPayBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.messageText = rootView.findViewById(R.id.message_text);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
    this.okButton = rootView.findViewById(R.id.ok_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Returns an unattached view tree; the caller must add getRoot to a window or parent, and the
   * cast fails if the layout's root is not a LinearLayout.
   */
  public static DialogPayBinding inflate(LayoutInflater inflater) {
    return new DialogPayBinding((LinearLayout) inflater.inflate(R.layout.dialog_pay, null, false));
  }
}
