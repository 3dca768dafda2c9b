// View binding of layout/dialog_font_scale.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.seltaria.easyrecipes.R;

/**
 * Keeps the font-scale dialog's seek bar and its two buttons, each looked up once when the layout
 * is inflated.
 */
public final class DialogFontScaleBinding {
  private final LinearLayout rootView;
  public final SeekBar seekBar;
  public final Button cancelButton;
  public final Button okButton;

  /**
   * An id that is not found in the inflated tree leaves that field null.
   */
  private DialogFontScaleBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.seekBar = rootView.findViewById(R.id.seek_bar);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
    this.okButton = rootView.findViewById(R.id.ok_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflated with no parent, so the caller must place getRoot into a window or parent itself; the
   * cast fails if the layout's root is not a LinearLayout.
   */
  public static DialogFontScaleBinding inflate(LayoutInflater inflater) {
    return new DialogFontScaleBinding((LinearLayout) inflater.inflate(R.layout.dialog_font_scale, null, false));
  }
}
