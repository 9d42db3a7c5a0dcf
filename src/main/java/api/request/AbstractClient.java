package api.request;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;

import java.util.Arrays;
import java.util.Collections;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

/**
 * Service client for the API.
 */
public abstract class AbstractClient extends com.google.api.client.googleapis.services.AbstractGoogleClient {

    /**
     * Constructor.
     *
     * @param builder Builder that will be used to construct the service client.
     */
    protected AbstractClient(AbstractClientBuilder builder){
        super(builder);
    }

    /**
     * AbstractRequest uses this value both to build request bodies and to parse error responses.
     */
    public final JsonFactory getJsonFactory() {
        return this.getObjectParser().getJsonFactory();
    }

    /**
     * The builder always passes a JsonObjectParser, so this cast holds for clients built through it.
     */
    @Override
    public JsonObjectParser getObjectParser(){
        return (JsonObjectParser)super.getObjectParser();
    }

    /**
     * Abstract builder for the API service client.
     */
    public abstract static class AbstractClientBuilder extends com.google.api.client.googleapis.services.AbstractGoogleClient.Builder {

        protected AbstractClientBuilder(
                HttpTransport transport, JsonFactory jsonFactory,
                String rootUrl, String servicePath,
                HttpRequestInitializer httpRequestInitializer,
                boolean suppressPatternChecks) {
            // With suppressPatternChecks the parser gets the keys "data" and "error", otherwise an
            // empty set. AbstractRequest wraps bodies under "data" only when getObjectParser().getWrapperKeys() is not empty.
            super(
                    transport,
                    rootUrl,
                    servicePath,
                    new JsonObjectParser.Builder(jsonFactory)
                            .setWrapperKeys(suppressPatternChecks? Arrays.asList(
                                    "data", "error"
                            ):Collections.EMPTY_SET)
                            .build(),
                    httpRequestInitializer
            );
        }

        /**
         * Each setter re-types the parent's return so builder calls can chain.
         */
        public AbstractClientBuilder setRootUrl(String rootUrl) {
            return (AbstractClientBuilder) super.setRootUrl(rootUrl);
        }

        public AbstractClientBuilder setServicePath(String servicePath) {
            return (AbstractClientBuilder) super.setServicePath(servicePath);
        }

        public AbstractClientBuilder setApplicationName(String applicationName) {
            return (AbstractClientBuilder) super.setApplicationName(applicationName);
        }

    }

}
