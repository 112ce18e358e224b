package dratevex.com.mim.service.filter;

import dratevex.com.mim.model.Filter;

/**
 * Builds the fixed filters of the Stream screen. Their queries use the units request's query
 * language: sort=popular lists the most viewed units first, sort=recent the latest changed first.
 */
public class FilterService {
    private static FilterService instance = null;

    public static FilterService getInstance(){
        if(instance == null){
            instance = new FilterService();
        }
        return instance;
    }

    public Filter createPopularFilter(){
        return createFilter("Popular", "sort=popular");
    }

    public Filter createRecentFilter(){
        return createFilter("Recent", "sort=recent");
    }

    private Filter createFilter(String name, String query){
        Filter filter = new Filter();
        filter.setName(name);
        filter.setQuery(query);
        filter.setLocation("");
        filter.setStoreLocationId(0);
        return filter;
    }
}
