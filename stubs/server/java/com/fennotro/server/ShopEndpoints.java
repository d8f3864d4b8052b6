/*
 * Stand-in for the app maker's backend (which cannot be had here): the shop (ecommerce/ screens):
 * catalogue, cart, wishlist, reviews, delivery addresses, orders, cancellations and returns.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * State, all in store tables seeded from seed.json: shop_categories, shop_sub_categories,
 * shop_brands, shop_products (flags featured / flash_sale / is_returnable, gst_rate, status),
 * shop_variants (the app's product details: price, discount %, stock), shop_reviews (one per
 * customer and product), shop_banners, shop_addresses, shop_wishlist, shop_cart, shop_orders with
 * shop_order_details and shop_order_status (the status history), and push_messages (what the
 * backend pushed to the customer's device). The seed's "shop_settings" object holds the delivery
 * charge, the cancellation charge, the return window, the page size and the flash sale.
 * Seeded orders give their lines and history in days before the start; they are priced like a
 * new order the first time the shop is used.
 */
public final class ShopEndpoints implements Endpoints {

    // The app's ecommerce/data codes
    static final String ORDER_PROCESSING = "1";
    static final String ORDER_PACKAGED = "2";
    static final String ORDER_PICKED_UP = "3";
    static final String ORDER_DELIVERED = "4";
    static final String ORDER_CANCELLED = "5";
    static final String ORDER_RETURN = "6";
    static final String ORDER_TYPE_ONLINE = "1";
    static final String ORDER_TYPE_COD = "2";
    static final String PAYMENT_WALLET = "2";
    static final String PAYMENT_CASH = "3";
    static final String PAID = "1";
    static final String NOT_PAID = "2";
    static final String TYPE_CATEGORY = "1";
    static final String TYPE_SUB_CATEGORY = "2";
    static final String TYPE_BRAND = "3";
    static final String TYPE_PRODUCT = "4";
    static final String PERCENT = "1";

    // The app's data/TransactionType codes for shop rows in the main ledger
    static final int SHOPPING_PAYMENT = 29;
    static final int CANCELLATION_CHARGES = 38;
    static final int SHOPPING_PAYMENT_REFUND = 40;

    // Replies read by single screens
    static final String INVALID_TYPE = "1";
    static final String NONE = "1";
    static final String WISHLIST_ALREADY = "3";
    static final String WISHLIST_INVALID_TYPE = "4";
    static final String PAYMENT_TYPE_EMPTY = "3";
    static final String WALLET_BALANCE_LOW = "4";
    static final String CANCEL_WALLET_LOW = "3";
    static final String RETURN_ALREADY = "3";
    static final String RETURN_TOO_LATE = "4";
    static final String RETURN_NOT_DELIVERED = "5";

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final Pattern MOBILE = Pattern.compile("[0-9]{10}");
    private static final Pattern PINCODE = Pattern.compile("[0-9]{6}");

    @Override
    public void register(Routes routes) {
        routes.session(BuildConfig.ECOM_BANNER, shop(this::banners));
        routes.session(BuildConfig.GET_CUSTOMER_PROFILE, shop(this::customerProfile));
        routes.session(BuildConfig.GET_CATEGORIES, shop(this::categories));
        routes.session(BuildConfig.GET_SUB_CATEGORIES, shop(this::subCategories));
        routes.session(BuildConfig.GET_BRANDS, shop(this::brands));
        routes.session(BuildConfig.GET_PRODUCTS_COUNT, shop(this::productsCount));
        routes.session(BuildConfig.GET_PRODUCTS, shop(this::products));
        routes.session(BuildConfig.GET_DASHBOARD_DATA, shop(this::dashboard));
        routes.session(BuildConfig.SEARCH_FILTER, shop(this::search));
        routes.session(BuildConfig.ADD_TO_CART, shop(this::addToCart));
        routes.session(BuildConfig.CUSTOMER_CART, shop(this::cart));
        routes.session(BuildConfig.DELETE_FROM_CART, shop(this::deleteFromCart));
        routes.session(BuildConfig.GET_CART_COUNT, shop(this::count));
        routes.session(BuildConfig.ADD_WISHLIST, shop(this::wishlistChange));
        routes.session(BuildConfig.WISHLIST_PRODUCTS, shop(this::wishlist));
        routes.session(BuildConfig.REVIEW_LIST, shop(this::reviews));
        routes.session(BuildConfig.GET_CUSTOMER_RATING_REVIEW, shop(this::customerReview));
        routes.session(BuildConfig.ADD_REVIEW, shop(this::addReview));
        routes.session(BuildConfig.GET_DELIVERY_CHARGES, shop(this::deliveryCharges));
        routes.session(BuildConfig.GET_ADDRESS, shop(this::addresses));
        routes.session(BuildConfig.ADD_ADDRESS, shop(this::addAddress));
        routes.session(BuildConfig.EDIT_ADDRESS, shop(this::editAddress));
        routes.session(BuildConfig.DELETE_ADDRESS, shop(this::deleteAddress));
        routes.session(BuildConfig.PLACE_ORDER, shop(this::placeOrder));
        routes.session(BuildConfig.ORDER_HISTORY, shop(this::orderHistory));
        routes.session(BuildConfig.GET_ORDER_DETAILS, shop(this::orderDetails));
        routes.session(BuildConfig.GET_ORDER_STATUS, shop(this::orderStatus));
        routes.session(BuildConfig.CANCEL_ORDER_CHARGES, shop(this::cancelCharges));
        routes.session(BuildConfig.CANCEL_ORDER, shop(this::cancelOrder));
        routes.session(BuildConfig.RETURN_PRODUCT, shop(this::returnProduct));
    }

    /** Runs the handler after the shop's first-use setup (seeded orders, flash sale window). */
    private static Routes.Handler shop(Routes.Handler handler) {
        return call -> {
            state(call.store());
            return handler.handle(call);
        };
    }

    // ----- first use -----

    /** What the shop computes once: the flash sale's window. */
    static final class State {
        final LocalDateTime flashStart;
        final LocalDateTime flashEnd;

        State(LocalDateTime flashStart, LocalDateTime flashEnd) {
            this.flashStart = flashStart;
            this.flashEnd = flashEnd;
        }
    }

    /**
     * The flash sale runs from an hour before the shop's first use for flash_sale.hours_left hours
     * after it; seeded orders ({lines, history [{order_status, days_ago}]}) become full orders.
     */
    static State state(Store store) {
        return store.state("shop", () -> {
            LocalDateTime now = store.now();
            JSONObject flash = settings(store).optJSONObject("flash_sale");
            long hours = flash == null ? 0 : flash.optLong("hours_left", 0);
            for (JSONObject order : new ArrayList<>(store.table("shop_orders"))) {
                if (order.has("lines")) {
                    expandSeedOrder(store, order, now);
                }
            }
            return new State(now.minusHours(1), now.plusHours(hours));
        });
    }

