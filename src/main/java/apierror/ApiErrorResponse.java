/*
 * Maps a JSON error body (code, message, details and a list of per-error entries) onto typed
 * fields through the Google HTTP client's @Key annotations, with ErrorInfo holding one entry of
 * the errors list. The clone and set overrides only narrow the return type, so chained calls keep
 * the concrete class.
 */
package apierror;

import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import com.google.api.client.json.GenericJson;

import java.util.List;

public class ApiErrorResponse extends GenericJson {
    
    static {
        // Obtains the library's null-marker instance for ErrorInfo when this class is first
        // loaded, before any response is parsed.
        Data.nullOf(ApiErrorResponse.ErrorInfo.class);
    }
    
    @Key
    private int code;
    @Key
    private String message;
    @Key
    private List<Object> details;
    @Key
    private List<ErrorInfo> errors;
    
    public static class ErrorInfo extends GenericJson {
        @Key
        private String domain;
        @Key
        private String reason;
        @Key
        private String message;
        @Key
        private String location;
        @Key
        private String locationType;
        
        @Override
        public ErrorInfo clone() {
            return (ErrorInfo) super.clone();
        }
        
        @Override
        public ErrorInfo set(String fieldName, Object value) {
            return (ErrorInfo) super.set(fieldName, value);
        }
    }
    
    @Override
    public ApiErrorResponse clone() {
        return (ApiErrorResponse) super.clone();
    }
    
    @Override
    public ApiErrorResponse set(String fieldName, Object value) {
        return (ApiErrorResponse) super.set(fieldName, value);
    }
}
