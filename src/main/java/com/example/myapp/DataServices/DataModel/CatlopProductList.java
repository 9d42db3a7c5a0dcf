/*
 * Keeps a payment catalogue of product lists keyed by provider name, filled by Jackson through the
 * annotated setters. handleProductAvailabilities reads a separate JSON response once and marks
 * listed product ids as always available or always unavailable. generateFilteredProducts then runs
 * filterProducts on eight provider lists. That step keeps products that match the current user's
 * gender and country, sorts them by contingent, drops unavailable and replaced products, and hands
 * the resulting map to DataCachingManager. Sale flags gathered during that run are copied into
 * static fields, and the user's country and gender are cached on the instance by the first filter
 * pass.
 */
package com.example.myapp.DataServices.DataModel;

import app.util.AppUtils;
import app.util.Logger;
import app.text.StringUtils;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatlopProductList implements Serializable {
    /**
     * Holds the result of the second parse in handleProductAvailabilities: an object whose
     * provider keys hold arrays of numeric product ids. A key missing from that JSON leaves its
     * array null, and setProductsAlwaysAvailable then skips that provider.
     */
    public static class CatlopProductIdList {
        private int[] call2payProductIds;
        private int[] creditcardProductIds;
        private int[] googleProductIds;
        private int[] handypayProductIds;
        private int[] paypalProductIds;
        private int[] paysafeProductIds;
        private int[] prepayProductIds;
        private int[] samsungProductIds;
        private int[] sofortProductIds;

        public int[] getCall2payProductIds() {
            return call2payProductIds;
        }

        public int[] getCreditcardProductIds() {
            return creditcardProductIds;
        }

        public int[] getGoogleProductIds() {
            return googleProductIds;
        }

        public int[] getHandypayProductIds() {
            return handypayProductIds;
        }

        public int[] getPaypalProductIds() {
            return paypalProductIds;
        }

        public int[] getPaysafecardProductIds() {
            return paysafeProductIds;
        }

        public int[] getPrepayProductIds() {
            return prepayProductIds;
        }

        public int[] getSamsungProductIds() {
            return samsungProductIds;
        }

        public int[] getSofortProducts() {
            return sofortProductIds;
        }

        @JsonProperty("call2pay")
        public void setCall2payProductIds(int[] call2payProductIds) {
            this.call2payProductIds = call2payProductIds;
        }

        @JsonProperty("creditcard")
        public void setCreditcardProductIds(int[] creditcardProductIds) {
            this.creditcardProductIds = creditcardProductIds;
        }

        @JsonProperty("google")
        public void setGoogleProductIds(int[] googleProductIds) {
            this.googleProductIds = googleProductIds;
        }

        @JsonProperty("handypay")
        public void setHandypayProductIds(int[] handypayProductIds) {
            this.handypayProductIds = handypayProductIds;
        }

        @JsonProperty("paypal")
        public void setPaypalProductIds(int[] paypalProductIds) {
            this.paypalProductIds = paypalProductIds;
        }

        @JsonProperty("paysafecard")
        public void setPaysafecardProductIds(int[] paysafeProductIds) {
            this.paysafeProductIds = paysafeProductIds;
        }

        @JsonProperty("prepay")
        public void setPrepayProductIds(int[] prepayProductIds) {
            this.prepayProductIds = prepayProductIds;
        }

        @JsonProperty("samsung")
        public void setSamsungProductIds(int[] samsungProductIds) {
            this.samsungProductIds = samsungProductIds;
        }

        @JsonProperty("sofort")
        public void setSofortProductIds(int[] sofortProductIds) {
            this.sofortProductIds = sofortProductIds;
        }
    }

    /**
     * Process-wide copies of the instance sale flags. Every generateFilteredProducts run
     * overwrites them, so they describe the last instance filtered.
     */
    public static boolean HAS_BOTTOM_DECO_IN_SALE = false;
    /**
     * Sorts ascending by contingent; boxing and compareTo avoid the overflow a subtraction could
     * hit. Example: contingents 500, 100, 250 sort to 100, 250, 500.
     */
    public static final Comparator<CatlopProduct> COMPARATOR = (o1, o2) -> Integer.valueOf(o1.getContingent()).compareTo(o2.getContingent());
    public static boolean HAS_GOOGLE_PRODUCT_IN_SALE = false;
    public static boolean HAS_MP_IN_SALE = false;
    public static boolean HAS_PRODUCT_IN_SALE = false;
    /**
     * Incremented once at the end of each generateFilteredProducts run.
     */
    private int freshTimes;
    /**
     * Once true, handleProductAvailabilities returns at once, so the overrides apply at most once
     * per instance.
     */
    private boolean handledProductAvailabilities;
    /**
     * These four flags gather results across all providers during one generateFilteredProducts
     * run, which clears them first.
     */
    private boolean hasBottomDecoInSale;
    private boolean hasGoogleProductInSale;
    private boolean hasMPInSale;
    private boolean hasProductInSale;
    private boolean needsToRefreshCards = false;
    /**
     * Filled on the first filterProducts call and not refreshed afterwards, so a later change to
     * the current user's country is not seen by this instance.
     */
    private String userCountry;
    private GenderIdentifier userGenderIdentifier;
    /**
     * Raw lists as received, keyed by provider. A value is null when the JSON held null, and a key
     * is absent when its setter was never called.
     */
    private final HashMap<String, ArrayList<CatlopProduct>> products = new HashMap<>();


    /**
     * Turns one provider's raw list into the offer list. It keeps products for the user's gender,
     * prefers country-specific products over country-less ones, sorts by contingent, and keeps
     * available products as new CatlopProduct objects. If any sale product is present, it also
     * removes the products that sale products replace and clears the featured mark on non-sale
     * items. Sale findings are written to the instance flags.
     */
    private ArrayList<CatlopProduct> filterProducts(ArrayList<CatlopProduct> rawProducts) {
        ArrayList<CatlopProduct> filteredList = new ArrayList<>();
        // Returns an empty list when there is nothing to filter or no current user. A null first
        // element counts as invalid even if later elements are not null.
        if (rawProducts == null || rawProducts.isEmpty() || rawProducts.get(0) == null ||
                DataCachingManager.getInstance().getCurrentUser() == null) {
            Logger.debug("PaymentDebug", "getFilteredProducts invalid");
            return filteredList;
        }
        // Filled only when the user has a non-empty country. Otherwise it stays null and is tried
        // again on the next call.
        if (this.userCountry == null && StringUtils.isNotEmpty(DataCachingManager.getInstance().getCurrentUser().getCountry())) {
            this.userCountry = DataCachingManager.getInstance().getCurrentUser().getCountry().toUpperCase(Locale.US);
        }
        if (this.userGenderIdentifier == null) {
            this.userGenderIdentifier = DataCachingManager.getInstance().getCurrentUser().getGenderIdentifier();
        }

        // Products for the user's country win over products without a country
        ArrayList<CatlopProduct> specificProductsList = new ArrayList<>();
        ArrayList<CatlopProduct> defaultProductsList = new ArrayList<>();
        ArrayList productsList = null;
        String productCountry;
        boolean hasSpecificCountryProduct = false;
        for (CatlopProduct product : rawProducts) {
            if (product != null) {
                productCountry = null;
                if (StringUtils.isNotEmpty(product.getCountry())) {
                    productCountry = product.getCountry().toUpperCase(Locale.US);
                }
                // Gender rule: a female user gets female products, a male user gets male products,
                // and products flagged for neither sex go to everyone. Example: a MALE user and a
                // product with only isForFemales true is skipped. With a null gender, only neutral
                // products pass.
                GenderIdentifier genderIdentifier = this.userGenderIdentifier;
                if (genderIdentifier == GenderIdentifier.FEMALE && product.isForFemales() ||
                        genderIdentifier == GenderIdentifier.MALE && product.isForMales() ||
                        !product.isForFemales() && !product.isForMales()) {
                    String currentUserCountry = this.userCountry;
                    // A product whose country equals the user's goes to the specific list. A
                    // country-less product goes to the default list. A product for any other
                    // country is dropped. With no user country, only country-less products remain.
                    if (currentUserCountry == null || !currentUserCountry.equals(productCountry)) {
                        if (productCountry == null) {
                            defaultProductsList.add(product);
                        }
                    } else {
                        specificProductsList.add(product);
                        hasSpecificCountryProduct = true;
                    }
                }
            }
        }
        // Any product for the user's country replaces the whole default list. Example: two
        // country-less products and one product for the user's country leave only that one
        // product.
        if (!specificProductsList.isEmpty()) {
            productsList = sortProducts(specificProductsList);
            Logger.debug("PaymentDebug", "added specificProducts. size: " + productsList.size());
        } else if (!hasSpecificCountryProduct) {
            productsList = sortProducts(defaultProductsList);
            Logger.debug("PaymentDebug", "added defaultProducts. size: " + productsList.size());
        } else {
            Logger.debug("PaymentDebug", "added nothing");
        }
        if (productsList == null || productsList.isEmpty() || productsList.get(0) == null) {
            Logger.debug("PaymentDebug", "getFilteredProducts invalid");
            return filteredList;
        }
        Logger.debug("PaymentDebug", "getFilteredProducts size: " + productsList.size());
        boolean productOnSaleFound = false;
        Iterator it = productsList.iterator();
        while (it.hasNext()) {
            CatlopProduct product = (CatlopProduct) it.next();
            // Unavailable products are logged and skipped, yet they stay in productsList, so the
            // replacement pass below still sees them.
            if (product.isProductAvailable()) {
                filteredList.add(new CatlopProduct(product));
                if (filteredList.size() == 1) {
                    Logger.debug("PaymentDebug", "getFilteredProducts added. provider: " + product.getProvider());
                }
                // Any provider other than "google" counts toward hasMPInSale.
                if (product.isSaleProduct()) {
                    this.hasProductInSale = true;
                    if ("google".equals(product.getProvider())) {
                        this.hasGoogleProductInSale = true;
                    } else {
                        this.hasMPInSale = true;
                    }
                    // A bottom decoration counts when its URL ends in .json or .lottie or AppUtils
                    // accepts it as an image URL.
                    if (product.getMediaBottomUrl() != null && (product.getMediaBottomUrl().endsWith(".json") || product.getMediaBottomUrl().endsWith(".lottie") || AppUtils.isImageUrl(product.getMediaBottomUrl()))) {
                        this.hasBottomDecoInSale = true;
                    }
                    // The bundled product's bottom URL is checked only when no decoration has been
                    // found so far in this run.
                    if (!this.hasBottomDecoInSale && product.bundlesProduct() != null && product.getBundledMediaBottomUrl() != null && (product.getBundledMediaBottomUrl().endsWith(".json") || product.getBundledMediaBottomUrl().endsWith(".lottie") || AppUtils.isImageUrl(product.getBundledMediaBottomUrl()))) {
                        this.hasBottomDecoInSale = true;
                    }
                    Logger.debug("PaymentDebug", "getFilteredProducts isOnSale: " + product.getProductId());
                    if (product.replacesProduct() != null && !product.replacesProduct().isEmpty()) {
                        Logger.debug("PaymentDebug", "getFilteredProducts replacesProduct found: " + product.replacesProduct());
                    }
                    productOnSaleFound = true;
                }
            } else {
                Logger.debug("PaymentDebug", "getFilteredProducts not available: " + product.getProductId());
            }
        }
        if (productOnSaleFound) {
            Logger.debug("PaymentDebug", "getFilteredProducts isOnSale.");
            // Runs only when an available sale product exists. Each sale product that names
            // replacesProduct removes the first product in productsList whose
            // getProductOrProductId equals that value, then stops searching.
            // ArrayList.remove(Object) matches by equals, and filteredList holds objects built by
            // new CatlopProduct, so whether a match is found depends on CatlopProduct's equals.
            Iterator it2 = productsList.iterator();
            while (it2.hasNext()) {
                CatlopProduct product2 = (CatlopProduct) it2.next();
                if (product2 != null && product2.isSaleProduct() && product2.replacesProduct() != null && !product2.replacesProduct().isEmpty()) {
                    Iterator it3 = productsList.iterator();
                    while (true) {
                        if (it3.hasNext()) {
                            CatlopProduct product3 = (CatlopProduct) it3.next();
                            if (product3 != null && product2.replacesProduct().equals(product3.getProductOrProductId())) {
                                filteredList.remove(product3);
                                Logger.debug("PaymentDebug", "getFilteredProducts replacesProduct removed: " + product3.getProductId());
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // While a sale is on, only sale products keep their featured mark. This changes the
            // objects in filteredList, not the raw products.
            for (int i = 0; i < filteredList.size(); i++) {
                if (filteredList.get(i) != null && filteredList.get(i).isFeatured() && !filteredList.get(i).isSaleProduct()) {
                    filteredList.get(i).setIsFeatured(false);
                }
            }
            return filteredList;
        }
        return filteredList;
    }

    /**
     * For each product in productList whose productId appears in productIds, sets the
     * always-available or always-unavailable state. A null list or null id array does nothing, and
     * a product listed twice is simply set twice.
     */
    private void setProductsAlwaysAvailable(ArrayList<CatlopProduct> productList, int[] productIds, boolean isAlwaysAvailable) {
        if (productList != null) {
            for (CatlopProduct catlopProduct : productList) {
                if (catlopProduct != null && productIds != null) {
                    for (int id : productIds) {
                        if (catlopProduct.getProductId() == id) {
                            if (isAlwaysAvailable) {
                                catlopProduct.setAlwaysAvailable();
                                Logger.debug("PaymentDebug", "setProductsAlwaysAvailable. setAlwaysAvailable for id " + catlopProduct.getProductId());
                            } else {
                                catlopProduct.setAlwaysUnavailable();
                                Logger.debug("PaymentDebug", "setProductsAlwaysAvailable. setAlwaysUnavailable for id " + catlopProduct.getProductId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts in place and returns the same list, so the caller's list is reordered too.
     */
    private ArrayList<CatlopProduct> sortProducts(ArrayList<CatlopProduct> sortedCards) {
        if (sortedCards != null && !sortedCards.isEmpty()) {
            sortedCards.sort(COMPARATOR);
        }
        return sortedCards;
    }

    /**
     * Clears the instance sale flags before filtering, because filterProducts only ever sets them
     * to true. Without the reset, a sale from an earlier run would stay reported.
     */
    public void generateFilteredProducts() {
        Logger.debug("PaymentDebug", "generateFilteredCards..");
        this.hasGoogleProductInSale = false;
        this.hasProductInSale = false;
        this.hasMPInSale = false;
        this.hasBottomDecoInSale = false;
        HashMap<String, ArrayList<CatlopProduct>> allProductsMap = new HashMap<>();
        // Samsung is not part of the filtered map. A provider with a null or empty list still gets
        // an entry, holding an empty list.
        allProductsMap.put("google", filterProducts(getGoogleProducts()));
        allProductsMap.put("paypal", filterProducts(getPaypalProducts()));
        allProductsMap.put("paysafecard", filterProducts(getPaysafecardProducts()));
        allProductsMap.put("sofort", filterProducts(getSofortProducts()));
        allProductsMap.put("call2pay", filterProducts(getCall2payProducts()));
        allProductsMap.put("creditcard", filterProducts(getCreditcardProducts()));
        allProductsMap.put("handypay", filterProducts(getHandypayProducts()));
        allProductsMap.put("prepay", filterProducts(getPrepayProducts()));
        // Copied only after all eight providers are filtered, so the static flags combine every
        // provider's findings.
        HAS_GOOGLE_PRODUCT_IN_SALE = this.hasGoogleProductInSale;
        HAS_PRODUCT_IN_SALE = this.hasProductInSale;
        HAS_MP_IN_SALE = this.hasMPInSale;
        HAS_BOTTOM_DECO_IN_SALE = this.hasBottomDecoInSale;
        DataCachingManager.getInstance().setFilteredProducts(allProductsMap);
        this.freshTimes++;
    }

    public ArrayList<CatlopProduct> getCall2payProducts() {
        return this.products.get("call2pay");
    }

    public ArrayList<CatlopProduct> getCreditcardProducts() {
        return this.products.get("creditcard");
    }

    public ArrayList<CatlopProduct> getGoogleProducts() {
        return this.products.get("google");
    }

    public ArrayList<CatlopProduct> getHandypayProducts() {
        return this.products.get("handypay");
    }

    public ArrayList<CatlopProduct> getPaypalProducts() {
        return this.products.get("paypal");
    }

    public ArrayList<CatlopProduct> getPaysafecardProducts() {
        return this.products.get("paysafecard");
    }

    public ArrayList<CatlopProduct> getPrepayProducts() {
        return this.products.get("prepay");
    }

    /**
     * Looks up one product in a provider's raw list. An unknown provider name gives a null list
     * and therefore a null result.
     */
    public CatlopProduct getProduct(String productKey, String paymentProvider) {
        return getProduct(productKey, this.products.get(paymentProvider));
    }

    public ArrayList<CatlopProduct> getSamsungProducts() {
        return this.products.get("samsung");
    }

    public ArrayList<CatlopProduct> getSofortProducts() {
        return this.products.get("sofort");
    }

    /**
     * Applies server overrides from a response that contains product_always_available and/or
     * product_always_unavailable objects. The unavailable block runs second, so an id listed in
     * both ends up unavailable, if those setters overwrite each other. Any exception, including a
     * parse failure, goes to CrashReporter and is not rethrown.
     */
    public void handleProductAvailabilities(ObjectMapper mapper, String responseStr) {
        try {
            if (mapper == null || responseStr == null || responseStr.isEmpty() || this.handledProductAvailabilities) {
                Logger.debug("PaymentDebug", "handleProductAvailabilities skipped");
                return;
            }
            // Set before parsing, so a response that fails to parse is not retried on a later
            // call.
            this.handledProductAvailabilities = true;
            Logger.debug("PaymentDebug", "handleProductAvailabilities..");

            JsonNode node = mapper.readValue(responseStr, JsonNode.class);
            // findPath searches the whole tree for the first field with this name and returns a
            // missing node, not null, when there is none.
            JsonNode dataNode = node.findPath("product_always_available");
            if (!dataNode.isMissingNode()) {
                // The found subtree is serialised back to text and parsed again into the id-list
                // type.
                CatlopProductIdList productIdListAvailable = mapper.readValue(dataNode.toString(), CatlopProductIdList.class);
                if (productIdListAvailable != null) {
                    Logger.debug("PaymentDebug", "handleProductAvailabilities. handle productIdListAvailable");
                    setProductsAlwaysAvailable(getGoogleProducts(), productIdListAvailable.getGoogleProductIds(), true);
                    setProductsAlwaysAvailable(getPaypalProducts(), productIdListAvailable.getPaypalProductIds(), true);
                    setProductsAlwaysAvailable(getPaysafecardProducts(), productIdListAvailable.getPaysafecardProductIds(), true);
                    setProductsAlwaysAvailable(getSofortProducts(), productIdListAvailable.getSofortProducts(), true);
                    setProductsAlwaysAvailable(getCall2payProducts(), productIdListAvailable.getCall2payProductIds(), true);
                    setProductsAlwaysAvailable(getCreditcardProducts(), productIdListAvailable.getCreditcardProductIds(), true);
                    setProductsAlwaysAvailable(getHandypayProducts(), productIdListAvailable.getHandypayProductIds(), true);
                    setProductsAlwaysAvailable(getPrepayProducts(), productIdListAvailable.getPrepayProductIds(), true);
                    setProductsAlwaysAvailable(getSamsungProducts(), productIdListAvailable.getSamsungProductIds(), true);
                }
            }
            JsonNode dataNode2 = node.findPath("product_always_unavailable");
            if (!dataNode2.isMissingNode()) {
                CatlopProductIdList productIdListAlwaysUnavailable = mapper.readValue(dataNode2.toString(), CatlopProductIdList.class);
                if (productIdListAlwaysUnavailable != null) {
                    Logger.debug("PaymentDebug", "handleProductAvailabilities. handle productIdListAlwaysUnavailable");
                    setProductsAlwaysAvailable(getGoogleProducts(), productIdListAlwaysUnavailable.getGoogleProductIds(), false);
                    setProductsAlwaysAvailable(getPaypalProducts(), productIdListAlwaysUnavailable.getPaypalProductIds(), false);
                    setProductsAlwaysAvailable(getPaysafecardProducts(), productIdListAlwaysUnavailable.getPaysafecardProductIds(), false);
                    setProductsAlwaysAvailable(getSofortProducts(), productIdListAlwaysUnavailable.getSofortProducts(), false);
                    setProductsAlwaysAvailable(getCall2payProducts(), productIdListAlwaysUnavailable.getCall2payProductIds(), false);
                    setProductsAlwaysAvailable(getCreditcardProducts(), productIdListAlwaysUnavailable.getCreditcardProductIds(), false);
                    setProductsAlwaysAvailable(getHandypayProducts(), productIdListAlwaysUnavailable.getHandypayProductIds(), false);
                    setProductsAlwaysAvailable(getPrepayProducts(), productIdListAlwaysUnavailable.getPrepayProductIds(), false);
                    setProductsAlwaysAvailable(getSamsungProducts(), productIdListAlwaysUnavailable.getSamsungProductIds(), false);
                    return;
                }
            }
        } catch (Throwable e) {
            CrashReporter.report(e);
        }
    }

    public boolean needsToRefreshCards() {
        return needsToRefreshCards;
    }

    /**
     * Stores the list as given, null included. filterProducts treats a null list as empty.
     */
    @JsonProperty("call2pay")
    public void setCall2payProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("call2pay", cards);
    }

    @JsonProperty("creditcard")
    public void setCreditcardProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("creditcard", cards);
    }

    @JsonProperty("google")
    public void setGoogleProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("google", cards);
    }

    @JsonProperty("handypay")
    public void setHandypayProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("handypay", cards);
    }

    public void setNeedsToRefreshCards(boolean needsToRefreshCards) {
        this.needsToRefreshCards = needsToRefreshCards;
    }

    /**
     * Stores the list like the other setters and also logs its size, or logs that it was null.
     */
    @JsonProperty("paypal")
    public void setPaypalProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("paypal", cards);
        if (cards != null) {
            Logger.debug("PaymentDebug", "paypalProducts size: " + cards.size());
        } else {
            Logger.debug("PaymentDebug", "paypalProducts null!");
        }
    }

    @JsonProperty("paysafecard")
    public void setPaysafecardProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("paysafecard", cards);
    }

    @JsonProperty("prepay")
    public void setPrepayProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("prepay", cards);
    }

    @JsonProperty("samsung")
    public void setSamsungProducts(ArrayList<CatlopProduct> cards) {
    }

    @JsonProperty("sofort")
    public void setSofortProducts(ArrayList<CatlopProduct> cards) {
        this.products.put("sofort", cards);
    }

    /**
     * Needs a non-empty key and a non-empty list, and otherwise returns null. It returns the first
     * match in list order.
     */
    private CatlopProduct getProduct(String productKey, ArrayList<CatlopProduct> products) {
        if (productKey != null && !productKey.isEmpty() && products != null && !products.isEmpty()) {
            for (CatlopProduct product : products) {
                // A product with a non-empty product string matches on that string. Otherwise it
                // matches its numeric id as text, and id 0 never matches. Example: product "" with
                // id 42 matches key "42", and product "pack_a" with id 42 matches only "pack_a".
                if (product != null && (((product.getProduct() == null || product.getProduct().isEmpty()) ? (product.getProductId() != 0 && String.valueOf(product.getProductId()).equals(productKey)) : product.getProduct().equals(productKey)))) {
                    return product;
                }
            }
            return null;
        }
        return null;
    }
}
