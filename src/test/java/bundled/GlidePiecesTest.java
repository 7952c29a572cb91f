/*
 * Checks that Glide decodes and identifies images through the project's own
 * ImageHeaderParserUtils, and also checks the Uri loader and the no-op transition factory, all
 * under Robolectric. Each test encodes a small PNG in memory with ImageIO, and stream inputs are
 * wrapped so that mark/reset is refused. That forces the parser code to do its own rewinding.
 * Glide's process-wide singleton is torn down after every test, so a registry change such as the
 * prepended StreamUriLoader cannot leak into a later test.
 */
package bundled;

import static org.junit.Assert.*;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.*;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.transition.Transition;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.List;
import javax.imageio.ImageIO;
import loader.uri.StreamUriLoader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import strategy.NoOpStrategy;

/** The Glide pieces, with this repo's ImageHeaderParserUtils in place of Glide's own. */
@RunWith(RobolectricTestRunner.class)
public class GlidePiecesTest {
    /**
     * Robolectric's application context; Glide.get builds its singleton from this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Discards the singleton and its registry, so the next Glide.get starts from the default
        // registrations.
        Glide.tearDown();
    }

    /**
     * Writes an all-black RGB image of the given size as PNG bytes, giving a header that any PNG
     * parser recognises.
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Refusing mark support means the bytes cannot be re-read through the caller's stream, so any
     * rewind must come from the code under test.
     */
    private static InputStream withoutMark(byte[] bytes) {
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    /** Consumes its input and finds nothing: the next parser must get it rewound. */
    private static final class Greedy implements ImageHeaderParser {
        @Override
        public ImageType getType(InputStream is) throws IOException {
            // Drops the first 16 bytes, which include the whole PNG signature, so a later parser
            // finds PNG only if the stream is rewound.
            is.read(new byte[16]);
            return ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            // With the position at the limit, nothing is left to read from the current position.
            buffer.position(buffer.limit());
            return ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool pool) {
            return UNKNOWN_ORIENTATION;
        }

        @Override
        public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
            return UNKNOWN_ORIENTATION;
        }
    }

    @Test
    public void glideDecodesThroughThisImageHeaderParserUtils() throws Exception {
        // Class.forName throws if the nested IntParser class is absent, so the test fails before
        // any decoding unless this project's ImageHeaderParserUtils is on the classpath.
        assertNotNull(Class.forName(ImageHeaderParserUtils.class.getName() + "$IntParser"));
        Glide glide = Glide.get(context);
        // The Downsampler takes the registry's parser list and pools, so its type and orientation
        // lookups run through ImageHeaderParserUtils with Glide's registered parsers.
        Downsampler downsampler = new Downsampler(glide.getRegistry().getImageHeaderParsers(),
                context.getResources().getDisplayMetrics(), glide.getBitmapPool(), glide.getArrayPool());
        byte[] png = png(8, 6);

        // The requested 8x6 matches the source, so no downsampling applies and each decoded bitmap
        // must keep the source size.
        Bitmap fromStream = downsampler.decode(withoutMark(png), 8, 6, new Options()).get();
        Bitmap fromBuffer = downsampler.decode(ByteBuffer.wrap(png), 8, 6, new Options()).get();
        assertEquals("8x6 8x6", fromStream.getWidth() + "x" + fromStream.getHeight() + " "
                + fromBuffer.getWidth() + "x" + fromBuffer.getHeight());
    }

    @Test
    public void parsersRunInOrderOnRewoundInput() throws Exception {
        // Greedy runs first, so DefaultImageHeaderParser can only report PNG if the utils restore
        // the input after Greedy has consumed it.
        List<ImageHeaderParser> parsers = List.of(new Greedy(), new DefaultImageHeaderParser());
        ArrayPool pool = new LruArrayPool();
        byte[] png = png(2, 2);

        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, withoutMark(png), pool));
        // The buffer overload must also undo Greedy's move of the position to the limit.
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(png)));
    }

    @Test
    public void streamUriLoaderTakesOnlyHttpUrisFromTheRegistry() {
        // Prepending puts the factory ahead of Glide's built-in Uri loaders, so get(0) below is
        // the StreamUriLoader whenever it accepts the Uri.
        Glide.get(context).getRegistry().prepend(Uri.class, InputStream.class, new StreamUriLoader.Factory());
        Uri web = Uri.parse("https://img.example/a.png");
        ModelLoader<Uri, ?> loader = Glide.get(context).getRegistry().getModelLoaders(web).get(0);

        assertTrue(loader instanceof StreamUriLoader);
        // The source key is a GlideUrl of the full Uri string; the 10x10 size and empty Options
        // play no part in it.
        assertEquals(new GlideUrl(web.toString()), loader.buildLoadData(web, 10, 10, new Options()).sourceKey);
        assertTrue(loader.handles(Uri.parse("http://img.example/b.png")));
        // Returning false here leaves content URIs to the other Uri loaders in the registry.
        assertFalse(loader.handles(Uri.parse("content://media/external/images/1")));
    }

    @Test
    public void noOpStrategyIsSharedAndNeverAnimates() {
        // Data source and first-resource flag make no difference: the same Transition object comes
        // back.
        Transition transition = NoOpStrategy.getFactory().create(DataSource.REMOTE, true);
        assertSame(transition, NoOpStrategy.getFactory().create(DataSource.MEMORY_CACHE, false));
        // Under Glide's contract, false means the transition did not set the resource, so the
        // target sets it directly without animating.
        assertFalse(transition.transition(new Object(), null));
    }
}
