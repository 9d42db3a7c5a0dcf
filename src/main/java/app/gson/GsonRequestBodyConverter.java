/*
 * Serializes an outgoing object into a JSON request body: the adapter writes through Gson's
 * configured JsonWriter into an in-memory UTF-8 buffer, whose bytes become an OkHttp body tagged
 * as JSON.
 */
package app.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

final class GsonRequestBodyConverter implements Converter {

	private static final MediaType mediaType =
			MediaType.get("application/json; charset=UTF-8");

	private final Gson gson;
	private final TypeAdapter adapter;

	GsonRequestBodyConverter(Gson gson, TypeAdapter adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override public RequestBody convert(Object value) throws IOException {
		Buffer buffer = new Buffer();
		OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);
		JsonWriter jsonWriter = gson.newJsonWriter(writer);
		adapter.write(jsonWriter, value);
		// Closing flushes the writer chain into the buffer; reading the bytes before this could
		// yield a truncated body.
		jsonWriter.close();
		return RequestBody.create(mediaType, buffer.readByteString());
	}
}
