/*
 * A ListView with a pull-down refresh header. init measures the header and hides it with a
 * negative top padding. onTouchEvent follows a drag from the top and moves state between DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and changeHeaderViewByState redraws the
 * header for each state. Letting go in RELEASE_TO_REFRESH calls the listener, and the header stays
 * open until onRefreshComplete sets DONE again; with no listener the list acts as a plain
 * ListView.
 */
package com.jh08.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh08.jht.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list that refreshes when pulled down from its top: the header (R.layout.head) follows the
 * finger, asks to be released once pulled far enough, and on release calls the refresh listener
 * and stays until onRefreshComplete.
 */
public class MyListView extends ListView {

	/**
	 * Header states; state holds one of them and starts at DONE.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** The header moves a third of the finger's way, so a pull needs a deliberate gesture. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	/**
	 * Height of the header, used both to hide it and as the pull needed to arm a refresh.
	 */
	private int headContentHeight;
	/**
	 * Touch y where the current pull from the top began.
	 */
	private int startY;
	/**
	 * True once startY has been taken for the current gesture; cleared on up or cancel.
	 */
	private boolean isRecored = false;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured without limits before it is attached, so that its natural height is known.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// If measuring gives nothing, 50 dp is used; at density 2.0 that is 100 pixels.
		if (headContentHeight <= 0) {
			headContentHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		}
		// A top padding of minus its height pushes the header fully out of sight above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added with no data and not selectable, so it never counts as a clickable row.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Ends a refresh: the header goes away and shows when the list was last updated.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getResources().getString(R.string.txtLastUpdata)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener, the pull logic is skipped and every touch goes straight to the list.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is taken only while the first row is showing, that is, while the
				// list is at its top.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move that reaches the top starts recording there, so scrolling back to the top
				// can turn into a pull in the same gesture.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// The finger's travel is divided by RATIO; with a 150 px header, a 300 px drag
					// gives 100 and stays PULL_TO_REFRESH, while a 450 px drag gives 150 and
					// switches to RELEASE_TO_REFRESH.
					int pulled = (y - startY) / RATIO;
					if (state == DONE && pulled > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH) {
						// Keeps the list pinned at its top while the header is pulled.
						setSelection(0);
						if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (pulled < headContentHeight && pulled > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// A padding of pulled minus height shows that much header; pulled 100 with
						// height 150 gives -50, so 100 px of the header show.
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Let go short of the threshold, the header just hides; let go past it, the
				// refresh starts and the header stays open.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Cleared so the next gesture records its own start.
				isRecored = false;
				break;
			}
		}
		// The list still gets every event, so it scrolls as usual.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns over to show that letting go will refresh.
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.txtUndoUpdata);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.txtUpRefresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.txtNowUpdata);
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.txtUpRefresh);
			break;
		}
	}

}
