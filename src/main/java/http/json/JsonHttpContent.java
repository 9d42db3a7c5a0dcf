/*
 * Serializes one non-null object as the JSON body of an HTTP request, optionally nested under a
 * single wrapper key. The content type is fixed to UTF-8 JSON, and writeTo encodes with the
 * charset the base content reports for it.
 */
package http.json;

import com.google.api.client.util.Preconditions;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;

public class JsonHttpContent extends com.google.api.client.http.AbstractHttpContent
{
    
    private final JsonFactory jsonFactory;
    private final Object data;
    private String wrapperKey;

    
    public JsonHttpContent(JsonFactory jsonFactory, Object data)
    {
        super("application/json; charset=UTF-8");
        this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
        this.data = Preconditions.checkNotNull(data);
    }
    
    public JsonHttpContent setWrapperKey(String wrapperKey)
    {
        this.wrapperKey = wrapperKey;
        return this;
    }
    
    @Override
    public void writeTo(java.io.OutputStream out) throws java.io.IOException
    {
        JsonGenerator generator = this.jsonFactory.createJsonGenerator(out, getCharset());
        // With wrapperKey "data", an object {"a":1} is written as {"data":{"a":1}}; without a key
        // the object is written bare.
        if (this.wrapperKey != null)
        {
            generator.writeStartObject();
            generator.writeFieldName(this.wrapperKey);
        }
        generator.serialize(this.data);
        if (this.wrapperKey != null)
        {
            generator.writeEndObject();
        }
        generator.flush();
    }
    
}
