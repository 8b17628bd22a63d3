package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.widget.Toast;

// opens the store page named by the configured market sublink
public class Market42839 {
	
    
    
    public void runIntent( Context ctx){
    	
    	Context appContext = ctx.getApplicationContext();
    	
    	String linkUrl = appContext.getResources().getString(R.string.Market42839_sublink);
    	
    	if(DeviceUtil.isAmazon()){
    		
    		String id = DeviceUtil.getAmazonId( linkUrl);
    		
    		if(id.length() > 0){
    			DeviceUtil.openLink(ctx, "amzn://apps/" + id,  "http://www.amazon.com/gp/mas/dl/" + id);
    			
    		}else{
    			Toast.makeText(ctx, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
    		}
    	}else if( DeviceUtil.isMarketAvailable()){
    		linkUrl = DeviceUtil.getMarketUrl(ctx, linkUrl);
    		// A null or empty URL from getMarketUrl opens nothing and, unlike the Amazon branch,
    		// shows no message.
    		if(linkUrl != null && !linkUrl.equals("")){
    			DeviceUtil.openLink(ctx, linkUrl,  linkUrl);
    		}
    	}else {
    		
    		DeviceUtil.openLink(ctx, "market://" +  linkUrl,
			    (linkUrl.startsWith("details?")) ? "http://play.google.com/store/apps/" + linkUrl :
			    (linkUrl.startsWith("developer?")) ? "http://play.google.com/store/apps/" + linkUrl :
			    (linkUrl.startsWith("dev?")) ? "https://play.google.com/store/apps/" + linkUrl :
			    	"http://play.google.com/store/" + linkUrl);
    	}
    }
}
