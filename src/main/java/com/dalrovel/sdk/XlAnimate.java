package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Repeating animations for the SDK's overlays. Each one starts at once on its view and runs until
 * ClearAnim.
 */
public class XlAnimate {
    static final String TAG = "XlAnimate";
    static final int FRAME_DURATION = 100;
    static XlAnimate m_Inst;

    public static XlAnimate getInstance() {
        if(m_Inst == null){
            m_Inst = new XlAnimate();
        }
        return m_Inst;
    }

    void StartAnim(View _view, Animation _anim, int _duration, int _repeatMode) {
        _anim.setDuration(_duration);
        _anim.setRepeatCount(Animation.INFINITE);
        _anim.setRepeatMode(_repeatMode);
        _view.startAnimation(_anim);
    }

    /// Fades from opaque to _alpha and back.
    public void SetAlphaAnim(View _view, float _alpha, int _duration) {
        StartAnim(_view, new AlphaAnimation(1.f, _alpha), _duration, Animation.REVERSE);
    }

    /// Turns once around the view's centre per _duration.
    public void SetRotateAnim(View _view, int _duration) {
        Animation anim = new RotateAnimation(0.f, 360.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        StartAnim(_view, anim, _duration, Animation.RESTART);
    }

    /// Moves by _x, _y pixels and back.
    public void SetTraslateAnim(View _view, float _x, float _y, int _duration) {
        StartAnim(_view, new TranslateAnimation(0.f, _x, 0.f, _y), _duration, Animation.REVERSE);
    }

    /// Scales to _x, _y around the view's centre and back.
    public void SetScaleAnim(View _view, float _x, float _y, int _duration) {
        StartAnim(_view, new ScaleAnimation(1.f, _x, 1.f, _y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), _duration, Animation.REVERSE);
    }

    public void ClearAnim(View _view) {
        _view.clearAnimation();
    }

    /**
     * Adds a horizontal progress bar of 0 to 100 at that place and size to the layout.
     */
    public ProgressBar SetProgressBar(Activity _ac, ViewGroup _layout, int _x, int _y, int _width, int _height) {
        ProgressBar bar = new ProgressBar(_ac, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(0);
        bar.setX(_x);
        bar.setY(_y);
        _layout.addView(bar, new ViewGroup.LayoutParams(_width, _height));
        return bar;
    }

    /**
     * Plays the images of an assets folder, in name order, as a looping frame animation on the view.
     */
    public void SetFrameAnimByAssets(Activity _ac, ImageView _view, String _folder) {
        AnimationDrawable anim = new AnimationDrawable();
        try {
            String[] names = _ac.getAssets().list(_folder);
            Arrays.sort(names);
            for (String name : names) {
                try (InputStream in = _ac.getAssets().open(_folder + "/" + name)) {
                    anim.addFrame(Drawable.createFromStream(in, name), FRAME_DURATION);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "frames not found: " + _folder, e);
        }
        anim.setOneShot(false);
        _view.setImageDrawable(anim);
        anim.start();
    }
}
