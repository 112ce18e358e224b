/*
 * Reads and updates visibility records through the shared DatabaseService, which it looks up from
 * the application context on every call. It is a lazily created singleton that holds no state of
 * its own. Site visibilities are regrouped so sales channels come before showrooms, each group
 * sorted by Visibility's natural order. An update is written only for a visibility the unit
 * already has.
 */
package dratevex.com.mim.service.visibility;

import android.content.Context;

import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.database.DatabaseService;
import dratevex.com.mim.service.unit.UnitService;

import java.util.ArrayList;
import java.util.Collections;

public class VisibilityService {

    private static VisibilityService instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static VisibilityService getInstance(){
        if(instance == null){
            instance = new VisibilityService();
        }
        return instance;
    }

    public ArrayList<Visibility> getVisibilitiesForUnit(Context context, Unit unit){
        ArrayList<Visibility> visibilities;
        visibilities = DatabaseService.getInstance(context.getApplicationContext()).selectVisibilitiesForUnit(unit);
        return visibilities;
    }

    public ArrayList<Visibility> getVisibilitiesForSite(Context context, Site site){
        ArrayList<Visibility> visibilities;
        visibilities = DatabaseService.getInstance(context.getApplicationContext()).selectVisibilitiesForSite(site);

        ArrayList<Visibility> showrooms = new ArrayList<>();
        ArrayList<Visibility> channels = new ArrayList<>();

          // Types are matched case-insensitively, and a visibility whose type is neither showroom
          // nor saleschannel is left out of the result.
          for (Visibility visibility : visibilities){
            if(visibility.getType().equalsIgnoreCase("showroom")){
                showrooms.add(visibility);
            }else if(visibility.getType().equalsIgnoreCase("saleschannel")){
                channels.add(visibility);
            }
        }

        // Each group is ordered by Visibility's own compareTo.
        Collections.sort(showrooms);
        Collections.sort(channels);

        // The list from the database is cleared and refilled, channels first: for example
        // [showroom A, channel B, other C] becomes [B, A].
        visibilities.clear();
        visibilities.addAll(channels);
        visibilities.addAll(showrooms);

        return visibilities;
    }

    /**
     * Returns the unit's visibilities as read after the write, or the unchanged list when the unit
     * has no visibility with this id.
     */
    public ArrayList<Visibility> updateVisibility(Context context, Visibility visibility){

        // The unit is resolved from the visibility's own unit id, so that id decides which list is
        // searched.
        Unit unit = UnitService.getInstance().getUnitWithUnitId(context.getApplicationContext(), visibility.getUnitId());

        ArrayList<Visibility> visibilities;
        visibilities = getVisibilitiesForUnit(context.getApplicationContext(), unit);

        // The database is written only when the unit already has a visibility with the same id.
        // The returned list is read again after that write.
        for (Visibility oldVisibility : visibilities){
            if(oldVisibility.getVisibilityId() == visibility.getVisibilityId()){
                DatabaseService.getInstance(context.getApplicationContext()).updateVisibility(visibility);
                visibilities = getVisibilitiesForUnit(context.getApplicationContext(), unit);
                break;
            }
        }

        return visibilities;
    }

    /**
     * Unlike getVisibilitiesForSite, the names keep database order and include every type, with no
     * filtering or sorting; an empty result gives an empty array.
     */
    public String[] getVisibilityNamesForSite(Context context, Site site){
        ArrayList<Visibility> visibilities = DatabaseService.getInstance(context.getApplicationContext()).selectVisibilitiesForSite(site);
        String[] visibilityNames = new String[visibilities.size()];
        for (int i = 0; i < visibilities.size(); i++){
            visibilityNames[i] = visibilities.get(i).getName();
        }
        return visibilityNames;
    }
}
