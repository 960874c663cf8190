package platformview;

import android.content.Context;

import io.flutter.plugin.platform.l_2;
import io.flutter.view.TextureRegistry;

import km.c_2;

/**
 * Hook that is handed a PlatformViewContext on attach and again on detach.
 */
public interface PlatformViewHost {

    void attach(PlatformViewContext context);

    void detach(PlatformViewContext context);

    /**
     * Turns one path string into another. The rules for unknown input are left to implementations.
     */
    interface PathResolver {
        String resolve(String path);
    }

    /**
     * Objects a host uses while attached. All fields are final and set once in the constructor.
     */
    public class PlatformViewContext {
        public final Context context;
        public final io.flutter.embedding.engine.b_2 pluginBinding;
        public final c_2 channelHelper;
        public final l_2 platformViewRegistry;
        public final PathResolver resolver;
        public final io.flutter.embedding.engine.a_2 engine;
        public final TextureRegistry textures;

        /**
         * The parameter order differs from the field order: engine comes second and pluginBinding
         * last. pluginBinding has no getter and is read through its public field.
         */
        public PlatformViewContext(
                Context context,
                io.flutter.embedding.engine.a_2 engine,
                c_2 channelHelper,
                TextureRegistry textures,
                l_2 platformViewRegistry,
                PathResolver resolver,
                io.flutter.embedding.engine.b_2 pluginBinding) {
            this.context = context;
            this.engine = engine;
            this.channelHelper = channelHelper;
            this.textures = textures;
            this.platformViewRegistry = platformViewRegistry;
            this.resolver = resolver;
            this.pluginBinding = pluginBinding;
        }

        public Context getContext() {
            return context;
        }

        public c_2 getChannelHelper() {
            return channelHelper;
        }

        public PathResolver getResolver() {
            return resolver;
        }

        public io.flutter.embedding.engine.a_2 getEngine() {
            return engine;
        }

        public l_2 getPlatformViewRegistry() {
            return platformViewRegistry;
        }

        public TextureRegistry getTextures() {
            return textures;
        }
    }
}
