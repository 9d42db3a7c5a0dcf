/*
 * Supplies Retrofit with Gson-backed body converters: for each declared type it asks the one Gson
 * instance for a TypeAdapter and wraps it in a request-writing or response-reading converter, so
 * all endpoints share that Gson's configuration.
 */
package app.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.reflect.TypeToken;

public final class GsonConverterFactory extends Converter.Factory {
	public static GsonConverterFactory create(Gson gson) {
		// Rejects null when the factory is built, rather than failing later on the first
		// conversion.
		if (gson == null) throw new NullPointerException("gson == null");
		return new GsonConverterFactory(gson);
	}

	private final Gson gson;

	private GsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	@Override public Converter requestBodyConverter(Type type,
			Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonRequestBodyConverter(gson, adapter);
	}

	// Builds the converter that reads response bodies
	@Override public Converter responseBodyConverter(Type type, Annotation[] annotations,
			Retrofit retrofit) {
		TypeAdapter adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter(gson, adapter);
	}
}
