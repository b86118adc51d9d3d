/*
 * Part of the stand-in for the Thanima app's REST server (see BackendServer): the in-memory data
 * seeded from seed.json and the work each path does on it. Field names follow the app's request
 * and response classes in serverUtils and model. All calls run under the store's lock.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    private static final int POST_PAGE_SIZE = 20;
    private static final String[] ORDER_STATUSES = {"Waiting For Approval", "Order Viewed", "Preparing Your Order",
            "Out For Delivery", "Waiting For Payment", "Order Completed", "Cancelled"};

    private final JsonArray accounts, locations, hotels, posts, offers, messages, orders;
    /** OTP the app generated and asked the server to send, by mobile number. */
    private final Map<String, String> otpByMobile = new HashMap<String, String>();

    Store(JsonObject seed) {
        accounts = list(seed, "accounts");
        locations = list(seed, "locations");
        hotels = list(seed, "hotels");
        posts = list(seed, "posts");
        offers = list(seed, "offers");
        messages = list(seed, "messages");
        orders = list(seed, "orders");
    }

    /** Answers one call; null means the path is unknown. */
    synchronized JsonObject handle(String path, JsonObject in) {
        switch (path) {
            // Volley calls
            case "Login/UserOtherLoginCheck": return login(in);
            case "Login/Forgetpassword": return forgetPassword(in);
            case "Login/Register": return register(in);
            case "Login/GetServerMessage": return serverMessage(in);
            case "Hotels/GetDistForPost": return districts(in);
            // Retrofit APInterface
            case "Login/SaveUpdateFCMDeviceInfo": return saveDevice(in, s(in, "newDeviceId"));
            case "Login/SendLogOutRequest": return saveDevice(in, "");
            case "Hotels/GetOtherCharges": return otherCharges(in);
            case "Hotels/LoadMenuDataByHotelId": return loadMenus(in);
            case "Hotels/LoadSubMenuDataByMenuId": return loadItems(in);
            case "Hotels/GetFavouriteOutlets": return searchOutlets(in);
            case "Hotels/GetMenuListForChangeSoldOut": return sellerMenus(in);
            case "Hotels/GetSubMenuListForChangeSoldOut": return sellerItems(in);
            case "Hotels/UpdateSubMenuChangeSoldOut": return changeSoldOut(in);
            case "Hotels/GetServiceEnabledLocation": return serviceLocations();
            case "Orders/SaveCustomerOrder": return saveOrder(in);
            case "Orders/GetCustomerPreviousOrders": return customerOrders(in);
            case "Orders/GetHotelPreviousOrders": return hotelOrders(in);
            case "Orders/GetCustomerPreviousOrderDetails": return orderDetails(in);
            case "Orders/GetHotelPreviousOrderDetails": return orderDetails(in);
            case "Orders/SaveCustomerOrderStatus": return saveOrderStatus(in);
            case "Orders/SendCustomerFeedback": return saveFeedback(in);
            case "Orders/UpdatePaymentStatus": return savePayment(in);
            case "Customer/GetProfileDataByCustomerId": return profile(in);
            case "Customer/SaveCustomerProfile": return saveProfile(in);
            case "Customer/UpdateCustomerPassword": return savePassword(in);
            case "Customer/CheckCustomerMobile": return checkMobile(in);
            case "Customer/CheckCustomerMobileOTPSent": return sendOtp(in);
            case "Customer/CustomerMobileChange": return changeMobile(in);
            case "Posts/GetAllPostForMob": return postPage(in);
            case "Posts/GetAllOfferForMob": return offerPage(in);
            case "Posts/GetLikedPostForMob": return likedPosts(in);
            case "Posts/SaveLikeForPostForMob": return saveLike(in);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- login and accounts

    /** Stored password and stored type ("C"/"S" posted) must match; replies the raw type word. */
    private JsonObject login(JsonObject in) {
        String type = typeCode(s(in, "userType"));
        JsonObject acc = null;
        for (JsonObject a : each(accounts)) {
            if (s(a, "userName").equalsIgnoreCase(s(in, "userName").trim()) && typeCode(s(a, "userType")).equals(type)) {
                acc = a;
            }
        }
        if (type.isEmpty() || acc == null || !s(acc, "password").equals(s(in, "password"))) {
            return fail("Invalid username or password...");
        }
        if (!s(in, "deviceId").isEmpty()) {
            acc.addProperty("deviceId", s(in, "deviceId"));
        }
        acc.addProperty("version", s(in, "version"));
        return ok("oList", one(pick(acc, "id", "userName", "userType")));
    }

    /** Finds the account by mobile and user type and stores the new password the app made. */
    private JsonObject forgetPassword(JsonObject in) {
        String mobile = s(in, "mobile").trim(), password = s(in, "password").trim(), type = typeCode(s(in, "userType"));
        for (JsonObject a : each(accounts)) {
            if (!mobile.isEmpty() && !password.isEmpty() && s(a, "mobile").equals(mobile)
                    && !type.isEmpty() && typeCode(s(a, "userType")).equals(type)) {
                a.addProperty("password", password);
                return ok();
            }
        }
        return fail("Mobile number not registered...");
    }

    private JsonObject register(JsonObject in) {
        String name = s(in, "customerName").trim(), mobile = s(in, "mobile").trim(), password = s(in, "password").trim();
        String userName = s(in, "userName").trim().isEmpty() ? mobile : s(in, "userName").trim();
        if (name.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            return fail("Name, mobile and password are required...");
        }
        if (!s(in, "userType").trim().isEmpty() && !"C".equals(typeCode(s(in, "userType")))) {
            return fail("Only customers can register...");
        }
        for (JsonObject a : each(accounts)) {
            if (s(a, "userName").equalsIgnoreCase(userName) || s(a, "mobile").equals(mobile)) {
                return fail("This Mobile is already Registered...");
            }
        }
        // next customer number that no account (a seller's id is its hotel id) or hotel uses
        int next = 1;
        for (JsonObject a : each(accounts)) {
            if ("C".equals(typeCode(s(a, "userType")))) {
                next = Math.max(next, toInt(s(a, "id"), 0) + 1);
            }
        }
        while (account(String.valueOf(next), "") != null || hotel(String.valueOf(next)) != null) {
            next++;
        }
        accounts.add(obj("id", String.valueOf(next), "userName", userName, "password", password, "userType", "Customer",
                "name", name, "mobile", mobile, "email", s(in, "email").trim(), "address", "", "deviceId", ""));
        return ok("msg", "Registration completed...");
    }

    /** The stored messages for the posted table ("" = home), for all or for the posted user type. */
    private JsonObject serverMessage(JsonObject in) {
        JsonArray found = new JsonArray();
        for (JsonObject m : each(messages)) {
            String forType = s(m, "userType").trim();
            if (s(m, "tableUID").trim().equalsIgnoreCase(s(in, "tableUID").trim())
                    && (forType.isEmpty() || typeCode(forType).equals(typeCode(s(in, "userType"))))) {
                found.add(pick(m, "title", "message"));
            }
        }
        return found.size() == 0 ? fail("No message") : ok("oList", found);
    }

    /** Locations whose name holds the typed text; "success" is a JSON boolean here. */
    private JsonObject districts(JsonObject in) {
        JsonArray found = new JsonArray();
        for (JsonObject l : each(locations)) {
            if (contains(s(l, "name"), s(in, "name").trim())) {
                found.add(obj("id", toInt(s(l, "id"), 0), "name", s(l, "name")));
            }
        }
        return obj("success", found.size() > 0, "oList", found);
    }

    /** Stores the push token (SaveUpdateFCMDeviceInfo) or clears it (SendLogOutRequest). */
    private JsonObject saveDevice(JsonObject in, String deviceId) {
        JsonObject acc = account(s(in, "userId"), s(in, "userType"));
        if (acc == null) {
            return fail("User not found...");
        }
        acc.addProperty("deviceId", deviceId);
        if (in.has("version")) {
            acc.addProperty("version", s(in, "version"));
        }
        return ok();
    }

    // ---------------------------------------------------------------- customer profile and mobile

    private JsonObject profile(JsonObject in) {
        JsonObject a = account(s(in, "userId"), "");
        return a == null ? fail("Customer not found...") : ok("customerList", one(obj("customerName", s(a, "name"),
                "mobile", s(a, "mobile"), "email", s(a, "email"), "cusAddress", s(a, "address"), "password", s(a, "password"))));
    }

    private JsonObject saveProfile(JsonObject in) {
        JsonObject acc = account(s(in, "customerId"), "");
        String name = s(in, "name").trim(), email = s(in, "email").trim();
        if (acc == null || name.isEmpty() || email.isEmpty()) {
            return fail(acc == null ? "Customer not found..." : "Name and email are required...");
        }
        acc.addProperty("name", name);
        acc.addProperty("email", email);
        acc.addProperty("address", s(in, "address").trim());
        return ok();
    }

    private JsonObject savePassword(JsonObject in) {
        JsonObject acc = account(s(in, "userId"), "");
        if (acc == null || s(in, "newPassword").trim().isEmpty()) {
            return fail(acc == null ? "Customer not found..." : "The new password is empty...");
        }
        acc.addProperty("password", s(in, "newPassword").trim());
        return ok();
    }

    /** "true" when the mobile already belongs to an account. */
    private JsonObject checkMobile(JsonObject in) {
        String mobile = s(in, "mobile").trim();
        return !mobile.isEmpty() && accountByMobile(mobile) != null ? ok() : fail("Mobile not registered");
    }

    /** Records the OTP the app generated for the new mobile (the SMS itself is not sent here). */
    private JsonObject sendOtp(JsonObject in) {
        String mobile = s(in, "mobile").trim(), otp = s(in, "sysGenOTP").trim();
        if (mobile.isEmpty() || otp.isEmpty() || accountByMobile(mobile) != null) {
            return fail(mobile.isEmpty() || otp.isEmpty() ? "Mobile and OTP are required..." : "This Mobile is already Registered...");
        }
        otpByMobile.put(mobile, otp);
        return ok();
    }

    /** Changes the customer's mobile and user name when the OTP matches the recorded one. */
    private JsonObject changeMobile(JsonObject in) {
        JsonObject acc = account(s(in, "customerId"), "C");
        String mobile = s(in, "userName").trim(), otp = s(in, "otp").trim();
        if (acc == null || mobile.isEmpty() || otp.isEmpty()) {
            return fail("Customer, mobile and OTP are required...");
        }
        if (!otp.equals(s(in, "sysGenOTP").trim()) || !otp.equals(otpByMobile.get(mobile))) {
            return fail("Invalid OTP...");
        }
        JsonObject other = accountByMobile(mobile);
        if (other != null && other != acc) {
            return fail("This Mobile is already Registered...");
        }
        otpByMobile.remove(mobile);
        acc.addProperty("mobile", mobile);
        acc.addProperty("userName", mobile);
        return ok();
    }

    // ---------------------------------------------------------------- hotels, menus and items

    private JsonObject otherCharges(JsonObject in) {
        JsonObject hotel = hotel(s(in, "hotelId"));
        return hotel == null ? fail("Outlet not found...") : ok("oList", one(obj(
                "otherCharge", money(charge(hotel, dec(s(in, "sumTotal")))), "disclaimer", s(hotel, "disclaimer"))));
    }

    /** The table's hotel header and its menus; with a searchKey only the menus holding a match. */
    private JsonObject loadMenus(JsonObject in) {
        JsonObject[] found = table(s(in, "tableUID"));
        if (found == null) {
            return fail("No details found...");
        }
        JsonObject hotel = found[0], table = found[1], user = account(s(in, "userId"), "");
        JsonObject h = pick(hotel, "hotelId", "hotelName", "locationType", "hotelDesc", "images");
        h.addProperty("tableUID", s(table, "tableUID"));
        h.addProperty("tableroomId", s(table, "tableroomId"));
        h.addProperty("customerId", s(in, "userId"));
        h.addProperty("cusAddress", s(user, "address"));
        h.addProperty("orderEnable", toInt(s(hotel, "orderEnable"), 0));
        JsonArray menus = new JsonArray();
        for (JsonObject m : each(list(hotel, "menus"))) {
            if (matching(m, s(in, "searchKey").trim()).size() > 0 || s(in, "searchKey").trim().isEmpty()) {
                menus.add(pick(m, "menuId", "menuName"));
            }
        }
        JsonObject r = ok("hotelList", one(h));
        r.add("menuList", menus);
        return r;
    }

    private JsonObject loadItems(JsonObject in) {
        JsonObject[] found = menu(s(in, "menuId"));
        return found == null ? fail("Menu not found...") : ok("oList", matching(found[1], s(in, "searchData").trim()));
    }

    /** Outlets by name, place, description or item text, in a location ("0" = all), by name. */
    private JsonObject searchOutlets(JsonObject in) {
        String loc = s(in, "locationId").trim(), query = s(in, "query").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject h : each(hotels)) {
            boolean hit = query.isEmpty() || contains(s(h, "hotelName"), query) || contains(locationName(h), query)
                    || contains(s(h, "hotelDesc"), query);
            for (JsonObject m : each(list(h, "menus"))) {
                hit = hit || matching(m, query).size() > 0;
            }
            JsonArray tables = list(h, "tables");
            if (hit && (loc.isEmpty() || "0".equals(loc) || loc.equals(s(h, "locationId"))) && tables.size() > 0) {
                rows.add(obj("hotelId", s(h, "hotelId"), "hotelName", s(h, "hotelName"), "location", locationName(h),
                        "image", s(h, "logo"), "tableUID", s(tables.get(0).getAsJsonObject(), "tableUID")));
            }
        }
        sort(rows, "hotelName", false);
        return ok("searchList", window(rows, in));
    }

    private JsonObject serviceLocations() {
        StringBuilder names = new StringBuilder();
        for (JsonObject l : each(locations)) {
            if (l.has("serviceEnabled") && l.get("serviceEnabled").getAsBoolean()) {
                names.append(names.length() == 0 ? "" : ", ").append(s(l, "name"));
            }
        }
        return ok("ecatLoc", names.toString());
    }

    /** The seller's own menus (a seller's user id is its hotel id). */
    private JsonObject sellerMenus(JsonObject in) {
        JsonObject hotel = sellerHotel(s(in, "userId"), s(in, "hotelId"));
        if (hotel == null) {
            return fail("Outlet not found...");
        }
        JsonArray menus = new JsonArray();
        for (JsonObject m : each(list(hotel, "menus"))) {
            menus.add(pick(m, "menuId", "menuName"));
        }
        return ok("oList", menus);
    }

    private JsonObject sellerItems(JsonObject in) {
        JsonObject hotel = sellerHotel(s(in, "userId"), "");
        JsonObject[] found = menu(s(in, "menuId"));
        return hotel == null || found == null || found[0] != hotel ? fail("Menu not found...")
                : ok("oList", matching(found[1], s(in, "search").trim()));
    }

    /** status "0" = sold out, "1" = available (as the app's adapters read it). */
    private JsonObject changeSoldOut(JsonObject in) {
        JsonObject hotel = sellerHotel(s(in, "userId"), "");
        JsonObject item = hotel == null ? null : item(hotel, s(in, "submenuId"));
        String status = s(in, "status").trim();
        if (item == null || !("0".equals(status) || "1".equals(status))) {
            return fail(item == null ? "Item not found..." : "Status must be 0 (sold out) or 1 (available)...");
        }
        item.addProperty("status", status);
        return ok();
    }

    // ---------------------------------------------------------------- orders

    /**
     * Checks the outlet, table, orderer and items (prices from the menu, sold-out refused), adds
     * the outlet's charge and stores the order as "Waiting For Approval" under the next number.
     * An outlet with ordering off still keeps the order in the lists and answers orderEnable "0",
     * which the app shows as "the order will be just saved in your order list".
     */
    private JsonObject saveOrder(JsonObject in) {
        JsonObject head = in.has("hotelMenu") && in.get("hotelMenu").isJsonObject() ? in.getAsJsonObject("hotelMenu") : null;
        JsonObject hotel = hotel(s(head, "hotelId")), table = null;
        for (JsonObject t : each(list(hotel, "tables"))) {
            if (s(t, "tableUID").equalsIgnoreCase(s(head, "tableUID").trim())
                    || s(head, "tableUID").trim().isEmpty() && s(t, "tableroomId").equals(s(head, "tableroomId"))) {
                table = t;
            }
        }
        String type = typeCode(s(head, "type"));
        JsonObject customer = account(s(head, "customerId"), type);
        if (hotel == null || table == null || customer == null) {
            return fail(hotel == null ? "Outlet not found..." : table == null ? "Table not found..." : "Customer not found...");
        }
        if ("S".equals(type) && !s(customer, "id").equals(s(hotel, "hotelId"))) {
            return fail("A seller can order only at its own outlet...");
        }
        String locationType = s(hotel, "locationType");
        if (("Home Delivery".equals(locationType) || "Meet at vehicle".equals(locationType)) && s(head, "location").trim().isEmpty()) {
            return fail("Please select Location details...");
        }
        JsonArray lines = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject line : each(list(in, "subMenuList"))) {
            JsonObject item = item(hotel, s(line, "submenuId"));
            BigDecimal qty = dec(s(line, "qty"));
            if (item == null || "0".equals(s(item, "status").trim()) || qty.signum() <= 0) {
                return fail(item == null ? "Item " + s(line, "submenuName") + " is not on the menu..."
                        : s(item, "submenuName") + (qty.signum() <= 0 ? " needs a quantity..." : " is Sold Out..."));
            }
            BigDecimal amount = dec(s(item, "mrp")).multiply(qty);
            total = total.add(amount);
            lines.add(obj("submenuId", s(item, "submenuId"), "submenuName", s(item, "submenuName"), "mrp", money(dec(s(item, "mrp"))),
                    "qty", qty.stripTrailingZeros().toPlainString(), "amount", money(amount), "remark", s(line, "remark"),
                    "rating", 0, "isReviewed", 0));
        }
        if (lines.size() == 0) {
            return fail("The basket is empty...");
        }
        BigDecimal charge = charge(hotel, total);
        boolean enabled = toInt(s(hotel, "orderEnable"), 0) != 0;
        int next = 1001;
        for (JsonObject o : each(orders)) {
            next = Math.max(next, toInt(s(o, "orderNo"), 0) + 1);
        }
        JsonObject order = obj("orderNo", String.valueOf(next), "hotelId", s(hotel, "hotelId"), "customerId", s(customer, "id"),
                "type", type, "tableroomId", s(table, "tableroomId"), "tableUID", s(table, "tableUID"),
                "orderDate", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(new Date()),
                "itemTotal", money(total), "otherCharge", money(charge), "amount", money(total.add(charge)),
                "status", "Waiting For Approval", "isReviewed", 0, "rating", 0, "customerFeedBack", "",
                "paymentStatus", "Pending", "transId", "", "lines", lines,
                "msg", enabled ? "" : "Ordering is not available at this outlet. The order is only saved in your list.");
        for (String key : new String[]{"remark", "deliveryType", "paymentMode", "location", "version"}) {
            order.addProperty(key, s(head, key));
        }
        orders.add(order);
        JsonObject r = ok("msg", enabled ? "Order Placed..." : "Order placing facility is not available for the selected Outlet...");
        r.addProperty("orderNo", String.valueOf(next));
        r.addProperty("orderEnable", enabled ? "1" : "0");
        return r;
    }

    /** The customer's own orders (customerId = userId), newest first, startPosition..endPosition. */
    private JsonObject customerOrders(JsonObject in) {
        String customerId = s(in, "userId").isEmpty() ? s(in, "customerId") : s(in, "userId");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : newestFirst()) {
            if (!customerId.isEmpty() && s(o, "customerId").equals(customerId) && !"S".equals(s(o, "type"))) {
                rows.add(header(o));
            }
        }
        return ok("orderList", window(rows, in));
    }

    /** All orders of the seller's outlet (hotelId = userId), newest first. */
    private JsonObject hotelOrders(JsonObject in) {
        JsonObject hotel = sellerHotel(s(in, "userId"), s(in, "hotelId"));
        if (hotel == null) {
            return fail("Outlet not found...");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : newestFirst()) {
            if (s(o, "hotelId").equals(s(hotel, "hotelId"))) {
                rows.add(header(o));
            }
        }
        return ok("orderList", window(rows, in));
    }

    /** mainList = [header], oList = lines. */
    private JsonObject orderDetails(JsonObject in) {
        JsonObject o = order(s(in, "orderNo"));
        if (o == null) {
            return fail("Order not found...");
        }
        JsonObject r = ok("mainList", one(header(o)));
        r.add("oList", list(o, "lines").deepCopy());
        return r;
    }

    private JsonObject saveOrderStatus(JsonObject in) {
        JsonObject o = order(s(in, "orderNo"));
        for (String known : ORDER_STATUSES) {
            if (o != null && known.equalsIgnoreCase(s(in, "status").trim())) {
                o.addProperty("status", known);
                return ok();
            }
        }
        return fail(o == null ? "Order not found..." : "Unknown status...");
    }

    /** Per line thumbs (rating 1 up / 0 down, only lines marked reviewed), stars and comment. */
    private JsonObject saveFeedback(JsonObject in) {
        JsonObject head = in.has("order") && in.get("order").isJsonObject() ? in.getAsJsonObject("order") : null;
        JsonObject o = order(s(head, "orderNo"));
        if (o == null || !"Order Completed".equals(s(o, "status"))) {
            return fail(o == null ? "Order not found..." : "Feedback is taken for completed orders only...");
        }
        for (JsonObject f : each(list(in, "submenuFeedbacks"))) {
            for (JsonObject l : each(list(o, "lines"))) {
                if (toInt(s(f, "isReviewed"), 0) == 1 && s(l, "submenuId").equals(s(f, "submenuId"))) {
                    l.addProperty("rating", toInt(s(f, "rating"), 0) > 0 ? 1 : 0);
                    l.addProperty("isReviewed", 1);
                }
            }
        }
        o.addProperty("rating", Math.max(0, Math.min(5, toInt(s(head, "rating"), 0))));
        o.addProperty("customerFeedBack", s(head, "customerFeedBack").trim());
        o.addProperty("isReviewed", 1);
        return ok();
    }

    /** PaymentRequest as the app fills it: hotelId = user id, hotelName = user type, orderId, transId. */
    private JsonObject savePayment(JsonObject in) {
        JsonObject o = order(s(in, "orderId"));
        if (o == null) {
            return fail("Order not found...");
        }
        o.addProperty("paymentStatus", "Success");
        o.addProperty("transId", s(in, "transId").trim());
        return ok("msg", "Payment details saved...");
    }

    /** The Order header the app reads (list rows and details). */
    private JsonObject header(JsonObject o) {
        JsonObject hotel = hotel(s(o, "hotelId")), customer = account(s(o, "customerId"), "");
        boolean byCustomer = customer != null && !"S".equals(s(o, "type"));
        String tableName = s(o, "tableUID");
        for (JsonObject t : each(list(hotel, "tables"))) {
            if (s(t, "tableroomId").equals(s(o, "tableroomId"))) {
                tableName = s(t, "tableorRoomno");
            }
        }
        // order type code from the delivery type or the outlet's kind: "Dine In" -> "DI"
        String kind = s(o, "deliveryType").isEmpty() ? s(hotel, "locationType") : s(o, "deliveryType");
        StringBuilder code = new StringBuilder();
        for (String word : kind.trim().split("\\s+")) {
            code.append(word.isEmpty() ? "" : word.substring(0, 1).toUpperCase(Locale.ENGLISH));
        }
        String msg = s(o, "msg");
        if ("Success".equals(s(o, "paymentStatus")) && !s(o, "transId").isEmpty()) {
            msg = (msg.isEmpty() ? "" : msg + " ") + "Paid, transaction id " + s(o, "transId") + ".";
        }
        JsonObject h = pick(o, "orderNo", "tableroomId", "orderDate", "amount", "status", "customerFeedBack", "paymentStatus");
        h.addProperty("isReviewed", toInt(s(o, "isReviewed"), 0));
        h.addProperty("rating", toInt(s(o, "rating"), 0));
        h.addProperty("hotelName", s(hotel, "hotelName"));
        h.addProperty("tableorRoomno", tableName);
        h.addProperty("orderType", code.length() == 0 ? "OR" : code.toString());
        h.addProperty("payId", s(hotel, "payId"));
        h.addProperty("customerName", byCustomer ? s(customer, "name") : "");
        h.addProperty("mobile", byCustomer ? s(customer, "mobile") : "");
        h.addProperty("cusAddress", !s(o, "location").trim().isEmpty() ? s(o, "location") : byCustomer ? s(customer, "address") : "");
        h.addProperty("msg", msg);
        return h;
    }

    // ---------------------------------------------------------------- posts, offers and likes

    /** Posts of an area ("0" = all), of one hotel ("" = all), matching search; 20 a page, newest first. */
    private JsonObject postPage(JsonObject in) {
        String area = s(in, "areaId").trim(), hotelId = s(in, "hotelId").trim(), search = s(in, "search").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject p : each(posts)) {
            String hotelName = s(hotel(s(p, "hotelId")), "hotelName");
            boolean hit = search.isEmpty() || contains(hotelName, search) || contains(s(p, "location"), search)
                    || contains(s(p, "description"), search);
            if (hit && (area.isEmpty() || "0".equals(area) || area.equals(s(p, "locationId")))
                    && (hotelId.isEmpty() || hotelId.equals(s(p, "hotelId")))) {
                JsonArray likedBy = list(p, "likedBy");
                JsonObject row = pick(p, "hotelId", "postDate", "description", "location", "tableUID", "latitude", "longitude",
                        "hotelLogo", "postImage");
                row.addProperty("postId", toInt(s(p, "postId"), 0));
                row.addProperty("postIsLiked", likedBy.contains(new JsonPrimitive(s(in, "userId").trim())) ? "S" : "N");
                row.addProperty("totalLikes", String.valueOf(likedBy.size()));
                row.addProperty("hotelName", hotelName);
                rows.add(row);
            }
        }
        sort(rows, "postId", true);
        return ok("postList", page(rows, s(in, "page")));
    }

    private JsonObject offerPage(JsonObject in) {
        String area = s(in, "areaId").trim();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : each(offers)) {
            if (area.isEmpty() || "0".equals(area) || area.equals(s(f, "locationId"))) {
                JsonObject row = pick(f, "offerId", "images", "shotDesc", "description");
                row.addProperty("hotelName", s(hotel(s(f, "hotelId")), "hotelName"));
                rows.add(row);
            }
        }
        sort(rows, "offerId", true);
        return ok("offerList", page(rows, s(in, "page")));
    }

    /** Which of the posted post ids this user liked. */
    private JsonObject likedPosts(JsonObject in) {
        JsonArray liked = new JsonArray();
        for (JsonObject p : each(posts)) {
            if (list(p, "likedBy").contains(new JsonPrimitive(s(in, "userId").trim()))
                    && list(in, "postIds").contains(new JsonPrimitive(s(p, "postId")))) {
                liked.add(s(p, "postId"));
            }
        }
        return ok("postList", liked);
    }

    /** A like only adds (the app never takes one back); liking twice changes nothing. */
    private JsonObject saveLike(JsonObject in) {
        String userId = s(in, "userId").trim();
        for (JsonObject p : each(posts)) {
            if (s(p, "postId").equals(s(in, "postId")) && !userId.isEmpty()) {
                JsonArray likedBy = list(p, "likedBy");
                if (!likedBy.contains(new JsonPrimitive(userId))) {
                    likedBy.add(userId);
                }
                p.add("likedBy", likedBy);
                return ok("msg", String.valueOf(likedBy.size()));
            }
        }
        return fail("Post not found...");
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject account(String id, String userType) {
        for (JsonObject a : each(accounts)) {
            if (s(a, "id").equals(id.trim()) && (typeCode(userType).isEmpty() || typeCode(s(a, "userType")).equals(typeCode(userType)))) {
                return a;
            }
        }
        return null;
    }

    private JsonObject accountByMobile(String mobile) {
        for (JsonObject a : each(accounts)) {
            if (s(a, "mobile").equals(mobile) || "C".equals(typeCode(s(a, "userType"))) && s(a, "userName").equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The hotel of a seller account (same id); a posted hotelId, when given, must be that one. */
    private JsonObject sellerHotel(String userId, String hotelId) {
        boolean same = hotelId.trim().isEmpty() || hotelId.trim().equals(userId.trim());
        return same && account(userId, "S") != null ? hotel(userId) : null;
    }

    private JsonObject hotel(String hotelId) {
        for (JsonObject h : each(hotels)) {
            if (s(h, "hotelId").equals(hotelId.trim())) {
                return h;
            }
        }
        return null;
    }

    /** {hotel, table} for a table UID (compared ignoring case, as QR text may be). */
    private JsonObject[] table(String tableUID) {
        for (JsonObject h : each(hotels)) {
            for (JsonObject t : each(list(h, "tables"))) {
                if (!tableUID.trim().isEmpty() && s(t, "tableUID").equalsIgnoreCase(tableUID.trim())) {
                    return new JsonObject[]{h, t};
                }
            }
        }
        return null;
    }

    /** {hotel, menu} for a menu id. */
    private JsonObject[] menu(String menuId) {
        for (JsonObject h : each(hotels)) {
            for (JsonObject m : each(list(h, "menus"))) {
                if (s(m, "menuId").equals(menuId.trim())) {
                    return new JsonObject[]{h, m};
                }
            }
        }
        return null;
    }

    private JsonObject item(JsonObject hotel, String submenuId) {
        for (JsonObject m : each(list(hotel, "menus"))) {
            for (JsonObject i : each(list(m, "items"))) {
                if (s(i, "submenuId").equals(submenuId.trim())) {
                    return i;
                }
            }
        }
        return null;
    }

    private JsonObject order(String orderNo) {
        for (JsonObject o : each(orders)) {
            if (s(o, "orderNo").equals(orderNo.trim())) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> all = each(orders);
        sort(all, "orderNo", true);
        return all;
    }

    private String locationName(JsonObject hotel) {
        for (JsonObject l : each(locations)) {
            if (s(l, "id").equals(s(hotel, "locationId"))) {
                return s(l, "name");
            }
        }
        return "";
    }

    /** Copies of the menu's items whose name or description holds the text ("" = all). */
    private static JsonArray matching(JsonObject menu, String text) {
        JsonArray out = new JsonArray();
        for (JsonObject i : each(list(menu, "items"))) {
            if (text.isEmpty() || contains(s(i, "submenuName"), text) || contains(s(i, "description"), text)) {
                out.add(i.deepCopy());
            }
        }
        return out;
    }

    /** Fixed part plus a percentage of the item total; nothing for 0 or from freeChargeAbove up. */
    private static BigDecimal charge(JsonObject hotel, BigDecimal sumTotal) {
        String free = s(hotel, "freeChargeAbove").trim();
        if (sumTotal.signum() <= 0 || !free.isEmpty() && sumTotal.compareTo(dec(free)) >= 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal percent = dec(s(hotel, "chargePercent")).multiply(sumTotal).divide(new BigDecimal(100));
        return dec(s(hotel, "chargeFixed")).add(percent).setScale(2, RoundingMode.HALF_UP);
    }

    // ---------------------------------------------------------------- paging and JSON helpers

    /** startPosition..endPosition, 1-based and inclusive (20 rows when no end is given). */
    private static JsonArray window(List<JsonObject> rows, JsonObject in) {
        int start = Math.max(1, toInt(s(in, "startPosition"), 1));
        int end = toInt(s(in, "endPosition"), 0) < start ? start + 19 : toInt(s(in, "endPosition"), 0);
        JsonArray out = new JsonArray();
        for (int i = start - 1; i < Math.min(end, rows.size()); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Page "1", "2", ... of POST_PAGE_SIZE rows. */
    private static JsonArray page(List<JsonObject> rows, String page) {
        int p = Math.max(1, toInt(page, 1));
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * POST_PAGE_SIZE; i < Math.min(p * POST_PAGE_SIZE, rows.size()); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** Sorts by a numeric key (descending) or a text key (ascending, ignoring case). */
    private static void sort(List<JsonObject> rows, final String key, final boolean numericDescending) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return numericDescending ? toInt(s(b, key), 0) - toInt(s(a, key), 0) : s(a, key).compareToIgnoreCase(s(b, key));
            }
        });
    }

    /** "Customer"/"C" -> "C", "Seller"/"S" -> "S", anything else -> "". */
    static String typeCode(String type) {
        String t = type == null ? "" : type.trim();
        return "Customer".equalsIgnoreCase(t) || "C".equalsIgnoreCase(t) ? "C"
                : "Seller".equalsIgnoreCase(t) || "S".equalsIgnoreCase(t) ? "S" : "";
    }

    /** An object from key/value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    /** The named fields of a record, as text. */
    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, s(from, k));
        }
        return o;
    }

    static JsonObject ok() {
        return obj("success", "true");
    }

    static JsonObject ok(String name, Object value) {
        JsonObject r = ok();
        r.add(name, obj(name, value).get(name));
        return r;
    }

    static JsonObject fail(String msg) {
        return obj("success", "false", "msg", msg);
    }

    private static JsonArray one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    /** The value as text; "" when the record, the key or the value is absent. */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray list(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> each(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static boolean contains(String hay, String needle) {
        return hay.toLowerCase(Locale.ENGLISH).contains(needle.toLowerCase(Locale.ENGLISH));
    }

    private static int toInt(String v, int fallback) {
        try {
            return new BigDecimal(v.trim()).intValue();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
