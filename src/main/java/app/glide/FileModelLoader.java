/*
 * Glide decoder that turns a File source into a File resource: it accepts every source and wraps
 * the file in a FileResource without reading it, ignoring width, height and options.
 */
package app.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(
            @NonNull File source, int width, int height, @NonNull Options options) {
        return new FileResource(source);
    }
}
