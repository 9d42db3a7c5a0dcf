package api.request;

import com.google.api.client.http.o_2;
import com.google.api.client.http.s_2;

import java.util.Arrays;
import java.util.Collections;

import k2.c_2;
import k2.e;

/**
 * Service client for the API.
 */
public abstract class AbstractClient extends f2.a_2 {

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
    public final c_2 getCredential() {
        return this.d().b();
    }

    /**
     * The builder always passes an e, so this cast holds for clients built through it.
     */
    @Override
    public e d(){
        return (e)super.d();
    }

    /**
     * Abstract builder for the API service client.
     */
    public abstract static class AbstractClientBuilder extends f2.a_2.a_3 {

        protected AbstractClientBuilder(
                s_2 transport, c_2 credential,
                String rootUrl, String servicePath,
                o_2 httpRequestInitializer,
                boolean suppressPatternChecks) {
            // With suppressPatternChecks the e gets the keys "data" and "error", otherwise an
            // empty set. AbstractRequest wraps bodies under "data" only when d().c() is not empty.
            super(
                    transport,
                    rootUrl,
                    servicePath,
                    new e.a_2(credential)
                            .b(suppressPatternChecks? Arrays.asList(
                                    "data", "error"
                            ):Collections.EMPTY_SET)
                            .a(),
                    httpRequestInitializer
            );
        }

        /**
         * Each setter re-types the parent's return so builder calls can chain.
         */
        public AbstractClientBuilder setRootUrl(String rootUrl) {
            return (AbstractClientBuilder) super.a(rootUrl);
        }

        public AbstractClientBuilder setServicePath(String servicePath) {
            return (AbstractClientBuilder) super.c(servicePath);
        }

        public AbstractClientBuilder setApplicationName(String applicationName) {
            return (AbstractClientBuilder) super.d(applicationName);
        }

    }

}
