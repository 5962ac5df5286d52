/*
 * Hosts the dialing screen: a two-part SegmentView switches dialing_frame between number dialing
 * and address dialing, and a back row leaves the screen. onActivityCreated finds the views, labels
 * the segments and shows number dialing first, then attaches the back listener.
 */
package com.wellatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellatix.R;
import com.wellatix.util.TransformationUtil;
import com.wellatix.view.SegmentView;

public class Shortcut_Fragment extends Fragment implements
		SegmentView.onSegmentViewClickListener {
	private SegmentView mySegmentView;
	private Figuredial_Fragment figuredial_fragment;
	private Addressdial_Fragment addressdial_fragment;
	private LinearLayout back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shortcut_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		backlistener();
	}

	private void initwidget() {
		back = (LinearLayout) getActivity().findViewById(R.id.back);
		mySegmentView = (SegmentView) getActivity().findViewById(
				R.id.mysegment);
		mySegmentView.setsectiontext("数字拨号", "地址拨号");
		mySegmentView.setOnSegmentViewClickListener(this);// 监听
		// The cached number-dial fragment is kept for segment 0; the first display below uses a
		// separate new instance.
		if (figuredial_fragment == null) {
			figuredial_fragment = new Figuredial_Fragment();// 数字拨号
		}
		TransformationUtil.TransformationActivity(getActivity(),
				R.id.dialing_frame, new Figuredial_Fragment(), 2);
	}

	private void backlistener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransformationUtil.TransformationActivity(getActivity(), 0,
						null, 1);
			}
		});

	}

	@Override
	public void onSegmentViewClick(View v, int position) {
		// Position 0 reuses the cached number-dial fragment; any other position builds a new
		// address-dial fragment on every tap, so its state does not carry over between taps.
		if (position == 0) {
			TransformationUtil.TransformationActivity(getActivity(),
					R.id.dialing_frame, figuredial_fragment, 2);
		} else {
			addressdial_fragment = new Addressdial_Fragment();
			TransformationUtil.TransformationActivity(getActivity(),
					R.id.dialing_frame, addressdial_fragment, 2);
		}
	}

}