    private static void expandSeedOrder(Store store, JSONObject order, LocalDateTime now) {
        List<JSONObject> history = Json.objects(order.optJSONArray("history"));
        String orderId = Json.str(order, "order_id");
        String status = ORDER_PROCESSING;
        LocalDateTime placed = now;
        LocalDateTime delivered = null;
        for (int i = 0; i < history.size(); i++) {
            JSONObject h = history.get(i);
            LocalDateTime at = now.minusDays(h.optLong("days_ago", 0));
            status = Json.str(h, "order_status");
            if (i == 0) {
                placed = at;
            }
            if (ORDER_DELIVERED.equals(status)) {
                delivered = at;
            }
            store.table("shop_order_status").add(Json.obj("order_id", orderId, "order_status", status,
                    "status_date", Store.format(at)));
        }
        List<Object[]> lines = new ArrayList<>();
        Map<String, Boolean> returned = new HashMap<>();
        for (JSONObject line : Json.objects(order.optJSONArray("lines"))) {
            JSONObject variant = store.find("shop_variants", "product_details_id", Json.str(line, "product_details_id"));
            lines.add(new Object[]{variant, new BigDecimal(Json.str(line, "quantity"))});
            returned.put(Json.str(variant, "product_details_id"), "1".equals(Json.str(line, "is_returned")));
        }
        Priced priced = price(store, lines, Json.str(order, "state"));
        for (JSONObject detail : priced.details) {
            Json.put(detail, "order_details_id", String.valueOf(nextId(store, "shop_order_details", "order_details_id")));
            Json.put(detail, "order_id", orderId);
            Json.put(detail, "is_returned", returned.get(Json.str(detail, "product_details_id")) ? "1" : "0");
            store.table("shop_order_details").add(detail);
        }
        boolean paid = PAYMENT_WALLET.equals(Json.str(order, "payment_type")) || delivered != null;
        order.remove("lines");
        order.remove("history");
        Json.put(order, "order_number", orderNumber(orderId));
        Json.put(order, "order_status", status);
        Json.put(order, "order_date", Store.format(placed));
        Json.put(order, "delivered_date", delivered == null ? "" : Store.format(delivered));
        Json.put(order, "payment_status", paid ? PAID : NOT_PAID);
        Json.put(order, "total_product_amount", priced.productTotal);
        Json.put(order, "total_discount", priced.discount);
        Json.put(order, "delivery_charges", priced.delivery);
        Json.put(order, "total_amount", priced.total);
    }

    // ----- settings and small helpers -----

    static JSONObject settings(Store store) {
        JSONObject s = store.seed().optJSONObject("shop_settings");
        return s == null ? new JSONObject() : s;
    }

    private static int pageSize(Store store) {
        return Math.max(1, settings(store).optInt("page_size", 10));
    }

    private static BigDecimal amount(JSONObject row, String key) {
        BigDecimal d = Json.decimal(Json.str(row, key));
        return d == null ? BigDecimal.ZERO : d;
    }

    /** One more than the largest numeric id of the table (1 for an empty one). */
    private static long nextId(Store store, String table, String key) {
        long max = 0;
        for (JSONObject row : store.table(table)) {
            try {
                max = Math.max(max, Long.parseLong(Json.str(row, key)));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering
            }
        }
        return max + 1;
    }

    private static long idOf(JSONObject row, String key) {
        try {
            return Long.parseLong(Json.str(row, key));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private static String orderNumber(String orderId) {
        return "ORD" + (100000 + Long.parseLong(orderId));
    }

    /** The items of list from offset (a request field), at most one page. */
    private static <T> List<T> page(Call call, List<T> list) {
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(call.str("offset")));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        int end = Math.min(list.size(), offset + pageSize(call.store()));
        return offset >= end ? new ArrayList<>() : new ArrayList<>(list.subList(offset, end));
    }

    /** Appends what the backend pushes to the customer's device (title, body as the app's push data). */
    static void push(Store store, Customer c, String title, String body) {
        store.table("push_messages").add(Json.obj("customer_id", c.id(), "firebase_token", c.str("firebase_token"),
                "title", title, "body", body, "image", "", "date", store.timestamp()));
    }

    // ----- catalogue -----

    private static boolean active(JSONObject row) {
        return row != null && !"0".equals(Json.str(row, "status"));
    }

    private static List<JSONObject> activeProducts(Store store) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : store.table("shop_products")) {
            if (active(p)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong(p -> idOf(p, "product_id")));
        return out;
    }

    private static JSONObject activeProduct(Store store, String productId) {
        JSONObject p = store.find("shop_products", "product_id", productId);
        return active(p) ? p : null;
    }

    /** The variant with its product when both exist and the product is on sale, else null. */
    private static JSONObject saleVariant(Store store, String productDetailsId) {
        JSONObject v = productDetailsId.isEmpty() ? null : store.find("shop_variants", "product_details_id", productDetailsId);
        return v != null && activeProduct(store, Json.str(v, "product_id")) != null ? v : null;
    }

    /** The products a GET_PRODUCTS / GET_PRODUCTS_COUNT (type, id) names; null for an unknown type. */
    private static List<JSONObject> productsOf(Store store, String type, String id) {
        List<JSONObject> out = new ArrayList<>();
        String key;
        switch (type) {
            case TYPE_CATEGORY:
                for (JSONObject p : activeProducts(store)) {
                    JSONObject sub = store.find("shop_sub_categories", "sub_category_id", Json.str(p, "sub_category_id"));
                    if (sub != null && Json.str(sub, "category_id").equals(id)) {
                        out.add(p);
                    }
                }
                return out;
            case TYPE_SUB_CATEGORY:
                key = "sub_category_id";
                break;
            case TYPE_BRAND:
                key = "brand_id";
                break;
            case TYPE_PRODUCT:
                key = "product_id";
                break;
            default:
                return null;
        }
        for (JSONObject p : activeProducts(store)) {
            if (!id.isEmpty() && Json.str(p, key).equals(id)) {
                out.add(p);
            }
        }
        return out;
    }

    private static List<JSONObject> variants(Store store, String productId) {
        List<JSONObject> out = store.filter("shop_variants", "product_id", productId);
        out.sort(Comparator.comparingLong(v -> idOf(v, "product_details_id")));
        return out;
    }

    private static List<JSONObject> reviewsOf(Store store, String productId) {
        List<JSONObject> out = store.filter("shop_reviews", "product_id", productId);
        out.sort(Comparator.comparing((JSONObject r) -> Json.str(r, "updated_at")).reversed());
        return out;
    }

    /** The average rating of the product's reviews (0 when none). */
    private static BigDecimal rating(Store store, String productId) {
        List<JSONObject> reviews = store.filter("shop_reviews", "product_id", productId);
        if (reviews.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject r : reviews) {
            sum = sum.add(amount(r, "rating"));
        }
        return sum.divide(new BigDecimal(reviews.size()), 2, RoundingMode.HALF_UP);
    }

