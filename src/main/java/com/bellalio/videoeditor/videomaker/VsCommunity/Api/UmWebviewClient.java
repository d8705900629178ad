/*
 * Hooks a WebView's page lifecycle: after each page finishes it runs the page's JavaScript
 * setWebViewFlag and records an analytics page start for index.html, and each navigation URL is
 * URL-decoded and handed to UMHybrid before the WebView goes on loading it.
 */
package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.control.UMHybrid;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.net.URLDecoder;

public class UmWebviewClient extends WebViewClient
{
	
	
	@Override  
    public void onPageFinished(WebView view, String url)
	{  
        super.onPageFinished(view, url);  
        view.loadUrl("javascript:setWebViewFlag()");  
        
        if (url != null && url.endsWith("/index.html"))
        {
        	MobclickAgent.onPageStart("index.html");
        }
    }  
     
    @Override  
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {  
        try  
        {
	    	LogUtil2.logDebug("UMHybrid", "shouldOverrideUrlLoading url:" + url);
	    	
	        url = URLDecoder.decode(url, "UTF-8");
	       
	        UMHybrid.getInstance(VideoEditorApplication.applicationContext).execute(url, view);  
         
        }
        catch (Exception ex)
        {  
           ex.printStackTrace();  
        }  
         
        // Returning false lets the WebView load the URL itself, even when decoding or UMHybrid
        // throws.
        return false;    
    }  
}
