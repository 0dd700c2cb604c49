package com.lorvanex.londonjourneyplanner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a bundled tube map image in a zoomable WebView with a progress dialog while it loads.
 */
public class TubeMapFragment extends Fragment {

	private WebView mWebView;
	private ProgressDialog progDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View v = inflater.inflate(R.layout.fragment_tubemap, container, false);
	    
	    mWebView = (WebView) v.findViewById(R.id.webViewTubeMap);
	    mWebView.getSettings().setBuiltInZoomControls(true);
	    
	    // Not cancelable by the user; it is dismissed when page loading finishes or the view goes.
	    progDialog = ProgressDialog.show(getActivity(), null, "Loading map...", true, false);
	    
	    mWebView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		// Guards against a second finish callback or a dialog already closed.
	    		if (progDialog != null && progDialog.isShowing()) {
	    			progDialog.dismiss();
	    		}
	    	}
	    });
	    
	    mWebView.loadUrl("file:///android_asset/standard-tube-map.gif");
	    
	    return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A map still loading when its view goes takes its dialog with it.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
}
