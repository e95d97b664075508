/*
 * Hosts two fragments in a sliding menu: a main fragment that replaces the content of main_layout
 * and a side-menu fragment added in menu_frame, both found later by their stage-id tags. The base
 * class's onCreate calls initInterface, which sizes the menu by screen width, opens both fragments
 * and starts the provider's crossdomain call. Back walks a fixed order: close the open menu, let
 * the main fragment go back, pop the back stack, then show an exit hint. The hint reference is
 * cleared on pause and on every fragment open.
 */
package ru.oblelix.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

import ru.oblelix.android.R;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.fragments.MainFragment;
import ru.oblelix.android.fragments.SPFragment;
import ru.oblelix.android.fragments.SidemenuFragment;
import ru.oblelix.android.utils.Constants;
import ru.oblelix.android.utils.FragmentEnum;
import ru.oblelix.android.utils.LogSystem;
import ru.oblelix.android.utils.ResValuesHelper;
import ru.oblelix.android.utils.TimeLimitedToast;
import ru.oblelix.android.utils.Utils;
import ru.oblelix.android.views.sliding.SlidingMenu;

public class MainActivity extends SPActivity {

	private TimeLimitedToast _backAgainToExitMessage = null;

	public boolean isMenuDisable() {
		return false;
	}

	public SPFragment getCurrent_fragment() {
		return getCurrentFragment();
	}

	@Override
	protected void initInterface() {
		LogSystem.e(getLogTag(), "Resolution:: " + ResValuesHelper.getString(R.string.resolution));

		Constants.cacheSDDir.mkdir();

		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();
		// The menu leaves 45% of the width uncovered on tablets and 15% on phones; with a width of
		// 1000 that is an offset of 450 or 150.
		sm.setBehindOffset(isTablet() ? (int) (Utils.getWidth() * 0.45) : (int) (Utils.getWidth() * 0.15));
		sm.setFadeDegree(0.35f);
		sm.setFadeEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

		// Neither initial fragment goes on the back stack, so right after startup popFragment
		// finds zero entries.
		openFragment(FragmentEnum.Main, null, false);
		openFragment(FragmentEnum.SideMenu, null, false);

		DataProvider.getInstance().doCrossdomain(getActivity().getHandler(), MainActivity.this, false);
	}

	@Override
	protected void setAttr() {
		setContentLayoutId(R.layout.main);
		setLogTag(MainActivity.class.getSimpleName());
	}

	@Override
	public void updateUI() {

	}

	@Override
	protected void pause() {
		if (_backAgainToExitMessage != null)
			_backAgainToExitMessage.close();
		// close() drops the hint's callback, so the next Back press starts over with a new hint
		_backAgainToExitMessage = null;
	}

	@Override
	protected void orientationChanged() {
		super.orientationChanged();
		SlidingMenu sm = getSlidingMenu();
		// The base class calls this only on tablets, so in practice the 0.45 factor is applied
		// again against the new width.
		sm.setBehindOffset(isTablet() ? (int) (Utils.getWidth() * 0.45) : (int) (Utils.getWidth() * 0.15));
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void openActivity(FragmentEnum fragmentName, Bundle args, boolean addToBackStack) {
		openFragment(fragmentName, args, addToBackStack);
	}

	/**
	 * Only Main and SideMenu build a fragment; any other enum value leaves f null and nothing
	 * opens, though the exit hint is still reset.
	 */
	private void openFragment(FragmentEnum fragmentName, Bundle args, boolean addToBackStack) {

		SPFragment f = null;
		String stageId = "";
		boolean replace = true;
		int lId = R.id.main_layout;

		switch (fragmentName) {
		case Main:
			f = new MainFragment();
			stageId = FragmentEnum.Main.getStageId();
			break;
		case SideMenu:
			f = new SidemenuFragment();
			stageId = FragmentEnum.SideMenu.getStageId();
			lId = R.id.menu_frame;
			replace = false;
			break;
		}

		// Dropping the reference without closing it means the next Back press after a navigation
		// starts a new hint.
		_backAgainToExitMessage = null;

		if (f != null) {
			if (args != null)
				f.setArguments(args);
			replaceFragment(f, addToBackStack, stageId, replace, lId);
		}
	}

	public void replaceFragment(Fragment f, boolean addToBackStack, String stageId, boolean replace, int layoutId) {
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		if (addToBackStack)
			tr.addToBackStack(null);

		// Animations apply only to operations added after this call, so they are set before
		// replace or add.
		tr.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

		if (replace)
			tr.replace(layoutId, f, stageId);
		else
			tr.add(layoutId, f, stageId);

		tr.commit();
		// Running pending transactions at once makes the new fragment findable by tag as soon as
		// this returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void removeFragment(Fragment f) {
		Log.e("test", "remove Fragment");

		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.remove(f);
		tr.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Pops at most one back-stack entry synchronously, then refreshes every attached SPFragment
	 * whether or not anything was popped; returns whether an entry existed.
	 */
	public boolean popFragment(String stageId) {

		Log.e("test", "pop fragment: " + getSupportFragmentManager().getBackStackEntryCount());
		boolean wasPopped = false;

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			wasPopped = true;
			getSupportFragmentManager().popBackStackImmediate();
		}

		List<Fragment> list = getSupportFragmentManager().getFragments();
		for (Fragment frag : list) {
			if (frag instanceof SPFragment) {
				((SPFragment) frag).updateUI();
			}
		}

		return wasPopped;
	}


	public SidemenuFragment getSidemenuFragment() {
		return (SidemenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
				FragmentEnum.SideMenu.getStageId());
	}

	public MainFragment getMainFragment() {
		return (MainFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(FragmentEnum.Main.getStageId());
	}

	/**
	 * Prefers the visible main fragment; otherwise it returns whatever the side-menu tag lookup
	 * gives, which may be null or not visible.
	 */
	public SPFragment getCurrentFragment() {

		SPFragment f = (SPFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
				FragmentEnum.Main.getStageId());
		if (f != null && f.isVisible()) {

		} else {
			f = (SPFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
					FragmentEnum.SideMenu.getStageId());

			if (f != null && f.isVisible()) {
				if (getSlidingMenu().isMenuShowing()) {

				}
			}
		}

		return f;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			boolean stopped = false;
			SPFragment f = (SPFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
					FragmentEnum.Main.getStageId());
			if (f != null && f.isVisible()) {

				if (getSlidingMenu().isMenuShowing()) {
					getSlidingMenu().showContent();
					stopped = true;
				} else if (((MainFragment) f).canGoBack()) {
					stopped = true;
				}
			}

			if (!stopped) {
				// After a successful pop the event is reported unhandled by returning false.
				if (popFragment(null)) {
					return false;
				}
				// first press only shows the hint; a second press while it is shown exits
				if (_backAgainToExitMessage == null) {
					stopped = true;
					// The hint lasts 2000 ms; its callback clears the field, so once that runs a
					// later press shows the hint again.
					_backAgainToExitMessage = new TimeLimitedToast(this, R.string.msg_back_application, 2000,
							new Runnable() {
								public void run() {
									_backAgainToExitMessage = null;
								}
							});
				}
				// Reached with stopped false only when a hint was already pending, so this second
				// press goes to the base class.
				if (!stopped) {
					if (!super.onKeyDown(keyCode, event)) {
						return false;
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			getSlidingMenu().toggle();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
}
