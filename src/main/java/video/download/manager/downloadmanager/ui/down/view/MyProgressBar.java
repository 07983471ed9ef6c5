/*
 * A custom layout that only inflates R.layout.my_progressbar; it makes no views and sets no
 * listeners of its own, so its look comes entirely from that layout.
 */
package video.download.manager.downloadmanager.ui.down.view;

import android.content.Context;
import android.util.AttributeSet;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.view.CustomLayout;

public class MyProgressBar extends CustomLayout{

	public MyProgressBar(Context context) {
		super(context);

	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public int getLayoutId() {
		return R.layout.my_progressbar;
	}

	@Override
	public void initViews() {

	}

	@Override
	protected void bindListeners() {

	}

}
