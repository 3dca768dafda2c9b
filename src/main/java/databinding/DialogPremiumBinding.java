// View binding of layout/dialog_premium.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import com.seltaria.easyrecipes.R;

/**
 * Keeps the premium dialog's two choices and its two buttons, looked up once when inflated.
 * Whether the choices exclude each other is decided by the layout, not by this class.
 */
public final class DialogPremiumBinding {
  private final LinearLayout rootView;
  public final RadioButton purchaseOption;
  public final RadioButton rewardOption;
  public final Button cancelButton;
  public final Button okButton;

  /**
   * Each lookup covers the whole tree under the root, and an id missing from the layout gives a
   * null field.
   */
  private DialogPremiumBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.purchaseOption = rootView.findViewById(R.id.purchase_option);
    this.rewardOption = rootView.findViewById(R.id.reward_option);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
    this.okButton = rootView.findViewById(R.id.ok_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller places getRoot itself; the cast
   * throws ClassCastException if the root is not a LinearLayout.
   */
  public static DialogPremiumBinding inflate(LayoutInflater inflater) {
    return new DialogPremiumBinding((LinearLayout) inflater.inflate(R.layout.dialog_premium, null, false));
  }
}
