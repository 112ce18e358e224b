/*
 * Turns web service responses into the app's model objects (sites, units, filters, attributes,
 * locations, visibilities, images). Raw HttpResponse bodies are read to text and parsed with
 * org.json, while unit data arrives as Gson JsonObject or JsonArray and every unit path goes
 * through parseUnit. parseUnit sends each image element back out as JSON text to parseImageResult.
 * parseVerifyAuthResult compares the response with the site held by SiteService, so it can only
 * succeed once a site is stored there. Errors are printed to standard output, and the methods then
 * return null, false, or whatever list they had built.
 */
package dratevex.com.mim.service.json;

import android.content.Context;

import dratevex.com.mim.model.Attribute;
import dratevex.com.mim.model.Filter;
import dratevex.com.mim.model.Image;
import dratevex.com.mim.model.Location;
import dratevex.com.mim.model.Metric;
import dratevex.com.mim.model.Site;
import dratevex.com.mim.model.Unit;
import dratevex.com.mim.model.UnitAttribute;
import dratevex.com.mim.model.Visibility;
import dratevex.com.mim.service.site.SiteService;
import dratevex.com.mim.service.toolkit.ToolkitService;
import dratevex.com.mim.service.unit.UnitService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the class has no fields, so calls share no state apart from the
 * SiteService and UnitService singletons they read.
 */
public class JsonParser {

