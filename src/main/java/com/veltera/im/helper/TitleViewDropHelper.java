/*
 * Places a custom view in the centre of a TitleBarView and flips an arrow image each time that
 * view is clicked. Opening calls onViewDown and closing calls onViewBack. The chained setters must
 * run before setup(). setup installs the view, picks the initial arrow from the default state and
 * fires the listener once.
 */
package com.veltera.im.helper;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltera.im.view.TitleBarView;

public class TitleViewDropHelper implements OnClickListener {

	private final String TAG = this.getClass().getSimpleName();

	private LayoutInflater mInflater;
	private int mArrowId;
	private final int OPEN = 111;
	private final int CLOSE = 222;
	private int mOpenArrowImageId;
	private int mCloseArrowImageId;
	/**
	 * True means open: the arrow shows mCloseArrowImageId and the last callback was onViewDown.
	 */
	private boolean mCurrentStyle;
	private TitleBarView mTitleBarView;
	private int mTextViewId;
	private View mView;
	private ImageView mImageView;
	private OnTitleDropDownLostener mOnTitleDropDownLostener;

	/**
	 * The layout is inflated with no parent. A null titleBarView leaves mView null, so setup
	 * returns null.
	 */
	@SuppressLint("InflateParams")
	public TitleViewDropHelper(TitleBarView titleBarView, int layoutId,
			int arrowId) {
		mTitleBarView = titleBarView;
		mArrowId = arrowId;
		if (null != titleBarView) {
			mInflater = LayoutInflater.from(titleBarView.getContext());
			mView = mInflater.inflate(layoutId, null);
		}
	}

	public TitleViewDropHelper(TitleBarView titleBarView, View view, int arrowId) {
		mTitleBarView = titleBarView;
		mView = view;
		mArrowId = arrowId;
	}

	/**
	 * disclosure is shown while closed and reduce while open.
	 */
	public TitleViewDropHelper setImage(int disclosure, int reduce) {
		mOpenArrowImageId = disclosure;
		mCloseArrowImageId = reduce;
		return this;
	}

	/**
	 * 默认状态
	 * 
	 * @param open
	 *            true打开，false关闭
	 */
	public void setDefaultOpen(boolean open) {
		// setup reads this for the initial arrow. A later call changes the toggle state without
		// changing the image.
		mCurrentStyle = open;
	}

	public TitleViewDropHelper setTextView(int id) {
		mTextViewId = id;
		return this;
	}

	/**
	 * 获取下拉TextView
	 */
	public TextView setup() {
		// Nothing is wired unless the title bar, the view and a non-zero arrow id are all present.
		// In that case the result is null.
		if (null != mTitleBarView && null != mView && 0 != mArrowId) {
			mView.setOnClickListener(this);
			mTitleBarView.setCenterCustomView(mView);
			mImageView = (ImageView) mView.findViewById(mArrowId);
			// The listener must be set before this point to receive the initial callback.
			if (mCurrentStyle) {
				mImageView.setImageResource(mCloseArrowImageId);
				if (null != mOnTitleDropDownLostener) {
					mOnTitleDropDownLostener.onViewDown();
				}
			} else {
				mImageView.setImageResource(mOpenArrowImageId);
				if (null != mOnTitleDropDownLostener) {
					mOnTitleDropDownLostener.onViewBack();
				}
			}
			// A TextView is returned only when setTextView gave a non-zero id.
			if (0 != mTextViewId) {
				return (TextView) mView.findViewById(mTextViewId);
			}
		}
		return null;
	}

	public void dismiss() {
		if (null != mView) {
			// performClick runs onClick, so this toggles the state like a tap rather than always
			// closing.
			mView.performClick();
		}
	}

	public TitleViewDropHelper setOnTitleDropDownLostener(
			OnTitleDropDownLostener lostener) {
		mOnTitleDropDownLostener = lostener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Each click flips the state, swaps the arrow image and notifies the listener.
		if (mCurrentStyle) {
			mImageView.setImageResource(mOpenArrowImageId);
			if (null != mOnTitleDropDownLostener) {
				mOnTitleDropDownLostener.onViewBack();
			}
			mCurrentStyle = false;
		} else {
			mCurrentStyle = true;
			mImageView.setImageResource(mCloseArrowImageId);
			if (null != mOnTitleDropDownLostener) {
				mOnTitleDropDownLostener.onViewDown();
			}
			mCurrentStyle = true;
		}
	}

	public TitleBarView getTitleBarView() {
		return mTitleBarView;
	}

	/**
	 * Receives onViewDown when the view opens and onViewBack when it closes or when setup starts
	 * closed.
	 */
	public interface OnTitleDropDownLostener {
		public void onViewDown();

		public void onViewBack();
	}

}
