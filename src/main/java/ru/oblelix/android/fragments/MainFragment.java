/*
 * Hosts the store site in a WebView and keeps its session cookie, user id and login state in step
 * with the shared system store. Pages that the fragment itself opens go through openUrl or
 * postUrl, which first rewrite the cookie for COOKIE_DOMAIN through checkCookie and updateCookie.
 * The web view client keeps store links inside the WebView and hands other links to other apps.
 * After each store page finishes, the client either asks the page to report user and basket
 * through the "Android" JavaScript bridge or, for URLs containing "return", runs a short sequence
 * counted by countReturnSend. auth and logout post a form to the return page and reset that
 * counter.
 */
package ru.oblelix.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import ru.oblelix.android.R;
import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.dialogs.DialogHelper;
import ru.oblelix.android.utils.Constants;
import ru.oblelix.android.utils.LogSystem;
import ru.oblelix.android.utils.ResValuesHelper;
import ru.oblelix.android.utils.Utils;
import ru.oblelix.android.views.Header;

public class MainFragment extends SPFragment {
	/**
	 * Hosts that isStoreUrl accepts as store pages; only COOKIE_DOMAIN is used to read and write
	 * cookies.
	 */
	public final static String COOKIE_DOMAIN = "www.webstore.example";
	public final static String COOKIE_DOMAIN_1 = "webstore.example";
	public final static String COOKIE_DOMAIN_2 = "m.webstore.example";
	
	private WebView webView;
	private View main_error_layout;
	private Header header;
	private Dialog authDialog;
	private ProgressBar progressBar;
	
	private CookieManager cookieManager;	
	/**
	 * Number of finished "return" pages since the last auth or logout: 0 before the first, 1 makes
	 * the return page load again, and higher values reopen last_url.
	 */
	private int countReturnSend;
	
	/**
	 * Extra request headers sent with every loadUrl; filled once in initInterface.
	 */
	private Map<String,String> webHeaders = new HashMap<String, String>();	
	
	/**
	 * Most recent store URL without "return", opened or finished; reopened after the return
	 * sequence.
	 */
	private String last_url;
	/**
	 * Set when a link was handed to another app, so the next onPageFinished skips cookie and
	 * bridge work once.
	 */
	private boolean isOpenedOutside = false;	
	
	public Header getHeader() {
		return header;
	}
	
	/**
	 * Lower-cased host, or null when the URL or its host is null; Locale.US keeps case folding
	 * independent of the device language.
	 */
	private static String hostOf(String url){
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? null : host.toLowerCase(Locale.US);
	}
	
