/*
 * Lets Glide load http and https Uris by turning each Uri into a GlideUrl and delegating to the
 * registry's GlideUrl-to-InputStream loader. The factory wires in that delegate; handles decides
 * whether a Uri's scheme qualifies, and buildLoadData then forwards width, height and options
 * unchanged.
 */
package loader.uri;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class StreamUriLoader implements ModelLoader {
    /**
     * Scheme matching is exact and case-sensitive, so "HTTP", or a Uri with no scheme (null), is
     * not handled.
     */
    private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet(Arrays.asList("http", "https")));
    private final ModelLoader loader;

    public static class Factory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(MultiModelLoaderFactory registry) {
            return new StreamUriLoader(registry.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Nothing to release: the loader holds no resources of its own.
        }
    }

    public StreamUriLoader(ModelLoader loader) {
        this.loader = loader;
    }

    public ModelLoader.LoadData buildUriLoadData(Uri uri, int width, int height, Options options) {
        return this.loader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        // Casts without checking, so a model that is not a Uri throws ClassCastException; the same
        // holds for handles.
        return buildUriLoadData((Uri) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return isSchemeSupported((Uri) model);
    }

    public boolean isSchemeSupported(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }
}
