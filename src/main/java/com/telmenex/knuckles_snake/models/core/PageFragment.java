/*
 * Generic page fragment whose content is the layout id passed to setup. It also holds a
 * PageManager, a SparseArray of extras and an optional ResultCallback. A page records its outcome
 * with setResult, and onDestroyView hands the last value set (or null) to the callback. setup must
 * run before the view is created, because onCreateView inflates layoutId.
 */
package com.telmenex.knuckles_snake.models.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment extends Fragment {

    private boolean instantTransition = false;

    private PageManager pageManager;
    private int layoutId;
    private SparseArray extras;
    private PageManager.ResultCallback callback;
    private Object result;

    public void setup(int layoutId, PageManager pageManager) {
        setup(layoutId, pageManager, null, null);
    }

    public void setup(int layoutId, PageManager pageManager, SparseArray extras) {
        setup(layoutId, pageManager, extras, null);
    }

    /**
     * All overloads funnel here. A null extras is replaced by an empty SparseArray, so getExtras
     * never returns null after setup.
     */
    public void setup(int layoutId, PageManager pageManager, SparseArray extras, PageManager.ResultCallback resultCallback) {
        this.layoutId = layoutId;
        this.extras = extras;
        if (this.extras == null) {
            this.extras = new SparseArray();
        }
        this.pageManager = pageManager;
        this.callback = resultCallback;
    }

    public void setup(int layoutId, PageManager pageManager, PageManager.ResultCallback resultCallback) {
        setup(layoutId, pageManager, null, resultCallback);
    }

    /**
     * Does nothing when no callback was given.
     */
    public void notifyResult() {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public SparseArray getExtras() {
        return extras;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When instantTransition is true, a zero-duration animator replaces the transition so the
        // swap is immediate.
        if (instantTransition) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", 0);
            animator.setDuration(0);
            return animator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on each view destruction, so a fragment whose view is rebuilt and destroyed again
        // reports its result again.
        notifyResult();
    }
}
