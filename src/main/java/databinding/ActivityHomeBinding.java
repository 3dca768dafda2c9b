// View binding of layout/activity_home.xml, written the way the view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.seltaria.easyrecipes.R;

/**
 * Looks up the home layout's views once, right after inflation, and keeps them in fields so
 * callers need no repeated findViewById. It holds no listeners or state of its own.
 */
public final class ActivityHomeBinding {
  /**
   * The inflated DrawerLayout, which getRoot returns for setContentView.
   */
  private final DrawerLayout rootView;
  public final Toolbar toolbar;
  public final AppBarLayout appBarLayout;
  public final FrameLayout toolbarLayout;
  public final ConstraintLayout contentLayout;
  public final FrameLayout fragmentContainer;
  public final BottomNavigationView bottomNavigation;
  public final MaterialDrawerSliderView slider;

  /**
   * Private, so instances come only from inflate. Each id is searched in the whole tree under the
   * root, and an id missing from the layout leaves its field null.
   */
  private ActivityHomeBinding(DrawerLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.appBarLayout = rootView.findViewById(R.id.app_bar_layout);
    this.toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
    this.contentLayout = rootView.findViewById(R.id.content_layout);
    this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
    this.bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
    this.slider = rootView.findViewById(R.id.slider);
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attachToRoot false, so the root is attached nowhere and its own
   * layout_ attributes wait for a parent. The cast throws ClassCastException if the layout's root
   * is not a DrawerLayout.
   */
  public static ActivityHomeBinding inflate(LayoutInflater inflater) {
    return new ActivityHomeBinding((DrawerLayout) inflater.inflate(R.layout.activity_home, null, false));
  }
}
