/*
 * Plugs Glide into the image selector, loading each path center-cropped into its view and showing
 * the account icon until the image arrives.
 */
package com.ellavia.hover1.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ellavia.hover1.R;
import com.yancy.imageselector.ImageLoader;

/**
 * 选图界面用Glide显示图片
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).placeholder(R.mipmap.me_account).centerCrop().into(imageView);
    }
}
