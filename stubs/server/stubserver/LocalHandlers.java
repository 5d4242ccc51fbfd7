// Stand-in for the local app's gateway services (destinations, weather, home recommendations, product search and
// detail, packages and price calendars, shopping cart, POI names, orders, device tokens, config, the update file
// appUpdate.updateUrl names, shipped at its path under stubs/server/data). The IM advisor
// (10124/GetAdvisorEventV2) and white-list (10124/GetABPreInfo) services are answered by TourHandlers.
// Data: stubs/server/data/local.json ("local" part); users and tickets come from the "call" part.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every answer is worked out from local.json and the request: products are filtered by city, navigation, tag,
 * album and chosen tags, sorted by the five list orders (distance from the sent location for "nearest") and paged;
 * calendars are built day by day from each package's weekdays, inventory and price from today (Beijing time);
 * shopping carts are kept and checked on update; orders belong to the user of the request's ticket and are paged.
 */
public class LocalHandlers implements GatewayHandler {

  private static final String[] PATHS = {
    "/13186/destinationCountryCities.json", "/13186/aroundCity.json", "/13186/locateCity.json",
    "/10247/GetWeather.json", "/13186/destinationRecommend.json", "/12400/guidePreCoupon.json",
    "/13186/configGet.json", "/13186/productSearch.json", "/13186/productDetail.json",
    "/13186/productPromotionSearch.json", "/13186/productBookingNote.json", "/10705/ProductXResourceList.json",
    "/10705/ProductXResource.json", "/12231/getProductXResourceMinPrice.json", "/10705/ShoppingDetailUpdate.json",
    "/13186/RecommendXSearch.json", "/10011/GetPoiDetail.json", "/12560/RegisterThirdDeviceToken.json",
    "/11746/orderSearch.json", "/10066/tourordermanagelist.json"
  };

  private static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");
  private static final long DAY = 24L * 60 * 60 * 1000;

  @Override
  public boolean handles(String path) {
    for (String p : PATHS) {
      if (path.endsWith(p)) {
        return true;
      }
    }
    return path.endsWith(".apk");
  }

