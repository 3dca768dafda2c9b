// View binding of layout/dialog_notification.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import com.seltaria.easyrecipes.R;

/**
 * Keeps the notification dialog's two buttons, each looked up once right after inflation, so
 * callers can set their listeners directly.
 */
public final class DialogNotificationBinding {
  private final LinearLayout rootView;
  public final Button cancelButton;
  public final Button okButton;

  /**
   * Searches the whole inflated tree; a missing id leaves its field null.
   */
  private DialogNotificationBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
    this.okButton = rootView.findViewById(R.id.ok_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Nothing is attached, so the caller adds getRoot where it is shown; the cast throws if the root
   * element is not a LinearLayout.
   */
  public static DialogNotificationBinding inflate(LayoutInflater inflater) {
    return new DialogNotificationBinding((LinearLayout) inflater.inflate(R.layout.dialog_notification, null, false));
  }
}