    private static JSONObject cartLine(Store store, Customer c, String productDetailsId) {
        for (JSONObject line : store.filter("shop_cart", "customer_id", c.id())) {
            if (Json.str(line, "product_details_id").equals(productDetailsId)) {
                return line;
            }
        }
        return null;
    }

    private static JSONObject wishlistRow(Store store, Customer c, String productId) {
        for (JSONObject row : store.filter("shop_wishlist", "customer_id", c.id())) {
            if (Json.str(row, "product_id").equals(productId)) {
                return row;
            }
        }
        return null;
    }

    /** A product as every product list of the app reads it, with the caller's wishlist and cart. */
    private static JSONObject productJson(Store store, Customer c, JSONObject p) {
        String productId = Json.str(p, "product_id");
        JSONObject brand = store.find("shop_brands", "brand_id", Json.str(p, "brand_id"));
        JSONArray variants = new JSONArray();
        for (JSONObject v : variants(store, productId)) {
            JSONObject line = cartLine(store, c, Json.str(v, "product_details_id"));
            JSONObject out = Json.pick(v, "product_details_id", "size", "measurement_unit", "unit_name");
            Json.put(out, "unit_price", amount(v, "unit_price"));
            Json.put(out, "discount", Json.str(v, "discount").isEmpty() ? "0" : Json.str(v, "discount"));
            Json.put(out, "cart_quantity", line == null ? "0" : Json.str(line, "quantity"));
            variants.put(out);
        }
        return Json.obj("product_id", productId, "product_name", Json.str(p, "product_name"),
                "description", Json.str(p, "description"), "brand_id", Json.str(p, "brand_id"),
                "brand_name", Json.str(brand, "brand_name"), "image", Json.str(p, "image"),
                "in_wishlist", wishlistRow(store, c, productId) != null, "rating", rating(store, productId),
                "varients", variants);
    }

    private static JSONArray productArray(Store store, Customer c, List<JSONObject> products) {
        JSONArray out = new JSONArray();
        for (JSONObject p : products) {
            out.put(productJson(store, c, p));
        }
        return out;
    }

