/*
 * Holds one purchasable product read from JSON by Jackson, and turns it into the app's
 * list-element response for display and payment. Plain fields arrive through annotated setters,
 * while the "tag" array goes through setValuesFromTag. That method sets audience and featured
 * flags, sale pricing, media URLs, styled texts, bundle data and time windows. parseAvailableTimes
 * fills the two window lists that isProductAvailable later checks against the current time. Prices
 * are shown preferably from the store details supplied by MainActivity, falling back to the raw
 * price text formatted as euros.
 */
package com.example.myapp.DataServices.DataModel;

import billing.PriceInfo;

import app.util.AppUtils;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.MainActivity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

/**
 * Unknown JSON keys are skipped instead of failing the whole product mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatlopProduct implements Serializable {

    /**
     * Possible values of decoTime, which is copied unchanged into the converted response.
     */
    public static final int DEFAULT = 0;
    public static final int XMAS = 1;
    public static final int NEW_YEARS_EVE = 2;



    private int productID;
    private String product;
    private String currency;
    private String provider;
    private String description;
    /**
     * Raw text of the JSON "price" key; the numeric price field is parsed from it in setPriceText.
     */
    private String priceText;
    private String discountKey;

    /**
     * Set only by setPriceText, so it stays 0 on a new object when the text cannot be parsed as a
     * double.
     */
    @JsonIgnore
    private double price;
    /**
     * The -1 defaults of msrp and discount mark "no sale value given": sale parsing passes the
     * current value as the fallback, so a sale entry without these keys leaves them at -1.
     */
    @JsonIgnore
    private double msrp = -1;
    private int discount = -1;

    /**
     * Each entry is a two-element [from, to] pair; both lists stay null until tag parsing meets an
     * "available" or "unavailable" array.
     */
    private ArrayList<Date[]> availableTimes;
    private ArrayList<Date[]> unavailableTimes;

    /**
     * Set by a sale tag entry; it also makes isFeatured return true.
     */
    private boolean isOnSale;
    private boolean featured;
    private boolean female;
    private boolean male;
    private int contingent;

    private String replacesProduct;

    private String country;
    /**
     * Cache filled lazily by getGooglePriceFormattedString and left out of JSON and of the copy
     * constructor.
     */
    @JsonIgnore
    private String googlePriceFormattedString;

    private String mediaTopUrl;
    private String mediaBottomUrl;
    private String mediaMiddleUrl;
    private String mediaBackgroundUrl;

    private DynamicText dynamicPrice;
    private DynamicText dynamicDiscount;

    @JsonIgnore
    private double salePriceRotation = 00;

    private String decoFileName;

    public int decoTime = DEFAULT;

    /**
     * Static, so one flag is shared by every instance: after the first price parse failure, later
     * failures in any product are not reported.
     */
    private static boolean DETECTED_CRASH = false;


    /**
     * Jackson needs a no-argument constructor to create the object before calling the annotated
     * setters; fields keep their initial values until then.
     */
    public CatlopProduct() {
        //jackson object mapper
    }

    /**
     * The "replaces" value found inside a sale entry's bundle, or null when there is no bundle.
     */
    public String bundlesProduct() {
        return bundlesProduct;
    }

    public int getBundledContingent() {
        return bundledContingent;
    }

    public String getBundledDiscountKey() {
        return bundledDiscountKey;
    }

    public DynamicText getBundledDynamicTextDiscount() {
        return bundledDynamicDiscount;
    }


    public String getBundledMediaBackgroundUrl() {
        return bundledMediaBackgroundUrl;
    }


    public String getBundledMediaBottomUrl() {
        return bundledMediaBottomUrl;
    }


    public String getBundledMediaMiddleUrl() {
        return bundledMediaMiddleUrl;
    }


    public String getBundledMediaTopUrl() {
        return bundledMediaTopUrl;
    }


    public double getBundledMsrp() {
        return bundledMsrp;
    }

    public int getContingent() {
        return contingent;
    }


    /**
     * The bundled* fields are filled only from a "bundle" node inside a sale tag entry; a sale
     * entry without a bundle leaves them at null or 0.
     */
    private String bundlesProduct;
    @JsonIgnore
    private int bundledContingent;
    @JsonIgnore
    private double bundledMsrp;
    @JsonIgnore
    private String bundledDiscountKey;
    @JsonIgnore
    private String bundledMediaTopUrl;

    @JsonIgnore
    private String bundledMediaBottomUrl;
    @JsonIgnore
    private String bundledMediaMiddleUrl;

    @JsonIgnore
    private String bundledMediaBackgroundUrl;
    @JsonIgnore
    private DynamicText bundledDynamicDiscount;


    /**
     * Maps this product onto the list-element response, turning the normalized provider string
     * into a PaymentMethod with the matching flag set.
     */
    public ProductListElementGetResponse getConvertedDAPIProduct(){
        ProductListElementGetResponse response = new ProductListElementGetResponse();
        // The name is always blank here; description, price text, credits, decoration data and
        // server ID are copied straight across.
        response.setName("");
        response.setDescription(this.description);
        response.setPrice(this.priceText);
        response.setCredits(this.contingent);
        response.setDecoFileName(this.decoFileName);
        response.decoTime = this.decoTime;
        response.setServerProductId(this.productID);

        // setProvider has already shortened the merchant-prefixed names, so only short names are
        // compared, e.g. "mp_instantpay" becomes "sofort" and ends in setSofort.
        PaymentMethod paymentMethod = new PaymentMethod();
        // Store providers get the product string as package ID; "google" gets only that, while
        // "samsung" and "huawei" also get their own flag. For a provider matching no branch, none
        // of these setters is called.
        if ("google".equals(provider) || "samsung".equals(provider) || "huawei".equals(provider)){
            paymentMethod.setPackageId(product);
            if ("samsung".equals(provider)){
                paymentMethod.setSamsung(true);
            }
            else if ("huawei".equals(provider)){
                paymentMethod.setHuawei(true);
            }
        }
        else if ("paypal".equals(provider)){
            paymentMethod.setPayPal(true);
        }
        else if ("paysafecard".equals(provider)){
            paymentMethod.setPaysafecard(true);

        }
        else if ("sofort".equals(provider)){
            paymentMethod.setSofort(true);

        }

        else if ("call2pay".equals(provider)){
            paymentMethod.setCall2Pay(true);

        }

        else if ("creditcard".equals(provider)){
            paymentMethod.setCreditCard(true);

        }
        else if ("handypay".equals(provider)){
            paymentMethod.setHandyPay(true);

        }
        else if ("prepay".equals(provider)){
            paymentMethod.setPrepay(true);

        }

        response.setPayments(paymentMethod);
        return response;

    }




    /**
     * Receives the JSON "tag" value and applies each element in turn; several elements can each
     * set flags or overwrite sale fields, so later elements win for the same field.
     */
    @JsonProperty("tag")
    public void setValuesFromTag(JsonNode tag) {
        if (tag == null) {
            return;
        }


        // elements() yields array items for an array and field values for an object.
        Iterator<JsonNode> iterator = tag.elements();

        if (iterator == null) {
            return;
        }

        int i = 0;
        while (iterator.hasNext() && (i < 10)) {
            i++;
            JsonNode el = iterator.next();
            if (el == null) {
                continue;
            }

            // at most 10 tags are read
            if ("female".equals(el.asText())) {
                female = true;
                continue;
            }
            if ("male".equals(el.asText())) {
                male = true;
                continue;
            }
            if ("featured".equals(el.asText())) {
                featured = true;
                continue;
            }

            // findPath searches this element and all its descendants for the first "unavailable"
            // field, returning a missing node otherwise. The list is created even for an empty
            // array, which changes the result of isProductAvailable.
            JsonNode _unavailableTimes = el.findPath("unavailable");
            if (!_unavailableTimes.isMissingNode() && _unavailableTimes.isArray()) {
                if (unavailableTimes == null){
                    unavailableTimes = new ArrayList<>();
                }
                if (_unavailableTimes.size() > 0) {
                    parseAvailableTimes(_unavailableTimes, false);
                }
            }

            // Only the first item of a "sale" array is read; if "sale" is absent, empty or not an
            // array, path(0) yields a missing node and nothing below runs.
            JsonNode saleNode = el.findPath("sale").path(0);
            if (!saleNode.isMissingNode()) {
                isOnSale = true;

                // Missing keys keep the earlier msrp and discount values; the string fields are
                // set to null when their key is missing.
                msrp = saleNode.path("msrp").asDouble(msrp);
                discount = saleNode.path("discount").asInt(discount);
                discountKey  = saleNode.path("discount_key").asText(null);
                replacesProduct  = saleNode.path("replaces").asText(null);
                mediaTopUrl = saleNode.path("media_top_url").asText(null);
                mediaBottomUrl = saleNode.path("media_bottom_url").asText(null);
                mediaMiddleUrl = saleNode.path("media_middle_url").asText(null);
                mediaBackgroundUrl = saleNode.path("media_background_url").asText(null);

                // Created per sale entry and told to ignore unknown properties, so extra keys in
                // the style objects don't make convertValue fail.
                ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                JsonNode priceStyleNode = saleNode.path("price_style");
                if (!priceStyleNode.isMissingNode()) {
                    dynamicPrice = objectMapper.convertValue(priceStyleNode, DynamicText.class);
                }
                JsonNode discountStyleNode = saleNode.path("discount_style");
                if (!discountStyleNode.isMissingNode()) {
                    dynamicDiscount = objectMapper.convertValue(discountStyleNode, DynamicText.class);
                }

                // path, unlike findPath, only looks at a direct "available" child of the sale
                // entry.
                JsonNode _availableTimes = saleNode.path("available");
                if (!_availableTimes.isMissingNode() && _availableTimes.isArray()) {
                    if (availableTimes == null){
                        availableTimes = new ArrayList<>();
                    }
                    if (_availableTimes.size() > 0) {
                        parseAvailableTimes(_availableTimes, true);
                    }
                }



                // findPath looks anywhere inside the sale entry, and the lookups below search
                // within the bundle node the same way.
                JsonNode bundle = saleNode.findPath("bundle");
                if(!bundle.isMissingNode()){
                    bundlesProduct = bundle.findPath("replaces").asText(null);
                    // asInt() and asDouble() fall back to 0 when the key is missing.
                    bundledContingent = bundle.findPath("contingent").asInt();

                    bundledMsrp  = bundle.findPath("msrp").asDouble();
                    bundledDiscountKey  = bundle.findPath("discount_key").asText(null);
                    JsonNode bundledDiscountStyle = bundle.findPath("discount_style");
                    if (!bundledDiscountStyle.isMissingNode()) {
                        bundledDynamicDiscount = objectMapper.convertValue(bundledDiscountStyle, DynamicText.class);
                    }
                    bundledMediaTopUrl = bundle.findPath("media_top_url").asText(null);
                    bundledMediaBottomUrl = bundle.findPath("media_bottom_url").asText(null);
                    bundledMediaMiddleUrl = bundle.findPath("media_middle_url").asText(null);
                    bundledMediaBackgroundUrl = bundle.findPath("media_background_url").asText(null);
                    Logger.log("PaymentDebug", "found bundle. replaces: " + bundlesProduct);

                }

            }

        }
    }

    /**
     * Adds the valid [from, to] pairs of a JSON array to the available or the unavailable list,
     * chosen by the flag. For [[a, b], [c]], only [a, b] is considered, since the second item
     * lacks two elements.
     */
    private void parseAvailableTimes(JsonNode _availableTimes, boolean available) {
        for (int i = 0; i < _availableTimes.size(); i++) {
            if (_availableTimes.get(i).isArray() && _availableTimes.get(i).size() == 2) {

                Date[] availableTime = new Date[2];
                String timeFromStr = _availableTimes.get(i).get(0).asText();
                String timeToStr = _availableTimes.get(i).get(1).asText();
                availableTime[0] = AppUtils.parseUtcDateTime(timeFromStr);
                availableTime[1] = AppUtils.parseUtcDateTime(timeToStr);
                Logger.log("CatlopProductList/PaymentDebug", "parseAvailableTimes from: " + timeFromStr +" to: " + timeToStr + " product: " + product);

                // A pair is dropped when either end cannot be parsed, so one bad date discards the
                // whole window.
                if (availableTime[0] == null || availableTime[1] == null){
                    continue;
                }
                if (available){
                    if (availableTimes == null){
                        availableTimes = new ArrayList<>();
                    }
                    if(!availableTimes.contains(availableTime)){
                        availableTimes.add(availableTime);
                    }
                }
                else {
                    if (unavailableTimes == null){
                        unavailableTimes = new ArrayList<>();
                    }
                    if(!unavailableTimes.contains(availableTime)){
                        unavailableTimes.add(availableTime);
                    }
                }
            }
        }
    }


    @JsonProperty("currency")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    @JsonProperty("country")
    public void setCountry(String country) {
        this.country = country;
    }


    public String getCurrency() {
        return currency;
    }


    public String getDecoFileName(){
        return decoFileName;
    }

    public void setDecoFileName(String name){
         decoFileName = name;
    }

    /**
     * Maps merchant-prefixed names onto the short names used by getConvertedDAPIProduct; any other
     * value is stored as given, e.g. "google" stays "google".
     */
    @JsonProperty("provider")
    public void setProvider(String provider) {
        switch (provider) {
            case "mp_creditcard":
                this.provider = "creditcard";
                break;
            case "mp_paysafecard":
                this.provider = "paysafecard";
                break;
            case "mp_call2pay":
                this.provider = "call2pay";
                break;

            case "mp_handypay":
                this.provider = "handypay";
                break;

            case "mp_instantpay":
                this.provider = "sofort";
                break;


            case "mp_prepay":
                this.provider = "prepay";
                break;
            default:
                this.provider = provider;
                break;
        }
    }

    public String getProvider() {
        return provider;
    }

    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    public int getDiscount() {
            return discount;
    }

    public String getDiscountKey() {
            return discountKey;
    }

    public DynamicText getDynamicTextDiscount() {
        return dynamicDiscount;
    }

    public DynamicText getDynamicTextPrice() {
        return dynamicPrice;
    }


    /**
     * Asks the MainActivity instance for the store's details on this provider and product, and
     * formats the price with the store's currency in the default locale. The string is cached only
     * when details with a currency code and a positive price exist; otherwise the lookup repeats
     * on every call.
     */
    @SuppressWarnings("deprecation")
    public String getGooglePriceFormattedString(){
        if (googlePriceFormattedString == null){
            PriceInfo details = MainActivity.getInstance().getProductDetails(provider, product);
            if (details != null && details.getCurrencyCode() != null && details.getPrice() > 0.0){
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(details.getCurrencyCode()));
                googlePriceFormattedString = format.format(details.getPrice());
            }
        }
        Logger.log("currencyDebug","googlePriceFormattedString: " + googlePriceFormattedString);
        return googlePriceFormattedString;
    }



    public String getMediaBackgroundUrl() {
        return mediaBackgroundUrl;
    }

    public String getMediaBottomUrl() {

        return mediaBottomUrl;
    }

    public String getMediaMiddleUrl() {
        return mediaMiddleUrl;
    }

    public String getMediaTopUrl() {
        return mediaTopUrl;
    }


    public double getMsrp() {
            return msrp;
    }

    @JsonIgnore
    public double getPrice() {
        return price;
    }

    /**
     * Prefers the store-formatted price, then the JSON price text formatted as euros, and
     * otherwise returns the price text itself.
     */
    public String getPriceFormattedString() {
        double _price;
        // Called for its side effect of filling the cache field that the next line reads.
        getGooglePriceFormattedString();
        if (googlePriceFormattedString != null && !googlePriceFormattedString.isEmpty()){
            return googlePriceFormattedString;
        }
        if (priceText != null && !priceText.isEmpty()) {

            NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
            Currency eur = Currency.getInstance("EUR");
            currencyFormatter.setCurrency(eur);

            // The comma swap lets decimal-comma text parse: "4,99" becomes "4.99" and then 4.99,
            // shown as euros in the default locale. Text that is still not a number makes the
            // BigDecimal constructor throw NumberFormatException to the caller.
            BigDecimal decimal = new BigDecimal(priceText.replace(",", "."));
            _price = decimal.doubleValue();
            return currencyFormatter.format(_price);
        }


        // Reached only for null or empty text, which is returned unchanged.
        return priceText;
    }

    public String getPriceText() {
        return priceText;
    }

    /**
     * Parses with Double.parseDouble, which needs a dot decimal point, so "4,99" fails. On any
     * Throwable, including a null text, price keeps its previous value while priceText still holds
     * the raw string.
     */
    @JsonProperty("price")
    public void setPriceText(String priceText) {
        this.priceText = priceText;
        try {
            price = Double.parseDouble(priceText);
        } catch (Throwable e) {
            if (!DETECTED_CRASH) {
                DETECTED_CRASH = true; // only the first failure is reported
                CrashReporter.report(e);
            }
        }

    }

    public String getProduct() {
        return product;
    }

    @JsonProperty("product")
    public void setProduct(String product) {
        this.product = product;
    }

    public int getProductId(){
        return productID;
    }

    @JsonProperty("productID")
    public void setProductId(int productId) {
        this.productID = productId;
    }

    /**
     * Falls back to the numeric ID only when a non-zero ID exists and the product string is null
     * or empty. For example, ID 42 with a null product gives "42"; ID 0 returns the product string
     * even if it is null.
     */
    public String getProductOrProductId(){
        if (productID != 0 && (product == null || product.isEmpty())){
            return String.valueOf(productID);
        }
        return product;
    }

    public float getSalePriceRotation() {
        return (float) salePriceRotation;
    }

    /**
     * Sale products count as featured even without a "featured" tag.
     */
    public boolean isFeatured(){
        return featured || isOnSale;
    }

    public void setIsFeatured(boolean isFeatured){
        featured = isFeatured;
    }


    public boolean isForFemales() {
            return female;
    }

    public boolean isForMales() {
            return male;
    }

    private boolean alwaysAvailable;
    private boolean alwaysUnavailable;

    /**
     * These flags only ever become true; nothing in this class resets them.
     */
    public void setAlwaysAvailable() {
        alwaysAvailable = true;
    }

    public void setAlwaysUnavailable() {
        alwaysUnavailable = true;
    }

    /**
     * Decides availability in priority order: alwaysAvailable, then alwaysUnavailable, then
     * unavailable windows, then available windows.
     */
    public boolean isProductAvailable(){

        if (alwaysAvailable){
            Logger.log("PaymentDebug", "isProductAvailable always");
            return true;
        }
        if (alwaysUnavailable){
            Logger.log("PaymentDebug", "isProductAvailable never");

            return false;
        }
        // after and before are strict, so an instant exactly on a window boundary lies outside
        // that window.
        Date date = new Date();
        if (unavailableTimes != null){
            for (int i = 0; i < unavailableTimes.size(); i++){
                if (date.after(unavailableTimes.get(i)[0]) && date.before(unavailableTimes.get(i)[1])){
                    return false;
                }
            }
        }
        // If the lists are [window not containing now] available and null unavailable, the loop
        // finds nothing and the check returns false. With an empty available list and a non-empty
        // unavailable list, it returns true.
        if (availableTimes != null){
            for (int i = 0; i < availableTimes.size(); i++){
                if (date.after(availableTimes.get(i)[0]) && date.before(availableTimes.get(i)[1])){
                    return true;
                }
            }
            // with no available windows the product is only available if unavailable windows were given
            if (availableTimes.size() > 0  || (unavailableTimes == null || unavailableTimes.size() == 0)){
                return false;
            }
        }
        return true;

    }

    public boolean isSaleProduct(){
        return isOnSale;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @JsonProperty("contingent")
    public void setContingent(int contingent) {
        this.contingent = contingent;
    }

    public String replacesProduct(){
        return replacesProduct;
    }

    /**
     * Identity is the product ID alone, so two products from different providers with the same ID
     * are equal and hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        CatlopProduct product = (CatlopProduct) object;
        return (Objects.equals(productID, product.productID));
    }

    @Override
    public int hashCode() {
        return Objects.hash(productID);
    }


    /**
     * Copies field by field, assigning references, so the copy shares the same window lists and
     * DynamicText objects with the source. googlePriceFormattedString is not copied, so the copy
     * looks up the store price again.
     */
    public CatlopProduct(CatlopProduct p) {
        this.dynamicPrice = p.dynamicPrice;
        this.dynamicDiscount = p.dynamicDiscount;
        this.availableTimes = p.availableTimes;
        this.unavailableTimes = p.unavailableTimes;
        this.provider = p.provider;
        this.currency = p.currency;
        this.description = p.description;
        this.priceText = p.priceText;
        this.country = p.country;
        this.product = p.product;
        this.replacesProduct = p.replacesProduct;
        this.mediaTopUrl = p.mediaTopUrl;
        this.mediaBottomUrl = p.mediaBottomUrl;
        this.mediaMiddleUrl = p.mediaMiddleUrl;
        this.mediaBackgroundUrl = p.mediaBackgroundUrl;
        this.msrp = p.msrp;
        this.price = p.price;
        this.discountKey = p.discountKey;
        this.featured = p.featured;
        this.female = p.female;
        this.male = p.male;
        this.isOnSale = p.isOnSale;
        this.alwaysAvailable = p.alwaysAvailable;
        this.alwaysUnavailable = p.alwaysUnavailable;
        this.contingent = p.contingent;
        this.productID = p.productID;
        this.discount = p.discount;
        this.bundlesProduct = p.bundlesProduct;
        this.bundledContingent = p.bundledContingent;
        this.bundledMsrp = p.bundledMsrp;
        this.bundledDiscountKey = p.bundledDiscountKey;
        this.bundledMediaTopUrl = p.bundledMediaTopUrl;
        this.bundledMediaBottomUrl = p.bundledMediaBottomUrl;
        this.bundledMediaMiddleUrl = p.bundledMediaMiddleUrl;
        this.bundledMediaBackgroundUrl = p.bundledMediaBackgroundUrl;
        this.bundledDynamicDiscount = p.bundledDynamicDiscount;
        this.decoFileName = p.decoFileName;
        this.decoTime = p.decoTime;
    }
}