  @Override
  public Object handle(String path, JSONObject request, StubData data) throws Exception {
    JSONObject part = data.part("local");
    synchronized (part) {
      if (path.endsWith(".apk")) {
        return path.equals(URI.create(part.getJSONObject("appUpdate").getString("updateUrl")).getPath())
            ? updateFile(path) : null;
      }
      String p = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1));
      switch (p) {
        case "/13186/destinationCountryCities.json":
          return countryCities(part);
        case "/13186/aroundCity.json":
          return aroundCities(part);
        case "/13186/locateCity.json":
          return locateCity(part, request);
        case "/10247/GetWeather.json":
          return weather(part, request);
        case "/13186/destinationRecommend.json":
          return recommend(part, request);
        case "/12400/guidePreCoupon.json":
          return homeCoupon(part, request, data);
        case "/13186/configGet.json":
          return config(part, request);
        case "/13186/productSearch.json":
          return search(part, request);
        case "/13186/productDetail.json":
          return detail(part, request);
        case "/13186/productPromotionSearch.json":
          return promotions(part, request);
        case "/13186/productBookingNote.json":
          return bookingNote(part, request);
        case "/10705/ProductXResourceList.json":
          return packages(part, request);
        case "/10705/ProductXResource.json":
          return packageCalendar(part, request, data);
        case "/12231/getProductXResourceMinPrice.json":
          return minPrices(part, request);
        case "/10705/ShoppingDetailUpdate.json":
          return shoppingUpdate(part, request);
        case "/13186/RecommendXSearch.json":
          return recommendXSearch(part, request, data);
        case "/10011/GetPoiDetail.json":
          return poiDetail(part, request);
        case "/12560/RegisterThirdDeviceToken.json":
          return deviceToken(part, request);
        case "/11746/orderSearch.json":
          return orders(part, request, data);
        case "/10066/tourordermanagelist.json":
          return orderOperations(part, request, data);
        default:
          return null;
      }
    }
  }

  /** The update file, read from the class path at data/ plus its URL's path. */
  private static byte[] updateFile(String path) throws IOException {
    try (InputStream in = LocalHandlers.class.getClassLoader().getResourceAsStream("data" + path)) {
      return in == null ? null : in.readAllBytes();
    }
  }

  // ------------------------------------------------------------------ destinations / location

  private static JSONObject countryCities(JSONObject part) {
    JSONArray countries = new JSONArray();
    for (Object o : part.getJSONArray("countries")) {
      JSONObject c = (JSONObject) o;
      JSONObject country = new JSONObject(true);
      country.put("country", obj("countryName", c.getString("countryName")));
      JSONArray cities = new JSONArray();
      for (Object co : c.getJSONArray("cities")) {
        JSONObject city = (JSONObject) co;
        JSONObject out = new JSONObject(true);
        out.put("cityId", city.getIntValue("cityId"));
        out.put("cityName", city.getString("cityName"));
        out.put("enCityName", city.getString("enCityName"));
        out.put("districtId", city.getIntValue("districtId"));
        cities.add(out);
      }
      country.put("cities", cities);
      countries.add(country);
    }
    return obj("destinationCountries", countries);
  }

  private static JSONObject aroundCities(JSONObject part) {
    JSONArray list = new JSONArray();
    for (Object o : part.getJSONArray("aroundCities")) {
      JSONObject a = (JSONObject) o;
      JSONArray ids = new JSONArray();
      for (Object c : a.getJSONArray("cities")) {
        ids.add(((JSONObject) c).getIntValue("cityId"));
      }
      JSONObject out = new JSONObject(true);
      out.put("destinationCityId", a.getIntValue("destinationCityId"));
      out.put("aroundCityIds", ids);
      list.add(out);
    }
    return obj("aroundCitys", list);
  }

  /** Every city with coordinates: destinations, their around cities and other known cities. */
  private static List<JSONObject> allCities(JSONObject part) {
    List<JSONObject> list = new ArrayList<>();
    for (Object o : part.getJSONArray("countries")) {
      JSONObject country = (JSONObject) o;
      for (Object c : country.getJSONArray("cities")) {
        JSONObject city = ((JSONObject) c).clone();
        city.put("country", country.getString("countryName"));
        list.add(city);
      }
    }
    for (Object o : part.getJSONArray("aroundCities")) {
      for (Object c : ((JSONObject) o).getJSONArray("cities")) {
        JSONObject city = ((JSONObject) c).clone();
        city.put("country", "泰国");
        list.add(city);
      }
    }
    for (Object o : part.getJSONArray("otherCities")) {
      list.add((JSONObject) o);
    }
    return list;
  }

  /** Reverse lookup: the nearest known city to the coordinate, with an address line. */
  private static JSONObject locateCity(JSONObject part, JSONObject request) {
    double lat = request.getDoubleValue("lat");
    double lon = request.getDoubleValue("lon");
    JSONObject best = null;
    double bestDistance = Double.MAX_VALUE;
    for (JSONObject city : allCities(part)) {
      double d = distance(lat, lon, city.getDoubleValue("lat"), city.getDoubleValue("lon"));
      if (d < bestDistance) {
        bestDistance = d;
        best = city;
      }
    }
    JSONObject out = new JSONObject(true);
    if (best == null) {
      return out;
    }
    JSONObject ctripCity = new JSONObject(true);
    ctripCity.put("lbsType", 2);
    ctripCity.put("country", best.getString("country"));
    ctripCity.put("province", best.getString("province"));
    ctripCity.put("districtID", String.valueOf(best.getIntValue("districtId")));
    ctripCity.put("districtName", best.getString("cityName"));
    JSONArray ids = new JSONArray();
    JSONObject entity = new JSONObject(true);
    entity.put("cityID", String.valueOf(best.getIntValue("cityId")));
    entity.put("cityName", best.getString("cityName"));
    ids.add(entity);
    ctripCity.put("cityIDList", ids);
    out.put("ctripCity", ctripCity);
    if (request.getBooleanValue("needAddress") || !request.containsKey("needAddress")) {
      String address = best.getString("address") != null ? best.getString("address") : best.getString("cityName");
      out.put("geoAddress", obj("detailAddress", String.format("%s（距市中心%.1f公里）", address, bestDistance / 1000)));
    }
    return out;
  }

  private static JSONObject weather(JSONObject part, JSONObject request) {
    String districtId = request.getString("districtid");
    JSONArray result = new JSONArray();
    for (Object o : part.getJSONArray("weather")) {
      JSONObject w = (JSONObject) o;
      if (String.valueOf(w.getIntValue("districtId")).equals(districtId)) {
        JSONObject out = w.clone();
        out.remove("districtId");
        result.add(out);
      }
    }
    return obj("Result", result);
  }

  // ------------------------------------------------------------------ home

  private static int cityOf(JSONObject request) {
    JSONObject client = request.getJSONObject("clientInfo");
    JSONObject location = client == null ? null : client.getJSONObject("location");
    return location == null ? 0 : location.getIntValue("cityId");
  }

  private static boolean english(JSONObject request) {
    JSONObject client = request.getJSONObject("clientInfo");
    JSONObject locale = client == null ? null : client.getJSONObject("locale");
    return locale != null && locale.getIntValue("languageId") == 2;
  }

  private static JSONObject recommend(JSONObject part, JSONObject request) {
    int cityId = cityOf(request);
    boolean en = english(request);
    int type = request.getIntValue("recommendType");
    JSONObject out = new JSONObject(true);
    if (type == 1) {
      JSONArray list = new JSONArray();
      for (Object o : part.getJSONArray("navigations")) {
        JSONObject n = (JSONObject) o;
        if (n.getIntValue("cityId") == cityId) {
          JSONObject nav = new JSONObject(true);
          nav.put("navicationId", n.getLongValue("navicationId"));
          nav.put("navicationName", en ? n.getString("enName") : n.getString("navicationName"));
          nav.put("navicationCode", n.getString("navicationCode"));
          nav.put("customizedLogoUrl", "");
          list.add(nav);
        }
      }
      out.put("navications", list);
    } else if (type == 2) {
      JSONArray list = new JSONArray();
      for (Object o : part.getJSONArray("topics")) {
        JSONObject t = (JSONObject) o;
        if (t.getIntValue("cityId") != cityId) {
          continue;
        }
        JSONObject topic = new JSONObject(true);
        topic.put("topicId", t.getLongValue("topicId"));
        topic.put("topicName", t.getString("topicName"));
        topic.put("type", t.getIntValue("type"));
        topic.put("recommendMode", t.getIntValue("recommendMode"));
        topic.put("backgroundImgUrl", t.getString("backgroundImgUrl"));
        JSONArray tags = new JSONArray();
        for (Object id : t.getJSONArray("tagIds")) {
          JSONObject tag = tag(part, ((Number) id).longValue(), en);
          if (tag != null) {
            tags.add(tag);
          }
        }
        topic.put("tags", tags);
        list.add(topic);
      }
      out.put("topics", list);
    } else if (type == 4) {
      JSONArray list = new JSONArray();
      double[] from = location(request);
      for (Object o : part.getJSONArray("albums")) {
        JSONObject a = (JSONObject) o;
        if (a.getIntValue("cityId") != cityId) {
          continue;
        }
        JSONObject album = new JSONObject(true);
        album.put("albumId", a.getLongValue("albumId"));
        album.put("albumName", a.getString("albumName"));
        album.put("type", a.getIntValue("type"));
        JSONArray products = new JSONArray();
        for (Object id : a.getJSONArray("productIds")) {
          JSONObject p = product(part, ((Number) id).longValue());
          if (p != null) {
            products.add(productOut(part, p, from, en));
          }
        }
        album.put("products", products);
        list.add(album);
      }
      out.put("albums", list);
    }
    return out;
  }

  private static JSONObject homeCoupon(JSONObject part, JSONObject request, StubData data) {
    JSONObject c = part.getJSONObject("homeCoupon");
    String uid = userOf(request, data);
    JSONObject coupon = new JSONObject(true);
    coupon.put("promotionId", c.getLongValue("promotionId"));
    coupon.put("isAvailable", c.getString("windowKey").equals(request.getString("windowKey")));
    coupon.put("isTaken", uid != null && c.getJSONArray("takenBy").contains(uid));
    return obj("coupon", coupon.toJSONString());
  }

  private static JSONObject config(JSONObject part, JSONObject request) {
    String key = request.getString("configKey");
    JSONObject out = new JSONObject(true);
    out.put("configKey", key);
    if ("appupdate".equals(key)) {
      JSONObject android = part.getJSONObject("appUpdate").clone();
      out.put("configValue", obj("android", android.toJSONString()).toJSONString());
    } else if ("HomeTakeCouponAdImgUrl".equals(key)) {
      out.put("configValue", part.getJSONObject("homeCoupon").getString("imageUrl"));
    } else {
      out.put("configValue", part.getJSONObject("config").getString(key));
    }
    return out;
  }

  // ------------------------------------------------------------------ products

  private static JSONObject product(JSONObject part, long productId) {
    for (Object o : part.getJSONArray("products")) {
      if (((JSONObject) o).getLongValue("productId") == productId) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  private static JSONObject tag(JSONObject part, long tagId, boolean en) {
    for (Object o : part.getJSONArray("tags")) {
      JSONObject t = (JSONObject) o;
      if (t.getLongValue("tagId") == tagId) {
        JSONObject out = new JSONObject(true);
        out.put("tagId", tagId);
        out.put("tagName", en ? t.getString("enName") : t.getString("tagName"));
        return out;
      }
    }
    return null;
  }

  private static JSONObject poi(JSONObject part, long poiId) {
    for (Object o : part.getJSONArray("pois")) {
      if (((JSONObject) o).getLongValue("poiId") == poiId) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  /** Latitude and longitude sent in clientInfo.location, or null when there is none. */
  private static double[] location(JSONObject request) {
    JSONObject client = request.getJSONObject("clientInfo");
    JSONObject location = client == null ? null : client.getJSONObject("location");
    if (location == null) {
      return null;
    }
    try {
      double lat = Double.parseDouble(location.getString("lat"));
      double lon = Double.parseDouble(location.getString("lon"));
      if (lat < -90 || lat > 90 || lon < -180 || lon > 180 || (lat == 0 && lon == 0)) {
        return null;
      }
      return new double[] {lat, lon};
    } catch (Exception e) {
      return null;
    }
  }

  /** A product as the app's ProductInfo reads it; distance from the given point when there is one. */
  private static JSONObject productOut(JSONObject part, JSONObject p, double[] from, boolean en) {
    JSONObject out = new JSONObject(true);
    long id = p.getLongValue("productId");
    out.put("productId", id);
    out.put("productName", p.getString("productName"));
    out.put("resourceType", 0);
    out.put("sortNum", p.getIntValue("sortNum"));
    out.put("score", p.getFloatValue("score"));
    out.put("showComment", true);
    out.put("comment", p.getLongValue("comment"));
    out.put("commentUrl", "https://m.travel-app.example/webapp/vacations/localtone/comment?productid=" + id);
    out.put("minPrice", minPrice(p));
    out.put("poiId", p.getLongValue("poiId"));
    JSONObject poi = poi(part, p.getLongValue("poiId"));
    out.put("poiName", poi == null ? "" : poi.getString("Name"));
    out.put("poiAddress", poi == null ? "" : poi.getString("Address"));
    out.put("lat", p.getString("lat"));
    out.put("lon", p.getString("lon"));
    out.put("bDLat", p.getString("lat"));
    out.put("bDLon", p.getString("lon"));
    out.put("gDLat", p.getString("lat"));
    out.put("gDLon", p.getString("lon"));
    out.put("gGLat", p.getString("lat"));
    out.put("gGLon", p.getString("lon"));
    if (from != null) {
      double d = distance(from[0], from[1], p.getDoubleValue("lat"), p.getDoubleValue("lon"));
      out.put("distanceDesc", d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000));
    } else {
      out.put("distanceDesc", "");
    }
    out.put("isActive", p.getBooleanValue("isActive"));
    out.put("imgUrl", p.getString("imgUrl"));
    JSONArray tags = new JSONArray();
    JSONArray coreTags = new JSONArray();
    for (Object t : p.getJSONArray("tagIds")) {
      JSONObject tag = tag(part, ((Number) t).longValue(), en);
      if (tag != null) {
        tags.add(tag);
        JSONObject core = tag.clone();
        core.put("iconUrl", "");
        coreTags.add(core);
      }
    }
    out.put("tags", tags);
    out.put("coreTags", coreTags);
    out.put("advisorUid", p.getString("advisorUid"));
    out.put("advisorId", p.getLongValue("advisorId"));
    out.put("calendarAddDays", p.getIntValue("calendarAddDays"));
    out.put("characteristic", p.getString("characteristic"));
    out.put("timingDesc", p.getString("timingDesc"));
    out.put("salesChannel", p.getIntValue("salesChannel"));
    out.put("destinationCityId", p.getLongValue("cityId"));
    out.put("destinationCountryId", 1);
    out.put("isImmediatelyConfirm", p.getBooleanValue("isImmediatelyConfirm"));
    return out;
  }

  private static float minPrice(JSONObject p) {
    float min = Float.MAX_VALUE;
    for (Object o : p.getJSONArray("packages")) {
      min = Math.min(min, ((JSONObject) o).getFloatValue("price"));
    }
    return min == Float.MAX_VALUE ? p.getFloatValue("minPrice") : min;
  }

  /**
   * The products of a search: searchType 1 navigation id, 2 tag id, 3 album id (the key), within the request's
   * city; then the chosen tags (any of them); sorted by sortType 0 recommended, 1 nearest, 2 best rated,
   * 3 cheapest, 4 dearest.
   */
  private static List<JSONObject> searchProducts(JSONObject part, JSONObject request, List<JSONObject> beforeTags) {
    JSONObject sp = request.getJSONObject("searchParameter");
    int searchType = sp == null ? 1 : sp.getIntValue("searchType");
    String key = sp == null ? "" : String.valueOf(sp.getString("searchKey"));
    int sortType = sp == null ? 0 : sp.getIntValue("sortType");
    JSONArray tagIds = sp == null ? null : sp.getJSONArray("tagIds");
    int cityId = cityOf(request);
    final double[] from = location(request);
    List<JSONObject> found = new ArrayList<>();
    for (Object o : part.getJSONArray("products")) {
      JSONObject p = (JSONObject) o;
      if (cityId != 0 && p.getIntValue("cityId") != cityId && searchType != 3) {
        continue;
      }
      String field = searchType == 2 ? "tagIds" : (searchType == 3 ? "albumIds" : "navigationIds");
      boolean match = false;
      for (Object v : p.getJSONArray(field)) {
        if (String.valueOf(v).equals(key)) {
          match = true;
        }
      }
      if (match) {
        found.add(p);
      }
    }
    if (beforeTags != null) {
      beforeTags.addAll(found);
    }
    if (tagIds != null && !tagIds.isEmpty() && !(tagIds.size() == 1 && tagIds.getLongValue(0) == 0)) {
      List<JSONObject> tagged = new ArrayList<>();
      for (JSONObject p : found) {
        for (Object t : tagIds) {
          if (p.getJSONArray("tagIds").contains(((Number) t).intValue())) {
            tagged.add(p);
            break;
          }
        }
      }
      found = tagged;
    }
    Comparator<JSONObject> order;
    switch (sortType) {
      case 1:
        order = Comparator.comparingDouble(p -> from == null ? p.getIntValue("sortNum")
            : distance(from[0], from[1], p.getDoubleValue("lat"), p.getDoubleValue("lon")));
        break;
      case 2:
        order = Comparator.comparingDouble(p -> -p.getDoubleValue("score"));
        break;
      case 3:
        order = Comparator.comparingDouble(LocalHandlers::minPrice);
        break;
      case 4:
        order = Comparator.comparingDouble(p -> -minPrice(p));
        break;
      default:
        order = Comparator.comparingInt(p -> p.getIntValue("sortNum"));
        break;
    }
    found.sort(order);
    return found;
  }

  private static List<JSONObject> page(List<JSONObject> list, JSONObject request) {
    JSONObject sp = request.getJSONObject("searchParameter");
    JSONObject ps = sp == null ? null : sp.getJSONObject("pageSetting");
    int size = ps == null ? 0 : ps.getIntValue("pageSize");
    if (size <= 0) {
      return list;
    }
    int from = Math.max(0, ps.getIntValue("pageIndex")) * size;
    return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
  }

  private static JSONObject search(JSONObject part, JSONObject request) {
    boolean en = english(request);
    List<JSONObject> beforeTags = new ArrayList<>();
    List<JSONObject> found = searchProducts(part, request, beforeTags);
    double[] from = location(request);
    JSONArray products = new JSONArray();
    for (JSONObject p : page(found, request)) {
      products.add(productOut(part, p, from, en));
    }
    Map<Long, JSONObject> tags = new LinkedHashMap<>();
    for (JSONObject p : beforeTags) {
      for (Object t : p.getJSONArray("tagIds")) {
        long id = ((Number) t).longValue();
        JSONObject tag = tag(part, id, en);
        if (tag != null) {
          tags.put(id, tag);
        }
      }
    }
    JSONObject out = new JSONObject(true);
    out.put("products", products);
    out.put("tags", new JSONArray(new ArrayList<>(tags.values())));
    out.put("totalCount", found.size());
    return out;
  }

  /** requestOption 1: the ids of the search's products; 0: one product with its neighbours in the search. */
  private static JSONObject detail(JSONObject part, JSONObject request) {
    JSONObject out = new JSONObject(true);
    JSONObject sp = request.getJSONObject("searchParameter");
    boolean noSearch = sp == null || "-1".equals(sp.getString("searchKey"));
    List<JSONObject> found = noSearch ? new ArrayList<>() : searchProducts(part, request, null);
    JSONArray ids = new JSONArray();
    for (JSONObject p : found) {
      ids.add(p.getLongValue("productId"));
    }
    out.put("totalCount", ids.size());
    if (request.getIntValue("requestOption") == 1) {
      out.put("productIds", ids);
      return out;
    }
    long productId = request.getLongValue("productId");
    JSONObject p = product(part, productId);
    if (p == null) {
      out.put("product", null);
      return out;
    }
    out.put("product", productOut(part, p, location(request), english(request)));
    int i = ids.indexOf(productId);
    out.put("previousProductId", i > 0 ? ids.getLongValue(i - 1) : 0);
    out.put("nextProductId", i >= 0 && i + 1 < ids.size() ? ids.getLongValue(i + 1) : 0);
    return out;
  }

  private static JSONObject promotions(JSONObject part, JSONObject request) {
    JSONArray list = new JSONArray();
    JSONArray ids = request.getJSONArray("productIds");
    if (ids != null) {
      for (Object id : ids) {
        JSONObject p = product(part, ((Number) id).longValue());
        if (p != null) {
          JSONObject entry = new JSONObject(true);
          entry.put("productId", p.getLongValue("productId"));
          entry.put("promotions", p.getJSONArray("promotions"));
          list.add(entry);
        }
      }
    }
    return obj("productPromotions", list);
  }

  private static JSONObject bookingNote(JSONObject part, JSONObject request) {
    JSONObject p = product(part, request.getLongValue("productId"));
    JSONObject note = new JSONObject(true);
    note.put("productId", request.getLongValue("productId"));
    note.put("items", p == null ? new JSONArray() : p.getJSONArray("bookingNotes"));
    return obj("productBookingNote", note);
  }

  // ------------------------------------------------------------------ packages and calendars

  private static Calendar today() {
    Calendar c = Calendar.getInstance(BEIJING);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  private static String wcfDate(long ms) {
    return "/Date(" + ms + "+0800)/";
  }

  /** Milliseconds of "/Date(ms+0800)/", "yyyy-MM-dd" or a plain number; -1 when unreadable. */
  private static long parseDate(String s) {
    if (s == null || s.isEmpty()) {
      return -1;
    }
    try {
      if (s.startsWith("/Date(")) {
        String n = s.substring(6, s.indexOf(')'));
        int sign = Math.max(n.indexOf('+', 1), n.indexOf('-', 1));
        return Long.parseLong(sign > 0 ? n.substring(0, sign) : n);
      }
      if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(BEIJING);
        return f.parse(s.substring(0, 10)).getTime();
      }
      return Long.parseLong(s);
    } catch (Exception e) {
      return -1;
    }
  }

  private static boolean openOn(JSONObject pkg, long dayMs) {
    Calendar c = Calendar.getInstance(BEIJING);
    c.setTimeInMillis(dayMs);
    int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
    return pkg.getJSONArray("weekdays").contains(weekday) && pkg.getIntValue("inventory") > 0;
  }

  private static JSONObject packages(JSONObject part, JSONObject request) {
    JSONObject p = product(part, request.getLongValue("productId"));
    JSONArray items = new JSONArray();
    long useDate = parseDate(request.getString("UseDate"));
    if (p != null) {
      for (Object o : p.getJSONArray("packages")) {
        JSONObject pkg = (JSONObject) o;
        JSONObject item = new JSONObject(true);
        item.put("ResourceId", pkg.getLongValue("resourceId"));
        item.put("ResourceName", pkg.getString("resourceName"));
        item.put("State", useDate < 0 || openOn(pkg, useDate) ? 1 : 0);
        items.add(item);
      }
    }
    return obj("XItems", items);
  }

  private static JSONObject findPackage(JSONObject p, long resourceId) {
    for (Object o : p.getJSONArray("packages")) {
      if (((JSONObject) o).getLongValue("resourceId") == resourceId) {
        return (JSONObject) o;
      }
    }
    return null;
  }

  private static JSONArray calendar(JSONObject pkg, int days) {
    JSONArray list = new JSONArray();
    Calendar c = today();
    for (int i = 0; i < days; i++) {
      long ms = c.getTimeInMillis() + i * DAY;
      if (!openOn(pkg, ms)) {
        continue;
      }
      JSONObject day = new JSONObject(true);
      day.put("UseDate", wcfDate(ms));
      day.put("InventoryCount", pkg.getIntValue("inventory"));
      day.put("MinCount", pkg.getIntValue("minCount"));
      day.put("MaxCount", pkg.getIntValue("maxCount"));
      JSONObject price = new JSONObject(true);
      price.put("Price", pkg.getDoubleValue("price"));
      price.put("ChildPrice", pkg.getIntValue("childPrice"));
      day.put("UnitPrice", price);
      list.add(day);
    }
    return list;
  }

  /** The price calendar of the chosen package; opens a shopping cart for it. */
  private static JSONObject packageCalendar(JSONObject part, JSONObject request, StubData data) {
    JSONArray resources = request.getJSONArray("Resources");
    JSONObject out = new JSONObject(true);
    if (resources == null || resources.isEmpty()) {
      return error(out, "请选择套餐");
    }
    JSONObject r = resources.getJSONObject(0);
    JSONObject p = product(part, r.getLongValue("ProductId"));
    JSONObject pkg = p == null ? null : findPackage(p, r.getLongValue("ResourceId"));
    if (pkg == null) {
      return error(out, "套餐不存在");
    }
    String shoppingId = String.valueOf(data.nextId());
    String token = "TK" + shoppingId + "-" + pkg.getLongValue("resourceId");
    JSONObject shopping = new JSONObject(true);
    shopping.put("shoppingId", shoppingId);
    shopping.put("token", token);
    shopping.put("productId", p.getLongValue("productId"));
    shopping.put("resourceId", pkg.getLongValue("resourceId"));
    part.getJSONArray("shoppings").add(shopping);

    JSONObject basic = new JSONObject(true);
    basic.put("ResourceName", pkg.getString("resourceName"));
    basic.put("MinPrice", obj("Price", pkg.getDoubleValue("price")));
    JSONObject x = new JSONObject(true);
    x.put("ResourceId", pkg.getLongValue("resourceId"));
    x.put("Token", token);
    x.put("Basic", basic);
    x.put("PriceCalendars", calendar(pkg, Math.max(1, p.getIntValue("calendarAddDays"))));
    JSONObject item = new JSONObject(true);
    item.put("ProductId", p.getLongValue("productId"));
    item.put("XItems", new JSONArray(java.util.Collections.singletonList(x)));
    out.put("ShoppingId", shoppingId);
    out.put("ProductItems", new JSONArray(java.util.Collections.singletonList(item)));
    out.put("Status", 0);
    return out;
  }

  /** The lowest package price of each open day between startDate and endDate. */
  private static JSONObject minPrices(JSONObject part, JSONObject request) {
    JSONObject p = product(part, request.getLongValue("productId"));
    JSONArray list = new JSONArray();
    long start = parseDate(request.getString("startDate"));
    long end = parseDate(request.getString("endDate"));
    if (p != null && start >= 0 && end >= start) {
      Calendar c = Calendar.getInstance(BEIJING);
      c.setTimeInMillis(start);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
      for (long ms = c.getTimeInMillis(); ms <= end; ms += DAY) {
        double min = -1;
        for (Object o : p.getJSONArray("packages")) {
          JSONObject pkg = (JSONObject) o;
          if (openOn(pkg, ms) && (min < 0 || pkg.getDoubleValue("price") < min)) {
            min = pkg.getDoubleValue("price");
          }
        }
        if (min >= 0) {
          JSONObject day = new JSONObject(true);
          day.put("date", wcfDate(ms));
          day.put("minPrice", min);
          list.add(day);
        }
      }
    }
    return obj("minPriceDetailList", list);
  }

  /** Checks the cart line (token, date, count) against the package and stores it. */
  private static JSONObject shoppingUpdate(JSONObject part, JSONObject request) {
    JSONObject out = new JSONObject(true);
    String shoppingId = request.getString("ShoppingId");
    JSONObject shopping = null;
    for (Object o : part.getJSONArray("shoppings")) {
      if (((JSONObject) o).getString("shoppingId").equals(shoppingId)) {
        shopping = (JSONObject) o;
      }
    }
    JSONObject sel = request.getJSONObject("SelectedResources");
    if (shopping == null || sel == null) {
      return error(out, "购物车不存在，请重新选择套餐");
    }
    if (!shopping.getString("token").equals(sel.getString("Token"))) {
      return error(out, "套餐已变更，请重新选择");
    }
    JSONObject p = product(part, shopping.getLongValue("productId"));
    JSONObject pkg = p == null ? null : findPackage(p, shopping.getLongValue("resourceId"));
    long day = parseDate(sel.getString("UseDate"));
    int count = sel.getIntValue("Count");
    if (pkg == null || day < 0 || day < today().getTimeInMillis() || !openOn(pkg, day)) {
      return error(out, "所选日期不可预订");
    }
    if (count < pkg.getIntValue("minCount") || count > pkg.getIntValue("maxCount") || count > pkg.getIntValue("inventory")) {
      return error(out, "预订份数须在" + pkg.getIntValue("minCount") + "至" + Math.min(pkg.getIntValue("maxCount"), pkg.getIntValue("inventory")) + "之间");
    }
    shopping.put("count", count);
    shopping.put("useDate", sel.getString("UseDate"));
    shopping.put("amount", count * pkg.getDoubleValue("price"));
    out.put("Status", 0);
    out.put("ShoppingId", shoppingId);
    out.put("Amount", count * pkg.getDoubleValue("price"));
    return out;
  }

  /** Resources of a channel-2 product bookable from departDate, in a new cart. */
  private static JSONObject recommendXSearch(JSONObject part, JSONObject request, StubData data) {
    JSONObject out = new JSONObject(true);
    JSONObject p = product(part, request.getLongValue("productId"));
    long depart = parseDate(request.getString("departDate"));
    if (depart < 0) {
      depart = today().getTimeInMillis();
    }
    String shoppingId = String.valueOf(data.nextId());
    JSONArray list = new JSONArray();
    if (p != null) {
      for (Object o : p.getJSONArray("packages")) {
        JSONObject pkg = (JSONObject) o;
        long day = depart;
        for (int i = 0; i < 30 && !openOn(pkg, day); i++) {
          day += DAY;
        }
        if (!openOn(pkg, day)) {
          continue;
        }
        String token = "TK" + shoppingId + "-" + pkg.getLongValue("resourceId");
        JSONObject shopping = new JSONObject(true);
        shopping.put("shoppingId", shoppingId);
        shopping.put("token", token);
        shopping.put("productId", p.getLongValue("productId"));
        shopping.put("resourceId", pkg.getLongValue("resourceId"));
        part.getJSONArray("shoppings").add(shopping);
        JSONObject r = new JSONObject(true);
        r.put("token", token);
        r.put("count", pkg.getIntValue("minCount"));
        r.put("useDate", wcfDate(day));
        r.put("useEndDate", wcfDate(day));
        r.put("detailResourceType", pkg.getIntValue("detailResourceType"));
        r.put("resourceName", pkg.getString("resourceName"));
        r.put("price", String.valueOf(pkg.getIntValue("price")));
        list.add(r);
      }
    }
    out.put("channel", "FromTTD");
    out.put("shoppingId", shoppingId);
    out.put("canSelectedResources", list);
    return out;
  }

  private static JSONObject poiDetail(JSONObject part, JSONObject request) {
    JSONArray result = new JSONArray();
    JSONArray ids = request.getJSONArray("PoiIds");
    if (ids != null) {
      for (Object id : ids) {
        JSONObject poi = poi(part, Long.parseLong(String.valueOf(id)));
        if (poi != null) {
          JSONObject out = poi.clone();
          out.remove("poiId");
          out.put("PoiId", Long.parseLong(String.valueOf(id)));
          result.add(out);
        }
      }
    }
    return obj("Result", result);
  }

  // ------------------------------------------------------------------ devices, orders

  private static JSONObject deviceToken(JSONObject part, JSONObject request) {
    JSONArray tokens = part.getJSONArray("deviceTokens");
    String token = request.getString("DeviceToken");
    String uid = request.getString("CtripUid");
    for (int i = tokens.size() - 1; i >= 0; i--) {
      if (String.valueOf(token).equals(tokens.getJSONObject(i).getString("DeviceToken"))) {
        tokens.remove(i);
      }
    }
    JSONObject entry = new JSONObject(true);
    entry.put("DeviceToken", token);
    entry.put("CtripUid", uid);
    entry.put("IsActive", request.getBooleanValue("IsActive"));
    entry.put("AppVersion", request.getString("AppVersion"));
    tokens.add(entry);
    JSONObject out = new JSONObject(true);
    out.put("ResponseStatus", obj("Ack", "Success"));
    out.put("Result", true);
    return out;
  }

  /** The user id of the request's ticket (head.auth), from the sign-in part's sessions; null when none. */
  static String userOf(JSONObject request, StubData data) {
    JSONObject head = request.getJSONObject("head");
    String ticket = head == null ? null : head.getString("auth");
    if (ticket == null || ticket.isEmpty()) {
      return null;
    }
    JSONObject call = data.part("call");
    synchronized (call) {
      JSONArray sessions = call.getJSONArray("sessions");
      if (sessions != null) {
        for (Object o : sessions) {
          JSONObject s = (JSONObject) o;
          if (ticket.equals(s.getString("ticket"))) {
            return s.getString("userID");
          }
        }
      }
    }
    return null;
  }

  /** The signed-in user's orders, newest travel date first, page pageNo (from 1) of pageSize. */
  private static JSONObject orders(JSONObject part, JSONObject request, StubData data) {
    String uid = userOf(request, data);
    JSONObject out = new JSONObject(true);
    if (uid == null) {
      out.put("orderList", new JSONArray());
      out.put("totalPageNum", 0);
      out.put("ResponseStatus", obj("Ack", "Failure"));
      out.put("errorMessage", "请先登录");
      return out;
    }
    List<JSONObject> mine = new ArrayList<>();
    for (Object o : part.getJSONArray("orders")) {
      if (uid.equals(((JSONObject) o).getString("userID"))) {
        mine.add((JSONObject) o);
      }
    }
    mine.sort((a, b) -> b.getString("TakeoffDate").compareTo(a.getString("TakeoffDate")));
    int size = Math.max(1, request.getIntValue("pageSize") == 0 ? 10 : request.getIntValue("pageSize"));
    int pageNo = Math.max(1, request.getIntValue("pageNo"));
    JSONArray list = new JSONArray();
    for (int i = (pageNo - 1) * size; i < Math.min(mine.size(), pageNo * size); i++) {
      JSONObject o = mine.get(i).clone();
      o.remove("userID");
      o.remove("commented");
      o.put("TakeoffDate", wcfDate(parseDate(o.getString("TakeoffDate"))));
      list.add(o);
    }
    out.put("orderList", list);
    out.put("totalPageNum", (mine.size() + size - 1) / size);
    return out;
  }

  /** Operations of the user's orders: "Comment" for completed orders not yet commented. */
  private static JSONObject orderOperations(JSONObject part, JSONObject request, StubData data) {
    String uid = userOf(request, data);
    JSONArray list = new JSONArray();
    JSONArray ids = request.getJSONArray("OrderIDs");
    if (ids != null && uid != null) {
      for (Object id : ids) {
        for (Object o : part.getJSONArray("orders")) {
          JSONObject order = (JSONObject) o;
          if (!order.getString("OrderID").equals(String.valueOf(id)) || !uid.equals(order.getString("userID"))) {
            continue;
          }
          JSONArray ops = new JSONArray();
          if (order.getIntValue("ProcessStatus") == 4 && !order.getBooleanValue("commented")) {
            JSONObject op = new JSONObject(true);
            op.put("OperationName", "Comment");
            op.put("OperationUrl", "https://m.travel.example/webapp/vacations/orderinfo/comment?orderid=" + order.getString("OrderID"));
            ops.add(op);
          }
          JSONObject entry = new JSONObject(true);
          entry.put("OrderID", order.getString("OrderID"));
          entry.put("TourOrderOperationList", ops);
          list.add(entry);
        }
      }
    }
    return obj("TourOrderManageList", list);
  }

  // ------------------------------------------------------------------ helpers

  private static JSONObject obj(String key, Object value) {
    JSONObject o = new JSONObject(true);
    o.put(key, value);
    return o;
  }

  private static JSONObject error(JSONObject out, String message) {
    out.put("Status", 1);
    JSONObject error = obj("Message", message);
    JSONObject status = new JSONObject(true);
    status.put("Ack", "Failure");
    status.put("Errors", new JSONArray(java.util.Collections.singletonList(error)));
    out.put("ResponseStatus", status);
    return out;
  }

  private static double distance(double lat1, double lon1, double lat2, double lon2) {
    double r = 6378137.0;
    double a = Math.toRadians(lat1);
    double b = Math.toRadians(lat2);
    double dLat = b - a;
    double dLon = Math.toRadians(lon2 - lon1);
    double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a) * Math.cos(b) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
  }

  /** For a quick look from the command line: prints the JSON answer of a path and request body. */
  public static void main(String[] args) throws Exception {
    StubData data = StubData.load();
    System.out.println(JSON.toJSONString(new LocalHandlers().handle(args[0], JSON.parseObject(args.length > 1 ? args[1] : "{}"), data), true));
  }
}
