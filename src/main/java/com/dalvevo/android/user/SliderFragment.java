/*
 * Shows one promotion image and, when it is tapped, opens that image's click URL in
 * WebViewActivity. PromoteImagesAdapter supplies the page index and parallel lists as arguments.
 * onCreateView creates the image view. onActivityCreated runs after it, reads the arguments and
 * loads the image at the page index.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvevo.android.R;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.storage.GlideUtil;

import java.util.ArrayList;

public class SliderFragment extends Fragment implements View.OnClickListener {

  AppCompatImageView imageView;
  /**
   * Stays 0 when there are no arguments, which makes onClick use the first URL.
   */
  int page;
  ArrayList<String> album;
  ArrayList<String> redirectUrls;
  ArrayList<String> titles;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_slider, container, false);
    imageView = rootView.findViewById(R.id.image_view);
    imageView.setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.page = bundle.getInt(ESdkDefine.CURRENT_STEP);
      this.album = bundle.getStringArrayList(ESdkDefine.KEY_ALBUM);
      this.titles = bundle.getStringArrayList(ESdkDefine.KEY_TITLE);
      this.redirectUrls = bundle.getStringArrayList(ESdkDefine.KEY_CLICK_URL);
      // page indexes every list, so album and redirectUrls need at least page plus one entries.
      if (album != null) {
        GlideUtil.makeCenterCropKeepHeight(album.get(page), imageView, 1080);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (this.redirectUrls != null) {
      // A null or empty link makes the tap do nothing. Otherwise the page opens with T_IS_CLOSED
      // set to true.
      final String link = this.redirectUrls.get(page);
      if (!TextUtils.isEmpty(link)) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(ESdkProperties.T_IS_CLOSED, true);
        intent.putExtra(ESdkProperties.T_URL, link);
        startActivity(intent);
      }
    }
  }
}
