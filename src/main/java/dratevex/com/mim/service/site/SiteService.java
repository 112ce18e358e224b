package dratevex.com.mim.service.site;

import android.content.Context;

import dratevex.com.mim.model.Site;
import dratevex.com.mim.service.database.DatabaseService;

/**
 * The site this device is activated for, as stored by SiteRequestService.
 */
public class SiteService {
    private static SiteService instance = null;

    public static SiteService getInstance(){
        if(instance == null){
            instance = new SiteService();
        }
        return instance;
    }

    /**
     * Returns null when no site is stored, that is before activation or after removal.
     */
    public Site getSite(Context context){
        return DatabaseService.getInstance(context.getApplicationContext()).selectSite();
    }

    public boolean deleteSite(Context context){
        return DatabaseService.getInstance(context.getApplicationContext()).deleteSites();
    }
}