    /** ECOM_BANNER: [{slider_image}] of the banners that are on. */
    private Object banners(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject b : call.store().table("shop_banners")) {
            if (active(b)) {
                out.put(Json.pick(b, "slider_image"));
            }
        }
        return out;
    }

    /** GET_CUSTOMER_PROFILE: {first_name, last_name, photo_file} for the drawer header. */
    private Object customerProfile(Call call) {
        return Json.pick(call.customer().fields(), "first_name", "last_name", "photo_file");
    }

    /** GET_CATEGORIES: [{category_id, category_name, category_img}]. */
    private Object categories(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject cat : call.store().table("shop_categories")) {
            if (active(cat)) {
                out.put(Json.pick(cat, "category_id", "category_name", "category_img"));
            }
        }
        return out;
    }

    /** GET_SUB_CATEGORIES {category_id}: [{sub_category_id, sub_category_name, sub_category_img, category_id, category_name}]. */
    private Object subCategories(Call call) {
        Store store = call.store();
        JSONObject category = store.find("shop_categories", "category_id", call.str("category_id"));
        JSONArray out = new JSONArray();
        if (!active(category)) {
            return out;
        }
        for (JSONObject sub : store.filter("shop_sub_categories", "category_id", call.str("category_id"))) {
            if (active(sub)) {
                JSONObject row = Json.pick(sub, "sub_category_id", "sub_category_name", "sub_category_img", "category_id");
                Json.put(row, "category_name", Json.str(category, "category_name"));
                out.put(row);
            }
        }
        return out;
    }

    /** GET_BRANDS {sub_category_id}: [{brand_id, brand_name, brand_img}] of the brands with products there. */
    private Object brands(Call call) {
        Store store = call.store();
        Map<String, JSONObject> brands = new LinkedHashMap<>();
        List<JSONObject> products = productsOf(store, TYPE_SUB_CATEGORY, call.str("sub_category_id"));
        for (JSONObject p : products) {
            JSONObject brand = store.find("shop_brands", "brand_id", Json.str(p, "brand_id"));
            if (brand != null) {
                brands.put(Json.str(brand, "brand_id"), Json.pick(brand, "brand_id", "brand_name", "brand_img"));
            }
        }
        return Json.array(brands.values());
    }

    /** GET_PRODUCTS_COUNT {type 1-4, id}: {count}, or "1" for another type. */
    private Object productsCount(Call call) {
        List<JSONObject> products = productsOf(call.store(), call.str("type"), call.str("id"));
        if (products == null) {
            return INVALID_TYPE;
        }
        return Json.obj("count", String.valueOf(products.size()));
    }

    /** GET_PRODUCTS {type 1-4, id, offset}: one page of products, or "1" for another type. */
    private Object products(Call call) {
        List<JSONObject> products = productsOf(call.store(), call.str("type"), call.str("id"));
        if (products == null) {
            return INVALID_TYPE;
        }
        return productArray(call.store(), call.customer(), page(call, products));
    }

    /**
     * GET_DASHBOARD_DATA {type}: {products} - 1 top rated, 2 featured, 3 best selling over the last
     * seven days of orders, 4 flash sale (with flash {time, end_time, status}); "1" for another type.
     */
    private Object dashboard(Call call) {
        Store store = call.store();
        List<JSONObject> products = new ArrayList<>();
        int limit = 10;
        switch (call.str("type")) {
            case "1":
                for (JSONObject p : activeProducts(store)) {
                    if (rating(store, Json.str(p, "product_id")).signum() > 0) {
                        products.add(p);
                    }
                }
                products.sort(Comparator.comparing((JSONObject p) -> rating(store, Json.str(p, "product_id"))).reversed());
                break;
            case "2":
                for (JSONObject p : activeProducts(store)) {
                    if ("1".equals(Json.str(p, "featured"))) {
                        products.add(p);
                    }
                }
                break;
            case "3":
                Map<String, BigDecimal> sold = weeklySales(store);
                for (JSONObject p : activeProducts(store)) {
                    if (sold.containsKey(Json.str(p, "product_id"))) {
                        products.add(p);
                    }
                }
                products.sort(Comparator.comparing((JSONObject p) -> sold.get(Json.str(p, "product_id"))).reversed());
                break;
            case "4":
                State state = state(store);
                JSONObject flash = settings(store).optJSONObject("flash_sale");
                LocalDateTime now = store.now();
                boolean on = flash != null && "1".equals(Json.str(flash, "status")) && now.isAfter(state.flashStart)
                        && now.isBefore(state.flashEnd);
                if (on) {
                    for (JSONObject p : activeProducts(store)) {
                        if ("1".equals(Json.str(p, "flash_sale"))) {
                            products.add(p);
                        }
                    }
                }
                return Json.obj("products", productArray(store, call.customer(), products), "flash",
                        Json.obj("time", Store.format(state.flashStart), "end_time", Store.format(state.flashEnd),
                                "status", on));
            default:
                return INVALID_TYPE;
        }
        if (products.size() > limit) {
            products = products.subList(0, limit);
        }
        return Json.obj("products", productArray(store, call.customer(), products));
    }

    /** Quantities sold per product in orders placed in the last seven days, less cancelled and returned ones. */
    private static Map<String, BigDecimal> weeklySales(Store store) {
        String since = Store.format(store.now().minusDays(7));
        Map<String, BigDecimal> sold = new HashMap<>();
        for (JSONObject order : store.table("shop_orders")) {
            if (ORDER_CANCELLED.equals(Json.str(order, "order_status")) || Json.str(order, "order_date").compareTo(since) < 0) {
                continue;
            }
            for (JSONObject d : store.filter("shop_order_details", "order_id", Json.str(order, "order_id"))) {
                if (!"1".equals(Json.str(d, "is_returned"))) {
                    sold.merge(Json.str(d, "product_id"), amount(d, "quantity"), BigDecimal::add);
                }
            }
        }
        return sold;
    }

    /** SEARCH_FILTER {string}: [{id, name, type CATEGORY|SUBCATEGORY|BRAND|PRODUCT}] whose names hold the text. */
    private Object search(Call call) {
        Store store = call.store();
        String text = call.str("string").toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        if (text.length() < 3) {
            return out;
        }
        for (JSONObject cat : store.table("shop_categories")) {
            if (active(cat) && Json.str(cat, "category_name").toLowerCase(Locale.ROOT).contains(text)) {
                out.put(Json.obj("id", Json.str(cat, "category_id"), "name", Json.str(cat, "category_name"), "type", "CATEGORY"));
            }
        }
        for (JSONObject sub : store.table("shop_sub_categories")) {
            if (active(sub) && Json.str(sub, "sub_category_name").toLowerCase(Locale.ROOT).contains(text)) {
                out.put(Json.obj("id", Json.str(sub, "sub_category_id"), "name", Json.str(sub, "sub_category_name"),
                        "type", "SUBCATEGORY"));
            }
        }
        for (JSONObject brand : store.table("shop_brands")) {
            if (Json.str(brand, "brand_name").toLowerCase(Locale.ROOT).contains(text)
                    && !productsOf(store, TYPE_BRAND, Json.str(brand, "brand_id")).isEmpty()) {
                out.put(Json.obj("id", Json.str(brand, "brand_id"), "name", Json.str(brand, "brand_name"), "type", "BRAND"));
            }
        }
        for (JSONObject p : activeProducts(store)) {
            if (Json.str(p, "product_name").toLowerCase(Locale.ROOT).contains(text)) {
                out.put(Json.obj("id", Json.str(p, "product_id"), "name", Json.str(p, "product_name"), "type", "PRODUCT"));
            }
        }
        return out;
    }

    // ----- cart -----

    /** ADD_TO_CART {product_details_id, quantity}: sets the line's quantity (1 up to the stock); "1" or "2". */
    private Object addToCart(Call call) {
        Store store = call.store();
        JSONObject variant = saleVariant(store, call.str("product_details_id"));
        int quantity;
        try {
            quantity = Integer.parseInt(call.str("quantity"));
        } catch (NumberFormatException e) {
            return Codes.FAILED;
        }
        if (variant == null || quantity < 1 || quantity > amount(variant, "stock").intValue()) {
            return Codes.FAILED;
        }
        JSONObject line = cartLine(store, call.customer(), call.str("product_details_id"));
        if (line == null) {
            store.table("shop_cart").add(Json.obj("customer_id", call.customer().id(), "product_details_id",
                    call.str("product_details_id"), "quantity", String.valueOf(quantity), "added", store.timestamp()));
        } else {
            Json.put(line, "quantity", String.valueOf(quantity));
        }
        return Codes.SUCCESS;
    }

    /** CUSTOMER_CART: the caller's cart lines, oldest first, with product, variant and GST rates. */
    private Object cart(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (JSONObject line : store.filter("shop_cart", "customer_id", call.customer().id())) {
            JSONObject variant = saleVariant(store, Json.str(line, "product_details_id"));
            if (variant == null) {
                continue;
            }
            JSONObject p = activeProduct(store, Json.str(variant, "product_id"));
            BigDecimal gst = amount(p, "gst_rate");
            BigDecimal half = gst.divide(new BigDecimal(2), 2, RoundingMode.HALF_UP).stripTrailingZeros();
            JSONObject row = Json.pick(variant, "product_details_id", "product_id", "size", "measurement_unit", "unit_name",
                    "discount");
            Json.put(row, "quantity", Json.str(line, "quantity"));
            Json.put(row, "product_name", Json.str(p, "product_name"));
            Json.put(row, "image", Json.str(p, "image"));
            Json.put(row, "unit_price", amount(variant, "unit_price"));
            Json.put(row, "igst_rate", gst.stripTrailingZeros().toPlainString());
            Json.put(row, "cgst_rate", half.toPlainString());
            Json.put(row, "sgst_rate", half.toPlainString());
            out.put(row);
        }
        return out;
    }

    /** DELETE_FROM_CART {product_details_id}: "1" removed, "2" not in the cart. */
    private Object deleteFromCart(Call call) {
        JSONObject line = cartLine(call.store(), call.customer(), call.str("product_details_id"));
        if (line == null) {
            return Codes.FAILED;
        }
        call.store().table("shop_cart").remove(line);
        return Codes.SUCCESS;
    }

    /**
     * GET_CART_COUNT {type}: {count} of 1 the cart's lines, 2 the caller's orders of a status filter
     * (status 1 pending, 2 delivered, 3 cancelled), 3 a product's reviews (product_id); "2" for
     * another type.
     */
    private Object count(Call call) {
        Store store = call.store();
        int count;
        switch (call.str("type")) {
            case "1":
                count = ((JSONArray) cart(call)).length();
                break;
            case "2":
                List<JSONObject> orders = ordersOf(store, call.customer(), call.str("status"));
                if (orders == null) {
                    return Codes.FAILED;
                }
                count = orders.size();
                break;
            case "3":
                count = store.filter("shop_reviews", "product_id", call.str("product_id")).size();
                break;
            default:
                return Codes.FAILED;
        }
        return Json.obj("count", String.valueOf(count));
    }

    // ----- wishlist -----

    /** ADD_WISHLIST {product_id, type 1 add / 2 remove}: "1" done, "2" no such product or not listed, "3" already listed, "4" bad type. */
    private Object wishlistChange(Call call) {
        Store store = call.store();
        String productId = call.str("product_id");
        JSONObject row = wishlistRow(store, call.customer(), productId);
        switch (call.str("type")) {
            case "1":
                if (activeProduct(store, productId) == null) {
                    return Codes.FAILED;
                }
                if (row != null) {
                    return WISHLIST_ALREADY;
                }
                store.table("shop_wishlist").add(Json.obj("customer_id", call.customer().id(), "product_id", productId,
                        "added", store.timestamp()));
                return Codes.SUCCESS;
            case "2":
                if (row == null) {
                    return Codes.FAILED;
                }
                store.table("shop_wishlist").remove(row);
                return Codes.SUCCESS;
            default:
                return WISHLIST_INVALID_TYPE;
        }
    }

    /** WISHLIST_PRODUCTS: the caller's wishlisted products on sale, latest first. */
    private Object wishlist(Call call) {
        Store store = call.store();
        List<JSONObject> rows = store.filter("shop_wishlist", "customer_id", call.customer().id());
        List<JSONObject> products = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject p = activeProduct(store, Json.str(rows.get(i), "product_id"));
            if (p != null) {
                products.add(p);
            }
        }
        return productArray(store, call.customer(), products);
    }

    // ----- reviews -----

    /** REVIEW_LIST {product_id, offset}: a page of [{first_name, last_name, updated_at, rating, review}], newest first; "1" when the page is empty. */
    private Object reviews(Call call) {
        Store store = call.store();
        List<JSONObject> reviews = page(call, reviewsOf(store, call.str("product_id")));
        if (reviews.isEmpty()) {
            return NONE;
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : reviews) {
            Customer author = store.customer(Json.str(r, "customer_id"));
            out.put(Json.obj("first_name", author == null ? "" : author.str("first_name"),
                    "last_name", author == null ? "" : author.str("last_name"), "updated_at", Json.str(r, "updated_at"),
                    "rating", Json.str(r, "rating"), "review", Json.str(r, "review")));
        }
        return out;
    }

    private static JSONObject ownReview(Store store, Customer c, String productId) {
        for (JSONObject r : store.filter("shop_reviews", "product_id", productId)) {
            if (Json.str(r, "customer_id").equals(c.id())) {
                return r;
            }
        }
        return null;
    }

    /** GET_CUSTOMER_RATING_REVIEW {product_id}: the caller's {rating, review, rating_id}, or "1" when none. */
    private Object customerReview(Call call) {
        JSONObject r = ownReview(call.store(), call.customer(), call.str("product_id"));
        if (r == null) {
            return NONE;
        }
        return Json.pick(r, "rating", "review", "rating_id");
    }

    /**
     * ADD_REVIEW {product_id, rating_id, rating 1-5, review}: with the caller's rating_id edits that
     * review; without one adds the caller's only review of a product from a delivered order. "1"
     * saved, "2" refused (bad rating, empty text, not bought, a second review, not the caller's).
     */
    private Object addReview(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String productId = call.str("product_id");
        BigDecimal rating = call.money("rating");
        String text = call.str("review");
        if (rating == null || rating.signum() <= 0 || rating.compareTo(new BigDecimal(5)) > 0 || text.isEmpty()
                || activeProduct(store, productId) == null) {
            return Codes.FAILED;
        }
        JSONObject own = ownReview(store, c, productId);
        if (call.has("rating_id")) {
            if (own == null || !Json.str(own, "rating_id").equals(call.str("rating_id"))) {
                return Codes.FAILED;
            }
            Json.put(own, "rating", rating.stripTrailingZeros().toPlainString());
            Json.put(own, "review", text);
            Json.put(own, "updated_at", store.timestamp());
            return Codes.SUCCESS;
        }
        if (own != null || !boughtAndDelivered(store, c, productId)) {
            return Codes.FAILED;
        }
        store.table("shop_reviews").add(Json.obj("rating_id", String.valueOf(nextId(store, "shop_reviews", "rating_id")),
                "product_id", productId, "customer_id", c.id(), "rating", rating.stripTrailingZeros().toPlainString(),
                "review", text, "created_at", store.timestamp(), "updated_at", store.timestamp()));
        return Codes.SUCCESS;
    }

    private static boolean boughtAndDelivered(Store store, Customer c, String productId) {
        for (JSONObject order : store.filter("shop_orders", "customer_id", c.id())) {
            String status = Json.str(order, "order_status");
            if (!ORDER_DELIVERED.equals(status) && !ORDER_RETURN.equals(status)) {
                continue;
            }
            for (JSONObject d : store.filter("shop_order_details", "order_id", Json.str(order, "order_id"))) {
                if (Json.str(d, "product_id").equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ----- delivery and addresses -----

    /** The delivery charge for a product total: free from free_delivery_above on, else delivery_charge. */
    static BigDecimal deliveryCharge(Store store, BigDecimal productTotal) {
        JSONObject s = settings(store);
        BigDecimal freeAbove = Json.decimal(Json.str(s, "free_delivery_above"));
        BigDecimal charge = Json.decimal(Json.str(s, "delivery_charge"));
        if (charge == null || (freeAbove != null && productTotal.compareTo(freeAbove) >= 0)) {
            return BigDecimal.ZERO;
        }
        return charge;
    }

    /** GET_DELIVERY_CHARGES {amount}: the charge as a plain number, or "2" for an amount that is not above zero. */
    private Object deliveryCharges(Call call) {
        BigDecimal amount = call.money("amount");
        if (amount == null || amount.signum() <= 0) {
            return Codes.FAILED;
        }
        return Json.money(deliveryCharge(call.store(), amount));
    }

    /**
     * GET_ADDRESS: {default_address: the profile's {first_name, last_name, address, village, taluka,
     * district, state, pincode, mobile}, address: [{address_id, name, address, city, district, state,
     * pincode, mobile_number}]}.
     */
    private Object addresses(Call call) {
        Store store = call.store();
        JSONObject defaultAddress = Json.pick(call.customer().fields(), "first_name", "last_name", "address", "village",
                "taluka", "district", "state", "pincode", "mobile");
        JSONArray list = new JSONArray();
        for (JSONObject a : store.filter("shop_addresses", "customer_id", call.customer().id())) {
            list.put(Json.pick(a, "address_id", "name", "address", "city", "district", "state", "pincode", "mobile_number"));
        }
        return Json.obj("default_address", defaultAddress, "address", list);
    }

    private static final String[] ADDRESS_FIELDS = {"name", "mobile_number", "address", "pincode", "city", "district",
            "state"};

    /** Fields as AddNewAddress checks them: none blank, a 10-digit mobile and a 6-digit pincode. */
    private static boolean addressValid(Call call) {
        for (String key : ADDRESS_FIELDS) {
            if (!call.has(key)) {
                return false;
            }
        }
        return MOBILE.matcher(call.str("mobile_number")).matches() && PINCODE.matcher(call.str("pincode")).matches();
    }

    private static JSONObject ownAddress(Call call) {
        JSONObject a = call.store().find("shop_addresses", "address_id", call.str("address_id"));
        return a != null && Json.str(a, "customer_id").equals(call.customer().id()) ? a : null;
    }

    /** ADD_ADDRESS {name, mobile_number, address, pincode, city, district, state}: "1" saved, "2" refused. */
    private Object addAddress(Call call) {
        if (!addressValid(call)) {
            return Codes.FAILED;
        }
        Store store = call.store();
        JSONObject a = Json.obj("address_id", String.valueOf(nextId(store, "shop_addresses", "address_id")),
                "customer_id", call.customer().id());
        for (String key : ADDRESS_FIELDS) {
            Json.put(a, key, call.str(key));
        }
        store.table("shop_addresses").add(a);
        return Codes.SUCCESS;
    }

    /** EDIT_ADDRESS {address_id, the ADD_ADDRESS fields}: "1" updated, "2" refused or not the caller's. */
    private Object editAddress(Call call) {
        JSONObject a = ownAddress(call);
        if (a == null || !addressValid(call)) {
            return Codes.FAILED;
        }
        for (String key : ADDRESS_FIELDS) {
            Json.put(a, key, call.str(key));
        }
        return Codes.SUCCESS;
    }

    /** DELETE_ADDRESS {address_id}: "1" deleted, "2" not the caller's. */
    private Object deleteAddress(Call call) {
        JSONObject a = ownAddress(call);
        if (a == null) {
            return Codes.FAILED;
        }
        call.store().table("shop_addresses").remove(a);
        return Codes.SUCCESS;
    }

    // ----- orders -----

    /** Order lines priced as the app prices them (PaymentActivity), and the order's totals. */
    static final class Priced {
        final List<JSONObject> details = new ArrayList<>();
        BigDecimal productTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        BigDecimal delivery = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
    }

    /**
     * Each line {variant, quantity}: the unit price less its discount % rounded to whole rupees,
     * times the quantity; GST taken out of that tax-inclusive total as CGST+SGST within the
     * seller's state, else IGST. The delivery charge follows the product total.
     */
    static Priced price(Store store, List<Object[]> lines, String deliveryState) {
        Priced priced = new Priced();
        boolean local = deliveryState.equalsIgnoreCase(Json.str(settings(store), "seller_state"));
        for (Object[] line : lines) {
            JSONObject v = (JSONObject) line[0];
            BigDecimal qty = (BigDecimal) line[1];
            JSONObject p = store.find("shop_products", "product_id", Json.str(v, "product_id"));
            BigDecimal unit = amount(v, "unit_price");
            BigDecimal discountRate = amount(v, "discount");
            BigDecimal sale = unit;
            if (discountRate.signum() > 0) {
                sale = unit.subtract(discountRate.multiply(unit).divide(HUNDRED)).setScale(0, RoundingMode.HALF_UP);
            }
            BigDecimal total = sale.multiply(qty);
            BigDecimal discount = unit.multiply(qty).subtract(total);
            BigDecimal gst = amount(p, "gst_rate");
            BigDecimal half = gst.divide(new BigDecimal(2), 2, RoundingMode.HALF_UP);
            BigDecimal cgst = BigDecimal.ZERO, sgst = BigDecimal.ZERO, igst = BigDecimal.ZERO;
            BigDecimal cgstRate = BigDecimal.ZERO, sgstRate = BigDecimal.ZERO, igstRate = BigDecimal.ZERO;
            if (local) {
                cgstRate = half;
                sgstRate = half;
                BigDecimal base = total.multiply(HUNDRED).divide(HUNDRED.add(half).add(half), 2, RoundingMode.HALF_UP);
                cgst = half.multiply(base).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
                sgst = cgst;
            } else {
                igstRate = gst;
                BigDecimal base = total.multiply(HUNDRED).divide(HUNDRED.add(gst), 2, RoundingMode.HALF_UP);
                igst = gst.multiply(base).divide(HUNDRED).setScale(2, RoundingMode.HALF_UP);
            }
            JSONObject d = Json.pick(v, "product_details_id", "product_id", "size", "measurement_unit", "unit_name");
            Json.put(d, "product_name", Json.str(p, "product_name"));
            Json.put(d, "image", Json.str(p, "image"));
            Json.put(d, "is_product_returnable", "1".equals(Json.str(p, "is_returnable")) ? "1" : "0");
            Json.put(d, "quantity", qty.stripTrailingZeros().toPlainString());
            Json.put(d, "unit_price", unit);
            Json.put(d, "discount_rate", discountRate.stripTrailingZeros().toPlainString());
            Json.put(d, "discount_amount", discount);
            Json.put(d, "cgst_rate", cgstRate.stripTrailingZeros().toPlainString());
            Json.put(d, "cgst_amount", cgst);
            Json.put(d, "sgst_rate", sgstRate.stripTrailingZeros().toPlainString());
            Json.put(d, "sgst_amount", sgst);
            Json.put(d, "igst_rate", igstRate.stripTrailingZeros().toPlainString());
            Json.put(d, "igst_amount", igst);
            Json.put(d, "total_amount", total);
            Json.put(d, "is_returned", "0");
            priced.details.add(d);
            priced.productTotal = priced.productTotal.add(total);
            priced.discount = priced.discount.add(discount);
        }
        priced.delivery = deliveryCharge(store, priced.productTotal);
        priced.total = priced.productTotal.add(priced.delivery);
        return priced;
    }

    private static final String[] ORDER_ADDRESS = {"name", "mobile_number", "address", "city", "district", "state",
            "pincode"};

    /**
     * PLACE_ORDER {order_type, payment_type, total_amount, delivery_charges, the address fields,
     * total_product_amount, total_discount, order_details_list [{product_details_id, quantity ...}]}:
     * prices the lines from the catalogue and must reach the same totals. Wallet (2): the main
     * ledger pays the total, "4" when it cannot; cash on delivery (3): unpaid. The stock falls,
     * the lines leave the cart and the order is processing. "1" placed, "2" refused, "3" no
     * payment type.
     */
    private Object placeOrder(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String paymentType = call.str("payment_type");
        String orderType = call.str("order_type");
        boolean wallet = PAYMENT_WALLET.equals(paymentType) && ORDER_TYPE_ONLINE.equals(orderType);
        boolean cod = PAYMENT_CASH.equals(paymentType) && ORDER_TYPE_COD.equals(orderType);
        if (!wallet && !cod) {
            return PAYMENT_TYPE_EMPTY;
        }
        for (String key : ORDER_ADDRESS) {
            if (!call.has(key)) {
                return Codes.FAILED;
            }
        }
        JSONArray list = call.array("order_details_list");
        if (list == null || list.length() == 0) {
            return Codes.FAILED;
        }
        List<Object[]> lines = new ArrayList<>();
        Map<String, Boolean> seen = new HashMap<>();
        for (JSONObject item : Json.objects(list)) {
            String id = Json.str(item, "product_details_id");
            JSONObject variant = saleVariant(store, id);
            BigDecimal qty = Json.decimal(Json.str(item, "quantity"));
            if (variant == null || seen.put(id, true) != null || qty == null || qty.signum() <= 0
                    || qty.stripTrailingZeros().scale() > 0 || qty.compareTo(amount(variant, "stock")) > 0) {
                return Codes.FAILED;
            }
            lines.add(new Object[]{variant, qty});
        }
        Priced priced = price(store, lines, call.str("state"));
        BigDecimal total = call.money("total_amount");
        BigDecimal delivery = call.money("delivery_charges");
        if (total == null || delivery == null || total.compareTo(priced.total) != 0
                || delivery.compareTo(priced.delivery) != 0) {
            return Codes.FAILED;
        }
        String orderId = String.valueOf(nextId(store, "shop_orders", "order_id"));
        String number = orderNumber(orderId);
        Ledger main = call.ledger(Ledger.MAIN);
        if (wallet) {
            if (!main.canDebit(priced.total)) {
                return WALLET_BALANCE_LOW;
            }
            main.debit(priced.total, SHOPPING_PAYMENT, "Shopping order " + number, "", number);
        }
        String now = store.timestamp();
        JSONObject order = Json.obj("order_id", orderId, "order_number", number, "customer_id", c.id(),
                "order_type", orderType, "payment_type", paymentType, "payment_status", wallet ? PAID : NOT_PAID,
                "order_status", ORDER_PROCESSING, "order_date", now, "delivered_date", "",
                "total_product_amount", priced.productTotal, "total_discount", priced.discount,
                "delivery_charges", priced.delivery, "total_amount", priced.total);
        for (String key : ORDER_ADDRESS) {
            Json.put(order, key, call.str(key));
        }
        store.table("shop_orders").add(order);
        for (int i = 0; i < priced.details.size(); i++) {
            JSONObject d = priced.details.get(i);
            JSONObject variant = (JSONObject) lines.get(i)[0];
            Json.put(d, "order_details_id", String.valueOf(nextId(store, "shop_order_details", "order_details_id")));
            Json.put(d, "order_id", orderId);
            store.table("shop_order_details").add(d);
            Json.put(variant, "stock", amount(variant, "stock").subtract((BigDecimal) lines.get(i)[1]).toPlainString());
            JSONObject line = cartLine(store, c, Json.str(d, "product_details_id"));
            if (line != null) {
                store.table("shop_cart").remove(line);
            }
        }
        store.table("shop_order_status").add(Json.obj("order_id", orderId, "order_status", ORDER_PROCESSING,
                "status_date", now));
        push(store, c, "Order placed", "Your order " + number + " of Rs " + Json.money(priced.total) + " has been placed.");
        return Codes.SUCCESS;
    }

    /** The order statuses of an OrderStatusType filter: 1 pending, 2 delivered (and returned), 3 cancelled. */
    private static List<String> statusesOf(String filter) {
        switch (filter) {
            case "1":
                return List.of(ORDER_PROCESSING, ORDER_PACKAGED, ORDER_PICKED_UP);
            case "2":
                return List.of(ORDER_DELIVERED, ORDER_RETURN);
            case "3":
                return List.of(ORDER_CANCELLED);
            default:
                return null;
        }
    }

    /** The customer's orders of a status filter, latest first; null for an unknown filter. */
    private static List<JSONObject> ordersOf(Store store, Customer c, String filter) {
        List<String> statuses = statusesOf(filter);
        if (statuses == null) {
            return null;
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject order : store.filter("shop_orders", "customer_id", c.id())) {
            if (statuses.contains(Json.str(order, "order_status"))) {
                out.add(order);
            }
        }
        out.sort(Comparator.comparing((JSONObject o) -> Json.str(o, "order_date"))
                .thenComparingLong(o -> idOf(o, "order_id")).reversed());
        return out;
    }

    /** ORDER_HISTORY {offset, status filter}: a page of [{order_id, order_number, order_date, order_status, total_amount}]. */
    private Object orderHistory(Call call) {
        List<JSONObject> orders = ordersOf(call.store(), call.customer(), call.str("status"));
        JSONArray out = new JSONArray();
        if (orders == null) {
            return out;
        }
        for (JSONObject order : page(call, orders)) {
            out.put(Json.pick(order, "order_id", "order_number", "order_date", "order_status", "total_amount"));
        }
        return out;
    }

    private static JSONObject ownOrder(Call call) {
        JSONObject order = call.store().find("shop_orders", "order_id", call.str("order_id"));
        return order != null && Json.str(order, "customer_id").equals(call.customer().id()) ? order : null;
    }

    private static final String[] ORDER_KEYS = {"order_id", "order_number", "order_date", "payment_type", "order_type",
            "order_status", "total_product_amount", "delivery_charges", "total_amount", "payment_status", "total_discount",
            "name", "mobile_number", "address", "city", "district", "state", "pincode"};
    private static final String[] DETAIL_KEYS = {"product_name", "order_details_id", "product_details_id", "quantity",
            "unit_price", "discount_rate", "discount_amount", "cgst_rate", "cgst_amount", "sgst_rate", "sgst_amount",
            "igst_rate", "igst_amount", "total_amount", "size", "measurement_unit", "unit_name", "product_id", "image",
            "is_product_returnable", "is_returned"};

    /**
     * GET_ORDER_DETAILS {order_id}: {order {..., expected_delivery_date: the delivery time, JSON null
     * until delivered}, order_details [...]}; "2" for an order that is not the caller's.
     */
    private Object orderDetails(Call call) {
        JSONObject order = ownOrder(call);
        if (order == null) {
            return Codes.FAILED;
        }
        JSONObject o = Json.pick(order, ORDER_KEYS);
        String delivered = Json.str(order, "delivered_date");
        Json.put(o, "expected_delivery_date", delivered.isEmpty() ? JSONObject.NULL : delivered);
        JSONArray details = new JSONArray();
        for (JSONObject d : call.store().filter("shop_order_details", "order_id", Json.str(order, "order_id"))) {
            details.put(Json.pick(d, DETAIL_KEYS));
        }
        return Json.obj("order", o, "order_details", details);
    }

    /** GET_ORDER_STATUS {order_id}: the status history [{order_status, status_date}], oldest first. */
    private Object orderStatus(Call call) {
        JSONObject order = ownOrder(call);
        if (order == null) {
            return Codes.FAILED;
        }
        JSONArray out = new JSONArray();
        for (JSONObject h : call.store().filter("shop_order_status", "order_id", Json.str(order, "order_id"))) {
            out.put(Json.pick(h, "order_status", "status_date"));
        }
        return out;
    }

    /** CANCEL_ORDER_CHARGES: {charges, is_flat_percent (1 percent of the order total, 2 flat)}, or "1" when free. */
    private Object cancelCharges(Call call) {
        JSONObject s = settings(call.store());
        BigDecimal charges = Json.decimal(Json.str(s, "cancel_charges"));
        if (charges == null || charges.signum() <= 0) {
            return NONE;
        }
        return Json.obj("charges", charges.stripTrailingZeros().toPlainString(), "is_flat_percent",
                PERCENT.equals(Json.str(s, "cancel_is_flat_percent")) ? PERCENT : "2");
    }

    static BigDecimal cancellationCharge(Store store, BigDecimal orderTotal) {
        JSONObject s = settings(store);
        BigDecimal charges = Json.decimal(Json.str(s, "cancel_charges"));
        if (charges == null || charges.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        if (PERCENT.equals(Json.str(s, "cancel_is_flat_percent"))) {
            return orderTotal.multiply(charges).divide(HUNDRED, 2, RoundingMode.HALF_UP);
        }
        return charges;
    }

    /**
     * CANCEL_ORDER {order_id}: only while processing. A paid order's total goes back to the main
     * wallet; the cancellation charge is then taken from it ("3" when an unpaid order's charge is
     * more than the balance). The stock comes back. "1" cancelled, "2" refused.
     */
    private Object cancelOrder(Call call) {
        Store store = call.store();
        JSONObject order = ownOrder(call);
        if (order == null || !ORDER_PROCESSING.equals(Json.str(order, "order_status"))) {
            return Codes.FAILED;
        }
        Ledger main = call.ledger(Ledger.MAIN);
        String number = Json.str(order, "order_number");
        BigDecimal total = amount(order, "total_amount");
        BigDecimal charge = cancellationCharge(store, total);
        boolean paid = PAID.equals(Json.str(order, "payment_status"));
        if (!paid && charge.signum() > 0 && !main.canDebit(charge)) {
            return CANCEL_WALLET_LOW;
        }
        if (paid && total.signum() > 0) {
            main.credit(total, SHOPPING_PAYMENT_REFUND, "Refund of cancelled order " + number, "", number);
            Json.put(order, "payment_status", NOT_PAID);
        }
        if (charge.signum() > 0) {
            main.debit(charge, CANCELLATION_CHARGES, "Cancellation charges of order " + number, "", number);
        }
        Json.put(order, "cancel_charges", charge);
        setStatus(store, order, ORDER_CANCELLED);
        restock(store, order, false);
        push(store, call.customer(), "Order cancelled", "Your order " + number + " has been cancelled.");
        return Codes.SUCCESS;
    }

    private static void setStatus(Store store, JSONObject order, String status) {
        Json.put(order, "order_status", status);
        store.table("shop_order_status").add(Json.obj("order_id", Json.str(order, "order_id"), "order_status", status,
                "status_date", store.timestamp()));
    }

    /** Puts the order's quantities (only the returned line's when one is given) back in stock. */
    private static void restock(Store store, JSONObject order, boolean onlyReturned) {
        for (JSONObject d : store.filter("shop_order_details", "order_id", Json.str(order, "order_id"))) {
            if (onlyReturned && !"1".equals(Json.str(d, "is_returned"))) {
                continue;
            }
            JSONObject v = store.find("shop_variants", "product_details_id", Json.str(d, "product_details_id"));
            if (v != null) {
                Json.put(v, "stock", amount(v, "stock").add(amount(d, "quantity")).toPlainString());
            }
        }
    }

    /**
     * RETURN_PRODUCT {order_id, product_details_id, reason, amount}: a returnable line of a delivered
     * order within return_days of delivery; the line total goes back to the main wallet of a paid
     * order, the quantity back in stock, and the order becomes "return" once every line is back.
     * "1" done, "2" refused, "3" already returned, "4" too late, "5" not delivered.
     */
    private Object returnProduct(Call call) {
        Store store = call.store();
        JSONObject order = ownOrder(call);
        if (order == null) {
            return Codes.FAILED;
        }
        JSONObject line = null;
        List<JSONObject> details = store.filter("shop_order_details", "order_id", Json.str(order, "order_id"));
        for (JSONObject d : details) {
            if (Json.str(d, "product_details_id").equals(call.str("product_details_id"))) {
                line = d;
            }
        }
        if (line == null) {
            return Codes.FAILED;
        }
        if ("1".equals(Json.str(line, "is_returned"))) {
            return RETURN_ALREADY;
        }
        if (!ORDER_DELIVERED.equals(Json.str(order, "order_status"))) {
            return RETURN_NOT_DELIVERED;
        }
        BigDecimal amount = call.money("amount");
        if (!"1".equals(Json.str(line, "is_product_returnable")) || !call.has("reason") || amount == null
                || amount.compareTo(amount(line, "total_amount")) != 0) {
            return Codes.FAILED;
        }
        LocalDateTime delivered = LocalDateTime.parse(Json.str(order, "delivered_date"), Store.TIMESTAMP);
        if (store.now().isAfter(delivered.plusDays(settings(store).optLong("return_days", 7)))) {
            return RETURN_TOO_LATE;
        }
        String number = Json.str(order, "order_number");
        Json.put(line, "is_returned", "1");
        Json.put(line, "return_reason", call.str("reason"));
        Json.put(line, "return_date", store.timestamp());
        BigDecimal refund = amount(line, "total_amount");
        if (PAID.equals(Json.str(order, "payment_status")) && refund.signum() > 0) {
            call.ledger(Ledger.MAIN).credit(refund, SHOPPING_PAYMENT_REFUND, "Refund of returned " + Json.str(line, "product_name")
                    + ", order " + number, "", number);
        }
        JSONObject v = store.find("shop_variants", "product_details_id", Json.str(line, "product_details_id"));
        if (v != null) {
            Json.put(v, "stock", amount(v, "stock").add(amount(line, "quantity")).toPlainString());
        }
        boolean all = true;
        for (JSONObject d : details) {
            all &= "1".equals(Json.str(d, "is_returned"));
        }
        if (all) {
            setStatus(store, order, ORDER_RETURN);
        }
        push(store, call.customer(), "Return accepted", "The return of " + Json.str(line, "product_name") + " from order "
                + number + " has been accepted.");
        return Codes.SUCCESS;
    }

    // ----- the shop's own side (for tests and the start command) -----

    /**
     * Moves an order on as the shop would: to packaged (2), picked up (3) or delivered (4; cash on
     * delivery is then paid), recording the status history and pushing a message. False when the
     * order does not exist, is cancelled/returned/delivered or the step goes backwards. Call while
     * holding the store lock.
     */
    public static boolean advanceOrder(Store store, String orderId, int status) {
        state(store);
        JSONObject order = store.find("shop_orders", "order_id", orderId);
        if (order == null || status < 2 || status > 4) {
            return false;
        }
        int current = Integer.parseInt(Json.str(order, "order_status"));
        if (current >= Integer.parseInt(ORDER_DELIVERED) || status <= current) {
            return false;
        }
        setStatus(store, order, String.valueOf(status));
        String[] words = {"", "", "packed", "picked up for delivery", "delivered"};
        if (status == 4) {
            Json.put(order, "delivered_date", store.timestamp());
            Json.put(order, "payment_status", PAID);
        }
        Customer c = store.customer(Json.str(order, "customer_id"));
        if (c != null) {
            push(store, c, "Order update", "Your order " + Json.str(order, "order_number") + " has been " + words[status] + ".");
        }
        return true;
    }
}
