/*
 * Shows a three-tab pager screen with a header row and two tappable rows. The layout is inflated
 * in onCreateView, but its views are looked up only in onActivityCreated, through the host
 * activity. initwidget must run before ClickListener, because the listeners attach to the rows
 * that initwidget fetches. The pager's adapter creates one ItemFragment per tab and passes it the
 * tab index, while the indicator draws the tab strip from the adapter's titles.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Createmeeting_Activity;
import com.wellatix.util.TransformationUtil;
import com.viewpagerindicator.TabPageIndicator;

public class Subscribemeeting_Fragment extends Fragment 
{
	private TextView text;
	private LinearLayout back_subsrcibe,type_line;
	private TabPageIndicator indicator;
	private ViewPager pager;
	/**
	 * The tab titles; their count sets the page count, and index i titles page i.
	 */
	private final static String[] TITLE = new String[]{"未开始","进行中","已结束"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.subscribemeeting_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);	
		// The order matters: the click handlers use back_subsrcibe and type_line, which initwidget
		// assigns, so swapping these calls would hit null fields.
		initwidget();
		ClickListener();
	}
	public void initwidget()
	{
		// The lookups go through getActivity(), so they only work once the inflated layout is
		// attached, which is why this runs from onActivityCreated.
		back_subsrcibe=(LinearLayout) getActivity().findViewById(R.id.back_subsrcibe);
		text=(TextView) getActivity().findViewById(R.id.type_text);
		type_line=(LinearLayout) getActivity().findViewById(R.id.type_line);
		text.setText(R.string.found);
		// The child fragment manager nests the page fragments inside this fragment rather than in
		// the activity.
		TabPageIndicatorAdapter adapter = new  TabPageIndicatorAdapter(getChildFragmentManager());
		pager = (ViewPager)getActivity().findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator)getActivity().findViewById(R.id.indicator);
		// The indicator must be bound after the pager has its adapter, since it reads the page
		// count and titles from it.
		indicator.setViewPager(pager);
	}
	private void ClickListener()
	{
		goback();
		foundmeeting();
	}
	private void huangdong()
	{
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int arg0) 
			{
				// Shows the title of the selected tab, for example index 1 gives TITLE[1].
				Toast.makeText(getActivity(), TITLE[arg0], Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	public void goback()
	{
		back_subsrcibe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The back row hands navigation to TransformationUtil with this activity and the
				// fixed arguments 0, null and 1.
				TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			}
		});
	}
	public void foundmeeting()
	{
		type_line.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(getActivity(),Createmeeting_Activity.class);
				startActivity(intent);
			}
		});
	}
	class TabPageIndicatorAdapter extends FragmentPagerAdapter
	{
		public TabPageIndicatorAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		@Override
		public Fragment getItem(int position) 
		{
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			// Each page gets its index under "arg", so position 2 builds an ItemFragment with arg
			// 2.
			args.putInt("arg", position);
	        fragment.setArguments(args);
			return fragment;
		}
		
		@Override  
		public CharSequence getPageTitle(int position) 
		{
			// The modulo keeps the index inside TITLE; with getCount returning 3, positions run 0
			// to 2 and map to themselves.
			return TITLE[position % TITLE.length];
		}
		@Override
		public int getCount() 
		{
			return TITLE.length;
		}
	}
}
