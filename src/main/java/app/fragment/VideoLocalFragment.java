/*
 * Hosts the local video screen by placing either a list or a grid child fragment in
 * main_video_container, based on the saved video style, and swapping it when a style event
 * arrives. It registers on the default EventBus in onViewCreated and unregisters in onDestroyView.
 * In between, it toggles MainActivity's fullscreen mode from display-change events and from the
 * player's current mode on each resume. Menu requests and theme changes are passed on to the child
 * when it is a VideoStyleFragment.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

import base.BaseFragment;

import content.ContentFragment;

import display.DisplayChangedEvent;

import org.greenrobot.eventbus.EventBus;

import player.PlayerManager;

import settings.VideoSettings;

import skin.SkinConfig;

import video.VideoStyleFragment;

import videolist.VideoGridFragment;
import videolist.VideoListFragment;

import videostyle.VideoStyleEvent;

public class VideoLocalFragment extends BaseFragment {

	public static VideoLocalFragment newInstance() {
		return new VideoLocalFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video_local;
	}

	@Override
	protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		switchVideoStyle(VideoSettings.getInstance().getVideoStyle());
		EventBus.getDefault().register(this);
		if (activity instanceof MainActivity){
			((MainActivity) activity).setBottomBarEnabled(true);
		}
	}

	@Override
	public void onViewVisible(View view) {
		ContentFragment<BaseActivity> fragment = findContentFragment(R.id.main_video_container);
		if (fragment instanceof VideoStyleFragment){
			((VideoStyleFragment) fragment).showMenu(view);
		}
	}

	/**
	 * Replaces the child only when its class differs from the current one, so a repeated event for
	 * the same style keeps the existing fragment. The new fragment is tagged with its class name,
	 * and commitAllowingStateLoss lets the swap go through even after the state has been saved.
	 */
	public void switchVideoStyle(int videoStyle) {
		ContentFragment<BaseActivity> oldFragment = findContentFragment(R.id.main_video_container);
		VideoStyleFragment newFragment;
		if (videoStyle == VideoSettings.STYLE_LIST) {
			newFragment = VideoListFragment.newInstance(null, false, -1);
		} else {
			newFragment = VideoGridFragment.newInstance();
		}
		if (oldFragment == null || oldFragment.getClass() != newFragment.getClass()) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.main_video_container, newFragment,
							newFragment.getClass().getName()).commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe
	public void onMediaDisplayChanged(DisplayChangedEvent displayChangedEvent) {
		// Display mode 3 turns fullscreen on, and any other mode turns it off. This handler
		// assumes the host is a MainActivity.
		boolean hide = displayChangedEvent.getDisplayInfo().getMode() == 3;
		((MainActivity) activity).setFullscreenMode(hide);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the player's current display mode on each resume rather than waiting for the
		// next event.
		onMediaDisplayChanged(DisplayChangedEvent
				.create(PlayerManager.getInstance().getDisplayMode()));
	}

	@Subscribe
	public void onVideoStyleChanged(VideoStyleEvent videoStyleEvent) {
		switchVideoStyle(videoStyleEvent.getStyle());
	}

	@Override
	public void onThemeChanged(SkinConfig skinConfig) {
		super.onThemeChanged(skinConfig);
		ContentFragment<BaseActivity> fragment = findContentFragment(R.id.main_video_container);
		if (fragment instanceof VideoStyleFragment){
			((VideoStyleFragment) fragment).onThemeChanged(skinConfig);
		}
	}
}
