package http.json;

import com.google.api.client.util.x_2;

import k2.c_2;
import k2.d_2;

/**
 * HTTP body that writes one object as JSON, optionally nested under a single wrapper key.
 */
public class JsonHttpContent extends com.google.api.client.http.a_2
{
    
    private final c_2 jsonFactory;
    private final Object data;
    private String wrapperKey;

    
    public JsonHttpContent(c_2 jsonFactory, Object data)
    {
        super("application/json; charset=UTF-8");
        this.jsonFactory = (c_2) x_2.d(jsonFactory);
        this.data = x_2.d(data);
    }
    
    /**
     * Returns this for chaining; passing null turns wrapping off again.
     */
    public JsonHttpContent setWrapperKey(String wrapperKey)
    {
        this.wrapperKey = wrapperKey;
        return this;
    }
    
    @Override
    public void writeTo(java.io.OutputStream out) throws java.io.IOException
    {
        d_2 generator = this.jsonFactory.a(out, e());
        // The two wrapperKey checks must stay in step: the call after the data write belongs to
        // the two before it.
        if (this.wrapperKey != null)
        {
            generator.e0();
            generator.y(this.wrapperKey);
        }
        generator.i(this.data);
        if (this.wrapperKey != null)
        {
            generator.v();
        }
        generator.flush();
    }
    
}
