package app.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import app.cache.Options;
import app.cache.ResourceDecoder;

public class FileModelLoader implements ResourceDecoder<File, File> {

    /**
     * Accepts every File, whatever the options, and returns the file itself as the resource.
     */
    @Override
    public boolean handles(@NonNull File model, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<File> buildLoadData(
            @NonNull File model, int width, int height, @NonNull Options options) {
        // Width and height are ignored.
        return new FileResource(model);
    }
}
