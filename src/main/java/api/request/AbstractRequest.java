package api.request;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpResponse;

/**
 * Request bound to an AbstractClient. Bodies and error responses use the client's getJsonFactory().
 */
public abstract class AbstractRequest extends com.google.api.client.googleapis.services.AbstractGoogleClientRequest {

    private final Object body;

    /**
     * @param client        client that sends the request
     * @param httpMethod    HTTP Method
     * @param uriTemplate   URI template for the request path
     * @param body          A POJO that represents the request body, or <code>null</code> for no body
     * @param responseClass The type of the body of the response
     */
    protected AbstractRequest(AbstractClient client, String httpMethod, String uriTemplate, Object body,
                              Class responseClass) {
        // The body is wrapped under "data" when the client's parser has wrapper keys
        super(client, httpMethod, uriTemplate, body != null ? new com.google.api.client.http.json.JsonHttpContent(
                client.getJsonFactory(), body).setWrapperKey(client.getObjectParser().getWrapperKeys().isEmpty()? null : "data") : null, responseClass);
        // Keeps the unwrapped body as passed in, not the "data"-wrapped content.
        this.body = body;
    }

    public AbstractClient getClient() {
        return (AbstractClient) super.getAbstractGoogleClient();
    }

    @Override
    protected GoogleJsonResponseException newExceptionOnError(HttpResponse response) {
        return GoogleJsonResponseException.from(this.getClient().getJsonFactory(), response);
    }

    public AbstractRequest setParameter(String name, Object value) {
        return( AbstractRequest)super.set(name, value);
    }
}
