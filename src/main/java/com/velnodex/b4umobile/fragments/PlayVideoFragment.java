/*
 * Plays a Vimeo video in a WebView, using the value passed as the video_link argument. JavaScript,
 * DOM storage and plugins are enabled. A progress dialog appears on the first resource load and is
 * dismissed when the page finishes. The class also holds a helper that builds an iframe player
 * page, and helpers that replace, add or clear fragments in fragment_area and big_container.
 */
package com.velnodex.b4umobile.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.networkUtil.IndeterminateTransparentProgressDialog;

public class PlayVideoFragment extends Fragment {

	private IndeterminateTransparentProgressDialog progrDialog;
	WebView webView;
	String video_link = "";

	/**
	 * Set true each time the view is created; nothing here sets it back to false.
	 */
	public static boolean isComingFromPlayVideoFrag = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_webview_video, container, false);
		// Without arguments, video_link stays empty and the player loads with no video path.
		if (getArguments() != null) {
			Log.i("debug", "id " + getArguments().getInt("id"));
			video_link = getArguments().getString("video_link");

		}
		isComingFromPlayVideoFrag = true;
		webView = (WebView) rootView.findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				try {
					// The dismiss is skipped once the activity is finishing. Any exception, such
					// as one from a null activity after detach, is only logged.
					if (getActivity().isFinishing()) {
						return;
					}
					if (progrDialog != null) {
						progrDialog.dismiss();
					}
					
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onLoadResource(WebView view, String url) {
				// The dialog is created on the first loaded resource. The field stays set after
				// dismissal, so it is never shown again for this fragment.
				if (progrDialog == null) {
					progrDialog = IndeterminateTransparentProgressDialog.show(
							getActivity(), true, true);
				}
			}
		});
		// Plugin support is switched on only from API level 8 upward.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    }
		
		
			playVimeoVideo();

		return rootView;
	}

	public void playVimeoVideo(){
		// Autoplays the player page for video_link with the title, byline and portrait hidden, and
		// the size capped at 800 wide by 480 high.
		webView.loadUrl("http://player.vimeo.com/video/"+video_link + "?player_id=player&autoplay=1&title=0&byline=0&portrait=0&api=1&maxheight=480&maxwidth=800");
	}
	
	/**
	 * Builds an HTML page whose iframe matches the display size in pixels. For example, a 1080 by
	 * 1920 display gives width 1080 and height 1920. The iframe points at the player path for
	 * video_link.
	 */
	public void playPrivateVimeoVideo() {

					
					 DisplayMetrics dm = new DisplayMetrics();
					 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					 int h =dm.heightPixels;
					 int w=dm.widthPixels;
					 Log.e("h & w", w+"-"+h);
					 
					 String html = 
					 "<!DOCTYPE HTML>" +
					 " <html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:og=\"http://opengraphprotocol.org/schema/\"" +
					 " xmlns:fb=\"http://www.facebook.com/2008/fbml\">" +
					 " <head>" +
					 "</head>" +
					 " <body style=\"margin:0 0 0 0; padding:0 0 0 0;\">" +
					 " <iframe width='"+w+"' height='"+h+"' "+
					 "src=\"" +
					 "http://player.vimeo.com/"+video_link +
					 "\" " +
					 "frameborder=\"0\" webkitallowfullscreen=\"true\" mozallowfullscreen=\"true\" allowfullscreen></iframe>" +
					 " </body>" +
					 " </html> ";

					 webView.loadDataWithBaseURL("http://vimeo.com", html, "text/html", "UTF-8", null);
	
	}
	/**
	 * Replaces the content of fragment_area and records the change on the back stack.
	 */
	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
	}

	
	
	/**
	 * Unlike loadFragment, this stacks the new fragment over what is already in fragment_area.
	 */
	private void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		fragmentTransaction.add(R.id.fragment_area, fragment).commit();
	}
	
	/**
	 * Shows a login error dialog that cannot be cancelled; its OK button adds LoginFragment over
	 * big_container.
	 */
	public void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.login_error))
				.setMessage(getResources().getString(R.string.login_error_detail))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.login_ok_btn),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										loadFragmentLogin(new LoginFragment());
									}
								}
						).show();
	}
	
	private void loadFragmentLogin(Fragment fragment){
		// The add is not put on the back stack, so Back does not pop the login screen.
		getFragmentManager().beginTransaction().add(R.id.big_container, fragment).commit();
	}
	
	/**
	 * Empties both containers first, then fills big_container without a back-stack entry.
	 */
	public void loadFullFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		clearAllScreens();
		fragmentTransaction.replace(R.id.big_container, fragment).commit();
	}

	public void clearAllScreens() {
		// Each container is removed in its own commit, and any exception is ignored so the caller
		// carries on.
		try {
			if (getFragmentManager().findFragmentById(R.id.big_container) != null) {
				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentById(
								R.id.big_container)).commit();
			}

			if (getFragmentManager().findFragmentById(R.id.fragment_area) != null) {
				getFragmentManager()
						.beginTransaction()
						.remove(getFragmentManager().findFragmentById(
								R.id.fragment_area)).commit();
			}
		} catch (Exception exception) {

		}
	}

	private void showBottomProgress() {

	}

	private void hideBottomProgress() {

	}
}