	/**
	 * Accepts only http or https URLs whose host exactly equals one of the three constants or the
	 * host of the main or return page; a longer host that merely ends with one of them is
	 * rejected.
	 */
	private boolean isStoreUrl(String url){
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = hostOf(url);
		if(scheme == null || host == null
				|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))){
			return false;
		}
		return host.equals(COOKIE_DOMAIN) || host.equals(COOKIE_DOMAIN_1) || host.equals(COOKIE_DOMAIN_2)
				|| host.equals(hostOf(DataProvider.getMainPage())) || host.equals(hostOf(DataProvider.getReturnPage()));
	}
	
	/**
	 * When online and the WebView is currently INVISIBLE, it is reloaded before being shown again;
	 * when offline, the error layout replaces it.
	 */
	public void checkInternet(){
		if(SPActivity.getActivity().isOnline()){
			if(webView.getVisibility()==View.INVISIBLE){
				webView.reload();
			}
			webView.setVisibility(View.VISIBLE);
			main_error_layout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.INVISIBLE);
			main_error_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Обновление cookie
	 * @param cookie - set-cookie 
	 * @param isReturn - return страница
	 */
	private String updateCookie(String cookie, boolean isReturn){
		// A null or empty cookie yields "", which checkCookie then stores as the cookie.
		if(cookie==null||cookie.length()==0){
			return "";
		}
		
		// The string has the form "name=value; name=value"; if the first pair does not split into
		// exactly two parts, the method returns null.
		String[] arr = cookie.split(";");
		String[] cur_arr = arr[0].split("=");
		if(cur_arr.length==2){
			boolean isUid = false;
			// Scans every pair for c_uid (any case) and saves its value unless it is "0"; isUid
			// records that the cookie already carries a user id.
			for (int i = 0; i < arr.length; i++) {
				String uid = arr[i].trim();
				String[] uid_arr = uid.split("=");
				if(uid_arr.length>1){
					String uid_name = uid_arr[0].trim();
					String uid_value = uid_arr[1].trim();
					if(uid_name.equalsIgnoreCase("c_uid")){
						isUid = true;
						if(!uid_value.equalsIgnoreCase("0")){
							SPActivity.getSharedSystem().setUid(uid_value, SPActivity.getActivity());
						}
					}
				}
			}
			// If PHPSESSID is present, its value is saved as the session; if absent, the saved
			// session is appended.
			String name_str = "PHPSESSID";
			int ind_c = cookie.indexOf(name_str);
			if(ind_c>-1){
				int sec_ind_2 = cookie.indexOf(";", ind_c);
				String sessid = null;
				if(sec_ind_2>-1){
					// Example: for "a=1; PHPSESSID=abc; c_uid=5", ind_c is 5, so the value starts
					// at 5+9+1=15 and ends at the ";" at 18, giving "abc".
					sessid = cookie.substring(ind_c+name_str.length()+1, cookie.indexOf(";", ind_c));
				} else {
					sessid = cookie.substring(ind_c+name_str.length()+1);
				}
				SPActivity.getSharedSystem().setSession(sessid, SPActivity.getActivity());
				
				// remove a duplicate session entry
				ind_c = cookie.indexOf(name_str, ind_c+name_str.length());
				if(ind_c>-1){
					if(cookie.indexOf(";", ind_c)>-1){
						String del_string = cookie.substring(ind_c-1, cookie.indexOf(";", ind_c)+2);
						cookie = cookie.replace(del_string, "");
					} else {
						String del_string = cookie.substring(ind_c-1);
						cookie = cookie.replace(del_string, "");
					}
				}
			} else {
				String sess = SPActivity.getSharedSystem().getSession();
				if(sess!=null && sess.length()>0)
					cookie += "; "+name_str+"="+sess;
			}
			// Unless the cookie already has c_uid or the page counts as the first return page, the
			// stored uid is appended as c_uid.
			return !isUid && !isReturn ? cookie + "; c_uid="+SPActivity.getSharedSystem().getUid() : cookie;
		}
		return null;
	}
	
	/**
	 * isReturn is true only for a URL containing "return" while no return page has finished since
	 * the last auth or logout. With first_start false, the rewritten string is not written back;
	 * only updateCookie's saving of uid and session takes effect.
	 */
	private String checkCookie(boolean first_start, String url){
		String cookies = cookieManager.getCookie(COOKIE_DOMAIN);
		String newCookies = updateCookie(cookies, url.indexOf("return")>-1 && countReturnSend==0);
		if(first_start){
			cookieManager.setCookie(COOKIE_DOMAIN, newCookies);
		} else {
			updateCookie(cookies, url.indexOf("return")>-1 && countReturnSend==0);
		}
		// Pushes the cookie change from memory to persistent storage.
		CookieSyncManager.getInstance().sync();
		return newCookies;
	}

	@Override
	protected void initInterface(View view){
		// The sync manager is created and the cookie prepared before any view is wired, so the
		// first load already carries session and uid.
		CookieSyncManager.createInstance(SPActivity.getActivity());
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		checkCookie(true, DataProvider.getMainPage());
		CookieSyncManager.getInstance().startSync();
		
		webHeaders.put("X-Client-Type","Mobile-App");
		
		header = new Header(view.findViewById(R.id.header_main_layout), SPActivity.getActivity().isTablet());
		webView = (WebView)view.findViewById(R.id.webview);
		main_error_layout = view.findViewById(R.id.main_error_layout);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		
		view.findViewById(R.id.btn_main_error).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkInternet();				
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		// Page scripts reach WebAppInterface as window.Android; onPageFinished calls it through a
		// javascript: URL.
		webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
		
		String cachePath = SPActivity.getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCachePath(cachePath);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		openUrl(DataProvider.getMainPage());
	}
		
	
	/**
	 * Bridge exposed to page scripts; its methods run on a WebView background thread, so the
	 * dialog work is posted to the activity handler.
	 */
	public class WebAppInterface {
	    Context mContext;

	    /** Интерфейс связи js и android */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    /**
	     * Receives the login name and basket total from the page; "guest" in any case means not
	     * authenticated, and a total that is not a number is ignored by the empty catch.
	     */
	    @JavascriptInterface	    
	    public void auth(String login, String basket_total){
	    	LogSystem.e(getLogTag(), "auth:: = "+login + ", basket = "+basket_total);
	    	MainActivity main_activity = (MainActivity)SPActivity.getActivity();
	    	SidemenuFragment sidemenu = main_activity.getSidemenuFragment();
	    	
	    	try{
	    		sidemenu.setBasketCount(Integer.parseInt(basket_total));
	    	} catch(Exception ex){ }
	    	
	    	final boolean isAuth = !login.equalsIgnoreCase("guest");
	    	
	    	if(sidemenu!=null && sidemenu.isVisible())
					sidemenu.setAuth(isAuth);
	    	
	    	// A dialog that is already closed is only forgotten. An open one is dismissed on
	    	// success; on failure an error toast appears and the dialog stays open for another
	    	// try.
	    	if(authDialog!=null){
	    		if(!authDialog.isShowing())
		    		authDialog = null;
	    		else {
		    		SPActivity.getActivity().getHandler().post(new Runnable() {			
						@Override
						public void run() {
							SPActivity.getActivity().dismissDialog();
							if(isAuth){
								authDialog.dismiss();
								authDialog = null;
							} else {
								Toast.makeText(SPActivity.getActivity(), R.string.msg_auth_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
	    		}
	    	}
	    }
	}
	
    
	private class MyWebChromeClient extends WebChromeClient{    	
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		super.onProgressChanged(view, newProgress);
    		
    		// The bar is hidden at 100 and shown for any lower progress.
    		progressBar.setVisibility(newProgress==100 ? View.INVISIBLE : View.VISIBLE);
    		progressBar.setProgress(newProgress);
    	}
    }
    
	private class MyWebViewClient extends WebViewClient{
		/**
		 * Always returns true, so the WebView never follows a link itself. mailto and tel links
		 * and links outside the store go to other apps, store links are reloaded through openUrl
		 * with cookie and headers, and "return" links only hide the view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogSystem.e(getLogTag(), "shouldOverrideUrlLoading::url = "+url);
			isOpenedOutside = false;
			if(url.startsWith("mailto:") || url.startsWith("tel:")){
				isOpenedOutside = true;
				Utils.openUrl(url);
			} else if(!isStoreUrl(url)){
				isOpenedOutside = true;
				// Failure to start an activity for the URL is only logged.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				if(url.indexOf("return")==-1){
					webView.setVisibility(View.VISIBLE);
					openUrl(url);
					last_url = url;
				} else {
					webView.setVisibility(View.INVISIBLE);
				}	
			}						
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogSystem.e(getLogTag(), "onPageStarted::url = "+url);
		}
		
		/**
		 * Skipped once after a link was sent outside. Otherwise cookies are refreshed and then
		 * either the page is asked for user and basket, or a return page advances the
		 * countReturnSend sequence; checkInternet finally shows or hides the view.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(isOpenedOutside){
				isOpenedOutside = false;
			} else {
				checkCookie(false, url);
				
					LogSystem.e(getLogTag(), "onPageFinished::url = "+url+", countReturnSend = " + countReturnSend + ", last_url = "+last_url);
					if(url.indexOf("return")==-1){
						// Runs in the current page and calls WebAppInterface.auth with the page's
						// remote_user and basket total.
						String js = "javascript:Android.auth(remote_user, remote_basket.count.total_goods);"; 
						openUrl(js);
						
						last_url = url;
						webView.setVisibility(View.VISIBLE);
					} else {
						countReturnSend++;
						// Example: auth resets the counter to 0, and the posted return page
						// finishes → 1 → the return page loads again. That load finishes → 2 →
						// history is cleared and last_url is reopened.
						if(countReturnSend==1){
							webView.setVisibility(View.INVISIBLE);
							openUrl(DataProvider.getReturnPage());
						} else {
							clearHistory();
							if(countReturnSend>1)
								openUrl(last_url);
						}
					}
				checkInternet();
			}
		}
	}
	
	@Override
	public void updateUI() { }
	
	@Override
	protected void pause() { }
		
	/**
	 * Вызов диалогового окна авторизации пользователя
	 */
	public void showAuthDialog(){
		// Kept so WebAppInterface.auth can close it after a successful login.
		authDialog = DialogHelper.showAuthDialog(SPActivity.getActivity());					
	}
	
	/**
	 * Авторизация пользователя
	 * @param login - логин пользователя
	 * @param password - пароль пользователя
	 */
	public void auth(final String login, final String password){
		SPActivity.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				SPActivity.getActivity().showDialog();
			}
		});
		
		UrlEncodedFormEntity entity = null;
		try {
			countReturnSend = 0;
			
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("login", login));
			urlParameters.add(new BasicNameValuePair("password", password));
			urlParameters.add(new BasicNameValuePair("logout", "1"));
			
			entity = new UrlEncodedFormEntity(urlParameters);
			
			postUrl(DataProvider.getReturnPage(), entity);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Анавторизация пользователя
	 */
	public void logout(){
		UrlEncodedFormEntity entity = null;
		try {
			countReturnSend = 0;
			
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("login", "0"));
			urlParameters.add(new BasicNameValuePair("password", "0"));
			urlParameters.add(new BasicNameValuePair("logout", "0"));
			
			entity = new UrlEncodedFormEntity(urlParameters);
			
			postUrl(DataProvider.getReturnPage(), entity);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Очистка истории web-browser
	 */
	public void clearHistory(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.clearHistory();
			}
		}, 350);
	}
	
	/**
	 * Tints the progress drawable with the colour of the current web type; any other type leaves
	 * the tint unchanged.
	 */
	public void updateProgressBarBackground(){		
		switch (DataProvider.getInstance().getWebType()) {
        	case Shop: 
        		progressBar.getProgressDrawable().setColorFilter(
    	    		ResValuesHelper.getColor(R.color.bg_sidemenu_shop), android.graphics.PorterDuff.Mode.SRC_IN
    	    			);
        		break;
        	case Home:  
        		progressBar.getProgressDrawable().setColorFilter(
    	    		ResValuesHelper.getColor(R.color.bg_sidemenu_home), android.graphics.PorterDuff.Mode.SRC_IN
    	    			);
        		break;
        	case Hobby: 
        		progressBar.getProgressDrawable().setColorFilter(
    	    		ResValuesHelper.getColor(R.color.bg_sidemenu_hobby), android.graphics.PorterDuff.Mode.SRC_IN
    	    			);
        		break;			        		
        	default: break;
    	}
	}
	
	/**
	 * Передача POST-параметров на сервер
	 * @param url - url, на который необходимо передать POST-параметры
	 * @param params - POST-параметры
	 */
	public void postUrl(String url, UrlEncodedFormEntity params){
		try {			
			checkCookie(true, url);
			
			webView.postUrl(url, EntityUtils.toByteArray(params));			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Also used for javascript: URLs, which likewise pass through checkCookie before loading.
	 */
	public void openUrl(String url){
		checkCookie(true, url);
		webView.loadUrl(url, webHeaders);
	}	
	
	/**
	 * -1 for both values means no version information. Otherwise a need_version above
	 * SERVER_APP_VERSION takes precedence over a current_version above MOBILE_APP_VERSION, and
	 * each calls showUpdateDialog with a different flag.
	 */
	public void setMobileAppVersion(int current_version, int need_version){
		if(current_version == -1 && need_version == -1){
			return;
		} else if(need_version>Constants.SERVER_APP_VERSION){
			DialogHelper.showUpdateDialog(SPActivity.getActivity(), true);
		} else if(current_version>Constants.MOBILE_APP_VERSION){
			DialogHelper.showUpdateDialog(SPActivity.getActivity(), false);
		}
	}
	
	@Override
	protected void setAttr() {
		setLogTag(MainFragment.class.getSimpleName());		
		setFragmentLayoutId(R.layout.layout_main);
	}
	
	/**
	 * Steps the WebView back when it has history and reports whether it did, so the caller can
	 * handle back otherwise.
	 */
	public boolean canGoBack(){
		if(webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return false;
    }
}
