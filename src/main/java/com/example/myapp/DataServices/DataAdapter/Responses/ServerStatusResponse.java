/*
 * Describes a status message from the server: an option code, a title and description with their
 * localisation keys, and a list of parameters. getFormattedParam reads each parameter as a UTC
 * date-time and turns it into short date and time text in the device's first configured locale,
 * logging each result. The raw parameters are left untouched, so getParam returns what setParam
 * stored.
 */
package com.example.myapp.DataServices.DataAdapter.Responses;

import app.util.AppUtils;
import app.util.Logger;

import android.content.res.Configuration;

import com.example.myapp.MyApplication;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerStatusResponse extends ResponseBase {
    private int option;
    private String title;
    private String description;
    private String descriptionKey;
    private String titleKey;
    private String[] param;

    public ServerStatusResponse() {
    }

    public int getOption() {
        return this.option;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitleKey() {
        return this.titleKey;
    }

    public String[] getParam() {
        return this.param;
    }

    public String getDescriptionKey() {
        return this.descriptionKey;
    }

    /**
     * Builds a new array of the same length, for example two parameters yield two formatted
     * strings at matching positions. A null param returns null, and an empty one returns that same
     * empty array without formatting anything.
     */
    public String[] getFormattedParam() {
        if (param != null && param.length > 0) {
            int paramlength = param.length;
            // This local array shadows the field, so inside the loop the raw values are reached
            // through this.param.
            String[] param = new String[paramlength];
            for(int i = 0; i < this.param.length; ++i) {
                Date d = AppUtils.parseUtcDateTime(this.param[i]);
                // Looked up on every pass; when it is null, has no locales or has a null first
                // locale, Locale.getDefault is used instead.
                Configuration configuration = MyApplication.getInstance().getResources().getConfiguration();
                // SHORT style for both date and time gives compact output whose layout depends on
                // the chosen locale.
                int style = DateFormat.SHORT;
                DateFormat df = DateFormat.getDateTimeInstance(style, style,
                        configuration != null && configuration.getLocales().size() > 0 && configuration.getLocales().get(0) != null ?
                                configuration.getLocales().get(0) : Locale.getDefault());
                param[i] = df.format(d);
                Logger.log("requestServerState", "getFormattedParam[" + i + "]: " + param[i]);
            }
            Logger.log("requestServerState", "getFormattedParam length: " + param.length);
            return param;
        }
        else {
            return param;
        }
    }

    @JsonProperty("option")
    public void setOption(int option) {
        this.option = option;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("title_key")
    public void setTitleKey(String title_key) {
        this.titleKey = title_key;
    }

    @JsonProperty("description_key")
    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    @JsonProperty("param")
    public void setParam(String[] param) {
        this.param = param;
    }
}
