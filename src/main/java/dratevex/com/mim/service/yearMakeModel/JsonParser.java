/*
 * Turns Gson arrays from the catalogue endpoints into model lists of industries, makes, types and
 * style types. Each element is read as an object with an integer "id" and a string "name". Every
 * level below industry also gets the parent id passed in by the caller, which keeps the hierarchy
 * linked. An IllegalStateException while reading is printed and stops the loop, and the items
 * parsed before it are still returned.
 */
package dratevex.com.mim.service.yearMakeModel;

import dratevex.com.mim.model.Industry;
import dratevex.com.mim.model.Make;
import dratevex.com.mim.model.StyleType;
import dratevex.com.mim.model.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class JsonParser {
    public static ArrayList<Industry> parseIndustryResults(JsonArray json){
        ArrayList<Industry> industries = new ArrayList<>();


        try {
            for (int i = 0; i < json.size(); i++) {
                // The element is cast to an object, so the array is expected to hold objects only.
                JsonObject jo = (JsonObject) json.get(i);
                Industry industry = new Industry();
                industry.setIndustryId(jo.get("id").getAsInt());
                industry.setName(jo.get("name").getAsString());
                industries.add(industry);
            }
        }catch(IllegalStateException e){
            System.out.println(e);
        }

        return industries;
    }

    public static ArrayList<Make> parseMakeResults(JsonArray json, int industryId){
        ArrayList<Make> makes = new ArrayList<>();

        try {
            for (int i = 0; i < json.size(); i++) {
                JsonObject jo = (JsonObject) json.get(i);
                Make make = new Make();
                make.setMakeId(jo.get("id").getAsInt());
                make.setName(jo.get("name").getAsString());
                // The makes payload is not read for an industry id; the caller's industryId is set
                // instead.
                make.setIndustryId(industryId);
                makes.add(make);
            }
        }catch(IllegalStateException e){
            System.out.println(e);
        }

        return makes;
    }

    public static ArrayList<Type> parseTypeResults(JsonArray json, int makeId){
        ArrayList<Type> types = new ArrayList<>();

        try {
            for (int i = 0; i < json.size(); i++) {
                JsonObject jo = (JsonObject) json.get(i);
                Type type = new Type();
                type.setTypeId(jo.get("id").getAsInt());
                // The parent makeId comes from the caller, not from the JSON.
                type.setMakeId(makeId);
                type.setName(jo.get("name").getAsString());

                types.add(type);
            }
        }catch(IllegalStateException e){
            System.out.println(e);
        }

        return types;
    }

    public static ArrayList<StyleType> parseStyleTypeResults(JsonArray json, int typeId){
        ArrayList<StyleType> styleTypes = new ArrayList<>();

        try {
            for (int i = 0; i < json.size(); i++) {
                JsonObject jo = (JsonObject) json.get(i);
                StyleType styleType = new StyleType();
                styleType.setStyleTypeId(jo.get("id").getAsInt());
                // The parent typeId comes from the caller, not from the JSON.
                styleType.setTypeId(typeId);
                styleType.setName(jo.get("name").getAsString());
                styleTypes.add(styleType);
            }
        }catch(IllegalStateException e){
            System.out.println(e);
        }

        return styleTypes;
    }

}