	// Parse the site auth result from the web service
	public static Site parseSiteAuthResult(HttpResponse response) {
		// Stays null when the body is not a JSON object, cannot be read, or has no "id" key.
		Site site = null;
		JSONObject json;

		try {
			// EntityUtils.toString reads the whole entity, which consumes its content, so a
			// response can be handed to only one of these parsers.
			json = new JSONObject(EntityUtils.toString(response.getEntity()));

			if (json.has("id")) {
				site = new Site();
				site.setSiteId(json.getInt("id"));
				site.setAccountGuid(json.getString("accountGuid"));
				site.setOrganizationGuid(json.getString("organizationGuid"));
				site.setExpires(json.getString("expires"));
				site.setEmail(json.getString("email"));
				site.setToken(json.getString("token"));
				site.setCurrent(true);
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		return site;
	}

	// Parse the site verification result from the web service
	public static boolean parseVerifyAuthResult(Context context, HttpResponse response) {
		JSONArray array;

		try {
			array = new JSONArray(EntityUtils.toString(response.getEntity()));
			// With no stored site the loop is skipped and the result is false.
			Site site = SiteService.getInstance().getSite(context);

			if (site != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// An element that is not an object throws ClassCastException, which is not
					// caught here and reaches the caller.
					JSONObject json = (JSONObject) array.get(i);

					// The entry must carry the stored site's id and "activated" set to true.
					if (json.has("id") && json.getInt("id") == site.getSiteId() && json.optBoolean("activated")) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		// Also reached on unreadable or malformed bodies, and when an "id" is not a number.
		return false;
	}

	// Parse the inventory search results
	public static ArrayList<Unit> parseSearchResults(JsonArray array) {
		ArrayList<Unit> searchResults = new ArrayList<Unit>();

		// Loop through each unit and build Unit object
		for (int i = 0; i < array.size(); i++) {
			// A non-object element throws to the caller. A unit with a missing or null key is
			// left out, and the others are still returned.
			try {
				Unit unit = parseUnit((JsonObject) array.get(i));
				if (unit != null) {
					searchResults.add(unit);
				}
			} catch (IllegalStateException | NullPointerException | UnsupportedOperationException e) {
				System.out.println(e);
			}
		}

		return searchResults;
	}

	// Parse the product search results
	public static ArrayList<Unit> parseProductResult(JsonArray array) {
		ArrayList<Unit> searchResults = new ArrayList<Unit>();

		// Loop through each unit and build Unit object
		for (int i = 0; i < array.size(); i++) {
			// Same per-element handling as parseSearchResults.
			try {
				Unit unit = parseUnit((JsonObject) array.get(i));
				if (unit != null) {
					searchResults.add(unit);
				}
			} catch (IllegalStateException | NullPointerException | UnsupportedOperationException e) {
				System.out.println(e);
			}
		}

		return searchResults;
	}

	// Parse the response from adding a unit
	public static Unit parseAddResult(JsonObject json) {
		// The raw response is printed to standard output before it is parsed. A missing or null
		// key gives null.
		System.out.println(json);
		try {
			return parseUnit(json);
		} catch (IllegalStateException | NullPointerException | UnsupportedOperationException e) {
			System.out.println(e);
			return null;
		}
	}

	// Parse Unit object
	public static Unit parseUnit(JsonObject json) {
		// Remains null when the object has no "id", and the callers skip or return that null.
		Unit unit = null;

		if (json.has("id")) {
			unit = new Unit();
			// The keys read with get() here are required: a missing key makes get() return null
			// and the chained call throws NullPointerException, which the callers catch.
			unit.setUnitId(json.get("id").getAsInt());
			unit.setYear(json.get("year").getAsInt());
			unit.setMakeId(json.get("makeId").getAsInt());
			unit.setPrice(json.get("price").getAsDouble());
			unit.setEquipmentTypeId(json.get("equipmentTypeId").getAsInt());
			unit.setStyleId(json.get("styleId").getAsInt());
			unit.setLinkedProductId(json.get("linkedProductId").getAsInt());
			unit.setIndustryId(json.get("industryId").getAsInt());
			// Hit counters are not in this payload, so each parsed unit starts them at zero.
			unit.setHitsSeven(0);
			unit.setHitsThirty(0);
			unit.setHitsNintey(0);
			unit.setHitsThreeSixFive(0);

			if (json.has("images")) {
				JsonArray imageArray = json.getAsJsonArray("images");
				ArrayList<Image> images = new ArrayList<Image>();

				for (int j = 0; j < imageArray.size(); j++) {
					// Each element goes back to text and is parsed by org.json, and an element
					// that is not an object there puts null in the list.
					images.add(JsonParser.parseImageResult(imageArray.get(j).toString()));
				}

				unit.setImages(images);
			}

			if (json.has("visibility")) {
				JsonArray visibilityArray = json.getAsJsonArray("visibility");
				ArrayList<Visibility> visibilities = new ArrayList<Visibility>();

				for (int j = 0; j < visibilityArray.size(); j++) {
					JsonObject visibilityObject = (JsonObject) visibilityArray.get(j);
					Visibility v = new Visibility();
					v.setVisibilityId(visibilityObject.get("id").getAsInt());
					// Visibilities read from a unit always get site id -1 and the unit's own id,
					// unlike parseVisibilityResult, which fills one of the two from its arguments.
					v.setSiteId(-1);
					v.setUnitId(unit.getUnitId());
					v.setName(visibilityObject.get("name").getAsString());
					v.setType(visibilityObject.get("type").getAsString());
					v.setActive(visibilityObject.get("active").getAsBoolean());
					visibilities.add(v);
				}

				unit.setVisibilities(visibilities);
			}

			if (json.has("metrics")) {
				JsonArray metricArray = json.getAsJsonArray("metrics");
				ArrayList<Metric> metrics = new ArrayList<Metric>();

				for (int j = 0; j < metricArray.size(); j++) {
					JsonObject metricObject = (JsonObject) metricArray.get(j);
					Metric m = new Metric();
					m.setMetricId(metricObject.get("id").getAsInt());
					m.setUnitId(unit.getUnitId());
					m.setProfileId(metricObject.get("profileId").getAsInt());
					m.setSequence(metricObject.get("sequence").getAsInt());

					// Check if string value is returned that we can't parse
					if (metricObject.has("value")) {
						// getAsString also yields the text of a numeric value, e.g. 42 becomes
						// "42" and then passes to parseInt.
						String value = metricObject.get("value").getAsString();

						if (ToolkitService.isInteger(value)) {
							m.setValue(Integer.parseInt(value));
						} else {
							// A value that isInteger rejects, such as "N/A", is stored as -1, the
							// same as a missing value.
							m.setValue(-1);
						}
					} else {
						m.setValue(-1);
					}

					// Comparing the text accepts either a JSON boolean true or the string "true",
					// and anything else gives false.
					m.setSelected(metricObject.get("selected").getAsString().equals("true") ? true : false);
					m.setAbbreviation(metricObject.get("abbreviation").getAsString());
					m.setName(metricObject.get("name").getAsString());
					metrics.add(m);
				}

				unit.setMetrics(metrics);
			}

			if (json.has("attributes")) {
				JsonArray attributeArray = json.getAsJsonArray("attributes");
				ArrayList<UnitAttribute> unitAttributes = new ArrayList<UnitAttribute>();

				for (int j = 0; j < attributeArray.size(); j++) {
					JsonObject attrObject = (JsonObject) attributeArray.get(j);
					UnitAttribute ua = new UnitAttribute();
					ua.setAttributeId(attrObject.get("id").getAsInt());
					ua.setUnitId(unit.getUnitId());
					ua.setName(attrObject.get("name").getAsString());
					ua.setType(attrObject.get("type").getAsString());

					// Without a "value" key the attribute's value is left unset.
					if (attrObject.has("value")) {
						ua.setValue(attrObject.get("value").getAsString());
					}

					unitAttributes.add(ua);
				}

				unit.setUnitAttributes(unitAttributes);
			}

			if (json.has("dmsPrice")) {
				unit.setDmsPrice(json.get("dmsPrice").getAsDouble());
			}

			// These four statuses arrive as strings and are mapped to ints by UnitService, and
			// each key is required.
			unit.setTitleStatus(UnitService.getInstance().getTitleIntFromString(json.get("titleStatus").getAsString()));
			unit.setCondition(UnitService.getInstance().getConditionIntFromString(json.get("condition").getAsString()));
			unit.setPriceLabel(UnitService.getInstance().getPriceLabelIntFromString(json.get("priceLabel").getAsString()));
			unit.setUsageStatus(UnitService.getInstance().getUsageStatusIntFromString(json.get("usageStatus").getAsString()));
			unit.setLocationId(json.get("locationId").getAsInt());

			if (json.has("salePrice")) {
				unit.setSalePrice(json.get("salePrice").getAsDouble());
			} else {
				// -1 marks a missing sale price, and bestPrice below follows the same rule.
				unit.setSalePrice(-1);
			}

			if (json.has("bestPrice")) {
				unit.setBestPrice(json.get("bestPrice").getAsDouble());
			} else {
				unit.setBestPrice(-1);
			}

			unit.setCallForPrice(json.get("callForPrice").getAsBoolean());
			unit.setPublishedOnWeb(json.get("publishedOnWeb").getAsBoolean());
			unit.setUseStockImages(json.get("useStockImages").getAsBoolean());
			unit.setDisplayInShowcaseCount(json.get("displayInShowcaseCount").getAsBoolean());
			unit.setSaleActive(json.get("saleActive").getAsBoolean());
			// A freshly parsed unit starts with the new, updated and delete flags all false.
			unit.setNew(false);
			unit.setUpdated(false);
			unit.setDelete(false);

			// has() is also true for a key holding JSON null, and getAsString on that throws
			// UnsupportedOperationException, so the whole unit is dropped by the callers.
			if (json.has("model")) {
				unit.setModel(json.get("model").getAsString());
			} else {
				unit.setModel("");
			}

			// The literal text "(null)" counts as absent and becomes an empty string, a rule
			// applied only to stockNumber, vin, primaryColor and trimColor.
			if (json.has("stockNumber") && !json.get("stockNumber").getAsString().equals("(null)")) {
				unit.setStockNumber(json.get("stockNumber").getAsString());
			} else {
				unit.setStockNumber("");
			}

			if (json.has("vin") && !json.get("vin").getAsString().equals("(null)")) {
				unit.setVin(json.get("vin").getAsString());
			} else {
				unit.setVin("");
			}

			if (json.has("globalIdentifier")) {
				unit.setGlobalIdentifier(json.get("globalIdentifier").getAsString());
			} else {
				unit.setGlobalIdentifier("");
			}

			if (json.has("inventoryStatusValue")) {
				unit.setInventoryStatusValue(json.get("inventoryStatusValue").getAsString());
			} else {
				unit.setInventoryStatusValue("");
			}

			if (json.has("make")) {
				unit.setMake(json.get("make").getAsString());
			} else {
				unit.setMake("");
			}

			if (json.has("description")) {
				unit.setDescription(json.get("description").getAsString());
			} else {
				unit.setDescription("");
			}

			if (json.has("equipmentType")) {
				unit.setEquipmentType(json.get("equipmentType").getAsString());
			} else {
				unit.setEquipmentType("");
			}

			if (json.has("linkedProductName")) {
				unit.setLinkedProductName(json.get("linkedProductName").getAsString());
			} else {
				unit.setLinkedProductName("");
			}

			if (json.has("primaryColor") && !json.get("primaryColor").getAsString().equals("(null)")) {
				unit.setPrimaryColor(json.get("primaryColor").getAsString());
			} else {
				unit.setPrimaryColor("");
			}

			if (json.has("trimColor") && !json.get("trimColor").getAsString().equals("(null)")) {
				unit.setTrimColor(json.get("trimColor").getAsString());
			} else {
				unit.setTrimColor("");
			}

			if (json.has("lastModified")) {
				// The server's "lastModified" is stored as the unit's lastUpdate.
				unit.setLastUpdate(json.get("lastModified").getAsString());
			} else {
				unit.setLastUpdate("");
			}

			if (json.has("saleType")) {
				unit.setSaleType(json.get("saleType").getAsString());
			} else {
				unit.setSaleType("");
			}

			if (json.has("saleStartDate")) {
				unit.setSaleStartDate(json.get("saleStartDate").getAsString());
			} else {
				unit.setSaleStartDate("");
			}

			if (json.has("saleEndDate")) {
				unit.setSaleEndDate(json.get("saleEndDate").getAsString());
			} else {
				unit.setSaleEndDate("");
			}

			if (json.has("unfinalizedUnitId")) {
				unit.setUnfinalizedUnitId(json.get("unfinalizedUnitId").getAsString());
			} else {
				unit.setUnfinalizedUnitId("");
			}

			if (json.has("url")) {
				unit.setUrl(json.get("url").getAsString());
			} else {
				unit.setUrl("");
			}
		}

		return unit;
	}

	// Parse the filter results from the web service
	public static ArrayList<Filter> parseFilterResult(HttpResponse response) {
		JSONArray array;
		ArrayList<Filter> filterResults = new ArrayList<Filter>();
		// Filter names that are kept even when no store location id comes with them.
		String[] allowedLocationlessFilters = {"images", "details", "visibility", "unfinalized"};

		try {
			array = new JSONArray(EntityUtils.toString(response.getEntity()));

			// Loop through each result and build Filter object
			for (int i = 0; i < array.length(); i++) {
				// "name", "count" and "query" are required, and a missing one ends the loop
				// through the catch below.
				JSONObject json = (JSONObject) array.get(i);
				Filter f = new Filter();
				f.setName(json.getString("name"));
				f.setCount(json.getInt("count"));
				f.setQuery(json.getString("query"));

				// Set the location, some filters don't get it from the web service
				f.setLocation("");
				if (json.has("location")) {
					f.setLocation(json.getString("location"));
				}

				// Set the location id, some filters don't get it from the web
				// service
				f.setStoreLocationId(0);
				if (json.has("storeLocationId")) {
					f.setStoreLocationId(json.getInt("storeLocationId"));
				}

				// Keep filters with a valid location, plus the few known
				// filters that have none
				if (f.getStoreLocationId() > 0 || Arrays.asList(allowedLocationlessFilters).contains(f.getName())) {
					// Example: {"name":"images"} with no storeLocationId keeps id 0 and is kept
					// for its name, while any other name with id 0 is dropped.
					filterResults.add(f);
				}
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		// When an error occurs part way through the array, the filters added before it are still
		// returned.
		return filterResults;
	}

	// Parse the attribute results from the web service
	public static ArrayList<Attribute> parseAttributeResult(HttpResponse response) {
		JSONArray array;
		ArrayList<Attribute> attributeResults = new ArrayList<Attribute>();

		try {
			array = new JSONArray(EntityUtils.toString(response.getEntity()));

			// Loop through each result and build Attribute object
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				Attribute a = new Attribute();
				// The attribute id is read as a long, while the other ids in this class are read
				// as ints.
				a.setAttributeId(json.getLong("id"));
				a.setName(json.getString("name"));
				a.setIndustryId(json.getInt("industryId"));
				a.setType(json.getString("type"));

				if (json.has("value")) {
					a.setValue(json.getString("value"));
				}

				// Add the object to the list
				attributeResults.add(a);
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		// As with filters, an error mid-array returns the attributes parsed so far.
		return attributeResults;
	}

	// Parse the location results from the web service
	public static ArrayList<Location> parseLocationResult(HttpResponse response) {
		JSONArray array;
		ArrayList<Location> locationResults = new ArrayList<Location>();

		try {
			array = new JSONArray(EntityUtils.toString(response.getEntity()));

			// Loop through each result and build Location object
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				Location l = new Location();
				l.setLocationId(json.getInt("id"));
				l.setName(json.getString("name"));
				l.setPhone(json.getString("phone"));
				// "address" must be a nested object holding all five keys, or parsing stops and
				// only earlier locations are returned.
				JSONObject jsonAddress = json.getJSONObject("address");
				l.setCity(jsonAddress.getString("city"));
				l.setCountry(jsonAddress.getString("country"));
				l.setPostalCode(jsonAddress.getString("postalCode"));
				l.setRegion(jsonAddress.getString("region"));
				l.setStreet(jsonAddress.getString("street"));

				// Add the object to the list
				locationResults.add(l);
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		return locationResults;
	}

	// Parse the visibility results from the web service
	public static ArrayList<Visibility> parseVisibilityResult(HttpResponse response, int siteId, int unitId) {
		JSONArray array;
		ArrayList<Visibility> visibilityResults = new ArrayList<Visibility>();

		try {
			array = new JSONArray(EntityUtils.toString(response.getEntity()));

			// Loop through each result and build Visibility object
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);

				// Do not include visibilities that are not active
				if (json.getString("active").equals("true")) {
					Visibility v = new Visibility();
					v.setVisibilityId(json.getInt("id"));
					v.setName(json.getString("name"));
					v.setType(json.getString("type"));

					// Example: unitId 0 and siteId 5 give a site-level visibility with site id 5,
					// and unitId 12 sets only the unit id and ignores siteId.
					if (unitId > 0) {
						v.setUnitId(unitId);
					} else {
						v.setSiteId(siteId);
					}

					// Add the object to the list
					visibilityResults.add(v);
				}
			}
		} catch (JSONException e) {
			System.out.println(e);
		} catch (IOException e) {
			System.out.println(e);
		}

		return visibilityResults;
	}

	// Parse the image results from the web service
	public static Image parseImageResult(String rawJson) {
		JSONObject json;
		Image i = null;

		try {
			json = new JSONObject(rawJson);
			// The Image exists before any key is read, so a missing key stops at that key and
			// returns the Image with only the earlier fields set.
			i = new Image();
			i.setImageId(json.getInt("id"));
			i.setStockImageId(json.getInt("stockImageId"));
			i.setLocation(json.getString("location"));
			i.setThumbLocation(json.getString("thumbLocation"));
			// isPrimary counts as true only when its text is exactly "true".
			i.setPrimary(json.getString("isPrimary").equals("true"));
			i.setUnitId(json.getInt("unitId"));
			i.setSequence(json.getInt("sequence"));
		} catch (JSONException e) {
			System.out.println(e);
		} finally {
			// Returning from finally discards any exception raised in the try, not only
			// JSONException, so this method hands back whatever i holds: null for text that is not
			// a JSON object.
			return i;
		}
	}
}
