// View binding of layout/view_footer.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import com.seltaria.easyrecipes.R;

/**
 * Keeps the footer's two buttons, looked up once when inflated, so callers can set what each one
 * opens.
 */
public final class ViewFooterBinding {
  private final LinearLayout rootView;
  public final Button telegramButton;
  public final Button whatsappButton;

  /**
   * An id missing from the layout leaves its field null.
   */
  private ViewFooterBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.telegramButton = rootView.findViewById(R.id.telegram_button);
    this.whatsappButton = rootView.findViewById(R.id.whatsapp_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflated with no parent, so the caller must add getRoot to a container; the cast throws if the
   * layout's root is not a LinearLayout.
   */
  public static ViewFooterBinding inflate(LayoutInflater inflater) {
    return new ViewFooterBinding((LinearLayout) inflater.inflate(R.layout.view_footer, null, false));
  }
}
