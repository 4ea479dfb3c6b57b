/*
 * Supplies a fragment pager with one SliderFragment per promotion image. Each page receives its
 * index together with three parallel lists, rebuilt from the current images, and reads its own
 * entry by that index. replaceAll swaps the backing list and triggers a refresh.
 */
package com.dalvevo.android.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.model.ESDKImage;

import java.util.ArrayList;
import java.util.List;

public class PromoteImagesAdapter extends FragmentStatePagerAdapter {

  private List<ESDKImage> images = new ArrayList<>();

  PromoteImagesAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    Bundle data = new Bundle();
    SliderFragment sliderFragment = new SliderFragment();
    data.putInt(ESdkDefine.CURRENT_STEP, position);
    data.putSerializable(ESdkDefine.KEY_ALBUM, getLinks());
    data.putSerializable(ESdkDefine.KEY_CLICK_URL, getRedirectUrls());
    data.putSerializable(ESdkDefine.KEY_TITLE, getTitles());
    sliderFragment.setArguments(data);
    return sliderFragment;
  }

  @Override
  public int getCount() {
    return images.size();
  }


  /**
   * The three getters walk images in the same order, so index i in each list belongs to the same
   * image.
   */
  public ArrayList<String> getLinks() {
    ArrayList<String> links = new ArrayList<>();
    for (ESDKImage image : images) {
      links.add(image.getImage());
    }
    return links;
  }

  public ArrayList<String> getTitles() {
    ArrayList<String> links = new ArrayList<>();
    for (ESDKImage image : images) {
      links.add(image.getTitle());
    }
    return links;
  }

  public ArrayList<String> getRedirectUrls() {
    ArrayList<String> links = new ArrayList<>();
    for (ESDKImage image : images) {
      links.add(image.getClickUrl());
    }
    return links;
  }

  /**
   * A null list is ignored and the current pages stay. Otherwise the caller's list is kept as
   * given, not copied.
   */
  public void replaceAll(List<ESDKImage> promoteImages) {
    if (promoteImages != null) {
      this.images = promoteImages;
      notifyDataSetChanged();
    }
  }
}
