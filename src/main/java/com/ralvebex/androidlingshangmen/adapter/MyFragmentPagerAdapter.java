/*
 * Pager adapter that hands page creation and the page count to a MyFragmentBuilder set after
 * construction.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private MyFragmentBuilder fragmentBuilder;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragmentBuilder(MyFragmentBuilder builder) {
		this.fragmentBuilder = builder;
	}

	@Override
	public Fragment getItem(int position) {
		// Without a builder there are no pages, and getItem returns null.
		return fragmentBuilder != null ? fragmentBuilder.buildFragment(position) : null;
	}

	@Override
	public int getCount() {
		return fragmentBuilder != null ? fragmentBuilder.fragmentCount() : 0;
	}

	/**
	 * Supplies the fragment for each page index and the number of pages; the pager only asks for
	 * indexes below that count.
	 */
	public interface MyFragmentBuilder {
		public Fragment buildFragment(int position);

		public int fragmentCount();
	}

}
