/*
 * Base fragment that maps lifecycle callbacks onto abstract hooks. onCreate calls setAttr, where
 * subclasses set the log tag and layout id, and onCreateView then inflates that id.
 * onActivityCreated passes the inflated view to initInterface, while onResume and onPause call
 * updateUI and pause.
 */
package ru.oblelix.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.oblelix.android.utils.LogSystem;

public abstract class SPFragment extends Fragment {
	private String logTag = SPFragment.class.getSimpleName();
	/**
	 * Stays 0 unless setAttr sets it before onCreateView.
	 */
	private int fragmentLayoutId = 0;
	
	protected abstract void initInterface(View root);
	public abstract void updateUI();
	protected abstract void pause();
	protected abstract void setAttr();
	
	public void orientationChanged(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogSystem.w(logTag, "onCreateView()");
		// Inflated without a parent, so the root's layout parameters are not resolved against a
		// container.
		return inflater.inflate(fragmentLayoutId, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initInterface(getView());
		// Passing null still marks the root clickable, so taps on empty areas are consumed here
		// instead of reaching views behind the fragment.
		getView().setOnClickListener(null);
		LogSystem.w(logTag, "onActivityCreated()");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAttr();
		LogSystem.w(logTag, "onCreate()");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogSystem.w(logTag, "onAttach()");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pause();
	}	
	
	@Override
	public void onResume() {
		super.onResume();		
		updateUI();
	}	
	
	protected int getFragmentLayoutId() {
		return fragmentLayoutId;
	}

	protected void setFragmentLayoutId(int fragmentLayoutId) {
		this.fragmentLayoutId = fragmentLayoutId;
	}

	protected String getLogTag() {
		return logTag;
	}

	protected void setLogTag(String logTag) {
		this.logTag = logTag;
	}	
}
