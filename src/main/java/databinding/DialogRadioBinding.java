// View binding of layout/dialog_radio.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.seltaria.easyrecipes.R;

/**
 * Keeps a three-choice dialog's title, radio group, options and buttons, looked up once when
 * inflated, so one layout can serve several questions by changing the title and option texts.
 */
public final class DialogRadioBinding {
  private final LinearLayout rootView;
  public final TextView titleText;
  /**
   * getCheckedRadioButtonId on this group gives the id of whichever option is checked, or -1 when
   * none is.
   */
  public final RadioGroup radioGroup;
  public final RadioButton firstOption;
  public final RadioButton secondOption;
  public final RadioButton thirdOption;
  public final Button cancelButton;
  public final Button okButton;

  /**
   * Searches the whole inflated tree for each id, and leaves a field null when its id is absent.
   */
  private DialogRadioBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.titleText = rootView.findViewById(R.id.title_text);
    this.radioGroup = rootView.findViewById(R.id.radio_group);
    this.firstOption = rootView.findViewById(R.id.first_option);
    this.secondOption = rootView.findViewById(R.id.second_option);
    this.thirdOption = rootView.findViewById(R.id.third_option);
    this.cancelButton = rootView.findViewById(R.id.cancel_button);
    this.okButton = rootView.findViewById(R.id.ok_button);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The returned tree is attached to nothing, so the caller must place getRoot; the cast fails if
   * the root is not a LinearLayout.
   */
  public static DialogRadioBinding inflate(LayoutInflater inflater) {
    return new DialogRadioBinding((LinearLayout) inflater.inflate(R.layout.dialog_radio, null, false));
  }
}
