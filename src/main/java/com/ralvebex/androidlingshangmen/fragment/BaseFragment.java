/*
 * Gives subclasses a shared fragment frame: onCreateView inflates a base layout that holds a
 * content container, a loading layer and a no-data layer, and then asks the subclass to fill the
 * container through setContentView. Loading visibility is reference-counted, so overlapping
 * requests keep the layer up until each one has called hideLoading. The error helpers show network
 * failures as a fixed message and other errors as their text, and hasError defers to the host
 * activity when it is a BaseActivity. The view helpers return early while their views have not yet
 * been found.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.util.AlertUtil;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.io.Serializable;

import retrofit.RetrofitError;

public abstract class BaseFragment extends Fragment implements Serializable {

    private View rootView;
    private FrameLayout layerContextView;
    protected View mNoDataLayout;
    private View mLoadingLayout;
    private ImageView mNoDataImage;
    private TextView mNoDataTxt;
    private AnimationDrawable animationDrawable;
    private ProgressBar progressBar;
    private int loadingCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        findView();
        // findView must run first, so that layerContextView exists when the subclass inflates into
        // it.
        setContentView(LayoutInflater.from(getActivity()), layerContextView, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void findView() {
        layerContextView = (FrameLayout) rootView.findViewById(R.id.layoutLayerContextView);
        mLoadingLayout = rootView.findViewById(R.id.rlFragmentLoading);
        mNoDataLayout = rootView.findViewById(R.id.rlFragmentNoData);
        mNoDataImage = (ImageView) rootView.findViewById(R.id.ivFragmentNoData);
        mNoDataTxt = (TextView) rootView.findViewById(R.id.tvFragmentNoData);
        progressBar = new ProgressBar(getActivity());
    }

    public abstract void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void showException(Exception e) {
        showException(e, null);
    }

    public void showException(Exception e, String message) {
        // Runs only while the fragment is attached and no message was given; e is cast to
        // RetrofitError, and its network flag selects a fixed string resource over the exception's
        // own message.
        if (isAdded() && TextUtils.isEmpty(message) && e != null) {
            RetrofitError error = (RetrofitError) e;
            String errorMessage = e.getMessage();
            if (error.isNetworkError()) {
                AlertUtil.show(getActivity(), getResources().getString(R.string.failed_to_load_data));
            } else {
                AlertUtil.show(getActivity(), errorMessage);
            }
        }
    }

    public void showError(RetrofitError error) {
        if (error.isNetworkError()) {
            AlertUtil.show(getActivity(), "请求数据失败，请重试");
        } else {
            // Non-network errors are shown as the error's string form.
            AlertUtil.show(getActivity(), error + "");
        }
    }

    public boolean hasError(RequestResult requestResult) {
        // When the host is not a BaseActivity no check is made, so the result is always false.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = ((BaseActivity) getActivity());
            return activity.hasError(requestResult);
        } else {
            return false;
        }
    }

    public boolean hasError(RequestListResult requestResult) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = ((BaseActivity) getActivity());
            return activity.hasError(requestResult);
        } else {
            return false;
        }
    }

    public void showNoDataTips() {
        if (isAdded()) {
            // isAdded guards getResources, which needs the fragment to be attached.
            showNoDataTips(getResources().getString(R.string.no_data));
        }
    }

    public void showNoDataTips(String msg) {
        // Passes image resource 0 together with the message.
        showTips(0, StringUtil.null2EmptyString(msg));
    }

    public void hideNoDataTips() {
        hideTips();
    }

    public void showTips(int image, String message) {
        // Returns without doing anything until onCreateView has found the views.
        if (mNoDataImage == null || mNoDataTxt == null || mNoDataLayout == null) {
            return;
        }
        mNoDataImage.setImageResource(image);
        mNoDataTxt.setText(message);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }

    public void hideTips() {
        if (mNoDataLayout == null) {
            return;
        }
        mNoDataLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        if (mLoadingLayout == null) {
            return;
        }
        // Each showLoading raises the count; the layer hides only when hideLoading brings the
        // count back to 0.
        loadingCount++;
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (mLoadingLayout == null) {
            return;
        }
        loadingCount--;
        // Clamped at 0: after two shows and three hides the count is 0, not -1, so a later single
        // show is still balanced by one hide.
        if (loadingCount <= 0) {
            loadingCount = 0;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    protected boolean isLoading() {
        return loadingCount > 0;
    }

    protected MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    protected boolean isLogin() {
        return LoginManager.getInstance(getActivity()).isLogin();
    }

    public void showFragment(int position) {
        if (mLoadingLayout == null || layerContextView == null) {
            return;
        }
        // Hides the loading layer and shows the content container without changing loadingCount.
        mLoadingLayout.setVisibility(View.GONE);
        layerContextView.setVisibility(View.VISIBLE);
    }

    public void hideFragment() {
        if (mLoadingLayout == null || layerContextView == null) {
            return;
        }
        // The reverse: the loading layer is shown and the content hidden, and the count is left
        // unchanged.
        mLoadingLayout.setVisibility(View.VISIBLE);
        layerContextView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // One hideLoading on destroy lowers the count by one, hiding the layer if that was the
        // last pending load.
        hideLoading();
        animationDrawable = null;
        super.onDestroy();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void refresh() {

    }
}
