/*
 * Builds a four-entry menu, keeps one entry highlighted and reports each selection to an
 * OnMenuItemClick listener. onCreateView maps positions 0 to 3 to a view and a count, adjusts the
 * counts for orientation and the app config, and attaches one listener per position. It then
 * clicks the default entry. Taps go through selected, which clears the other highlights and remaps
 * the position before calling the listener. setClick changes only the highlight.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.CorePair;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.ui.base.CoreFragment;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

import java.util.HashMap;

public class MenuFragment extends CoreFragment {

  public static final String TAG = MenuFragment.class.getSimpleName();


  /**
   * Keys 0 to 3 in menu order: first is the entry's view, second the value passed as lastCount.
   * The loops walk keys 0 to size minus one, so keys must stay consecutive from 0.
   */
  private HashMap<Integer, CorePair<View, Integer>> viewMenus = null;
  private OnMenuItemClick itemClick = null;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
    if (viewMenus == null) {
      viewMenus = new HashMap<>();
    }
    viewMenus.clear();
    viewMenus.put(0, new CorePair<>(rootView.findViewById(R.id.view_account), 1));
    viewMenus.put(1, new CorePair<>(rootView.findViewById(R.id.view_change_password), 1));
    viewMenus.put(2, new CorePair<>(rootView.findViewById(R.id.view_1), 0));
    viewMenus.put(3, new CorePair<>(rootView.findViewById(R.id.view_2), 0));
    // Portrait raises entries 2 and 3 to count 1. configFromSetting runs afterwards and may
    // override entry 3 again.
    if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
      viewMenus.get(2).second = 1;
      viewMenus.get(3).second = 1;
    }
    configFromSetting();
    for (int i = 0; i < viewMenus.size(); i++) {
      viewMenus.get(i).first.setOnClickListener(addListener(i));
    }

    // Selects the default entry through the normal tap path: entry 2 in portrait, entry 0
    // otherwise. If no listener has been set yet, only the highlight changes.
    viewMenus.get(CommonUtil.isOrientationPortrait(getOwnActivity()) ? 2 : 0).first.performClick();
    return rootView;
  }

  @Override
  protected UserActivity getOwnActivity() {
    return (UserActivity) getActivity();
  }

  private View.OnClickListener addListener(final int position) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (position) {
          case 2:
            // In landscape, entry 2 ignores taps.
            if (CommonUtil.isOrientationPortrait(getOwnActivity())) {
              selected(position);
              view.setSelected(true);
            }
            break;
          case 3:
            if (viewMenus.get(position).second != -1) {
              selected(position);
              view.setSelected(true);
            }
            break;

          default:
            selected(position);
            view.setSelected(true);
            break;
        }
      }
    };
  }

  public void selected(int position) {
    for (int i = 0; i < viewMenus.size(); i++) {
      if (i != position) {
        viewMenus.get(i).first.setSelected(false);
      }
    }
    if (itemClick != null) {
      // Positions 2 and 3 are reported as 0 and 2, so entries 0 and 2 share index 0. For example,
      // tapping entry 3 when isSetting05 is on reports (2, 1).
      switch (position) {
        case 2:
          itemClick.onMenuItem(0, viewMenus.get(position).second);
          break;
        case 3:
          itemClick.onMenuItem(2, viewMenus.get(position).second);
          break;
        default:
          itemClick.onMenuItem(position, viewMenus.get(position).second);
          break;
      }
    }
  }

  /**
   * Calling this before onCreateView, or with a position outside 0 to 3, throws inside the try;
   * the exception is only logged.
   */
  public void setClick(int position) {
    try {
      viewMenus.get(position).first.setSelected(true);
      for (int i = 0; i < viewMenus.size(); i++) {
        if (i != position) {
          viewMenus.get(i).first.setSelected(false);
        }
      }
    } catch (Exception e) {
      LoggerUtil.e(TAG, e.getMessage());
    }
  }

  /**
   * With no config, entry 3 keeps its visibility and its orientation-based count.
   */
  private void configFromSetting() {
    ESDKAppConfig config = ESdkProperties.getInstance().getAppConfig();
    if (config != null) {
      if (config.isSetting05() || config.isSetting06()) {
        viewMenus.get(3).first.setVisibility(View.VISIBLE);
        if (config.isSetting05()) {
          viewMenus.get(3).second = 1;
        } else {
          viewMenus.get(3).second = 0;
        }
      } else {
        viewMenus.get(3).first.setVisibility(View.GONE);
      }
    }
  }

  public void setOnMenuItemClickListener(OnMenuItemClick click) {
    this.itemClick = click;
  }

  public interface OnMenuItemClick {

    void onMenuItem(Integer position, Integer lastCount);
  }
}
