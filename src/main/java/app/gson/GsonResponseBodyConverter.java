/*
 * Deserializes a response body with the Gson adapter for the target type, rejecting trailing
 * content and closing the body whether reading succeeds or throws.
 */
package app.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class GsonResponseBodyConverter implements Converter {
	private final Gson gson;
	private final TypeAdapter adapter;

	GsonResponseBodyConverter(Gson gson, TypeAdapter adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	public Object readBody(ResponseBody body) throws IOException {
		JsonReader jsonReader = gson.newJsonReader(body.charStream());
		try {
			Object result = adapter.read(jsonReader);
			// A complete value followed by more tokens, such as two concatenated objects, fails
			// here instead of silently dropping the rest.
			if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
				throw new JsonIOException("JSON document was not fully consumed.");
			}
			return result;
		} finally {
			body.close();
		}
	}

	@Override
	public Object convert(Object value) throws IOException {
		return readBody((ResponseBody) value);
	}
}
